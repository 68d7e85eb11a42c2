/*
 * Holds a level's objects: a sprites list kept ordered by bottomY for drawing, plus per-kind lists
 * filled by register(). loadLevel() reads a binary object file and registers each record. tick()
 * ages effects, runs and expires timed entities, and wraps the animation ticks of pending objects.
 * When an object's bottomY changes, reorder() must be called with the direction of change to
 * restore the order insertSorted() set up.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

public final class World {

	public Vector sprites = new Vector();
	private Vector traps = new Vector();
	public Vector buildings = new Vector();
	public Vector heroes = new Vector();
	public Vector monsters = new Vector();
	public Vector creeps = new Vector();
	public Vector pickups = new Vector();
	public Vector effects = new Vector();
	/**
	 * Objects whose animTick is advanced and wrapped each tick; nothing here removes them.
	 */
	private Vector pending = new Vector();
	private Vector timedEntities = new Vector();
	public TileMap map;
	private Logic logic;
	private ItemFactory factory;
	public int nextId;

	public World( TileMap map, Logic logic, ItemFactory factory ) {
		this.map = map;
		this.logic = logic;
		this.factory = factory;
	}

	public final void addPending( MapObject obj ) {
		pending.addElement( obj );
	}

	public final void addTimed( TimedEntity timed ) {
		timedEntities.addElement( timed );
		insertSorted( timed );
	}

	public final void tick() {
		// Each loop steps i back after a removal so the element shifted into the freed index is
		// not skipped.
		for ( int i = 0; i < effects.size(); i++ ) {
			Actor actor = ( Actor )effects.elementAt( i );
			actor.countdown -= HG.frameDelta;
			if ( actor.countdown < 0 ) {
				effects.removeElement( actor );
				i--;
			}
		}
		// Expired entries leave both timedEntities and sprites, since addTimed put them in both.
		for ( int i = 0; i < timedEntities.size(); i++ ) {
			TimedEntity timed = ( TimedEntity )timedEntities.elementAt( i );
			timed.tick();
			if ( timed.lifetime < 0 ) {
				timedEntities.removeElement( timed );
				sprites.removeElement( timed );
				i--;
			}
		}
		for ( int i = 0; i < pending.size(); i++ ) {
			MapObject o = ( MapObject )pending.elementAt( i );
			// Cycle length is animLength times one plus an extra sprite's frame count: sprite+1
			// for traps and clean actors; for dirty actors sprite+3 when sprite+2 exists, else
			// sprite+1. E.g. animLength 100 with 4 frames gives 500, so animTick 530 wraps to 30.
			int transitionDuration = o.animLength;
			o.animTick += HG.frameDelta;
			if ( o instanceof Trap ) {
				if ( GameUtil.hasFrame( o.displaySprite + 1 ) ) {
					transitionDuration += GameUtil.frameValue( o.displaySprite + 1, 2 ) * o.animLength;
				}
			}
			if ( o instanceof Actor ) {
				if ( !( ( Actor )o ).dirty ) {
					if ( GameUtil.hasFrame( o.displaySprite + 1 ) ) {
						transitionDuration += GameUtil.frameValue( o.displaySprite + 1, 2 ) * o.animLength;
					}
				}
				else if ( GameUtil.hasFrame( o.displaySprite + 2 ) ) {
					if ( GameUtil.hasFrame( o.displaySprite + 3 ) ) {
						transitionDuration += GameUtil.frameValue( o.displaySprite + 3, 2 ) * o.animLength;
					}
				}
				else if ( GameUtil.hasFrame( o.displaySprite + 1 ) ) {
					transitionDuration += GameUtil.frameValue( o.displaySprite + 1, 2 ) * o.animLength;
				}
			}
			if ( o.animTick >= transitionDuration ) {
				o.animTick %= transitionDuration;
			}
		}
	}

	/**
	 * Adds to the draw order and to every list whose type the object matches, so one object can
	 * sit in several lists.
	 */
	public final void register( MapObject obj ) {
		insertSorted( obj );
		if ( obj instanceof Monster ) {
			monsters.addElement( obj );
		}
		if ( obj instanceof GameState ) {
			heroes.addElement( obj );
		}
		if ( obj instanceof Creep ) {
			creeps.addElement( obj );
		}
		if ( obj instanceof Trap ) {
			traps.addElement( obj );
		}
		if ( obj instanceof Actor ) {
			buildings.addElement( obj );
		}
		if ( obj instanceof ReferenceLink ) {
			pickups.addElement( obj );
		}
	}

	/**
	 * Reads /h4h-<index>.o: an int count, then per record type, column, row and direction bytes
	 * plus type-specific fields; other types read nothing more. Negative ids in fields mean
	 * absent, and an IOException is only printed.
	 */
	public final void loadLevel( int index ) {
		String s = "" + index;
		try {
			DataInputStream input = new DataInputStream( new DataInputStream(
					GameUtil.openResource( "/h4h-" + s + ".o" ) ) );
			int count = input.readInt();
			for ( int i = 0; i < count; i++ ) {
				byte type = input.readByte();
				byte col = input.readByte();
				byte row = input.readByte();
				byte dir = input.readByte();
				// Objects sit at tile centers, e.g. col 3 with tileSize 16 gives x 56.
				int x = col * HG.tileSize + HG.tileSize / 2;
				int y = row * HG.tileSize + HG.tileSize / 2;
				byte unitClass2;
				byte unitClass;
				byte rank;
				byte attribute;
				byte isPlayer;
				Monster monster;
				switch ( type ) {
				case 0:
					unitClass = input.readByte();
					int doorA = input.readInt();
					byte doorB = input.readByte();
					int faction = input.readInt();
					Actor actor = new Actor( x, y, dir, unitClass, factory );
					// Blocks kind columns by level rows, with the footprint ending at the object's
					// row and growing upward.
					map.markBlocked( col, row - ( actor.level - 1 ),
							actor.kind, actor.level, true );
					if ( doorA >= 0 ) {
						actor.idle = true;
						Entity item = null;
						item = ItemList.createItem( doorA, 1 );
						actor.setTarget( item );
					}
					if ( doorB >= 0 ) {
						actor.idle = true;
						actor.targetId = doorB;
					}
					if ( faction >= 0 ) {
						// attackArea is created on first use.
						if ( actor.attackArea == null ) {
							actor.attackArea = new ItemList( true, true, this );
						}
						Entity trapItem = ItemList.createItem( faction, 1 );
						actor.attackArea.add( trapItem );
					}
					register( actor );
					break;
				case 1:
					unitClass = input.readByte();
					doorA = input.readInt();
					isPlayer = input.readByte();
					// This type sets its tile to 72 and blocks no footprint.
					map.tiles[ col ][ row ] = 72;
					actor = new Actor( x, y, dir, unitClass, factory );
					if ( doorA >= 0 ) {
						actor.idle = true;
						Entity item = null;
						item = ItemList.createItem( doorA, 1 );
						actor.setTarget( item );
					}
					if ( isPlayer >= 0 ) {
						actor.idle = true;
						actor.targetId = isPlayer;
					}
					register( actor );
					break;
				case 3:
					attribute = input.readByte();
					logic.fillMaterial( col, row, attribute );
					break;
				case 4:
					unitClass = input.readByte();
					rank = input.readByte();
					byte trapClass = input.readByte();
					unitClass2 = input.readByte();
					byte inventoryIndex2 = input.readByte();
					doorA = input.readInt();
					byte glow = input.readByte();
					byte doorType = input.readByte();
					byte doorInitialOpen = input.readByte();
					// doorType 0 forces the monster active whatever doorInitialOpen said.
					if ( doorType == 0 ) {
						doorInitialOpen = 1;
					}
					monster = new Monster( x, y, dir, unitClass, unitClass2,
							inventoryIndex2, trapClass, glow, doorType );
					if ( trapClass == 1 ) {
						monster.aggro = true;
					}
					if ( rank >= 0 ) {
						monster.rank = rank;
					}
					if ( doorA >= 0 ) {
						Entity item = ItemList.createItem( doorA, 1 );
						monster.container.add( item );
					}
					register( monster );
					// continue and break both just move on to the next record here.
					if ( doorInitialOpen == 0 ) {
						monster.active = false;
						continue;
					}
					monster.active = true;
					continue;
				case 2:
					Trap trap = new Trap( x, y, ( int )dir, factory );
					map.markBlocked( col, row - ( trap.level - 1 ), trap.kind,
							trap.level, false );
					register( trap );
					break;
				}
			}
			input.close();
		}
		catch ( IOException ioexception ) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Returns the last building whose footprint holds the tile, or null; e.g. aCol 4, aRow 10,
	 * kind 2, level 3 covers columns 4..5 and rows 8..10.
	 */
	public final MapObject findBuildingAt( int x, int y ) {
		Actor actor = null;
		int col = x / HG.tileSize;
		int row = y / HG.tileSize;
		for ( int i = 0; i < buildings.size(); i++ ) {
			Actor a = ( Actor )buildings.elementAt( i );
			int aCol = a.posX / HG.tileSize;
			int aRow = a.posY / HG.tileSize;
			if ( col >= aCol && row >= aRow - a.level + 1
					&& col < aCol + a.kind && row <= aRow ) {
				actor = a;
			}
		}
		return actor;
	}

	public static int bottomY( MapObject o ) {
		return o.posY + o.offsetY;
	}

	/**
	 * Inserts before the first sprite with bottomY >= y, so ties go ahead of existing ones. Only
	 * the new object's sortIndex is set; shifted ones keep stale values, so reorder() treats
	 * sortIndex as a guess.
	 */
	private void insertSorted( MapObject o ) {
		int index = 0;
		int y = bottomY( o );
		for ( int i = 0; i < sprites.size(); i++ ) {
			if ( bottomY( ( MapObject )sprites.elementAt( i ) ) < y ) {
				index = i + 1;
			}
			else {
				index = i;
				i = sprites.size();
			}
		}
		sprites.insertElementAt( o, index );
		o.sortIndex = index;
	}

	public final void reorder( MapObject obj, boolean up ) {
		MapObject o = null;
		int index = -1;
		// The search widens one step each way from the clamped guess until obj is found; obj must
		// be in sprites or the loop never ends.
		int indexGuess = obj.sortIndex;
		if ( indexGuess < 0 ) {
			indexGuess = 0;
		}
		if ( indexGuess > sprites.size() - 1 ) {
			indexGuess = sprites.size() - 1;
		}
		o = ( MapObject )sprites.elementAt( indexGuess );
		if ( o == obj ) {
			index = indexGuess;
		}
		if ( index == -1 ) {
			int i = 0;
			while ( index == -1 ) {
				if ( indexGuess + i < sprites.size()
						&& ( MapObject )sprites.elementAt( indexGuess + i ) == obj ) {
					index = indexGuess + i;
				}
				if ( indexGuess - i >= 0
						&& ( MapObject )sprites.elementAt( indexGuess - i ) == obj ) {
					index = indexGuess - i;
				}
				i++;
			}
		}
		// Swaps obj past one neighbour at a time, only in the given direction, while its bottomY
		// is strictly smaller (up) or larger (down), keeping both sortIndex values in step; a tie
		// stops the move.
		int y = bottomY( obj );
		if ( up && index > 0 ) {
			int i = index;
			obj.sortIndex = i;
			while ( i > 0 ) {
				MapObject other = ( MapObject )sprites.elementAt( i - 1 );
				if ( y < bottomY( other ) ) {
					sprites.setElementAt( other, i );
					other.sortIndex++;
					sprites.setElementAt( obj, i - 1 );
					obj.sortIndex--;
					i--;
				}
				else {
					i = 0;
				}
			}
		}
		else if ( !up && index < sprites.size() - 1 ) {
			int i = index;
			obj.sortIndex = i;
			while ( i < sprites.size() - 1 ) {
				MapObject other = ( MapObject )sprites.elementAt( i + 1 );
				if ( y > bottomY( other ) ) {
					sprites.setElementAt( other, i );
					other.sortIndex--;
					sprites.setElementAt( obj, i + 1 );
					obj.sortIndex++;
					i++;
				}
				else {
					i = sprites.size() - 1;
				}
			}
		}
	}
}

/*
 * A projectile fired by an owner at a target, whose outcome is settled at launch and whose flight
 * is then replayed frame by frame. The constructor reads the owner's active UnitType slot to roll
 * damage, hit and dodge, and picks per-type timings. It then sets hp to a flight time that grows
 * with distance. update() spends hp by HG.frameDelta to slide the shot from launch point to
 * target, then spends deathLeft after landing. draw() reads the same two counters.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Creep extends Actor2 {

	public MapObject target;
	public Actor2 owner;
	public boolean hasTarget;
	private boolean dying;
	public boolean finished;
	/**
	 * Outcome of the hit and dodge rolls, made once in the constructor.
	 */
	public boolean hit;
	private int originX;
	private int originY;
	private int targetX;
	private int targetY;
	private int range;
	private int minDamage;
	private int maxDamage;
	private int type;
	public int damage;
	public int splashRadius;
	public int special;
	public int hitMask;
	/**
	 * Remaining flight time in HG.frameDelta units; 0 means landed. totalHp is the full flight
	 * time and divides in update() and draw().
	 */
	public int hp;
	private int totalHp;
	/**
	 * Time left after impact, counted down from deathTime once hp reaches 0.
	 */
	public int deathLeft;
	private int deathTime;

	public Creep( int x, int y, int charges, Actor2 owner, MapObject target,
			int distance, int hitMask ) {
		posX = x;
		posY = y;
		baseOffset = 0;
		this.target = target;
		this.owner = owner;
		this.hitMask = hitMask;
		hasTarget = true;
		finished = false;
		dying = false;
		hit = false;
		// the shot keeps the slot its order chose and paid for (prepare would swap a kit for a weapon)
		if ( owner instanceof GameState ) {
			( ( GameState )owner ).unlocks[ 1 ] = false;
		}
		// prepare() runs before unlocks[7] is read; e.g. pieceLevels[7] of 2 gives a 10 + 10 = 20
		// percent dodge.
		int dodgeChance = 0;
		if ( target instanceof GameState ) {
			GameState targetHero = ( GameState )target;
			targetHero.prepare();
			if ( targetHero.unlocks[ 7 ] ) {
				dodgeChance = 10 + targetHero.pieceLevels[ 7 ] * 5;
			}
		}
		// share of the flight time that does not depend on the distance
		int fixedPercent = 0;
		Entity unit;
		if ( ( unit = owner.slots[ owner.activeSlot ] ) instanceof UnitType ) {
			UnitType unitType = ( UnitType )unit;
			damage = unitType.minReward
					+ GameUtil.random( unitType.maxReward - unitType.minReward );
			// armor times tileSize / 10, e.g. armor 50 with tileSize 16 gives 80.
			range = unitType.armor * HG.tileSize / 10;
			minDamage = unitType.rank;
			maxDamage = unitType.cost;
			type = unitType.attackRange;
			splashRadius = 0;
			special = 0;
			int bonusHit = 0;
			if ( owner instanceof GameState ) {
				GameState ownerHero = ( GameState )owner;
				if ( ownerHero.unlocks[ 3 ] ) {
					// E.g. pieceLevels[3] of 2 costs 2000 - 500 = 1500 mana for +25 hit chance;
					// with too little mana nothing is taken and no bonus applies.
					int reloadTime = 2000 + ownerHero.pieceLevels[ 3 ] * -250;
					if ( reloadTime <= ownerHero.mana ) {
						ownerHero.mana -= reloadTime;
						bonusHit = 15 + ownerHero.pieceLevels[ 3 ] * 5;
					}
				}
			}
			// An unlisted type leaves totalHp 0, which the floor below raises to 1.
			switch ( type ) {
			case 75:
				deathTime = 1000;
				fixedPercent = 0;
				totalHp = 300;
				splashRadius = 31 * HG.tileSize / 10;
				break;
			case 90:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 100;
				special = 2;
				break;
			case 91:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 1000;
				special = 2;
				break;
			case 100:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 300;
				special = 1;
				break;
			case 101:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 300;
				special = 1;
				break;
			case 30:
				deathTime = 1000;
				fixedPercent = 50;
				totalHp = 1000;
				splashRadius = 20 * HG.tileSize / 10;
				break;
			case 10:
			case 11:
			case 12:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 300;
				break;
			case 13:
				deathTime = 0;
				fixedPercent = 10;
				totalHp = 300;
				splashRadius = 10 * HG.tileSize / 10;
				break;
			case 0:
				deathTime = 0;
				fixedPercent = 100;
				totalHp = 100;
				break;
			}
			// Hit chance falls linearly from maxDamage to minDamage as distance reaches range;
			// e.g. min 30, max 80, range 100, distance 40 gives 30 + 50 * 60 / 100 = 60, so rolls
			// 0..59 hit.
			int hitRoll = GameUtil.random( 100 );
			int nominalHit = minDamage + bonusHit
					+ ( maxDamage - minDamage ) * ( range - distance ) / range;
			if ( hitRoll < nominalHit ) {
				hit = true;
			}
			// The dodge roll can only turn a hit into a miss, and special 2 then forces a hit over
			// both rolls.
			hitRoll = GameUtil.random( 100 );
			if ( hitRoll < dodgeChance ) {
				hit = false;
			}
			if ( special == 2 ) {
				hit = true;
			}
		}
		// E.g. fixedPercent 10, totalHp 300, distance 50, range 100 gives (3000 + 13500) / 100 =
		// 165; the floor of 1 keeps the later divisor nonzero.
		totalHp = ( fixedPercent * totalHp + ( 100 - fixedPercent ) * totalHp * distance / range ) / 100;
		if ( totalHp < 1 ) {
			totalHp = 1;
		}
		// Sampled once, so later owner movement does not bend the path.
		originX = owner.posX;
		originY = owner.posY;
		hp = totalHp;
		deathLeft = deathTime;
		// An entity with useCount > 0 that HG.world.frontRoute does not contain is used up,
		// clearing the active slot, primary and secondary.
		if ( owner instanceof GameState && unit.useCount > 0
				&& !HG.world.frontRoute.contains( unit ) ) {
			owner.slots[ owner.activeSlot ] = null;
			owner.secondary = null;
			owner.primary = null;
		}
	}

	public final boolean update() {
		lastX = posX;
		lastY = posY;
		// The shot follows a moving target until it lands; once dying, or after the target is
		// lost, the last sampled point stays fixed.
		if ( hasTarget ) {
			if ( target != null && !dying ) {
				targetX = target.posX;
				targetY = target.posY + target.baseOffset;
			}
			if ( target == null ) {
				hasTarget = false;
			}
		}
		// deathLeft clamps at 0 so the impact animation ends on its last frame.
		hp -= HG.frameDelta;
		if ( hp <= 0 ) {
			hp = 0;
			dying = true;
			deathLeft -= HG.frameDelta;
			if ( deathLeft <= 0 ) {
				deathLeft = 0;
			}
		}
		// interpolate between launch point and target by the remaining time
		int ax = ( originX * hp + targetX * ( totalHp - hp ) ) / totalHp;
		int ay = ( originY * hp + targetY * ( totalHp - hp ) ) / totalHp;
		// E.g. originX 0, targetX 100, totalHp 200, hp 50 gives 15000 / 200 = 75; at hp 0 the shot
		// sits on the target.
		posX = ax;
		posY = ay;
		// posY is recomputed each frame, so a landed shot stays one pixel below the target point
		// rather than drifting.
		if ( dying ) {
			posY++;
		}
		// Reports whether this step decreased posY.
		if ( lastY > posY ) {
			return true;
		}
		return false;
	}

	public final void draw( Graphics g, int scrollX, int scrollY, int alpha ) {
		int ypos = 0;
		int scaledRange = HG.tileSize / 2;
		int radius = ( HG.tileSize << 1 ) + HG.tileSize;
		int split = 0;
		int cluster = 0;
		// Angle runs from 256 at launch to 0 on landing; ypos lifts the sprite above its shadow
		// line by a linear term plus a sine term scaled to 75 percent of three tiles.
		if ( type == 30 ) {
			int angle = ( hp << 8 ) / totalHp;
			int sin = GameUtil.sin( 256 - angle );
			ypos = ( scaledRange * angle ) / 256 + sin
					* ( radius * 75 / 100 ) / 256 / 256;
		}
		if ( type == 91 ) {
			ypos = scaledRange;
		}
		// Type 30 draws shadow and sprite only in flight, type 91 always, and types 30 and 75 draw
		// impact frames.
		switch ( type ) {
		case 0:
			break;
		case 10:
		case 11:
		case 12:
			break;
		case 13:
			break;
		case 30:
			if ( hp > 0 ) {
				g.setColor( 0 );
				g.drawLine( posX - scrollX - 4, posY - scrollY + alpha,
						posX - scrollX + 4, posY - scrollY + alpha );
				GameUtil.drawFrame( g, posX - scrollX, posY - scrollY
						- baseOffset - ypos + alpha, 179, 0, 33 );
			}
			paintHealthBar( g, scrollX, scrollY, alpha );
			return;
		case 75:
			paintHealthBar( g, scrollX, scrollY, alpha );
			break;
		case 90:
			break;
		case 91:
			g.setColor( 0 );
			g.drawLine( posX - scrollX - 4, posY - scrollY + alpha, posX
					- scrollX + 4, posY - scrollY + alpha );
			GameUtil.drawFrame( g, posX - scrollX, posY - scrollY - baseOffset
					- ypos + alpha, 181, 0, 33 );
			return;
		case 100:
			break;
		case 101:
			break;
		}
	}

	/**
	 * Draws nothing in flight; after landing, frame i tracks elapsed death time, e.g. deathTime
	 * 1000, deathLeft 400, 5 frames gives 600 * 4 / 1000 = 2. Only types 30 and 75 call it, both
	 * with deathTime 1000.
	 */
	private void paintHealthBar( Graphics g, int scrollX, int scrollY, int alpha ) {
		int index = GameUtil.hasFrame( 264 ) ? 264 : 265;
		if ( hp <= 0 ) {
			int count = GameUtil.frameValue( index, 2 );
			int i = ( deathTime - deathLeft ) * ( count - 1 ) / deathTime;
			GameUtil.drawFrame( g, posX - scrollX, posY - scrollY + alpha,
					index, i, 33 );
		}
	}
}

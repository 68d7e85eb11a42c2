package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// A tower or other building on the map, built from a UnitTable row.
public final class Actor extends Attributes
{
	public ItemList attackArea;
	// Has this tower been triggered?
	public boolean dirty;
	// Does this tower cover a row of tower tiles?
	public boolean isAreaEffect;
	private ScriptRunner animator;
	// Does this tower lead the other members of its team?
	public boolean isGroupLeader;
	// Is this tower waiting on a target?
	public boolean idle;
	// Can this tower set up an attack route?
	public boolean hasAttack;
	public int slotCount;
	public int[]slotItems;
	public int[]slotCounts;
	
	public Entity target;
	public int targetId;

	public int teamId;

	private int maxCountdown;
	public int countdown;

	public Actor(int xTiles,int yTiles,int templateId,int team,ItemFactory form)
	{
		// Find the table row for this template.
		int location=0;

		for(int i=0;i < UnitTable.table.length;i++)
		{
			if(templateId == UnitTable.table[i][0])
			{
				location=i;
				i=UnitTable.table.length;
			}
		}

		int slots=UnitTable.table[location][11];
				
		slotItems=new int[slots];
		slotCounts=new int[slots];

		value=templateId;
		teamId=team;
		
		// Communicate some initial values.
		posX=xTiles;
		posY=yTiles;
		moveDir=moveAngle=0;
		animator=null;

		slotCount=slots;
		
		dirty=false;
		idle=false;
		target=null;
		targetId=-1;
		countdown=0;
		maxCountdown=1000;

		// Prepare whether the tower is meant to use special attack effects.
		isAreaEffect=false;
		hasAttack=false;
		isGroupLeader=false;

		// Interpret basic tower information.
		displaySprite=UnitTable.table[location][2];

		if((UnitTable.table[location][9] & 2) > 0) hasAttack=true;
		if((UnitTable.table[location][9] & 1) > 0) isAreaEffect=true;
		if((UnitTable.table[location][9] & 4) > 0) isGroupLeader=true;

		frame=UnitTable.table[location][3];
		moveDir=frame % 16;
		moveAngle=frame / 16;
		animTick=0;

		baseOffset=UnitTable.table[location][6];
		posY+=UnitTable.table[location][7];
		kind=(byte)UnitTable.table[location][4];
		level=(byte)UnitTable.table[location][5];
		offsetX=(kind - 1) * HG.tileSize / 2;
		
		// Prepare a spawn script, if needed.
		int s=UnitTable.table[location][10];

		if(s != -1)
		{
			for(int i2=0;i2 < ScriptData.table.length;i2++)
			{
				if(ScriptData.table[i2][0] == s)
				{
					animator=new ScriptRunner(ScriptData.table[i2],1,posX,posY);
				}
			}
		}
		
		// Read the slot pairs.
		for(int i2=0;i2 < slots;i2++)
		{
			slotCounts[i2]=UnitTable.table[location][12 + (i2 << 1)];
			slotItems[i2]=UnitTable.table[location][13 + (i2 << 1)];
		}
		
        if(hasAttack) attackArea=new ItemList(true,true,this);

        form.create(this);
		
		animLength=UnitTable.table[location][8];
		
        if(animLength > 0) HG.objectMap.addPending(this);
	}

	public final void setTarget(Entity newTarget)
	{
		idle=true;
		target=newTarget;
	}

	public final void update(TileMap map,TroopManager teams,World world,PathFinder pathfinder,LinkTable mesh,boolean send)
	{
		Actor tower;
		Entity t;

		if(send == false)
		{
			mesh.updateLinkState(world,HG.worldId,this,1,true);

			// Can try to target once again.
			idle=false;
		}

		// Get to work, unit!
		if(idle != true)
		{
			if(hasAttack && attackArea != null)
			{
				if(send == true)
				{
					// Acquire the user-defined targeting route.
					if(attackArea.items.size() > 0)
					{
						HG.party.addPanel(0);
						Board.showMessage();
						HG.party.addContainer(attackArea);
						HG.party.shiftPanels();
						// Pre-establish the user's shooting route!
						teams.takeItems(attackArea);

						GameUtil.playSound(16);
					}
					else
					{
						HG.party.addPanel(0);
						HG.party.addTextDefault(GameUtil.getString(468),2);
						HG.party.shiftPanels();
					}
				}
				else attackArea.items.removeAllElements();

				dirty=true;

				mesh.updateLinkState(world,HG.worldId,this,2,true);
			}

			// This tower leads the others of its team?
			if(isGroupLeader)
			{
				GameUtil.playSound(17);

				// Gather the waiting towers and live units of this team into a new script.
				HG.script=new Script(1000,HG.cameraX,HG.cameraY,false);

				for(int i=0;i < world.buildings.size();i++)
				{
					tower=(Actor)world.buildings.elementAt(i);

					if(tower.targetId == teamId && tower.idle)
					{
						HG.script.add(tower);
					}
				}
				
				for(int i=0;i < world.monsters.size();i++)
				{
					Monster monster=(Monster)world.monsters.elementAt(i);

					if(monster.group == teamId && monster.dead == false)
					{
						HG.script.add(monster);
					}
				}

				// Nothing? Remove the empty script immediately.
				if(HG.script.steps.size() == 0)
				{
					HG.scripted=false;
					HG.script=null;
				}
			}

			if(animator != null && send == true)
			{
				animator.execute();
			}

			// An area tower occupies every tower tile in its row.
			if(isAreaEffect)
			{
				KeyCount count=findSpan(map,posX,posY);

				for(int i=count.key;i <= count.count;i++)
				{
					tower=(Actor)world.findBuildingAt(i * HG.tileSize,posY);
					tower.occupyCell(map,true);

					mesh.updateLinkState(world,HG.worldId,tower,1,true);
					mesh.updateLinkState(world,HG.worldId,tower,2,true);
				}

                GameUtil.playSound(19);
                pathfinder.connectEndpoints(count,posY);

				return;
			}
		}
		else
		{
			// Get the target to see if it still exists.
			boolean has=false;

			if(target != null)
			{
				for(int i=0;i < HG.world.frontRoute.items.size();i++)
				{
					t=(Entity)HG.world.frontRoute.items.elementAt(i);

					if(t.typeId == target.typeId)
					{
						// An area tower releases every tower in its row.
						if(isAreaEffect)
						{
							KeyCount count=findSpan(map,posX,posY);

							for(int i2=count.key;i2 <= count.count;i2++)
							{
								tower=(Actor)world.findBuildingAt(i2 * HG.tileSize,posY);
								tower.idle=false;
							}
						}
						else idle=false;

						has=true;

						mesh.updateLinkState(world,HG.worldId,this,1,true);

						if(t.useCount > 0) HG.world.frontRoute.remove(target);

						// Close the loop.
						i=HG.world.frontRoute.items.size();

						HG.party.addPanel(0);
						HG.party.addTextDefault(GameUtil.getString(494) + ": ",2);
						HG.party.addElement(target);
						HG.party.addTextDefault(GameUtil.getString(target.nameText),2);
						HG.party.shiftPanels();
					}
				}
				
				if(has == false)
				{
					HG.party.addPanel(0);
					HG.party.addTextDefault(GameUtil.getString(483),2);
					HG.party.addElement(target);
					HG.party.addTextDefault(GameUtil.getString(target.nameText),2);
					HG.party.shiftPanels();
				}
			}
			else if(targetId >= 0)
			{
				HG.party.addPanel(0);
				HG.party.addTextDefault(GameUtil.getString(485),2);
				HG.party.shiftPanels();

				// Highlight the towers of the target team.
				HG.script=new Script(1500,HG.cameraX,HG.cameraY,true);

				for(int i=0;i < world.buildings.size();i++)
				{
					tower=(Actor)world.buildings.elementAt(i);

					if(tower.teamId == targetId) HG.script.add(tower);
				}
			}
			else
			{
				HG.party.addPanel(0);
				HG.party.addTextDefault(GameUtil.getString(484),2);
				HG.party.shiftPanels();
			}

			GameUtil.playSound(15);
		}
	}
	
    public static KeyCount findSpan(TileMap source,int x,int y)
	{
		int start=x / HG.tileSize;
		int end=x / HG.tileSize;

		// Find the bounds of the group.
		boolean lop=true;

		while(lop)
		{
			if(start > 0)
			{
				if(source.tiles[start - 1][y / HG.tileSize] == 72) start--;
				else lop=false;
			}
			else lop=false;
		}

		lop=true;

		while(lop)
		{
			if(end < source.width - 1)
			{
				if(source.tiles[end + 1][y / HG.tileSize] == 72) end++;
				else lop=false;
			}
			else lop=false;
		}

		return(new KeyCount(start,end));
	}

	public final void occupyCell(TileMap map,boolean update)
	{
		// Mark this position as occupied.
		map.tiles[posX / HG.tileSize][posY / HG.tileSize]=48;
		dirty=true;

		if(update)
		{
			countdown=maxCountdown;

			HG.objectMap.effects.addElement(this);
		}
	}

	public final void draw(Graphics g,int offsetX,int offsetY,int lowestY)
	{
		// Establish a base starting layer and specific frame.
		int id=0;
		int frm=frame;

		// Draw the tower itself.
		id=displaySprite;

		if(animLength > 0)
		{
			if(dirty != true)
			{
				if(animTick >= animLength)
				{
					id++;
					frm=(animTick - animLength) / animLength;
				}
			}
			else
			{
				if(GameUtil.hasFrame(displaySprite + 2)) id+=2;

				if(animTick >= animLength)
				{
					id++;
					frm=(animTick - animLength) / animLength;
				}
			}
		}
		
		if(isAreaEffect == false) GameUtil.drawFrame(g,posX - offsetX + this.offsetX,posY - offsetY - height + lowestY + baseOffset,id,frm,Graphics.BOTTOM | Graphics.HCENTER);

		// Area towers rise into view while the countdown runs.
		if(isAreaEffect)
		{
			if(dirty != true) GameUtil.drawFrame(g,posX - offsetX + this.offsetX,posY - offsetY - height + lowestY + baseOffset,displaySprite,0,Graphics.BOTTOM | Graphics.HCENTER);
			else if(countdown > 0)
			{
				int height=HG.tileSize * 2;
				int clip=height * (maxCountdown - countdown) / maxCountdown;

				g.setClip(0,(posY - offsetY) - this.height + lowestY + baseOffset - GameUtil.spriteHeight(displaySprite),GameUtil.screenWidth,GameUtil.spriteHeight(displaySprite));

				GameUtil.drawFrame(g,posX - offsetX + this.offsetX,posY - offsetY - this.height + lowestY + baseOffset - clip,displaySprite,0,Graphics.BOTTOM | Graphics.HCENTER);
				
				GameUtil.resetClip(g);
			}
		}
	}

	public final void drawEffect(Graphics g,int x,int y,int offset) {}
}

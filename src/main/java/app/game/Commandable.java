/*
 * Drives an equipment and trading screen with several cursor regions: five two-part cells laid out
 * around an anchor point, a scrolling item list, a slot selector bar at the top and, when not
 * player-controlled, a 4 by 3 reserve grid. moveCursor changes mode and cursorIndex and then
 * recomputes the cursor target, updateScroll eases the list and the cursor toward their targets
 * each frame, and paint draws the result. A first showDetails on an unselected spot records it as
 * menuType/menuSlot and flags every place it may go. A second press on that same spot opens an
 * info panel, and pressing a flagged spot equips, swaps or opens a buy prompt. Panels are built on
 * HG.party, and itemFlags is indexed by list row, so it must be reallocated through reset or
 * markTargets whenever the list length changes.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Commandable {
	private ItemList menuList;
	private TroopManager gameState;
	/**
	 * Pixel position the cursor is easing toward, set by updateCursorPos.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Drawn cursor position; updateScroll moves it a percentage of the gap to targetX/targetY each
	 * frame.
	 */
	private int curX;
	private int curY;
	/**
	 * Mode and index the cursor returns to when leaving the slot bar (mode 6) or the list through
	 * restoreCursor.
	 */
	private int lastMode;
	private int lastIndex;
	/**
	 * Cursor region: 0 to 4 are the cells, 5 the item list, 6 the slot bar at the top, 7 the
	 * reserve grid.
	 */
	public int mode;
	/**
	 * Within a cell, 0 is the upper item sub-slot and 1 the lower piece sub-slot; in the grid it
	 * is the row-major cell number.
	 */
	private int cursorIndex;
	/**
	 * The currently picked selection; 6 with slot 0 means nothing is picked, which is what reset
	 * restores.
	 */
	private int menuType;
	private int menuSlot;
	public Entity selected;
	private Slot itemBar;
	/**
	 * Target recorded by the last showDetails, compared against menuType/menuSlot to tell a repeat
	 * press from a new target.
	 */
	private int pendingType;
	private int pendingSlot;
	private boolean playerControlled;
	private boolean showGrid;
	/**
	 * Reserve grid size; gridLast is the final cell, which shows itemBar.activeCard instead of an
	 * owner item.
	 */
	private int gridCols;
	private int gridRows;
	private int gridLast;
	private int gridX;
	private int gridY;
	private int anchorX;
	private int anchorY;
	/**
	 * Vertical offset of the scrolling strip, kept in thousandths of a pixel so small per-frame
	 * steps accumulate.
	 */
	private int scrollOffset;
	/**
	 * 0 when the list runs along the bottom, 1 when it runs along the right edge; decides which
	 * cursor move leaves for the list.
	 */
	public int layout;
	// slot cell offsets from the anchor, as {x,y} pairs
	private static int[] cellOffsets={-45,-36,-45,36,45,-36,0,0,45,36};
	// outline silhouette segments (x0,y0,x1,y1)
	private static int[] outlinePoints={-41,-80,-2,-80,  60,-9,60,2,  26,2,60,2,  -60,10,-60,2,  -60,2,-26,2,  22,70,42,70};
	// maps a slot cell to its piece column
	private static int[] slotColumn={0,2,2,1,3};
	/**
	 * Per cell and sub-slot bit flags: bit 1 marks a valid target for the current selection, bit 2
	 * marks the selection itself.
	 */
	private int[][] slotFlags;
	/**
	 * Same bits as slotFlags, one entry per menuList row.
	 */
	private int[] itemFlags;

	public Commandable(ItemList menuList, TroopManager gameState, boolean playerControlled) {
		this.menuList=menuList; this.gameState=gameState; this.playerControlled=playerControlled;
		// Height left under the HUD decides the layout: with a 320 screen, a 20 HUD and the
		// default 141 panel, 300 exceeds 141+36, so layout 0 is used.
		int available=GameUtil.screenHeight-HG.hudHeight;
		if(!playerControlled) showGrid=true;
		// Mode 5 starts the cursor on the item list.
		mode=5;
		// layout 0 puts the list along the bottom when there is room, layout 1 along the right edge
		int panelNeed=141;
		if(GameUtil.hasFrame(272)) panelNeed=GameUtil.spriteHeight(272);
		if(available>panelNeed+30+6){
			layout=0;
			menuList.setLayout(0,GameUtil.screenHeight-30,GameUtil.screenWidth-GameUtil.imageWidth(2),30);
			// The anchor is centred in whatever area the list leaves free, so the cells and the
			// grid sit in the middle of the content area.
			anchorX=GameUtil.screenWidth/2;
			anchorY=(GameUtil.screenHeight-HG.hudHeight-30)/2+HG.hudHeight;
		} else {
			layout=1;
			menuList.setLayout(GameUtil.screenWidth-30,HG.hudHeight,30,GameUtil.screenHeight-HG.hudHeight-GameUtil.imageWidth(2));
			anchorX=(GameUtil.screenWidth-30)/2;
			anchorY=(GameUtil.screenHeight-HG.hudHeight)/2+HG.hudHeight;
		}
		menuType=6;
		menuSlot=0;
		slotFlags=new int[5][2];
		// Sized to the list as it is now; any later add or remove needs a reset to keep rows and
		// flags aligned.
		itemFlags=new int[menuList.items.size()];
		updateCursorPos();
		// Start the drawn cursor on its target so it does not slide in from the origin.
		curX=targetX; curY=targetY;
		if(showGrid){
			gridCols=4; gridRows=3; gridLast=gridCols*gridRows-1;
			lastMode=7; lastIndex=10;
			// Centres the 30-pixel grid on the anchor, so gridX is anchorX-60 and gridY is
			// anchorY-45 for 4 by 3.
			gridX=anchorX-gridCols*30/2; gridY=anchorY-gridRows*30/2;
		}
		if(playerControlled){
			lastMode=3; lastIndex=1;
			// Message 115 is shown once, and only when frontRoute holds more than one item.
			if(playerControlled&&!HG.messages.hasMessage(115)&&gameState.frontRoute.items.size()>1) HG.messages.showMessage(115);
		}
	}

	/**
	 * Picks the inventory slot whose id equals typeId; with duplicates the last match wins, and if
	 * none matches the previous itemBar stays.
	 */
	public final void start(int typeId){
		for(int i=0;i<HG.inventory.slots.size();i++){
			Slot slot=(Slot)HG.inventory.slots.elementAt(i);
			if(slot.id==typeId) itemBar=slot;
		}
		itemBar.rebuildCards();
	}

	/**
	 * Returns the item in the selected cell's upper sub-slot to the list; it does nothing when the
	 * selection is a list row or a lower piece sub-slot.
	 */
	public final void runAlternate(){
		if(menuType==5) return;
		if(menuSlot!=0) return;
		if(menuType==1){
			// For cell 1 with unlock 6, the piece column shared by cells 1 and 2 is cleared before
			// the item is returned.
			if(gameState.slots[gameState.selectedSlot].unlocks[6]){
				setEquipment(null,pendingType);
			}
		}
		Entity e=getSlotItem(pendingType);
		// The list gets the item before the slot is cleared, then reset rebuilds itemFlags for the
		// longer list.
		if(e!=null){ menuList.add(e); menuList.recalcLayout(); setSlotItem(null,pendingType); reset(); }
	}

	/**
	 * Carries out a confirmed choice: a repeat on the selected piece buys its next level, while a
	 * flagged target equips, swaps or buys the selected thing.
	 */
	public final void runAction(){
		if(menuType==pendingType&&menuSlot==pendingSlot) {
			if(selected instanceof Piece){
				Piece e=(Piece)selected;
				// slotColumn maps the cell to its piece column, so cells 1 and 2 both upgrade
				// column 2.
				int si=slotColumn[menuType];
				int lv=gameState.slots[gameState.selectedSlot].pieceLevels[si];
				// The cost of the next level is extras indexed by the current level; e.g. level 1
				// with extras {30,50,80} costs 50.
				int cost=e.extras[lv];
				gameState.slots[gameState.selectedSlot].gold-=cost;
				gameState.slots[gameState.selectedSlot].pieceLevels[si]++;
				gameState.slots[gameState.selectedSlot].recalc();
				GameUtil.playSound(23);
				return;
			}
		} else {
			// Only targets flagged with bit 1 by markTargets are acted on, so the target must fit
			// the current selection.
			if(isFlagged(pendingType,pendingSlot,1)){
				// The target is a list row and the selection is a cell; equip.visible false takes
				// the swap branch below, true the buy branch.
				if(pendingType==5){
					Entity equip=(Entity)menuList.items.elementAt(pendingSlot);
					if(!equip.visible) {
						// Cell 1 under unlock 6 refuses direct swaps and shows message 498
						// instead.
						if(menuType==1&&gameState.slots[gameState.selectedSlot].unlocks[6]){
							HG.party.addPanel(1);
							HG.party.addTextDefault(GameUtil.getString(498),2);
							HG.party.addObject(this,0);
							HG.party.shiftPanels();
						} else if(selected!=null){
							Entity swap=equip.copy();
							// One unit leaves the list; the copy with charges 1 goes into the
							// cell, and the previously slotted item goes back to the list.
							menuList.removeAmount(equip,1);
							swap.charges=1;
							setSlotItem(swap,menuType);
							menuList.add(selected);
							menuList.recalcLayout();
							reset();
						}
					}
					if(equip.visible){
						boolean ok=true;
						// Phase 23 pieces need a weapon UnitType in equipSlots[0] that is not in
						// phase 10; otherwise message 499 is shown.
						if(equip.phase==23){
							Entity e=getSlotItem(1);
							if(!(e instanceof UnitType)||!e.isWeapon()||e.phase==10){
								ok=false;
							}
						}
						if(ok){
							Entity equip2=equip.copy();
							// unequipSlot may move equipSlots[1] back to the player's items before
							// the new piece is set.
							unequipSlot(equip2);
							setEquipment(equip2,menuType);
							Piece itemx=(Piece)equip2;
							// Payment is made by consuming a PlayerEntity worth the piece's cost
							// from frontRoute.
							gameState.frontRoute.consumeItem(new PlayerEntity(itemx.cost));
						} else {
							HG.party.addPanel(1);
							HG.party.addTextDefault(GameUtil.getString(499),2);
							HG.party.addObject(this,0);
							HG.party.shiftPanels();
						}
						reset();
					}
				} else {
					// The target is a cell's upper sub-slot and the selection is a list row; the
					// cell's current item goes back to the list.
					if(pendingSlot==0){
						Entity swap=getSlotItem(pendingType);
						if(pendingType==1&&gameState.slots[gameState.selectedSlot].unlocks[6]){
							HG.party.addPanel(1);
							HG.party.addTextDefault(GameUtil.getString(498),2);
							HG.party.addObject(this,0);
							HG.party.shiftPanels();
						} else if(swap!=null){
							Entity swapEquip=selected.copy();
							menuList.removeAmount(selected,1);
							swapEquip.charges=1;
							setSlotItem(swapEquip,pendingType);
							menuList.add(swap);
							menuList.recalcLayout();
							reset();
						}
					}
					// The target is a lower piece sub-slot, so the selected list piece is bought
					// into that cell's column.
					if(pendingSlot==1){
						boolean ok=true;
						if(selected.phase==23){
							Entity e=getSlotItem(1);
							if(!(e instanceof UnitType)||!e.isWeapon()||e.phase==10){
								ok=false;
							}
						}
						if(ok){
							Entity equip=selected.copy();
							unequipSlot(equip);
							setEquipment(equip,pendingType);
							Piece item=(Piece)equip;
							gameState.frontRoute.consumeItem(new PlayerEntity(item.cost));
						} else {
							HG.party.addPanel(1);
							HG.party.addTextDefault(GameUtil.getString(499),2);
							HG.party.addObject(this,0);
							HG.party.shiftPanels();
						}
						reset();
					}
				}
			}
			GameUtil.playSound(22);
		}
	}

	/**
	 * Moves amount units of the selected list item into the grid's last cell at half rate; e.g.
	 * price 400 and amount 5 gives 400*50*5/10000 = 10.
	 */
	public final void runWithValue(int amount){
		int scaledValue=selected.price*50*amount/10000;
		Entity equip=selected.copy();
		equip.charges=amount;
		// The copy becomes itemBar.activeCard, which paint shows in cell gridLast.
		itemBar.activeCard=equip;
		menuList.consumeItem(equip);
		menuList.add(new PlayerEntity(scaledValue));
		menuList.recalcLayout();
		itemBar.rebuildCards();
		GameUtil.playSound(24);
		reset();
	}

	/**
	 * The last grid cell is priced at rate 50 and the other cells at 100; e.g. price 200 with 3
	 * charges gives 3 or 6.
	 */
	public final void runToggled(boolean single){
		int value=single?selected.price*50*selected.charges/10000:selected.price*100*selected.charges/10000;
		Entity sold=selected.copy();
		menuList.add(sold);
		// A copy of the item is added to the list and a PlayerEntity of the computed value is
		// consumed from it.
		menuList.consumeItem(new PlayerEntity(value));
		menuList.recalcLayout();
		// An ordinary grid cell gets flag 2 on its card index; taking the last cell empties
		// activeCard instead.
		if(menuSlot!=gridLast){
			int ix=(Integer)itemBar.cardIndices.elementAt(menuSlot);
			itemBar.setFlag(ix,2);
		} else {
			itemBar.activeCard=null;
		}
		itemBar.rebuildCards();
		GameUtil.playSound(24);
		reset();
	}

	/**
	 * Decides between a repeat press, an action on a flagged target, and picking a new selection.
	 */
	public final void showDetails()
	{
		int steps;
		int cost;
		int value;
		pendingType=mode;
		pendingSlot=cursorIndex;
		// In the list and the slot bar the position comes from those widgets rather than from
		// cursorIndex.
		if(pendingType==5) pendingSlot=menuList.selectedIndex;
		// An empty list has no row to pick.
		if(pendingType==5&&pendingSlot>=menuList.items.size()) return;
		if(pendingType==6) pendingSlot=gameState.selectedSlot;
		// Same spot pressed twice: show the info panel for the current selection instead of
		// changing it.
		if(menuType==pendingType&&menuSlot==pendingSlot){
			if(menuType==6){
				HG.party.addPanel(1);
				HG.party.addTextDefault(GameUtil.getString(gameState.slots[menuSlot].nameId),7);
				HG.party.addTextDefault(GameUtil.getString(466)+": "+gameState.slots[gameState.selectedSlot].gold,5);
				HG.party.addObject(this,0);
				HG.party.shiftPanels();
			} else {
				if(selected!=null){
					if(playerControlled){
						Entity item2=selected; Commandable cmd=this;
						HG.party.addPanel(1);
						describeItem(item2, null);
						// Pieces already in a cell offer a level upgrade; list pieces (menuType 5)
						// skip this.
						if (item2 instanceof Piece && cmd.menuType!=5) {
							Piece make = (Piece)item2;
							// The piece's range indexes pieceLevels directly, the same column
							// slotColumn gives for the cells that range is flagged for.
							int level = cmd.gameState.slots[cmd.gameState.selectedSlot].pieceLevels[make.range];
							if (level < 3) {
								cost = make.extras[cmd.gameState.slots[cmd.gameState.selectedSlot].pieceLevels[make.range]];
								int gold = cmd.gameState.slots[cmd.gameState.selectedSlot].gold;
								if (cmd.gameState.slots[cmd.gameState.selectedSlot].pieceLevels[make.range] < 3) {
									HG.party.addTextDefault(GameUtil.getString(496) + ": " + cost, 5);
								} else {
									HG.party.addTextDefault(GameUtil.getString(495), 5);
								}
								HG.party.addTextDefault(GameUtil.getString(466) + ": " + gold, 5);
								// The upgrade choice (objects 1 and 2) is offered only when gold
								// covers the cost; otherwise the panel just gets object 0.
								if (gold >= cost && cmd.gameState.slots[cmd.gameState.selectedSlot].pieceLevels[make.range] < 3) {
									HG.party.addValue();
									HG.party.addTextDefault(GameUtil.getString(497), 5);
									HG.party.addObject(cmd, 1);
									HG.party.addObject(cmd, 2);
								} else {
									HG.party.addObject(cmd, 0);
								}
							} else {
								HG.party.addObject(cmd, 0);
							}
						} else {
							HG.party.addObject(cmd, 0);
							// For an item in a cell of an editable list, object 4 is added for
							// cell 1 under unlock 6 and object 3 otherwise.
							if (cmd.menuType!=5&&cmd.menuList.removeExpired) {
								if (cmd.menuType==1&&cmd.gameState.slots[cmd.gameState.selectedSlot].unlocks[6]) {
									HG.party.addObject(cmd, 4);
								} else {
									HG.party.addObject(cmd, 3);
								}
							}
						}
						HG.party.shiftPanels();
					}
					if(showGrid){
						Entity item2=selected; Commandable cmd=this;
						HG.party.addPanel(1);
						describeItem(item2, null);
						if(cmd.menuType==5){
							// TimedItem, PlayerEntity and zero-price items only get message 475
							// instead of a sale panel.
							if(cmd.selected instanceof TimedItem||cmd.selected instanceof PlayerEntity||cmd.selected.price==0){
								HG.party.addValue();
								HG.party.addTextDefault(GameUtil.getString(475),7);
								HG.party.addObject(cmd,0);
							} else {
								// Sale value at half rate; e.g. price 300 with 4 charges gives
								// 300*50*4/10000 = 6.
								value=item2.price*50*item2.charges/10000;
								HG.party.addValue();
								if(item2.charges==1){
									HG.party.addTextDefault(GameUtil.getString(477)+": "+value,7);
									HG.party.addValue();
									HG.party.addTextDefault(GameUtil.getString(481),5);
									Board bb = HG.party;
									Commandable cc = cmd;
									ListPanel row = bb.panels[bb.activeIndex];
									// A single unit gets its Command row added straight to the
									// active panel, and the board takes focus.
									Command sell = new Command(cc, row, 5, 1, 1, 0);
									row.items.addElement(sell);
									bb.layoutPanel();
									HG.partyFocus = true;
									HG.party.addObject(cmd,2);
								} else {
									steps=1;
									// Per-unit value can round down to 0, in which case that line
									// is left out.
									int unitValue=item2.price*50/10000;
									if(unitValue>0){
										HG.party.addTextDefault(GameUtil.getString(479)+": "+unitValue,7);
									}
									HG.party.addTextDefault(GameUtil.getString(478)+": "+value,7);
									HG.party.addValue();
									// step size for the amount picker
									if(item2.charges>=20&&item2.charges<50){
										steps=5;
									}
									if(item2.charges>=50&&item2.charges<200){
										steps=10;
									}
									if(item2.charges>=200){
										steps=50;
									}
									HG.party.addTextDefault(GameUtil.getString(473),5);
									HG.party.addCommand(cmd,steps);
									HG.party.addCommand(cmd,item2.charges);
									HG.party.addObject(cmd,2);
								}
							}
						}
						if(cmd.menuType==7){
							HG.party.addValue();
							// The last grid cell is priced at half rate and gets object 7; other
							// cells are priced at full rate and get object 6.
							if(cmd.menuSlot==cmd.gridLast){
								value=item2.price*50*item2.charges/10000;
								HG.party.addTextDefault(GameUtil.getString(476)+": "+value,7);
								HG.party.addTextDefault(GameUtil.getString(465)+": "+cmd.menuList.totalValue,7);
								HG.party.addValue();
								// The offer is shown only when frontRoute can cover the value;
								// otherwise message 471 appears.
								if(value<=cmd.gameState.frontRoute.totalValue){
									HG.party.addTextDefault(GameUtil.getString(480),5);
									HG.party.addObject(cmd,7);
								} else {
									HG.party.addTextDefault(GameUtil.getString(471),7);
								}
							} else {
								value=item2.price*100*item2.charges/10000;
								HG.party.addTextDefault(GameUtil.getString(476)+": "+value,7);
								HG.party.addTextDefault(GameUtil.getString(465)+": "+cmd.menuList.totalValue,7);
								HG.party.addValue();
								if(value<=cmd.gameState.frontRoute.totalValue){
									HG.party.addTextDefault(GameUtil.getString(472),5);
									HG.party.addObject(cmd,6);
								} else {
									HG.party.addTextDefault(GameUtil.getString(471),7);
								}
							}
							HG.party.addObject(cmd,2);
						}
						HG.party.shiftPanels();
					}
				} else if(menuType<5){
					int rid=-1;
					if(menuType==0&&menuSlot==0) rid=540;
					if(menuType==0&&menuSlot==1) rid=541;
					if(menuType==3&&menuSlot==0) rid=535;
					if(menuType==3&&menuSlot==1) rid=536;
					if(menuType==1&&menuSlot==0) rid=539;
					if((menuType==1||menuType==2)&&menuSlot==1) rid=538;
					if(menuType==2&&menuSlot==0) rid=537;
					if(menuType==4&&menuSlot==0) rid=542;
					if(menuType==4&&menuSlot==1) rid=543;
					if(rid>=0){
						HG.party.addPanel(1);
						HG.party.addTextDefault(GameUtil.getString(rid),5);
						HG.party.addObject(this,0);
						HG.party.shiftPanels();
					}
				}
			}
		} else if(isFlagged(pendingType,pendingSlot,1)||(pendingType==7&&pendingSlot<itemBar.owner.items.size())){
			if(pendingType==5){
				Entity equip=(Entity)menuList.items.elementAt(pendingSlot);
				// A list item with visible false goes straight into the cell when nothing is
				// selected; otherwise the player is asked to confirm a swap.
				if(!equip.visible) {
					if(selected==null){
						Entity swap=equip.copy();
						menuList.removeAmount(equip,1);
						menuList.recalcLayout();
						swap.charges=1;
						setSlotItem(swap,menuType);
						reset();
					} else {
						showSwapPrompt(selected,equip);
					}
				}
				// A visible list item is treated as a Piece for sale and opens the buy prompt.
				if(equip.visible){
					Piece itemx=(Piece)equip;
					showBuyPrompt(itemx);
				}
			} else if(pendingType!=7){
				if(pendingSlot==0){
					Entity swap=getSlotItem(pendingType);
					// An empty upper sub-slot takes one unit of the selected list item at once; an
					// occupied one asks for a swap first.
					if(swap==null){
						Entity swapEquip=selected.copy();
						menuList.removeAmount(selected,1);
						menuList.recalcLayout();
						swapEquip.charges=1;
						setSlotItem(swapEquip,pendingType);
						reset();
					} else {
						showSwapPrompt(swap,selected);
					}
				}
				if(pendingSlot==1){
					showBuyPrompt((Piece)selected);
				}
			} else {
				// Picking a grid cell selects its item right away and flags it as the selection.
				selected=(Entity)itemBar.owner.items.elementAt(pendingSlot);
				markTargets(pendingType,pendingSlot);
			}
		} else {
			// Anything else becomes the new selection and has its valid targets flagged.
			markTargets(pendingType,pendingSlot);
		}
		GameUtil.playSound(22);
	}

	/**
	 * Clears all flags and the selection and reallocates itemFlags to the current list length.
	 */
	public final void reset(){
		slotFlags=new int[5][2];
		itemFlags=new int[menuList.items.size()];
		menuType=6;
		menuSlot=0;
		selected=null;
	}

	/**
	 * Records type/slot as the selection and sets bit 1 on every place it can go; the final
	 * markFlag sets bit 2 on the selection itself.
	 */
	private void markTargets(int type, int slot){
		// The upper sub-slot of cell 2 cannot be picked until unlock 4; its lower piece sub-slot
		// always can.
		if(type==2&&(!gameState.slots[gameState.selectedSlot].unlocks[4])&&slot!=1) return;
		slotFlags=new int[5][2];
		itemFlags=new int[menuList.items.size()];
		menuType=type;
		menuSlot=slot;
		if(type==5){
			selected=(Entity)menuList.items.elementAt(slot);
			// HealthItem phase 0, 1 and 2 fit the upper sub-slot of cells 0, 3 and 4, matching how
			// getSlotItem maps health slots.
			if(selected instanceof HealthItem){
				switch(selected.phase){
				case 0:
					markFlag(0,0,1);
					break;
				case 1:
					markFlag(3,0,1);
					break;
				case 2:
					markFlag(4,0,1);
					break;
				}
			}
			// Structures and UnitTypes fit cell 1, and cell 2 as well once unlock 4 is set.
			if(selected instanceof Structure||selected instanceof UnitType){
				markFlag(1,0,1);
				if(gameState.slots[gameState.selectedSlot].unlocks[4]){
					markFlag(2,0,1);
				}
			}
			if(selected instanceof Piece){
				Piece itemx; itemx=(Piece)selected;
				// Piece range 0, 1 and 3 fit cells 0, 3 and 4; range 2 fits both cells 1 and 2
				// because they share piece column 2.
				switch(itemx.range){
				case 0:
					markFlag(0,1,1);
					break;
				case 1:
					markFlag(3,1,1);
					break;
				case 2:
					markFlag(2,1,1);
					markFlag(1,1,1);
					break;
				case 3:
					markFlag(4,1,1);
					break;
				}
			}
		} else if(type!=6){
			if(type==7){
				selected=null;
				// The last grid cell selects activeCard, which may be null; cells past the owner's
				// item count select nothing.
				if(menuSlot==gridLast) selected=itemBar.activeCard;
				if(menuSlot<itemBar.owner.items.size()) selected=(Entity)itemBar.owner.items.elementAt(menuSlot);
			} else {
				// Picking an upper sub-slot flags every list row that could fill it, using the
				// same rules as above in reverse.
				if(slot==0){
					selected=getSlotItem(type);
					for(int i=0;i<itemFlags.length;i++){
						Entity itemx=(Entity)menuList.items.elementAt(i);
						boolean ok=false;
						if(type==3&&(itemx instanceof HealthItem)&&itemx.phase==1) ok=true;
						if(type==0&&(itemx instanceof HealthItem)&&itemx.phase==0) ok=true;
						if(type==4&&(itemx instanceof HealthItem)&&itemx.phase==2) ok=true;
						if(type==1&&((itemx instanceof Structure)||(itemx instanceof UnitType))) ok=true;
						if(gameState.slots[gameState.selectedSlot].unlocks[4]&&type==2&&((itemx instanceof Structure)||(itemx instanceof UnitType))) ok=true;
						if(ok) markFlag(5,i,1);
					}
				}
				if(slot==1){
					// Picking a lower sub-slot selects the piece in its column and flags the list
					// pieces whose range fits.
					int si=slotColumn[menuType];
					selected=gameState.slots[gameState.selectedSlot].pieceSlots[si];
					for(int i=0;i<itemFlags.length;i++){
						Entity itemx=(Entity)menuList.items.elementAt(i);
						if(itemx instanceof Piece){
							Piece itemy; itemy=(Piece)itemx;
							boolean ok=false;
							if(type==3&&itemy.range==1) ok=true;
							if(type==0&&itemy.range==0) ok=true;
							if(type==4&&itemy.range==3) ok=true;
							if((type==1||type==2)&&itemy.range==2) ok=true;
							if(ok) markFlag(5,i,1);
						}
					}
				}
			}
		}
		markFlag(menuType,menuSlot,2);
	}

	/**
	 * Maps a cell to its item: cells 0, 3 and 4 use healthSlots 0, 1 and 2, and cells 1 and 2 use
	 * equipSlots 0 and 1; other values give null.
	 */
	private Entity getSlotItem(int slot){
		Entity item=null;
		switch(slot){
		case 0:
			item=gameState.slots[gameState.selectedSlot].healthSlots[0];
			break;
		case 1:
			item=gameState.slots[gameState.selectedSlot].slots[0];
			break;
		case 2:
			item=gameState.slots[gameState.selectedSlot].slots[1];
			break;
		case 3:
			item=gameState.slots[gameState.selectedSlot].healthSlots[1];
			break;
		case 4:
			item=gameState.slots[gameState.selectedSlot].healthSlots[2];
			break;
		}
		return item;
	}

	/**
	 * Writes the item into the cell's slot, using the same mapping as getSlotItem; null empties
	 * the slot.
	 */
	private void setSlotItem(Entity e, int slot){
		switch(slot){
		case 0:
			// Health cells are cast to HealthItem, so only HealthItem values or null may be stored
			// in cells 0, 3 and 4.
			gameState.slots[gameState.selectedSlot].healthSlots[0]=(HealthItem)e;
			break;
		case 1:
			gameState.slots[gameState.selectedSlot].slots[0]=e;
			((GameState)(gameState.slots[gameState.selectedSlot])).primary=null;
			break;
		case 2:
			gameState.slots[gameState.selectedSlot].slots[1]=e;
			((GameState)(gameState.slots[gameState.selectedSlot])).primary=null;
			break;
		case 3:
			gameState.slots[gameState.selectedSlot].healthSlots[1]=(HealthItem)e;
			break;
		case 4:
			gameState.slots[gameState.selectedSlot].healthSlots[2]=(HealthItem)e;
			break;
		}
		// The slot is always refreshed, but applyChange runs only when something was placed.
		gameState.slots[gameState.selectedSlot].refreshStats();
		if(e!=null) gameState.slots[gameState.selectedSlot].setAction(4,null,false);
	}

	/**
	 * Places a piece into the column mapped from the cell, or clears it with null; recalc runs in
	 * both cases.
	 */
	private void setEquipment(Entity e, int type){
		Piece equip=(Piece)e;
		gameState.slots[gameState.selectedSlot].pieceSlots[slotColumn[type]]=equip;
		gameState.slots[gameState.selectedSlot].recalc();
		if(equip!=null){
			gameState.slots[gameState.selectedSlot].setAction(4,null,false);
			equip.applyFlags(gameState.slots[gameState.selectedSlot]);
			HG.messages.set(106);
		}
	}

	/**
	 * For pieces of phase 1 or 2, an item already in equipSlots[1] is copied to the player's items
	 * and the slot emptied.
	 */
	private void unequipSlot(Entity e){
		Piece equip=(Piece)e;
		if((equip.phase==1||equip.phase==2)&&gameState.slots[gameState.selectedSlot].slots[1]!=null){
			Entity pone=gameState.slots[gameState.selectedSlot].slots[1].copy();
			HG.world.frontRoute.add(pone);
			gameState.slots[gameState.selectedSlot].slots[1]=null;
		}
	}

	/**
	 * Types 6 and 7 keep no flags, so marking them is ignored.
	 */
	private void markFlag(int type, int slot, int pick){
		if(type==5){
			itemFlags[slot]|=pick;
			return;
		}
		if(type==6) return;
		if(type==7) return;
		slotFlags[type][slot]|=pick;
	}

	/**
	 * Checks bit 1 only; the slot bar and the grid are never flagged.
	 */
	private boolean isFlagged(int type, int slot, int mask){
		boolean flagged=false;
		if(type==5){
			if((itemFlags[slot]&1)>0) flagged=true;
		} else if(type!=6&&type!=7){
			if((slotFlags[type][slot]&1)>0) flagged=true;
		}
		return flagged;
	}

	/**
	 * Builds a two-choice panel describing the new item with stat deltas against the one it would
	 * replace.
	 */
	private void showSwapPrompt(Entity replace, Entity fresh){
		HG.party.addPanel(1);
		describeItem(fresh,replace);
		HG.party.addValue();
		HG.party.addTextDefault(GameUtil.getString(482),7);
		HG.party.addObject(this,1);
		HG.party.addObject(this,2);
		HG.party.shiftPanels();
	}

	private void showBuyPrompt(Piece item){
		HG.party.addPanel(1);
		describeItem(item,null);
		HG.party.addTextDefault(GameUtil.getString(488)+": "+item.cost,5);
		HG.party.addTextDefault(GameUtil.getString(465)+": "+gameState.frontRoute.totalValue,5);
		// When the cost exceeds frontRoute's total, only object 0 is offered after message 486;
		// otherwise objects 1 and 2 are offered.
		if(item.cost>gameState.frontRoute.totalValue){
			HG.party.addValue();
			HG.party.addTextDefault(GameUtil.getString(486),5);
			HG.party.addObject(this,0);
		} else {
			HG.party.addTextDefault(GameUtil.getString(489),5);
			HG.party.addObject(this,1);
			HG.party.addObject(this,2);
		}
		HG.party.shiftPanels();
	}

	public final void runSpecial(){
		HG.party.addPanel(1);
		HG.party.addValue();
		HG.party.addTextDefault(GameUtil.getString(500),7);
		HG.party.addObject(this,3);
		HG.party.addObject(this,2);
		HG.party.shiftPanels();
	}

	/**
	 * Adds the title, description and stats of item to the active panel; when vs is given, each
	 * stat shows its difference from vs.
	 */
	private static void describeItem(Entity item, Entity vs){
		HG.party.addTextDefault(GameUtil.getString(item.nameText),7);
		// types 2014 and 2015 also show an inline image in the active panel
		if(item instanceof TimedItem&&(item.typeId==2014||item.typeId==2015)){
			Board bb = HG.party;
			int[] style=Board.copyArray(Board.palette[7]);
			Row block=bb.panels[bb.activeIndex].content;
			PipeGrid image=new PipeGrid(item.typeId-2014,block.viewWidth-GameUtil.imageWidth(block.arrowImage));
			int height=image.height;
			style[1]=block.contentWidth;
			style[2]=height;
			block.entries.addElement(image);
			block.styles.addElement(style);
			// Resetting contentWidth to the full line width makes the following text start on a fresh
			// line below the image.
			block.contentWidth=block.viewWidth;
			block.contentHeight+=height;
			bb.panels[bb.activeIndex].scrollBy(2000);
		}
		HG.party.addTextDefault(GameUtil.getString(item.descriptionText),5);
		if(item instanceof UnitType){
			UnitType kind=(UnitType)item;
			int diff=0;
			// Reward is the midpoint of minReward and maxReward; e.g. 10 and 20 give 15.
			int reward=(kind.minReward+kind.maxReward)/2;
			if(kind.phase!=50){
				int trace=0;
				int armorDiff=0;
				int rankDiff=0;
				int reward2=kind.rewardRate();
				int armorValue=kind.armor;
				int rankValue=(kind.rank+kind.cost)/2;
				// Deltas are computed only against another UnitType that is not phase 50;
				// otherwise they stay 0 and no suffix is shown.
				if(vs instanceof UnitType&&vs.phase!=50){
					UnitType prev=(UnitType)vs;
					diff=reward-(prev.minReward+prev.maxReward)/2;
					trace=reward2-prev.rewardRate();
					armorDiff=armorValue-prev.armor;
					rankDiff=rankValue-(prev.rank+prev.cost)/2;
				}
				HG.party.addValue();
				drawStat(GameUtil.getString(274)+": ",reward,diff);
				drawStat(GameUtil.getString(275)+": ",reward2,trace);
				drawStat(GameUtil.getString(278)+": ",armorValue,armorDiff);
				drawStat(GameUtil.getString(277)+"(%): ",rankValue,rankDiff);
			}
			// Phase 50 units show only the reward midpoint line.
			if(kind.phase==50){
				HG.party.addValue();
				drawStat(GameUtil.getString(276)+"(%): ",reward,diff);
			}
		}
		if(item instanceof HealthItem){
			HealthItem itemx=(HealthItem)item;
			int tag=0;
			int hd=0;
			int healthValue=itemx.health;
			int powerValue=itemx.power;
			if(vs instanceof HealthItem){
				HealthItem oitem=(HealthItem)vs;
				tag=healthValue-oitem.health;
				hd=powerValue-oitem.power;
			}
			HG.party.addValue();
			drawStat(GameUtil.getString(273)+": ",healthValue,tag);
			drawStat(GameUtil.getString(272)+": ",powerValue,hd);
		}
	}

	/**
	 * Appends a signed delta in brackets: value 12 with delta 3 gives label12 (+3), delta -2 gives
	 * (-2), and 0 adds nothing.
	 */
	private static void drawStat(String label, int value, int delta){
		String s=label+value;
		if(delta<0) s=s+" ("+delta+")";
		if(delta>0) s=s+" (+"+delta+")";
		HG.party.addTextDefault(s,5);
	}

	/**
	 * Per-frame easing of the list scroll, the cursor position and the background strip.
	 */
	public final void updateScroll(){
		int pct=HG.clampPercent(HG.frameDelta*2/3);
		ItemList list = menuList;
		int speed=HG.clampPercent(HG.frameDelta/2);
		// Clamps scrollStep so the visible window never runs past the last 30-pixel row.
		if(list.scrollStep+list.visibleCount*30>list.items.size()*30){
			list.scrollStep=list.items.size()*30-list.visibleCount*30;
		}
		if(list.scrollOffset<0) list.scrollOffset=0;
		if(list.scrollOffset>(list.items.size()-1)*30) list.scrollOffset=(list.items.size()-1)*30;
		// originX moves inside the view until the highlight reaches the centre, minus 15; beyond
		// that the list itself scrolls through scrollStep.
		if(list.originX+list.scrollStep<list.scrollOffset){
			int step=(list.scrollOffset-(list.originX+list.scrollStep))*speed/100;
			// A minimum step of one pixel makes sure small gaps still close.
			if(step==0) step=1;
			list.originX+=step;
			if(list.originX>list.contentSize/2-15){
				list.scrollStep+=list.originX-(list.contentSize/2-15);
				list.originX=list.contentSize/2-15;
			}
			if(list.scrollStep>list.items.size()*30-list.contentSize){
				list.originX+=list.scrollStep-(list.items.size()*30-list.contentSize);
				list.scrollStep=list.items.size()*30-list.contentSize;
			}
		}
		if(list.originX+list.scrollStep>list.scrollOffset){
			int step=(list.scrollOffset-(list.originX+list.scrollStep))*speed/100;
			if(step==0) step=-1;
			list.originX+=step;
			if(list.originX<list.contentSize/2-15){
				list.scrollStep+=list.originX-(list.contentSize/2-15);
				list.originX=list.contentSize/2-15;
			}
			if(list.scrollStep<0){
				list.originX+=list.scrollStep;
				list.scrollStep=0;
			}
		}
		// Rounds to the nearest 30-pixel row; e.g. scrollStep 60 and originX 50 give (60+50+15)/30
		// = 4.
		list.selectedIndex=(list.scrollStep+list.originX+15)/30;
		int step=(targetX-curX)*pct/100;
		// When the percentage step rounds to 0, the cursor still moves one pixel toward its
		// target.
		if(targetX-curX!=0&&step==0) step=(targetX-curX)/Math.abs(targetX-curX);
		curX+=step;
		step=(targetY-curY)*pct/100;
		if(targetY-curY!=0&&step==0) step=(targetY-curY)/Math.abs(targetY-curY);
		curY+=step;
		// Strip speed is frameDelta*75 thousandths; e.g. frameDelta 40 moves it 3 pixels.
		scrollOffset-=HG.frameDelta*150000/2/1000;
		// Once the strip is half a screen above the top, it wraps to one and a half screens down.
		if(scrollOffset<-GameUtil.screenHeight*1000/2) scrollOffset=GameUtil.screenHeight*3*1000/2;
		if(gameState.selectedSlot>=0&&playerControlled){
			gameState.slots[gameState.selectedSlot].upgraded=false;
		}
	}

	/**
	 * Cells use cellOffsets pairs around the anchor, with the upper sub-slot 15 up and the lower
	 * 15 down; e.g. mode 2 with index 0 gives anchor plus (45,-51).
	 */
	private void updateCursorPos(){
		if(mode>=0&&mode<=4){
			targetX=anchorX;
			targetY=anchorY;
			targetX+=cellOffsets[mode<<1];
			targetY+=cellOffsets[(mode<<1)+1];
			if(cursorIndex==0) targetY-=15;
			if(cursorIndex==1) targetY+=15;
		}
		if(mode==6){
			targetX=GameUtil.screenWidth/2;
			targetY=0;
		}
		if(mode==5){
			// The list region target sits at the screen edge where the list is drawn, so the
			// cursor moves off toward it.
			if(layout==0){
				targetX=GameUtil.screenWidth/2;
				targetY=GameUtil.screenHeight;
			}
			if(layout==1){
				targetX=GameUtil.screenWidth;
				targetY=GameUtil.screenHeight/2;
			}
		}
		if(mode==7){
			// Grid target is the cell centre; e.g. cursorIndex 6 with 4 columns is column 2, row
			// 1, at gridX+75 and gridY+45.
			targetX=gridX+(cursorIndex%gridCols)*30+15;
			targetY=gridY+(cursorIndex/gridCols)*30+15;
		}
	}

	/**
	 * dir 0 to 3 are up, down, left and right; each branch adjusts mode and cursorIndex, then the
	 * target is recomputed.
	 */
	public final void moveCursor(int dir){
		switch(dir){
		case 0:
			HG.inputCooldown=300;
			if(mode==5){
				if(layout==1) menuList.scrollOffset-=30;
				if(layout==0){
					restoreCursor();
				}
			} else if(mode!=6){
				// Inside a cell, up first moves from the lower to the upper sub-slot before
				// leaving the cell.
				if(cursorIndex==1&&playerControlled){
					cursorIndex=0;
				} else {
					lastIndex=cursorIndex;
					lastMode=mode;
					if(playerControlled){
						// Leaving a cell flips the sub-slot so the cursor lands on the near half
						// of the next cell.
						cursorIndex=1-cursorIndex;
						switch(mode){
						case 0:
						case 2:
						case 3:
							mode=6;
							break;
						case 1:
							mode=0;
							break;
						case 4:
							mode=2;
							break;
						}
					}
					if(showGrid){
						stepCursor(0,-1);
					}
				}
			}
			break;
		case 1:
			HG.inputCooldown=300;
			if(mode==6){
				// Down from the slot bar returns to where the cursor was before going up.
				mode=lastMode;
				cursorIndex=lastIndex;
			} else {
				if(mode==5){
					if(layout==1) menuList.scrollOffset+=30;
				} else {
					if(cursorIndex==0&&playerControlled){
						cursorIndex=1;
					} else {
						lastIndex=cursorIndex;
						lastMode=mode;
						if(playerControlled){
							cursorIndex=1-cursorIndex;
							switch(mode){
							case 0:
								mode=1;
								break;
							case 1:
							case 3:
							case 4:
								// From the bottom cells, down enters the list only in layout 0; in
								// layout 1 it stays on the lower sub-slot.
								if(layout==0) mode=5;
								if(layout==1) cursorIndex=1;
								break;
							case 2:
								mode=4;
								break;
							}
						}
						if(showGrid){
							stepCursor(0,1);
						}
					}
				}
			}
			break;
		case 2:
			if(mode==5){
				if(layout==0){
					menuList.scrollOffset-=30;
				}
				if(layout==1){
					restoreCursor();
				}
				HG.inputCooldown=300;
			} else {
				if(mode==6){
					// On the slot bar, left and right change the selected slot, clamped to the
					// range 0 to slotCount-1, and clear any selection.
					gameState.selectedSlot=Math.max(gameState.selectedSlot-1,0);
					gameState.selectSlot(gameState.selectedSlot);
					reset();
					HG.inputCooldown=300;
				} else {
					HG.inputCooldown=300;
					lastIndex=cursorIndex;
					lastMode=mode;
					if(playerControlled){
						if(mode==2){
							if(cursorIndex==0){
								mode=0;
							} else if(cursorIndex==1){
								mode=3;
								cursorIndex=0;
							}
						} else if(mode==4){
							if(cursorIndex==0){
								mode=3;
								cursorIndex=1;
							} else if(cursorIndex==1){
								mode=1;
							}
						} else if(mode==3){
							if(cursorIndex==0){
								mode=0;
							} else if(cursorIndex==1){
								mode=1;
							}
							cursorIndex=1-cursorIndex;
						}
					}
					if(showGrid){
						stepCursor(-1,0);
					}
				}
			}
			break;
		case 3:
			if(mode==5){
				if(layout==0){
					menuList.scrollOffset+=30;
				}
				HG.inputCooldown=300;
			} else if(mode==6){
				gameState.selectedSlot=Math.min(gameState.selectedSlot+1,gameState.slotCount-1);
				gameState.selectSlot(gameState.selectedSlot);
				reset();
				HG.inputCooldown=300;
			} else {
				HG.inputCooldown=300;
				lastIndex=cursorIndex;
				lastMode=mode;
				if(playerControlled){
					if(mode==0){
						if(cursorIndex==0){
							mode=2;
						} else if(cursorIndex==1){
							mode=3;
							cursorIndex=0;
						}
					} else if(mode==1){
						if(cursorIndex==0){
							mode=3;
							cursorIndex=1;
						} else if(cursorIndex==1){
							mode=4;
						}
					} else if(mode==3){
						if(cursorIndex==0){
							mode=2;
						} else if(cursorIndex==1){
							mode=4;
						}
						cursorIndex=1-cursorIndex;
					} else if(mode==4||mode==2){
						// From the right-hand cells, right enters the list only in layout 1, where
						// it runs along the right edge.
						if(layout==1) mode=5;
						HG.inputCooldown=300;
					}
				}
				if(!playerControlled){
					stepCursor(1,0);
				}
			}
			break;
		}
		updateCursorPos();
	}

	/**
	 * Moves within the grid by a column and a row delta; leaving the grid toward the list or the
	 * top changes mode instead, and blocked edges leave the cursor as it was.
	 */
	private void stepCursor(int colts, int rows){
		boolean ok=true;
		int ci=cursorIndex%gridCols;
		int cj=cursorIndex/gridCols;
		// Going above the top row switches to the slot bar.
		if(cj+rows<0){
			mode=6;
			ok=false;
		}
		int rowsz=ci+colts;
		int colsz=cj+rows;
		if(rowsz<0){
			rowsz=0;
			ok=false;
		}
		// Layout 0 exits to the list past the bottom row and clamps at the right; layout 1 does
		// the reverse.
		if(layout==0){
			if(rowsz>=gridCols){
				rowsz=gridCols-1;
				ok=false;
			}
			if(colsz>=gridRows){
				mode=5;
				ok=false;
			}
		}
		if(layout==1){
			if(rowsz>=gridCols){
				mode=5;
				ok=false;
			}
			if(colsz>=gridRows){
				colsz=gridRows-1;
				ok=false;
			}
		}
		// cursorIndex is written only for a move that stays inside the grid.
		if(ok){
			mode=7;
			cursorIndex=rowsz+colsz*gridCols;
		}
	}

	/**
	 * Leaving the list: with a selection, the cursor jumps to the first flagged cell, scanning
	 * cells 0 to 4 and the upper sub-slot before the lower.
	 */
	private void restoreCursor(){
		boolean ok=true;
		if(selected!=null&&playerControlled){
			for(int i=0;i<5;i++){
				for(int j=0;j<2;j++){
					if((slotFlags[i][j]&1)>0){
						ok=false;
						mode=i;
						cursorIndex=j;
						// Setting i and j to their limits ends both loops at the first hit.
						i=5;
						j=2;
					}
				}
			}
		}
		if(ok){
			mode=lastMode;
			cursorIndex=lastIndex;
		}
	}

	public final void paint(Graphics g) {
		int k;
		// Background, cells and grid are drawn only when a slot is selected; the cursor is drawn
		// either way.
		if(gameState.selectedSlot>=0){
			for(k=0;k<GameUtil.screenWidth;k+=GameUtil.imageWidth(271))
				GameUtil.drawFrame(g,k,GameUtil.screenHeight,271,0,36);
			// Tiles image 270 upward from just above the bottom strip until the top edge is
			// covered.
			for(k=GameUtil.screenHeight-GameUtil.spriteHeight(271)-GameUtil.spriteHeight(270);k>=0;k-=GameUtil.spriteHeight(270))
				for(int c=0;c<GameUtil.screenWidth;c+=GameUtil.imageWidth(270))
					GameUtil.drawFrame(g,c,k,270,0,20);
			if(playerControlled)GameUtil.drawFrame(g,anchorX,anchorY,272,0,3);
			for(k=0;k<GameUtil.screenWidth;k+=GameUtil.imageWidth(276))
				GameUtil.drawFrame(g,k,scrollOffset/1000,276,0,6);
			menuList.paintItems(g,mode==5,itemFlags);
			if(playerControlled){
				g.setColor(0xd6c25a);
				k=0;
				// Each group of four values is one line, drawn at 3/4 scale around the anchor.
				while(k<outlinePoints.length/4){
					g.drawLine(anchorX+(outlinePoints[k<<2])*3/4,anchorY+(outlinePoints[(k<<2)+1])*3/4,anchorX+(outlinePoints[(k<<2)+2])*3/4,anchorY+(outlinePoints[(k<<2)+3])*3/4);
					k++;
				}
				k=0;
				while(k<5){
					// dx and dy are a cell's top-left corner; the upper sub-slot is drawn 15 above
					// and the lower 15 below.
					int dx=-15+cellOffsets[k<<1];
					int dy=-15+cellOffsets[(k<<1)+1];
					int col=slotColumn[k];
					Piece piece=gameState.slots[gameState.selectedSlot].pieceSlots[col];
					Entity t=getSlotItem(k);
					// Bit 2 (the selection) takes priority over bit 1, which blinks between frames
					// 0 and 2 every half second.
					for(byte z=0;z<2;z++){
						if((slotFlags[k][z]&2)>0)
							//selected slot
							GameUtil.drawFrame(g,anchorX+dx,anchorY+dy-15+z*30,275,1,20);
						else if((slotFlags[k][z]&1)>0)
							GameUtil.drawFrame(g,anchorX+dx,anchorY+dy-15+z*30,275,0+(HG.worldTime%1000/500<<1),20);
						else if(!(k==2&&(!gameState.slots[gameState.selectedSlot].unlocks[4])&&z!=1))
							drawSlotBg(g, anchorX+dx, anchorY+dy-15+z*30,true);
						else
							//empty but locked
							drawSlotBg(g, anchorX+dx, anchorY+dy-15+z*30,false);
					}
					GameUtil.drawFrame(g,anchorX+dx+30-1,anchorY+dy+15,277,0,6);
					//equipped?
					if(t!=null&&!(k==2&&(!gameState.slots[gameState.selectedSlot].unlocks[4])))
						t.paint(g,anchorX+dx,anchorY+dy-15);
					if(piece!=null){
						piece.paint(g,anchorX+dx,anchorY+dy+15);
						int ex=anchorX+dx-9;
						int ey=anchorY+dy+45-9;
						int gold=gameState.slots[gameState.selectedSlot].gold;
						// Three level pips are drawn bottom-up, 9 pixels apart; owned levels are
						// lit and unowned ones blink while the running gold total covers them.
						for(byte z=0;z<3;z++){
							GameUtil.drawFrame(g,ex+1,ey+1,273,0,20);
							if(gameState.slots[gameState.selectedSlot].pieceLevels[col]>z)
								//level already bought
								GameUtil.drawFrame(g,ex+1,ey+1,273,1,20);
							else
								if(gold>=piece.extras[z]){
									//affordable level blinks
									if(HG.elapsedTime%1000<500)
										GameUtil.drawFrame(g,ex+1,ey+1,273,1,20);
									// Gold is charged only for affordable levels, so with gold 100
									// and extras {30,50,80} from level 0, the first two blink and
									// the third does not.
									gold-=piece.extras[z];
								}
							ey-=9;
						}
					}
					k++;
				}
			}
			//draw reserve boxes
			if(showGrid){
				k=0;
				for(int j=0;j<gridRows;j++){
					for(int z=0;z<gridCols;z++){
						if(itemBar!=null){
							// Cells are numbered row-major; a cell shows content when it maps to
							// an owner item or is the last cell.
							if(k<itemBar.owner.items.size()||k==gridLast){
								Entity e=null;
								int value=0;
								if(k!=gridLast){
									e=(Entity)itemBar.owner.items.elementAt(k);
									// Grid items show the full rate and the last cell the half
									// rate, matching the prices in showDetails and runToggled.
									value=e.price*100*e.charges/10000;
								}
								if(k==gridLast&&itemBar.activeCard!=null){
									e=itemBar.activeCard;
									value=e.price*50*e.charges/10000;
								}
								//selected
								if(e!=null&&menuSlot==k&&menuType==7)
									GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,1,20);
								else
									GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,0,20);
								if(e!=null){
									e.paint(g,gridX+z*30,gridY+j*30);
									// Frame 3 marks items priced above the player's total;
									// otherwise frame 5 marks flagged cards and the last cell.
									if(value>HG.world.frontRoute.totalValue){
										GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,3,20);
									} else {
										if(k!=gridLast&&(Boolean)itemBar.cardFlags.elementAt(k)){
											GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,5,20);
										}
										if(k==gridLast){
											GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,5,20);
										}
									}
								}
							} else
								GameUtil.drawFrame(g,gridX+z*30,gridY+j*30,275,0,20);
						}
						k++;
					}
				}
			}
		}
		//draw the cursor only inside the content area
		if((curY>HG.hudHeight&&curY<menuList.originY&&layout==0)
			||
		(curY>HG.hudHeight&&curX<menuList.viewLeft&&layout==1))
			GameUtil.drawFrame(g,curX,curY,275,4,3);
	}

	/**
	 * Frame 0 is a usable empty sub-slot and frame 3 a locked one.
	 */
	private static void drawSlotBg(Graphics g, int x,int y, boolean enabled){
		int z=3;
		if(enabled) z=0;
		GameUtil.drawFrame(g,x,y,275,z,20);
	}
}

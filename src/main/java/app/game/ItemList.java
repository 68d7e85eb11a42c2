/*
 * Holds an inventory of Entity stacks in a Vector and draws it as a single row or column of
 * 30-pixel slots. add merges incoming charges into existing stacks of the same typeId. It splits
 * the rest into new stacks no larger than stackSize, and when the owner is a TroopManager it may
 * show messages through HG.messages. removeAmount, consumeItem and remove take charges back out,
 * and contains checks whether enough are held. totalValue follows PlayerEntity charges through
 * add, removeAmount and mergeFrom. setLayout fixes the orientation and calls recalcLayout, which
 * sizes the visible strip from the current item count for paintItems.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ItemList {
    /**
     * Stacks in display order; add puts new stacks after the stack it merged into, or before the
     * first entry with a lower sortKey.
     */
    public Vector items = new Vector();
    /**
     * Pixel distance scrolled along the strip axis (see scrollStep); paintItems shifts slots by
     * -scrollStep, not by this field.
     */
    public int  scrollOffset;
    public int  visibleCount;   
    public int  viewLeft;   
    public int  originY;   
    /**
     * viewSize and contentSize both equal visibleCount * 30, the pixel length of the visible
     * slots.
     */
    private int viewSize;  
    public int  contentSize;   
    /**
     * stepX and stepY form a unit direction: exactly one of them is 1, chosen by setLayout.
     */
    private int stepX;     
    private int stepY; 
    private int viewWidth;
    private int viewHeight; 
    public int  selectedIndex   = 0; 
    /**
     * Cursor position along the strip axis, drawn by paintItems as frame 4 of image 275.
     */
    public int  originX         = 0;
    public int  scrollStep      = 0;
    /**
     * Running sum of PlayerEntity charges: raised by add, lowered by removeAmount and by mergeFrom
     * on the source list.
     */
    public int  totalValue      = 0;
    public boolean removeDepleted;
    public boolean removeExpired;
    /**
     * Only tested with instanceof TroopManager to decide whether add shows messages.
     */
    private Object owner; 
    public ItemList(boolean removeExpired, boolean removeDepleted, Object owner) {
        this.removeDepleted = removeDepleted;
        this.removeExpired = removeExpired;
        this.owner = owner;
    }
    /**
     * Moves items from source into this list. With removeDepleted, visible items are added unless
     * contains already reports enough charges of that type, and they leave source either way. With
     * removeExpired, invisible items are always added, and PlayerEntity charges are taken off
     * source.totalValue because add raises ours. Each removal steps i back so the element shifted
     * into slot i is not skipped.
     */
    public final void mergeFrom(ItemList source) {
        Entity item = null;
        for (int i = 0; i < source.items.size(); i++) {
            item = (Entity) source.items.elementAt(i);
            if (item.visible && removeDepleted) {
                if (!contains(item)) {
                    add(item);
                }
                source.items.removeElement(item);
                --i;
            }            
            if (!item.visible && removeExpired) {
                if (item instanceof PlayerEntity) source.totalValue -= item.charges;
                add(item);
                source.items.removeElement(item);
                --i;
            }
        }
    }
    /**
     * Builds an Entity by scanning each ItemTable list and then PieceTable; every match overwrites
     * result, so a later table wins, and the numeric ranges checked last override them all. 9000
     * gives a PlayerEntity holding charges, 9001 to 9500 encode the amount in the id (9250 gives
     * PlayerEntity(250), ignoring charges), and 4001 to 4500 give UnitTemplate(4000, id - 4000).
     * Returns null when nothing matches.
     */
    public static Entity createItem(int typeId, int charges) {
        Entity result = null;
        for (int j = 0; j < ItemTable.tiles.length; j++) {
            if (typeId == ItemTable.tiles[j][0]) {
                result = new UnitType(typeId, charges);
            }
        }
        for (int j = 0; j < ItemTable.structures.length; j++) {
            if (typeId == ItemTable.structures[j][0]) {
                result = new Structure(typeId, charges);
            }
        }
        for (int j = 0; j < ItemTable.rows.length; j++) {
            if (typeId == ItemTable.rows[j][0]) {
                result = new UnitTemplate(typeId, charges);
            }
        }
        for (int j = 0; j < ItemTable.timedItems.length; j++) {
            if (typeId == ItemTable.timedItems[j][0]) {
                result = new TimedItem(typeId, charges);
            }
        }
        for (int j = 0; j < ItemTable.healthItems.length; j++) {
            if (typeId == ItemTable.healthItems[j][0]) {
                result = new HealthItem(typeId);
            }
        }
        for (int j = 0; j < PieceTable.pieces.length; j++) {
            if (typeId == PieceTable.pieces[j][0]) {
                result = new Piece(typeId);
            }
        }        
        if (typeId == 9000) {
            result = new PlayerEntity(charges);
        }
        if (typeId > 9000 && typeId <= 9500) {
            result = new PlayerEntity(typeId - 9000);
        }        
        if (typeId > 4000 && typeId <= 4500) {
            result = new UnitTemplate(4000, typeId - 4000);
        }
        return result;
    }
    /**
     * Only fresh copies are stored, never item itself, but when a new stack is needed item.charges
     * is overwritten with each chunk size in turn.
     */
    public final void add(Entity item) {
        int index = -1;
        // Charges still to place after merging into existing stacks.
        int remainder = item.charges;
        // Insertion position for new stacks; -1 until a merge target or sort position is found.
        int index2 = -1;        
        if (item instanceof PlayerEntity) {
            // Counts the full amount, including charges that later merge into existing stacks.
            totalValue += remainder;
        }
        for (int i = 0; i < items.size(); i++) {
            Entity current = (Entity) items.elementAt(i);
            if (current.typeId == item.typeId) {
                // Tops up any same-type stack not above stackSize. Example with stackSize 500: a
                // stack at 450 and an incoming 120 leave that stack at 500 and remainder 70; index
                // keeps the last stack touched.
                if (current.charges <= current.stackSize) {
                    int d = Math.min(current.stackSize - current.charges, remainder);
                    current.charges += d;
                    remainder -= d;
                    index = i;
                }
                // Once any stack of a Piece's type exists, nothing new is inserted for it.
                if (item instanceof Piece) remainder = 0;
            }           
            // Takes the first entry with a lower sortKey, but only while no merge target and no
            // earlier position has been found.
            if (item.sortKey > current.sortKey && index < 0 && index2 < 0) {
                index2 = i;
            }
        }
        // New chunks go right after the last merged stack, otherwise at the sort position,
        // otherwise at the end.
        if (index >= 0) index2 = index + 1;
        if (index2 == -1) index2 = items.size();
        // Splits the remainder into stacks of at most stackSize. index2 advances after each insert
        // so the chunks keep their order: 1200 with stackSize 500 yields 500, 500, 200.
        while (remainder > 0) {
            int d = Math.min(item.stackSize, remainder);
            item.charges = d;
            remainder -= d;
            // Each branch builds a new instance of the item's own class; HealthItem and Piece
            // copies get only the typeId, so d is not passed to them.
            if (item instanceof HealthItem) {
                HealthItem hp = new HealthItem(item.typeId);
                items.insertElementAt(hp, index2);
            }
            if (item instanceof UnitType) {
                UnitType ut = new UnitType(item.typeId, d);
                items.insertElementAt(ut, index2);
            }
            if (item instanceof Structure) {
                Structure st = new Structure(item.typeId, d);
                items.insertElementAt(st, index2);
            }
            if (item instanceof PlayerEntity) {
                PlayerEntity pl = new PlayerEntity(d);
                items.insertElementAt(pl, index2);
            }
            if (item instanceof TimedItem) {
                TimedItem ti = new TimedItem(item.typeId, d);
                items.insertElementAt(ti, index2);
            }  
            if (item instanceof UnitTemplate) {
                UnitTemplate temp = new UnitTemplate(item.typeId, d);
                items.insertElementAt(temp, index2);
            } 
            if (item instanceof Piece) {
                Piece pc = new Piece(item.typeId);
                items.insertElementAt(pc, index2);
                // Message chosen from the new Piece's typeId; an id not listed leaves -1, and that
                // value is still passed to showMessage.
                int messageIndex = -1;
                if (HG.messages != null && owner instanceof TroopManager) {
                    switch (pc.typeId) {
                        case 10000:
                            messageIndex = 121;
                            break;
                        case 10011:
                            messageIndex = 124;
                            break;
                        case 10021:
                            messageIndex = 127;
                            break;
                        case 10031:
                            messageIndex = 130;
                            break;
                        case 10002:
                            messageIndex = 122;
                            break;
                        case 10012:
                            messageIndex = 125;
                            break;
                        case 10022:
                            messageIndex = 128;
                            break;
                        case 10032:
                            messageIndex = 131;
                            break;
                        case 10003:
                            messageIndex = 123;
                            break;
                        case 10013:
                            messageIndex = 126;
                            break;
                        case 10023:
                            messageIndex = 129;
                            break;
                        case 10033:
                            messageIndex = 132;
                            break;
                    }
                    HG.messages.showMessage(messageIndex);
                }
            }
            index2++;
        }
        // Runs after every add, even when all charges merged into existing stacks.
        if (HG.world != null) HG.world.tally();
        // These messages apply only to a TroopManager-owned list and depend on the item's class
        // and phase. Each is shown only while hasMessage reports it absent, and 103 is also
        // recorded with set(103).
        if (owner instanceof TroopManager && HG.messages != null) {
            if (item instanceof HealthItem) {
                if (!HG.messages.hasMessage(100) && item.phase == 0) {
                    HG.messages.showMessage(100);
                }
                if (!HG.messages.hasMessage(101) && item.phase == 1) {
                    HG.messages.showMessage(101);
                }
                if (!HG.messages.hasMessage(102) && item.phase == 2) {
                    HG.messages.showMessage(102);
                }
            }
            if (item instanceof UnitType && !HG.messages.hasMessage(103) && item.phase == 0) {
                HG.messages.showMessage(103);
                HG.messages.set(103);
            }
            if (item instanceof Piece) {
                if (!HG.messages.hasMessage(106)) {
                    HG.messages.showMessage(106);
                }
            }
            if (item instanceof UnitType) {
                if (!HG.messages.hasMessage(120) && item.phase == 10) {
                    HG.messages.showMessage(120);
                }   
                if (!HG.messages.hasMessage(109) && item.phase == 50) {
                    HG.messages.showMessage(109);
                }            
            }
            if (item instanceof Structure) {
                if (!HG.messages.hasMessage(108) && item.phase == 101) {
                    HG.messages.showMessage(108);
                }
                if (!HG.messages.hasMessage(110) && item.phase == 100) {
                    HG.messages.showMessage(110);
                }
            }
        }
    }
    /**
     * Walks from the end so removeElementAt does not shift entries still to be visited; emptied
     * stacks are dropped and a larger stack is reduced. Example: stacks of 500 then 200 with
     * required 300 remove the 200 stack and leave 400. Returns false when too little was held, but
     * whatever was there has still been removed.
     */
    final boolean removeAmount(Entity item, int required) {
        // Drops by the requested amount, whether or not that much is found.
        if (item instanceof PlayerEntity) totalValue -= required;
        Entity current = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            current = (Entity) items.elementAt(i);
            if (current.typeId == item.typeId) {
                if (required >= current.charges) {
                    required -= current.charges;
                    current.charges = 0;
                    items.removeElementAt(i);
                } else {
                    current.charges -= required;
                    required = 0;
                }
            }
        }
        if (required <= 0) return true;
        else return false;
    }
    /**
     * True when the charges of all stacks of the item's type add up to at least item.charges; an
     * item with 0 charges always passes.
     */
    public final boolean contains(Entity item) {
        int remaining = item.charges;
        Entity current = null;
        for (int i = items.size() - 1; i >= 0; --i) {
            current = (Entity) items.elementAt(i);
            if (current.typeId == item.typeId) {
                remaining -= current.charges;
            }
        }
        if (remaining <= 0) return true;
        else return false;
    }
    /**
     * consumeItem removes item.charges of the type, while remove below uses item.useCount.
     */
    public final boolean consumeItem(Entity item) {
        return removeAmount(item, item.charges);
    }
    public final boolean remove(Entity item) {
        return removeAmount(item, item.useCount);
    }
    public final void setLayout(int paddingX, int paddingY, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        viewLeft = paddingX;
        originY = paddingY;
        // Centering padding is reset so recalcLayout sets only the one for the chosen axis. A view
        // wider than tall lays items along x; a square or taller view lays them along y.
        this.paddingX = (this.paddingY = 0);
        if (width > height) {
            stepX = 1;
            stepY = 0;
        } else {
            stepX = 0;
            stepY = 1;
        }
        recalcLayout();
    }
    /**
     * Fits as many 30-pixel slots as the long side allows, capped at the item count, and centers
     * them. Example: width 200 with 10 items gives visibleCount 6, contentSize 180, paddingX 10;
     * an empty list gives visibleCount 0 and padding of half the side.
     */
    public final void recalcLayout() {
        if (viewWidth > viewHeight) {
            visibleCount = viewWidth / 30;
            if (visibleCount > items.size()) visibleCount = items.size();
            viewSize = visibleCount * 30;
            contentSize = visibleCount * 30;
            paddingX = (viewWidth - viewSize) / 2;
        } else {
            visibleCount = viewHeight / 30;
            if (visibleCount > items.size()) visibleCount = items.size();            
            viewSize = visibleCount * 30;
            contentSize = visibleCount * 30;
            paddingY = (viewHeight - viewSize) / 2;
        }
    }
    private int paddingX;
    private int paddingY;
    /**
     * gates, when non-null, needs an entry for each item; bit 2 selects frame 1 of image 275 ahead
     * of bit 1 (frame 2), otherwise frame 0, drawn under the item.
     */
    public final void paintItems(Graphics g, boolean showArrows, int[] gates) {
        int sx = 0;
        int sy = 0;
        int offsetX = paddingX + viewLeft;
        int offsetY = paddingY + originY;
        // Clips to the visible slots; the whole strip is shifted back by scrollStep.
        if (viewWidth > viewHeight) {
            g.clipRect(offsetX, offsetY, contentSize, viewHeight);
            sx = -scrollStep;
        } else {
            g.clipRect(offsetX, offsetY, viewWidth, contentSize);
            sy = -scrollStep;
        }
        for (int i = 0; i < items.size(); i++) {
            Entity item = (Entity) items.elementAt(i);
            if (gates != null) {
                if ((gates[i] & 2) > 0) {
                    GameUtil.drawFrame(g, offsetX + sx, offsetY + sy, 275, 1, 20);
                } else if ((gates[i] & 1) > 0) {
                    GameUtil.drawFrame(g, offsetX + sx, offsetY + sy, 275, 2, 20);
                } else {
                    GameUtil.drawFrame(g, offsetX + sx, offsetY + sy, 275, 0, 20);
                }
            }
            item.paint(g, offsetX + sx, offsetY + sy);
            // Since only one step is 1, offsets advance 30 pixels along the strip axis alone.
            offsetY += stepY * 30;
            offsetX += stepX * 30;
        }
        if (showArrows) {
            // Arrow bob distance from GameUtil.sin of worldTime / 2 wrapped to 512, multiplied by
            // 3 and divided by 65536.
            int offset = (3 * GameUtil.sin((HG.worldTime / 2) % 512)) / 65536;
            if (viewWidth > viewHeight) {
                // The backward arrow appears once the strip has been scrolled.
                if (sx < 0) {
                    GameUtil.drawFrame(g, viewLeft + paddingX + GameUtil.imageWidth(301) + offset, offsetY + 15, 301, 0, 3);
                }
                // The forward arrow appears while scrollStep + contentSize is below items.size() *
                // 30; with 10 items, contentSize 180 and scrollStep 0, -180 > -300 holds.
                if (sx - contentSize > -items.size() * 30) {
                    GameUtil.drawFrame(g, viewLeft + paddingX + contentSize - GameUtil.imageWidth(301) - offset, offsetY + 15, 301, 1, 3);
                }
                GameUtil.drawFrame(g, viewLeft + paddingX + originX, offsetY, 275, 4, 20);
            } else {
                if (sy < 0)
                    GameUtil.drawFrame(g, offsetX + 15, originY + paddingY + offset + GameUtil.imageWidth(302), 302,
                            0, 3);
                if (sy - contentSize > -items.size() * 30) {
                    GameUtil.drawFrame(g, offsetX + 15, originY + paddingY - GameUtil.imageWidth(302) + contentSize
                            - offset, 302, 1, 3);
                }
                GameUtil.drawFrame(g, offsetX, originY + paddingY + originX, 275, 4, 20);
            }
        }
        // Undoes the clipRect set above.
        GameUtil.resetClip(g);
    }
}

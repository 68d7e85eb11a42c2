/*
 * Holds a list of item stacks, merges incoming items into existing stacks, splits any overflow
 * into new stacks and removes quantities starting from the last stacks. A running totalValue
 * tracks coin quantities added and removed through these methods. The box lays itself out as a
 * single row or column of 40-pixel cells, depending on whether it is wider than tall, and paints
 * them with optional per-cell backgrounds and scroll arrows. When the owner is a GameScreen,
 * adding items also unlocks achievements through HG.achievements.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ItemBox {

    /**
     * Stacks in display order; addItem keeps stacks of one type together and inserts a new type
     * before the first stack with a smaller sortOrder.
     */
    public Vector items = new Vector();
    public int scrollPadding = 0;
    private Object owner;
    public int clipOffset = 0;
    public int columnCount;
    public int scrollPosition = 0;
    public int visibleCount;
    public int originX;
    public int originY;
    private int offsetX;
    private int offsetY;
    private int span;
    public int contentSize;
    private int stepX;
    private int stepY;
    private int width;
    private int height;
    /**
     * Sum of coin quantities added minus those removed or moved out; it is never recomputed from
     * the list.
     */
    public int totalValue = 0;
    /**
     * autoRemove governs persistent items and autoAdd non-persistent ones when moveItemsFrom pulls
     * from another box.
     */
    public boolean autoRemove;
    public boolean autoAdd;
    

    
    public ItemBox(boolean autoAdd, boolean autoRemove, Object owner) {
        this.autoRemove = autoRemove;
        this.autoAdd = autoAdd;
        this.owner = owner;
    }
    
    
    
    /**
     * Walks the source list, removing what it takes and stepping the index back so the next
     * element is not skipped. A persistent item is removed from the source even when this box
     * already holds enough of that type and so does not add it.
     */
    public final void moveItemsFrom(ItemBox source) {
        for (int i = 0; i < source.items.size(); ++i) {

            Item item;

            if ((item = (Item) source.items.elementAt(i)).persistent && autoRemove) {
                if (!hasEnoughOf(item)) {
                    addItem(item);
                }
                source.items.removeElement(item);
                --i;
            }
            
            if (!item.persistent && autoAdd) {
                if (item instanceof CoinItem) {
                    // Coin quantities leave the source's running total here, because removeElement
                    // alone does not touch totalValue; addItem then splits the item's quantity.
                    source.totalValue -= item.quantity;
                }

                addItem(item);
                source.items.removeElement(item);
                --i;
            }
        }
    }
    
    
    
    /**
     * Maps a type id to a new item; when several tables contain the id the later check wins, and
     * an id found nowhere returns null. Example: 9250 gives a CoinItem worth 250, and 4300 a
     * SpellItem of type 4000 with quantity 300.
     */
    public static Item createItem(int i, int q) {
        Item item = null;

        for (int j = 0; j < ItemTable.powerups.length; ++j) {
            if (i == ItemTable.powerups[j][0]) {
                item = new PowerupItem(i, q);
            }
        }

        for (int j = 0; j < ItemTable.weapons.length; ++j) {
            if (i == ItemTable.weapons[j][0]) {
                item = new WeaponItem(i, q);
            }
        }

        for (int j = 0; j < ItemTable.spells.length; ++j) {
            if (i == ItemTable.spells[j][0]) {
                item = new SpellItem(i, q);
            }
        }

        for (int j = 0; j < ItemTable.resources.length; ++j) {
            if (i == ItemTable.resources[j][0]) {
                item = new ResourceItem(i, q);
            }
        }

        for (int j = 0; j < ItemTable.progress.length; ++j) {
            if (i == ItemTable.progress[j][0]) {
                item = new ProgressItem(i);
            }
        }

        for (int j = 0; j < BonusTable.consumables.length; ++j) {
            if (i == BonusTable.consumables[j][0]) {
                item = new ConsumableItem(i);
            }
        }

        // Plain id 9000 takes the coin amount from q.
        if (i == 9000) {
            item = new CoinItem(q);
        }
        
        // ids 9001..9500 encode a coin amount, 4001..4500 a spell amount
        if (i > 9000 && i <= 9500) {
            item = new CoinItem(i - 9000);
        }
        
        if (i > 4000 && i <= 4500) {
            item = new SpellItem(4000, i - 4000);
        }
        return item;
    }
    
    
    
    /**
     * Fills existing stacks of the same type up to maxStack first, then inserts the remainder as
     * new stacks of at most maxStack each. Example with maxStack 500: one stack of 450 plus 120
     * incoming gives 50 to that stack and a new stack of 70 right after it. The passed item's
     * quantity ends up overwritten with the size of the last inserted stack.
     */
    public final void addItem(Item item) {
        int q = item.quantity;
        int i = -1;
        int offset = -1;

        if (item instanceof CoinItem) {
            totalValue += q;
        }

        for (int j = 0; j < items.size(); ++j) {
            Item item2;
            if ((item2 = (Item) items.elementAt(j)).typeId == item.typeId) {
                // i records the last matching stack even when it is full, so new stacks go right
                // after the existing ones of that type.
                if (item2.quantity <= item2.maxStack) {
                    int amount = Math.min(item2.maxStack - item2.quantity, q);

                    item2.quantity += amount;
                    q -= amount;
                    i = j;
                }

                // A consumable already present sets the remainder to 0, so no second stack of it
                // is made.
                if (item instanceof ConsumableItem) {
                    q = 0;
                }
            }

            // Without a matching stack the insert position is the first stack whose sortOrder is
            // lower than the new item's.
            if (item.sortOrder > item2.sortOrder && i < 0 && offset < 0) {
                offset = j;
            }
        }

        if (i >= 0) {
            offset = i + 1;
        }

        if (offset == -1) {
            offset = items.size();
        }

        // Each pass inserts a fresh item of the same class, so the box never stores the caller's
        // object.
        while (q > 0) {
            int k = Math.min(item.maxStack, q);
            int p = k;

            item.quantity = k;
            q -= p;

            if (item instanceof ProgressItem) {
                items.insertElementAt(new ProgressItem(item.typeId), offset);
            }
            if (item instanceof PowerupItem) {
                items.insertElementAt(new PowerupItem(item.typeId, p), offset);
            }
            if (item instanceof WeaponItem) {
                items.insertElementAt(new WeaponItem(item.typeId, p), offset);
            }
            if (item instanceof CoinItem) {
                items.insertElementAt(new CoinItem(p), offset);
            }
            if (item instanceof ResourceItem) {
                items.insertElementAt(new ResourceItem(item.typeId, p), offset);
            }
            if (item instanceof SpellItem) {
                items.insertElementAt(new SpellItem(item.typeId, p), offset);
            }
            if (item instanceof ConsumableItem) {
                items.insertElementAt(new ConsumableItem(item.typeId), offset);

                // Each listed consumable type unlocks its own achievement the moment it is
                // inserted.
                if (HG.achievements != null && owner instanceof GameScreen) {
                    ConsumableItem bonus = (ConsumableItem) items.elementAt(offset);
                    int achievement = -1;
                    switch (bonus.typeId) {
                        case 10000:
                            achievement = 121;
                            break;

                        case 10002:
                            achievement = 122;
                            break;

                        case 10003:
                            achievement = 123;
                            break;

                        case 10011:
                            achievement = 124;
                            break;

                        case 10012:
                            achievement = 125;
                            break;

                        case 10013:
                            achievement = 126;
                            break;

                        case 10021:
                            achievement = 127;
                            break;

                        case 10022:
                            achievement = 128;
                            break;

                        case 10023:
                            achievement = 129;
                            break;

                        case 10031:
                            achievement = 130;
                            break;

                        case 10032:
                            achievement = 131;
                            break;

                        case 10033:
                            achievement = 132;
                            break;
                    }

                    HG.achievements.unlock(achievement);
                }
            }
            // Advancing offset keeps the split stacks in the order they were created.
            ++offset;
        }

        if (HG.hud != null) {
            HG.hud.refresh();
        }

        // These checks use the kind of the passed item and run once per call, not once per
        // inserted stack.
        if (owner instanceof GameScreen && HG.achievements != null) {
            if (item instanceof ProgressItem) {
                if (!HG.achievements.isUnlocked(100) && item.kind == 0) {
                    HG.achievements.unlock(100);
                }
                if (!HG.achievements.isUnlocked(101) && item.kind == 1) {
                    HG.achievements.unlock(101);
                }
                if (!HG.achievements.isUnlocked(102) && item.kind == 2) {
                    HG.achievements.unlock(102);
                }
            }
            if (item instanceof PowerupItem && !HG.achievements.isUnlocked(103) && item.kind == 0) {
                HG.achievements.unlock(103);
                HG.achievements.announce(103);
            }
            if (item instanceof ConsumableItem && !HG.achievements.isUnlocked(106)) {
                HG.achievements.unlock(106);
            }
            if (item instanceof PowerupItem) {
                if (!HG.achievements.isUnlocked(120) && item.kind == 10) {
                    HG.achievements.unlock(120);
                }
                if (!HG.achievements.isUnlocked(109) && item.kind == 50) {
                    HG.achievements.unlock(109);
                }
            }
            if (item instanceof WeaponItem) {
                if (!HG.achievements.isUnlocked(108) && item.kind == 101) {
                    HG.achievements.unlock(108);
                }
                if (!HG.achievements.isUnlocked(110) && item.kind == 100) {
                    HG.achievements.unlock(110);
                }
            }
        }
    }
    
    
    
    /**
     * Sums the quantities of every stack with the same type id; true when that total reaches the
     * item's quantity, so a quantity of 0 or less is always enough.
     */
    public final boolean hasEnoughOf(Item item) {
        int q = item.quantity;

        for (int i = items.size() - 1; i >= 0; --i) {
            Item check;
            if ((check = (Item) items.elementAt(i)).typeId == item.typeId) {
                q -= check.quantity;
            }
        }

        if (q <= 0) {
            return true;
        }
        return false;
    }
    
    
    
    public final boolean removeItem(Item item) {
        return removeAmount(item, item.quantity);
    }
    
    
    
    // removes as many items of this type as the item's cost
    public final boolean removeAllOf(Item item) {
        return removeAmount(item, item.cost);
    }

    
    
    /**
     * Removes q units of the type starting from the last stack, deleting emptied stacks and
     * trimming the first one that holds more than is left. It returns false when the box held
     * less, but what it had is still removed; for coins totalValue drops by the full requested
     * amount before the walk. Example: stacks of 500 and 200, removing 300 leaves one stack of
     * 400.
     */
    final boolean removeAmount(Item item, int q) {

        if (item instanceof CoinItem) {
            totalValue -= q;
        }

        for (int i = items.size() - 1; i >= 0; --i) {
            Item item2;
            if ((item2 = (Item) items.elementAt(i)).typeId == item.typeId) {
                if (q >= item2.quantity) {
                    q -= item2.quantity;
                    item2.quantity = 0;
                    items.removeElementAt(i);
                } else {
                    item2.quantity -= q;
                    q = 0;
                }
            }
        }

        if (q <= 0) {
            return true;
        }
        return false;
    }
    
    
    
    /**
     * Picks the axis: wider than tall lays cells out left to right, otherwise top to bottom. Both
     * offsets are reset because recalcLayout recomputes only the one on the chosen axis.
     */
    public final void setLayout(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;

        originX = x;
        originY = y;
        offsetX = 0;
        offsetY = 0;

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
     * Fits as many 40-pixel cells as the length allows, capped at the item count, and centres that
     * span; call it again after the item count changes. Example: width 170 with five items gives
     * four cells, a span of 160 and offsetX 5.
     */
    public final void recalcLayout() {
        if (width > height) {
            visibleCount = width / 40;

            if (visibleCount > items.size()) {
                visibleCount = items.size();
            }

            span = visibleCount * 40;
            contentSize = visibleCount * 40;
            offsetX = (width - span) / 2;
        } else {
            visibleCount = height / 40;

            if (visibleCount > items.size()) {
                visibleCount = items.size();
            }

            span = visibleCount * 40;
            contentSize = visibleCount * 40;
            offsetY = (height - span) / 2;
        }
    }
    
    
    
    /**
     * Draws every item one cell apart along the layout axis, shifted back by clipOffset and
     * clipped to the visible span, so cells outside it are drawn but cut off. ratio, when given,
     * needs an entry per item: bit 2 chooses frame 1 of sprite 275 as the cell background, bit 1
     * frame 2, neither frame 0.
     */
    public final void paintItems(Graphics g, boolean showArrows, int[] ratio) {
        int offX = originX + offsetX;
        int offY = originY + offsetY;
        int disX = 0;
        int disY = 0;

        if (width > height) {
            g.clipRect(offX, offY, contentSize, height);
            disX = -clipOffset;
        } else {
            g.clipRect(offX, offY, width, contentSize);
            disY = -clipOffset;
        }

        for (int i = 0; i < items.size(); ++i) {
            Item item = (Item) items.elementAt(i);

            if (ratio != null) {
                if ((ratio[i] & 2) > 0) {
                    RandomUtil.drawSprite(g, offX + disX, offY + disY, 275, 1, 20);
                } else if ((ratio[i] & 1) > 0) {
                    RandomUtil.drawSprite(g, offX + disX, offY + disY, 275, 2, 20);
                } else {
                    RandomUtil.drawSprite(g, offX + disX, offY + disY, 275, 0, 20);
                }
            }
            item.paint(g, offX + disX, offY + disY);
            // Only one of stepX and stepY is 1, so the other coordinate stays at the box origin,
            // which the arrow drawing below relies on.
            offY += stepY * 40;
            offX += stepX * 40;
        }

        if (showArrows) {
            // arrows bob with a sine wave over time
            int ad = (4 * RandomUtil.sin((HG.ticks / 2) % 512)) / 65536;

            if (width > height) {
                // The leading arrow shows once the view is scrolled past the first cell.
                if (disX < 0) {
                    RandomUtil.drawSprite(g, originX + offsetX + RandomUtil.spriteWidth(301) + ad, offY + 20, 301, 0, 3);
                }
                // The trailing arrow shows while clipOffset plus the visible length is less than
                // the full length, meaning more cells lie beyond the end. Example: six items, four
                // visible, clipOffset 40: 40 + 160 < 240, so it is drawn.
                if (disX - contentSize > -items.size() * 40) {
                    RandomUtil.drawSprite(g, originX + offsetX + contentSize - RandomUtil.spriteWidth(301) - ad, offY + 20, 301, 1, 3);
                }

                RandomUtil.drawSprite(g, originX + offsetX + scrollPadding, offY, 275, 4, 20);
            } else {
                if (disY < 0) {
                    RandomUtil.drawSprite(g, offX + 20, originY + offsetY + ad + RandomUtil.spriteWidth(302), 302, 0, 3);
                }

                if (disY - contentSize > -items.size() * 40) {
                    RandomUtil.drawSprite(g, offX + 20, originY + offsetY - RandomUtil.spriteWidth(302) + contentSize - ad, 302, 1, 3);
                }

                RandomUtil.drawSprite(g, offX, originY + offsetY + scrollPadding, 275, 4, 20);
            }
        }
        // The clip is reset because clipRect above narrowed it for this call.
        RandomUtil.resetClip(g);
    }
}

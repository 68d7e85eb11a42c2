/*
 * Sets up an ItemPanel as a ReferenceLink whose sprites, duration and first slot come from the
 * ItemTable.structures row matching typeId. paintOverlay draws its status badge and highlight
 * frame relative to a view origin.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel extends ReferenceLink {

    public ItemPanel(int absX, int typeId, Actor2 target) {        
        healthSlots = new HealthItem[3];
        slots = new Entity[2];
        setPosition(0, 0);
        active = true;
        state = 0;
        this.owner = target;
        itemType = typeId;
        // The last matching row wins; its column 7 is the base sprite, with +1 and +2 used for
        // spriteId and spriteD.
        for (int i = 0; i < ItemTable.structures.length; i++) {
            if (ItemTable.structures[i][0] == typeId) tableIndex = i;
        }
        level = 2;
        spriteId = ItemTable.structures[tableIndex][7] + 1;
        spriteB = ItemTable.structures[tableIndex][7];
        spriteC = ItemTable.structures[tableIndex][7];
        baseSprite = ItemTable.structures[tableIndex][7];
        spriteA = baseSprite;
        spriteD = ItemTable.structures[tableIndex][7] + 2;
        slotIndex = -1;
        displaySprite = baseSprite;
        moveAngle = (moveDir = 0);
        baseOffset = 6;
        slots[0] = new UnitType(ItemTable.structures[tableIndex][9], 1);
        // Column 8 of the row, multiplied by 1000.
        duration = ItemTable.structures[tableIndex][8] * 1000;
        timer = 0;
        prevState = state;
        dirty = false;
        // Must run before health and mana are filled from maxHealth and manaMax.
        refreshStats();
        health = maxHealth;
        mana = manaMax;
    }
    public final void paintOverlay(Graphics g, int relX, int relY, int at) {
        int x = posX - relX - 9;
        // The badge sits 9 pixels left of posX and above the display sprite's top, adjusted by
        // height, at and baseOffset; it is drawn only while health > 0.
        int y = posY - relY - height + at + baseOffset - 9 - GameUtil.spriteHeight(displaySprite);
        if (health > 0) Overlay.drawUnitBadge(g, x, y, 18, 4, this, true);
        if (highlighted) GameUtil.drawFrame(g, posX - relX, posY - relY + at + baseOffset + 3, 298, 1, 33);
    }
}

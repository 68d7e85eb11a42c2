package app.game;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel extends ReferenceLink {

    public ItemPanel(int absX, int typeId, Actor2 target) {        
        healthItems = new HealthItem[3];
        slotItems = new Entity[2];
        setPosition(0, 0);
        active = true;
        state = 0;
        this.target = target;
        itemType = typeId;
        for (int i = 0; i < ItemTable.structures.length; i++) {
            if (ItemTable.structures[i][0] == typeId) tableIndex = i;
        }
        level = 2;
        maxCount = ItemTable.structures[tableIndex][7] + 1;
        baseCount = ItemTable.structures[tableIndex][7];
        count = ItemTable.structures[tableIndex][7];
        startCount = ItemTable.structures[tableIndex][7];
        currentCount = startCount;
        limitCount = ItemTable.structures[tableIndex][7] + 2;
        lastSlot = -1;
        displayCount = startCount;
        offsetY = (offsetX = 0);
        baseOffset = 6;
        slotItems[0] = new UnitType(ItemTable.structures[tableIndex][9], 1);
        duration = ItemTable.structures[tableIndex][8] * 1000;
        timer = 0;
        prevState = state;
        dirty = false;
        recalculate();
        health = maxHealth;
        mode = initialMode;
    }
    public final void paintOverlay(Graphics g, int relX, int relY, int at) {
        int x = tileX - relX - 9;
        int y = tileY - relY - height + at + baseOffset - 9 - GameUtil.spriteHeight(displayCount);
        if (health > 0) Sprites.drawSprite(g, x, y, 18, 4, this, true);
        if (selected) GameUtil.drawFrame(g, tileX - relX, tileY - relY + at + baseOffset + 3, 298, 1, 33);
    }
}

/*
 * Sets up a stationary team 0 building whose sprites, build time and loot all come from the
 * weapons table row matching a type id, and draws a health bar and a selection marker over it.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class TowerUnit extends Building {

    /**
     * The y argument serves as the type id and x is not read; the position starts at 0,0. The last
     * weapons row with that id sets tableRow.
     */
    public TowerUnit(int x, int y, Target placer) {
        upgradeSlots = new ProgressItem[3];
        loot = new Item[2];
        setPosition(0, 0);
        stationary = true;
        baseTeam = 0;
        this.placer = placer;
        typeId = y;
        for (int j = 0; j < ItemTable.weapons.length; ++j) {
            if (ItemTable.weapons[j][0] == y) {
                tableRow = j;
            }
        }
        category = 2;
        // Sprites derive from column 7: the base sprite for idle, hit and attack, plus 1 for
        // active and plus 2 for death.
        activeSprite = ItemTable.weapons[tableRow][7] + 1;
        hitSprite = ItemTable.weapons[tableRow][7];
        attackSprite = ItemTable.weapons[tableRow][7];
        idleSprite = ItemTable.weapons[tableRow][7];
        moveSprite = idleSprite;
        deathSprite = ItemTable.weapons[tableRow][7] + 2;
        extraSprite = -1;
        currentSprite = idleSprite;
        frame = 0;
        startFrame = frame;
        heightOffset = 8;
        loot[0] = new PowerupItem(ItemTable.weapons[tableRow][9], 1);
        // Column 8 is multiplied by 1000 to give buildTime.
        buildTime = ItemTable.weapons[tableRow][8] * 1000;
        buildProgress = 0;
        team = baseTeam;
        idle = false;
        updateStats();
        // Filled after updateStats so the unit starts at whatever maxima that call leaves.
        health = maxHealth;
        energy = maxEnergy;
    }

    public final void paintOverlay(Graphics g, int cameraX, int cameraY, int yShift) {
        int h = 6;
        int x = posX - cameraX - 12;
        // The bar is 24 wide, centred on posX, and sits 12 pixels above the top of the current
        // sprite.
        int y = posY - cameraY - elevation + yShift + heightOffset - 12 - RandomUtil.spriteHeight(currentSprite);
        if (health > 0) {
            Painter.drawHealthBar(g, x, y, 24, h, this, true);
        }
        if (selected) {
            RandomUtil.drawSprite(g, posX - cameraX, posY - cameraY + yShift + heightOffset + 4, 298, 1, 33);
        }
    }
}

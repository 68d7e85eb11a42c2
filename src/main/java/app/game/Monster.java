/*
 * Builds a map unit from the CardStats row whose first column equals its type: sprites, health and
 * mana bonuses, ranges scaled to tiles, starting items and a slot chosen from a bit mask. Once the
 * row is read, the constructor resets and refreshes stats, then fills health and mana to their
 * maxima. saveExtra and loadExtra write and read three bytes (patrol direction, patrol route,
 * revived flag) in the same order, so they must stay in step. drawBase paints markers and a charge
 * bar above the sprite, and paintOverlay adds a badge for active units with health left.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Unit placed on the map, configured from its row in the card stats table.
public final class Monster extends Actor2 {
    public int rank;
    public int variant;
    public int bonus;
    public int tileX;
    public int tileY;
    public int countdownMax;
    public int spawnRate;
    public byte group;
    public byte subtype;
    public byte rarity;
    public int sightRange;
    public int range;
    public int ammoType;
    public boolean revived;
    public boolean selected;
    public boolean boosted;
    public byte patrolDir;
    public byte patrolRoute;
    public TargetTracker tracker;
    // card type, tier and other per-monster state read by PageLoader, TargetTracker and the heroes
    public int unitType, tier, cellKind, cooldown, timerA, timerB, priority, aggroTimer;
    public boolean locked, waiting, inRange, autoMove, stopped, inCombat, lootable, aggro;

    public Monster(int tileX, int tileY, int type, int variant, int group, int subtype, int rarity, int rank, int bonus) {
        this.rank = 0;
        this.healthSlots = new HealthItem[3];
        this.slots = new Entity[2];
        this.container = new ItemList(true, true, this);
        this.variant = variant;
        this.unitType = type;
        this.group = (byte) group;
        this.subtype = (byte) subtype;
        this.rarity = (byte) rarity;
        // rank goes through a byte cast, so values outside -128..127 wrap before being stored in
        // the int field.
        this.rank = (byte) rank;
        this.bonus = bonus;
        this.setPosition(tileX, tileY);
        this.tileX = tileX;
        this.tileY = tileY;
        this.state = 0;
        this.patrolRoute = -1;
        this.active = false;
        this.locked = false;
        this.dead = false;
        this.highlighted = false;
        this.revived = false;
        this.boosted = false;
        this.ammoType = -1;

        // The loop does not stop at a match; if several rows share the type the last one wins, and
        // with no match the fields set here keep their earlier values.
        for (int i = 0; i < CardStats.stats.length; i++) {
            if (type == CardStats.stats[i][0]) {
                // Columns 7 and 8 are multiplied by 1100, so a stat of 3 gives a bonus of 3300.
                this.bonusHp = 1100 * CardStats.stats[i][7];
                this.bonusMp = 1100 * CardStats.stats[i][8];
                this.baseSpeed = CardStats.stats[i][14];
                // The low 16 bits of column 1 give the base sprite; bit 16 selects the next sprite
                // id for this unit.
                this.baseSprite = CardStats.stats[i][1] & 0xffff;
                // Three base sprites are folded onto sprite 69.
                if (this.baseSprite == 74 || this.baseSprite == 79 || this.baseSprite == 84) {
                    this.baseSprite = 69;
                }

                this.spriteId = this.baseSprite;
                if ((CardStats.stats[i][1] & 65536) > 0) {
                    ++this.spriteId;
                }

                // The four further sprites follow the chosen id, so id 40 gives 41 to 44.
                this.spriteA = this.spriteId + 1;
                this.spriteB = this.spriteId + 2;
                this.spriteC = this.spriteId + 3;
                this.spriteD = this.spriteId + 4;
                // If the alternate sprite has no frame data the base sprite is used, while spriteA
                // to spriteD keep the ids computed from the alternate.
                if (!GameUtil.hasFrame(this.spriteId) && this.spriteId != this.baseSprite) {
                    this.spriteId = this.baseSprite;
                }

                // For base sprites 90 and 146 the four extra sprites come from columns 2 to 5
                // instead, and 90 is further replaced by 89 for base, current and first extra
                // sprite.
                if (this.baseSprite == 90 || this.baseSprite == 146) {
                    this.spriteA = CardStats.stats[i][2];
                    this.spriteB = CardStats.stats[i][4];
                    this.spriteC = CardStats.stats[i][5];
                    this.spriteD = CardStats.stats[i][3];
                    if (this.baseSprite == 90) {
                        this.baseSprite = 89;
                        this.spriteId = this.baseSprite;
                        this.spriteA = 89;
                    }
                }

                this.tier = CardStats.stats[i][11];
                // Sight and attack range are given in tenths of a tile: with tileSize 24, a value
                // of 15 gives 36 pixels.
                this.sightRange = CardStats.stats[i][13] * HG.tileSize / 10;
                this.range = CardStats.stats[i][19] * HG.tileSize / 10;
                this.cellKind = CardStats.stats[i][20];
                // Columns 15 and 16 are scaled by 3/2 with integer division, so 5 gives 7.
                this.baseOffset = 3 * CardStats.stats[i][15] / 2;
                this.cooldown = CardStats.stats[i][12] * 1000;
                this.hoverHeight = 3 * CardStats.stats[i][16] / 2;
                this.height = this.hoverHeight;
                this.countdownMax = CardStats.stats[i][18];
                this.spawnRate = CardStats.stats[i][21];
                if (CardStats.stats[i][17] > 0) {
                    this.boosted = true;
                }

                // A negative item id in column 9 or 10 leaves that slot empty.
                if (CardStats.stats[i][9] >= 0) {
                    this.slots[0] = ItemList.createItem(CardStats.stats[i][9], 1);
                }

                if (CardStats.stats[i][10] >= 0) {
                    this.slots[1] = ItemList.createItem(CardStats.stats[i][10], 1);
                }

                // Bit mask of allowed slots; the variant picks one of the set bits.
                int numValidFrames = CardStats.stats[i][6];
                int count = 0;
                int current = 0;

                int k;
                if (numValidFrames > 0) {
                    for (k = 0; k < 16; ++k) {
                        if ((numValidFrames & 1 << k) > 0) {
                            ++count;
                        }
                    }

                    // With mask 10 (bits 1 and 3) count is 2; variant 5 gives current 1, so the
                    // second set bit, 3, is chosen and slotIndex becomes 22 + 6 = 28.
                    current = this.variant % count;
                    k = 0;

                    for (int j = 0; j < 16; ++j) {
                        if ((numValidFrames & 1 << j) > 0) {
                            if (current == k) {
                                this.slotIndex = 22 + (j << 1);
                                // Setting j to 16 ends the scan right after the chosen bit.
                                j = 16;
                            }

                            ++k;
                        }
                    }
                } else {
                    // A mask of zero or below means no slot.
                    this.slotIndex = -1;
                }
            }
        }

        this.displaySprite = this.baseSprite;
        this.moveDir = 0;
        this.moveAngle = 2;
        this.frame = this.frameFor(this.moveDir, this.moveAngle, this.displaySprite);
        this.resetStats();
        this.refreshStats();
        // Health and mana are copied from maxHealth and manaMax after the two stat calls above, so
        // those calls must come first.
        this.health = this.maxHealth;
        this.mana = this.manaMax;
        this.speed = this.baseSpeed;
        this.dirty = false;
        this.tracker = new TargetTracker(this);
    }

    // after a shot and while dying: stop walking
    public final void fire() {
        resetPath();
    }

    public final void idle() {
        resetPath();
    }

    /**
     * Zeroes movement, frame, health and mana and sets revived, the flag saveExtra stores and
     * drawBase shows as a marker.
     */
    public final void reset() {
        this.moveDir = 0;
        this.moveAngle = 0;
        this.frame = 0;
        this.revived = true;
        this.health = 0;
        this.mana = 0;
    }

    public final void saveExtra(DataOutputStream stream) {
        try {
            stream.writeByte(this.patrolDir);
            stream.writeByte(this.patrolRoute);
            // The flag is written as 1 or 0; loadExtra treats only 1 as true.
            if (this.revived) {
                stream.writeByte(1);
            } else {
                stream.writeByte(0);
            }
        } catch (Throwable e) {
        }

    }

    public final void loadExtra(DataInputStream stream) {
        try {
            this.patrolDir = stream.readByte();
            this.patrolRoute = stream.readByte();
            if (stream.readByte() == 1) {
                this.revived = true;
            } else {
                this.revived = false;
            }
        } catch (Throwable e) {
        }

    }

    public final void drawBase(Graphics g, int x, int y, int offset) {
        // drawY is the top of the sprite: position minus height and sprite height, shifted by the
        // view offset and baseOffset.
        int drawY = this.posY - y - this.height + offset + this.baseOffset - GameUtil.spriteHeight(this.displaySprite);
        // Inactive units with a bonus get a marker 3 pixels above the sprite.
        if (!this.active && this.bonus > 0) {
            GameUtil.drawFrame(g, this.posX - x, drawY - 3, 297, 2, 33);
        }

        // Highlighted units get a marker below the feet, frame 2 when active and frame 1
        // otherwise.
        if (this.highlighted) {
            if (this.active) {
                GameUtil.drawFrame(g, this.posX - x, this.posY - y + offset + this.baseOffset + 3, 298, 2, 33);
            } else {
                GameUtil.drawFrame(g, this.posX - x, this.posY - y + offset + this.baseOffset + 3, 298, 1, 33);
            }
        }

        // Only unlocked units with a sight range show status above the head: a charge bar while
        // age is positive, otherwise a waiting or revived marker.
        if (!this.locked && this.sightRange > 0) {
            int chargePercent;
            if (this.age > 0) {
                chargePercent = -1;
                g.setColor(255);
                g.fillRect(this.posX - x - 15 + GameUtil.imageWidth(299) / 2, drawY - 18, 30, 6);
                g.setColor(10526975);
                // The fill width is 18 * age * 3 / 200000, so an age of 100000 gives 27 pixels
                // inside the 30 pixel frame.
                g.fillRect(this.posX - x - 13 + GameUtil.imageWidth(299) / 2, drawY - 16, 18 * this.age * 3 / 200000, 3);
                // Tiers 1 and 2 add a frame from sprite 299 beside the bar; other tiers show only
                // the bar.
                if (this.tier == 2) {
                    chargePercent = 19;
                }

                if (this.tier == 1) {
                    chargePercent = 17;
                }

                if (chargePercent >= 0) {
                    GameUtil.drawFrame(g, this.posX - x - 18, drawY - 15, 299, chargePercent, 3);
                }
            } else if (this.waiting) {
                GameUtil.drawFrame(g, this.posX - x, drawY - 12, 297, 1, 33);
            } else if (this.revived) {
                GameUtil.drawFrame(g, this.posX - x, drawY - 12, 297, 0, 33);
            }
        }

    }

    public final void paintOverlay(Graphics g, int x, int y, int offset) {
        int bubbleX = this.posX - x - 9;
        // Uses the same sprite-top position as drawBase, with the badge 9 pixels higher and 18
        // pixels wide, centred on the unit.
        int bubbleY = this.posY - y - this.height + offset + this.baseOffset - GameUtil.spriteHeight(this.displaySprite);
        if (this.active && this.health > 0) {
            Overlay.drawUnitBadge(g, bubbleX, bubbleY - 9, 18, 4, this, true);
        }

    }
}

/*
 * Builds a hero from a Presets row, then keeps per-frame timers and save data for it. The
 * constructor copies the row's stats, creates its slot items, armour and pieces, and recomputes
 * stats before filling health and mana. `tickTimers` runs once a frame and `recalc` counts
 * affordable piece upgrades. `saveExtra` and `loadExtra` must write and read the same fields in
 * the same order.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

// A hero: the player's unit built from its Presets row, with skills, pieces and hero-only timers.
public final class GameState extends Actor2 {
    public int typeId, unitType, nameId, kind, rank;
    public int iconId, iconFrame, overlayId, overlayFrame, secondOverlayId, secondOverlayFrame;
    public boolean selected, locked, upgraded, busy;
    // skill flags and levels, indexed alike; pieces in the four skill cells
    public boolean[] unlocks = new boolean[8];
    public int[] pieceLevels = new int[8];
    public Piece[] pieceSlots = new Piece[4];
    public int upgradeCount, timer, timerMax;

    public GameState(int absX, int presetId) {
        typeId = presetId;
        // The last matching row wins. If no row matches, unitType stays 0 and row 0 is used.
        for (int i = 0; i < Presets.table.length; i++) {
            if (Presets.table[i][0] == presetId) unitType = i;
        }
        int[] row = Presets.table[unitType];
        nameId = row[1];
        kind = row[2];
        speed = baseSpeed = row[3];
        bonusHp = row[4] * 1000;
        bonusMp = row[5] * 1000;
        spriteA = row[6];
        spriteD = row[7];
        baseSprite = spriteId = displaySprite = row[8];
        spriteB = row[9];
        spriteC = row[10];
        slotIndex = row[11];
        slots = new Entity[2];
        healthSlots = new HealthItem[3];
        // Columns 12-13 hold slot items and 14-16 hold armour, each made with 1 as the second
        // argument; a negative id leaves the cell empty. The armour ids must give HealthItems,
        // because of the cast.
        for (int k = 0; k < 2; k++) {
            if (row[12 + k] >= 0) slots[k] = ItemList.createItem(row[12 + k], 1);
        }
        for (int k = 0; k < 3; k++) {
            if (row[14 + k] >= 0) healthSlots[k] = (HealthItem) ItemList.createItem(row[14 + k], 1);
        }
        for (int k = 0; k < 4; k++) {
            // Pieces are stored in column pairs: 17+2k is the id and 18+2k the starting level (k=1
            // reads 19 and 20). The level is set even when no piece is present.
            if (row[17 + 2 * k] >= 0) {
                pieceSlots[k] = new Piece(row[17 + 2 * k]);
                pieceSlots[k].applyFlags(this);
            }
            pieceLevels[k] = row[18 + 2 * k];
        }
        iconId = row[27];
        iconFrame = row[28];
        secondOverlayId = -1;
        moveAngle = 2;
        active = true;
        // Stats are recomputed first, so health and mana then start full at the new maxima.
        refreshStats();
        hp = health = maxHealth;
        manaNow = mana = manaMax;
    }

    // once a frame: skill timer, engaged flag (set by PageLoader), pending effect
    public void tickTimers() {
        // The timer counts down in milliseconds and clears skill 1 only on the frame it crosses
        // zero. For example, timer 50 with delta 60 leaves -10; later frames skip the branch.
        if (timer > 0 && (timer -= HG.frameDelta) <= 0) setFlag(1, false);
        busy = hasTarget;
        // The flag must be set again each frame for busy to stay true.
        hasTarget = false;
        spawnEffect();
    }

    public void setFlag(int skill, boolean on) {
        unlocks[skill] = on;
    }

    public void clearTarget() {
        target = null;
    }

    public void resetState() {
        order = 0;
        actionTarget = null;
        target = null;
        actionType = 0;
        resetPath();
    }

    // counts the piece upgrades the hero's points can pay for
    public void recalc() {
        upgradeCount = 0;
        for (int k = 0; k < 4; k++) {
            // Each piece starts from the full gold again, so the count is per piece, not a shared
            // budget.
            int stash = gold;
            for (int t = 1; t < 3 && pieceSlots[k] != null; t++) {
                // Only tiers above the current level count. With gold 100, level 0 and extras {60,
                // 50}, tier 1 costs 60 and leaves 40, and tier 2 at 50 is then out of reach, so
                // the count is 1.
                if (t > pieceLevels[k] && stash >= pieceSlots[k].extras[t - 1]) {
                    stash -= pieceSlots[k].extras[t - 1];
                    upgradeCount++;
                }
            }
        }
        upgraded = upgradeCount > 0;
    }

    // after Actor2's fields: points, skills, the two slot items, the armour and the pieces
    public void saveExtra(DataOutputStream s) {
        try {
            s.writeInt(gold);
            for (int k = 0; k < 8; k++) {
                s.writeBoolean(unlocks[k]);
                s.writeInt(pieceLevels[k]);
            }
            for (int k = 0; k < 5; k++) {
                // The five item cells are the two slots and then three armour pieces, each written
                // after a presence flag.
                Entity e = k < 2 ? slots[k] : (Entity) healthSlots[k - 2];
                s.writeBoolean(e != null);
                if (e != null) e.save(s);
            }
            // An empty piece cell is written as -1, which loadExtra maps back to null.
            for (int k = 0; k < 4; k++) s.writeInt(pieceSlots[k] == null ? -1 : pieceSlots[k].typeId);
        } catch (Throwable t) {
        }
    }

    public void loadExtra(DataInputStream s) {
        try {
            gold = s.readInt();
            for (int k = 0; k < 8; k++) {
                unlocks[k] = s.readBoolean();
                pieceLevels[k] = s.readInt();
            }
            for (int k = 0; k < 5; k++) {
                // Each stored item is read back as two ints passed to ItemList.createItem, so
                // `save` must write those two first.
                Entity e = s.readBoolean() ? ItemList.createItem(s.readInt(), s.readInt()) : null;
                if (k < 2) slots[k] = e;
                else healthSlots[k - 2] = (HealthItem) e;
            }
            for (int k = 0; k < 4; k++) {
                int id = s.readInt();
                pieceSlots[k] = id < 0 ? null : new Piece(id);
            }
            // Health and mana are kept across refreshStats, so loading does not refill them.
            int h = health, m = mana;
            refreshStats();
            health = h;
            mana = m;
        } catch (Throwable t) {
        }
    }

    // a shot that uses the shared resource asks for effect kind (see spawnEffect)
    public void placeUnit(int a, int b, int c, int d, int kind) {
        effectType = kind;
    }
}

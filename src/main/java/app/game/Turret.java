/*
 * Sets a structure up from the ItemTable.structures row whose id matches typeId. Column 7 gives
 * the sprite set, column 9 the charge unit whose armor becomes range, and column 8 the duration in
 * seconds.
 */
package app.game;

// A mine placed by a hero: blows up (WorldUpdater) once a monster comes within range.
public final class Turret extends ReferenceLink {
    public int range;

    public Turret(int absX, int typeId, GameState owner) {
        healthSlots = new HealthItem[3];
        slots = new Entity[2];
        setPosition(0, 0);
        active = true;
        this.owner = owner;
        itemType = typeId;
        for (int i = 0; i < ItemTable.structures.length; i++) {
            // With no matching row tableIndex stays 0; with duplicate ids the last row wins.
            if (ItemTable.structures[i][0] == typeId) tableIndex = i;
        }
        level = 1;
        baseSprite = spriteA = spriteB = spriteC = ItemTable.structures[tableIndex][7];
        spriteId = baseSprite + 1;
        spriteD = baseSprite + 2;
        slotIndex = -1;
        displaySprite = baseSprite;
        UnitType charge = new UnitType(ItemTable.structures[tableIndex][9], 1);
        slots[0] = charge;
        range = charge.armor;
        duration = ItemTable.structures[tableIndex][8] * 1000;
        // The maxima must be computed before health and mana are filled to them.
        refreshStats();
        health = maxHealth;
        mana = manaMax;
    }
}

package app.game;

// A structure a hero places on the map (ItemPanel, Turret): built from an ItemTable.structures row.
public class ReferenceLink extends Actor2 {
    public Actor2 owner;
    // structure type id, its row in ItemTable.structures, kind saved with it (1 Turret, 2 ItemPanel)
    public int itemType, tableIndex, level;
    public int duration, timer;

    public ReferenceLink() {
        // base maxima that refreshStats starts from (the structure tables carry none)
        bonusHp = bonusMp = 100000;
    }
}

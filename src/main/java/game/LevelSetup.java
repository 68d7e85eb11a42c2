/*
 * Registers three levels with a LevelBuilder, each given a list of items with a boolean flag and
 * then a range through setRange.
 */
package game;

public final class LevelSetup {

    // DEFINE ALL LEVELS
    public static void setupLevels(LevelBuilder builder) {
        // Each level follows the same order: addLevel first, then its items, then setRange, all
        // keyed by the same level number.
        builder.addLevel(1);
        // SpellItem type 4000 with quantities 100 and 500 matches the spell amounts that
        // createItem builds from ids 4001 to 4500.
        builder.addItem(1, new SpellItem(4000, 100), true);
        builder.addItem(1, new SpellItem(4000, 500), true);
        builder.addItem(1, new PowerupItem(1000, 10), true);
        builder.addItem(1, new ProgressItem(3200), false);
        builder.addItem(1, new ProgressItem(3000), false);
        builder.addItem(1, new PowerupItem(8, 1), false);
        builder.addItem(1, new PowerupItem(13, 1), false);
        builder.addItem(1, new WeaponItem(1100, 5), true);
        builder.setRange(1, 0, 6);

        builder.addLevel(2);
        builder.addItem(2, new SpellItem(4000, 100), true);
        builder.addItem(2, new SpellItem(4000, 500), true);
        builder.addItem(2, new PowerupItem(1000, 10), true);
        builder.addItem(2, new WeaponItem(1100, 5), true);
        builder.addItem(2, new ProgressItem(3201), false);
        builder.addItem(2, new ProgressItem(3001), false);
        builder.addItem(2, new PowerupItem(6, 1), false);
        builder.addItem(2, new PowerupItem(16, 1), false);
        builder.addItem(2, new PowerupItem(3, 1), false);
        builder.setRange(2, 0, 8);

        builder.addLevel(3);
        builder.addItem(3, new SpellItem(4000, 100), true);
        builder.addItem(3, new SpellItem(4000, 500), true);
        builder.addItem(3, new PowerupItem(1000, 10), true);
        // Level 3 adds powerup 50 and a second weapon type, 1200, besides the shared starting
        // items.
        builder.addItem(3, new PowerupItem(50, 10), true);
        builder.addItem(3, new ProgressItem(3101), false);
        builder.addItem(3, new ProgressItem(3001), false);
        builder.addItem(3, new PowerupItem(6, 1), false);
        builder.addItem(3, new PowerupItem(10, 1), false);
        builder.addItem(3, new WeaponItem(1200, 1), true);
        builder.addItem(3, new WeaponItem(1100, 5), true);
        builder.setRange(3, 0, 7);
    }
}

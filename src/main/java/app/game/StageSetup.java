/*
 * Fills an Inventory with three stages in order. Each stage is opened with startStage, given
 * entries through addEntry with a boolean per entry, and then given values through setLimits.
 * Entries are built straight from their constructors, without ItemList.createItem.
 */
package app.game;

public final class StageSetup {
    public static void populateStages(Inventory inv) {
        int stg = 1;
        inv.startStage(stg);
        // UnitTemplate(4000, n) is the form that createItem also produces for ids 4001 to 4500,
        // here with 100 and 500.
        inv.addEntry(stg, new UnitTemplate(4000, 100), true);
        inv.addEntry(stg, new UnitTemplate(4000, 500), true);
        inv.addEntry(stg, new UnitType(1000, 10), true);
        inv.addEntry(stg, new HealthItem(3200), false);
        inv.addEntry(stg, new HealthItem(3000), false);
        inv.addEntry(stg, new UnitType(8, 1), false);
        inv.addEntry(stg, new UnitType(13, 1), false);
        inv.addEntry(stg, new Structure(1100, 5), true);
        inv.setLimits(1, 0, 6); 
        stg++;
        inv.startStage(stg);
        inv.addEntry(stg, new UnitTemplate(4000, 100), true);
        inv.addEntry(stg, new UnitTemplate(4000, 500), true);
        inv.addEntry(stg, new UnitType(1000, 10), true);
        inv.addEntry(stg, new Structure(1100, 5), true);
        inv.addEntry(stg, new HealthItem(3201), false);
        inv.addEntry(stg, new HealthItem(3001), false);
        inv.addEntry(stg, new UnitType(6, 1), false);
        inv.addEntry(stg, new UnitType(16, 1), false);
        inv.addEntry(stg, new UnitType(3, 1), false);
        // setLimits takes the stage number first; stages 1 and 2 pass it as a literal, while stage
        // 3 passes stg, which is 3 at that point.
        inv.setLimits(2, 0, 8);
        stg++;
        inv.startStage(stg);   
        inv.addEntry(stg, new UnitTemplate(4000, 100), true);
        inv.addEntry(stg, new UnitTemplate(4000, 500), true);
        inv.addEntry(stg, new UnitType(1000, 10), true);  
        inv.addEntry(stg, new UnitType(50, 10), true);  
        inv.addEntry(stg, new HealthItem(3101), false);
        inv.addEntry(stg, new HealthItem(3001), false);
        inv.addEntry(stg, new UnitType(6, 1), false);                
        inv.addEntry(stg, new UnitType(10, 1), false);
        inv.addEntry(stg, new Structure(1200, 1), true);
        inv.addEntry(stg, new Structure(1100, 5), true);
        inv.setLimits(stg, 0, 7);  
    }
}

/*
 * Saves game progress to numbered record stores through RandomUtil and rebuilds the game from
 * them. Store 2 holds metadata: a bitmask of filled slots plus each slot's floor and coin count.
 * Each save slot spans three stores at 3 + slot*3, +1 and +2, holding the core state, then the
 * config and progression lists, then the level's buildings and entities. saveSlot is driven as a
 * two-phase state machine through saveState, writes the three stores in order and then updates the
 * metadata. loadSlot rebuilds the HG objects and reads the stores back in the same order, so the
 * readers and writers must match field for field.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

/**
 * All persistence state is kept in the static fields at the bottom, shared between the save phases
 * and the metadata methods.
 */
public final class SaveManager {
    /**
     * Loads the metadata only if store 2 exists: an int mask, then four floor/coin pairs. Returns
     * false when the store is missing or any read throws, for example on a truncated store. Fields
     * read before the failure keep their new values. Expects saveSlotFloor and saveSlotCoins to
     * hold at least four entries.
     */
    public static boolean readMeta() {
        boolean ok = false;
        if (RandomUtil.hasSlot(2)) {
            try {
                DataInputStream in = RandomUtil.openRead(2);

                saveMask = in.readInt();
                for (int i = 0; i < 4; i++) {
                    saveSlotFloor[i] = in.readInt();
                    saveSlotCoins[i] = in.readInt();
                }
                ok = true;
            } catch (Throwable t) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Writes the metadata in the exact layout readMeta reads, which is 4 + 4*8 = 36 bytes. No
     * existence check is made, since openWrite creates or overwrites store 2. Returns false if
     * opening, writing or closing throws.
     */
    public static boolean writeMeta() {
        boolean ok = false;
        try {
            DataOutputStream out = RandomUtil.openWrite(2);

            out.writeInt(saveMask);
            int i = 0;
            while (i < 4) {
                out.writeInt(saveSlotFloor[i]);
                out.writeInt(saveSlotCoins[i]);
                i++;
            }
            RandomUtil.close();
            // ok becomes true only after close returns without throwing.
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
        return ok;
    }

    /**
     * Runs in two phases keyed on saveState. A call made with state 0 only records the slot,
     * copies savedMaxSlots into maxSlots and sets the busy flag and bgPhase, leaving state at 1.
     * The data is written only by a call made while saveState is 3, which moves it to 4. Returns
     * true only when all three stores were written. Example: slot 1 uses stores 6, 7 and 8.
     */
    public static boolean saveSlot(int slot) {
        // each save slot occupies three consecutive record stores starting here
        int base = 3 + slot * 3;
        boolean ok = false;

        if (saveState == 0) {
            // State passes through 3 but ends at 1 inside this block, so the write block below
            // does not run in the same call.
            saveState = 3;
            slotToSave = slot;
            saveState = 1;
            bgBusy = true;
            maxSlots = savedMaxSlots;
            bgPhase = 450;
            // Slot 0 gets bgPhase 463 instead of 450 and skips the config call that other slots
            // make.
            if (slot == 0) {
                bgBusy = true;
                bgPhase = 463;
            } else {
                HG.config.apply(119);
            }
        }
        if (saveState == 3) {
            saveState = 4;
            try {
                // All three stores are cleared first, so a write that stops partway does not leave
                // data from an earlier save in the later stores.
                int i = 0;
                while (i < 3) {
                    RandomUtil.clearSlot(base + i);
                    i++;
                }

                DataOutputStream out = RandomUtil.openWrite(base);

                // Twelve ints of core counters, read back by loadSlot in the same order. The seed
                // comes first because loading rebuilds the map and level from it before reading
                // the rest.
                out.writeInt(HG.rngSeed);
                out.writeInt(HG.gameMode);
                out.writeInt(HG.floor);
                out.writeInt(HG.coins);
                out.writeInt(HG.lives);
                out.writeInt(HG.wave);
                out.writeInt(HG.turn);
                out.writeInt(HG.steps);
                out.writeInt(HG.shields);
                out.writeInt(HG.detectors);
                out.writeInt(HG.keys);
                out.writeInt(HG.kills);

                // Unit records carry no type tag. loadSlot deserializes them into the units the
                // rebuilt UnitManager already holds, index by index, so the count and order must
                // line up.
                out.writeInt(HG.units.unitList.size());
                i = 0;
                while (i < HG.units.unitList.size()) {
                    Unit u = (Unit) HG.units.unitList.elementAt(i);
                    u.serialize(out);
                    i++;
                }

                // Only ids are stored for the active units; loading resolves each id back to a
                // unit object by searching unitList.
                out.writeInt(HG.units.unitCount);
                i = 0;
                while (i < HG.units.unitCount) {
                    out.writeInt(HG.units.unitArray[i].id);
                    i++;
                }

                // The highlight count is written as the literal byte 1, and exactly one id/data
                // pair follows. loadSlot reads the count and loops over it.
                out.writeByte(1);
                int hb = 0;
                while (hb < 1) {
                    out.writeInt(HG.units.highlightIds[hb]);
                    out.writeInt(HG.units.highlightData[hb]);
                    hb++;
                }

                // Placements are read back as two ints passed to PlacementList.create, so
                // Placement.serialize must emit exactly those two ints.
                out.writeInt(HG.units.unitsA.items.size());
                i = 0;
                while (i < HG.units.unitsA.items.size()) {
                    Placement p = (Placement) HG.units.unitsA.items.elementAt(i);
                    p.serialize(out);
                    i++;
                }
                out.writeInt(HG.units.unitsB.items.size());
                i = 0;
                while (i < HG.units.unitsB.items.size()) {
                    Placement p = (Placement) HG.units.unitsB.items.elementAt(i);
                    p.serialize(out);
                    i++;
                }

                out.writeInt(HG.units.selected);
                // Presence flag: either 1 followed by the overlay, or 255 alone. The byte is read
                // back signed, so 255 comes back as -1, fails the == 1 test and selects the absent
                // branch.
                if (HG.hasExtra) {
                    out.writeByte(1);
                    out.writeInt(HG.extraField);
                    Overlay o = HG.extra;
                    DataOutputStream out2 = out;
                    // Write errors inside this block are swallowed, so the spawn list and the
                    // timers are still attempted afterwards.
                    try {
                        out2.writeInt(o.posX);
                        out2.writeInt(o.posY);
                        out2.writeInt(o.flags);
                        out2.writeInt(o.values.length);
                        i = 0;
                        while (i < o.values.length) {
                            out2.writeInt(o.values[i]);
                            i++;
                        }
                    } catch (Throwable t) {
                    }
                } else {
                    out.writeByte(255);
                }

                SpawnList sl = HG.spawns;
                DataOutputStream out3 = out;
                try {
                    // Spawn entries are plain int pairs, and the reader rebuilds each one as a new
                    // SlotEntry.
                    out3.writeInt(sl.items.size());
                    i = 0;
                    while (i < sl.items.size()) {
                        SlotEntry e = (SlotEntry) sl.items.elementAt(i);
                        out3.writeInt(e.first);
                        out3.writeInt(e.second);
                        i++;
                    }
                } catch (Throwable t) {
                }
                out.writeInt(HG.combatTimer);
                out.writeInt(HG.cooldown);

                // Each store is closed before the next openWrite, and close takes no argument, so
                // only one store is written at a time.
                RandomUtil.close();

                // 4 + slot*3 equals base + 1, the second store. It holds config values, state
                // manager data, buildings, towers and waves.
                DataOutputStream out4 = RandomUtil.openWrite(4 + slot * 3);
                Config sv = HG.config;
                DataOutputStream out5 = out4;
                try {
                    // The length is written first; loading fills a fresh Config's own array up to
                    // this count.
                    out5.writeInt(sv.values.length);
                    i = 0;
                    while (i < sv.values.length) {
                        out5.writeInt(sv.values[i]);
                        i++;
                    }
                } catch (Throwable t) {
                }

                HG.stateManager.save(out4);
                BuildingList bl = HG.buildings;
                DataOutputStream out6 = out4;
                try {
                    out6.writeInt(bl.list.size());
                    i = 0;
                    while (i < bl.list.size()) {
                        Building b = (Building) bl.list.elementAt(i);
                        out6.writeInt(b.templateId);
                        // The slot count is a single byte and is read back signed, so only counts
                        // from 0 to 127 round-trip.
                        out6.writeByte(b.slots.size());
                        int si = 0;
                        while (si < b.slots.size()) {
                            out6.writeInt(((BuildingSlot) b.slots.elementAt(si)).value);
                            si++;
                        }
                        i++;
                    }
                } catch (Throwable t) {
                }
                TowerList tl = HG.towers;
                DataOutputStream out7 = out4;
                try {
                    out7.writeInt(tl.list.size());
                    i = 0;
                    while (i < tl.list.size()) {
                        Tower t = (Tower) tl.list.elementAt(i);
                        // Towers and waves are read back by their own deserialize methods, which
                        // must consume these fields in this order: kind, value, then the active
                        // byte.
                        out7.writeInt(t.kind);
                        out7.writeInt(t.value);
                        if (t.active) {
                            out7.writeByte(1);
                        } else {
                            out7.writeByte(0);
                        }
                        i++;
                    }
                } catch (Throwable t) {
                }
                WaveList wl = HG.waves;
                DataOutputStream out8 = out4;
                try {
                    out8.writeInt(wl.list.size());
                    i = 0;
                    while (i < wl.list.size()) {
                        Wave wv = (Wave) wl.list.elementAt(i);
                        // No length is written for a wave's values, so the reader must already
                        // know the array length. The anchor uses the same 1/255 flag as the
                        // overlay.
                        out8.writeInt(wv.id);
                        int j = 0;
                        while (j < wv.values.length) {
                            out8.writeInt(wv.values[j]);
                            j++;
                        }
                        if (wv.anchor != null) {
                            out8.writeByte(1);
                            out8.writeInt(wv.anchor.tileX);
                            out8.writeInt(wv.anchor.tileY);
                        } else {
                            out8.writeByte(255);
                        }
                        i++;
                    }
                } catch (Throwable t) {
                }

                RandomUtil.close();

                // Third store. Each level building is prefixed with its kind byte. Each entity is
                // prefixed with an id byte and a type int, which loadSlot uses to choose and
                // construct the entity class before deserializing.
                DataOutputStream out9 = RandomUtil.openWrite(base + 2);

                int len = HG.level.buildingList.size();
                out9.writeInt(len);
                int eidx = 0;
                while (eidx < len) {
                    BuildingData bd = (BuildingData) HG.level.buildingList.elementAt(eidx);
                    out9.writeByte(bd.kind);
                    bd.serialize(out9);
                    eidx++;
                }

                int len2 = HG.level.entityList.size();
                out9.writeInt(len2);
                eidx = 0;
                while (eidx < len2) {
                    Entity e = (Entity) HG.level.entityList.elementAt(eidx);
                    out9.writeByte(e.id);
                    out9.writeInt(e.type);
                    e.serialize(out9);
                    eidx++;
                }
                RandomUtil.close();

                ok = true;
            } catch (Throwable t) {
            }
            // The metadata is updated only after all three stores closed without error. Example:
            // saving into slot 2 sets bit 4 in saveMask and records the current floor and coins at
            // index 2.
            if (ok) {
                saveMask |= 1 << slot;
                saveSlotFloor[slot] = HG.floor;
                saveSlotCoins[slot] = HG.coins;
                writeMeta();
            }
        }
        return ok;
    }

    /**
     * Reads a slot's three stores in the order saveSlot wrote them. ok starts true and is cleared
     * only by a failing store, so a slot whose first store is missing returns true with nothing
     * loaded. The second and third stores are tried only when the first exists, and each is
     * skipped if absent. A failure leaves whatever was already assigned to HG in place.
     */
    public static boolean loadSlot(int slot) {
        int base = 3 + slot * 3;
        boolean ok = true;
        if (RandomUtil.hasSlot(base)) {
            try {
                DataInputStream in = RandomUtil.openRead(base);

                HG.rngSeed = in.readInt();
                HG.gameMode = in.readInt();
                HG.floor = in.readInt();
                HG.coins = in.readInt();
                HG.lives = in.readInt();
                HG.wave = in.readInt();
                HG.turn = in.readInt();
                HG.steps = in.readInt();
                HG.shields = in.readInt();
                HG.detectors = in.readInt();
                HG.keys = in.readInt();
                HG.kills = in.readInt();

                // Only the upper bound is checked: a mode at or past Modes.LIST.length falls back
                // to 1. Example: a saved 7 with a three-entry list becomes 1.
                if (HG.gameMode >= Modes.LIST.length) {
                    HG.gameMode = 1;
                }
                // The world objects are rebuilt from the saved seed before any unit data is read,
                // because the unit records below are applied to the units held by the new
                // UnitManager and Level.
                HG.setMode(HG.gameMode);
                HG.view = new View();
                HG.input = new Input();
                HG.map = new GameMap(HG.rngSeed, HG.view, HG.input);
                HG.pathing = new Pathing(HG.map);
                HG.stateManager = new StateManager();
                HG.initCore();
                HG.initView();
                HG.events = new Events();

                HG.level = new Level(HG.map, HG.pathing, HG.events);
                HG.units = new UnitManager(HG.level);
                HG.player = new Player(HG.tuning, HG.units);

                HG.level.init(HG.rngSeed);
                HG.pathing.reset();
                HG.combat = new Combat(HG.map, HG.level, HG.units, HG.stateManager);
                HG.hud = new Hud(HG.level);
                HG.shop = new Shop(HG.level);
                HG.spawns = new SpawnList();

                // Each unit record is read into the existing element at the same index. unitList
                // must already hold at least count units; otherwise elementAt throws and the whole
                // first store counts as failed.
                int count = in.readInt();
                int i = 0;
                while (i < count) {
                    Unit u = (Unit) HG.units.unitList.elementAt(i);
                    u.deserialize(in);
                    i++;
                }
                HG.units.unitCount = in.readInt();
                i = 0;
                // Each stored id is matched against the whole list, and every unit with that id is
                // placed at index i and added to the level.
                while (i < HG.units.unitCount) {
                    int id = in.readInt();
                    for (int k = 0; k < HG.units.unitList.size(); k++) {
                        Unit u = (Unit) HG.units.unitList.elementAt(k);
                        if (u.id == id) {
                            HG.units.unitArray[i] = u;
                            HG.level.addUnit(u);
                        }
                    }
                    i++;
                }
                // The placement lists are replaced with empty ones and filled from the saved
                // pairs. refresh runs only after both are filled.
                HG.units.unitsA = new PlacementList(true, false, HG.units);
                HG.units.unitsB = new PlacementList(false, true, HG.units);
                int hc = in.readByte();
                int hb = 0;
                while (hb < hc) {
                    HG.units.highlightIds[hb] = in.readInt();
                    HG.units.highlightData[hb] = in.readInt();
                    hb++;
                }
                count = in.readInt();
                i = 0;
                while (i < count) {
                    Placement p = PlacementList.create(in.readInt(), in.readInt());
                    HG.units.unitsA.add(p);
                    i++;
                }
                count = in.readInt();
                i = 0;
                while (i < count) {
                    Placement p = PlacementList.create(in.readInt(), in.readInt());
                    HG.units.unitsB.add(p);
                    i++;
                }
                HG.units.refresh();

                HG.units.selected = in.readInt();
                if (in.readByte() == 1) {
                    HG.hasExtra = true;
                    HG.extraField = in.readInt();
                    // The overlay is created empty and its fields are set from the stream. A read
                    // failure inside leaves a partly filled overlay, while the rest of the store
                    // continues.
                    Overlay o = new Overlay(null, 0, 0, 0);
                    HG.extra = o;
                    try {
                        o.posX = in.readInt();
                        o.posY = in.readInt();
                        o.flags = in.readInt();
                        int len2 = in.readInt();
                        o.values = new int[len2];
                        i = 0;
                        while (i < len2) {
                            o.values[i] = in.readInt();
                            i++;
                        }
                    } catch (Throwable t) {
                    }
                } else {
                    HG.hasExtra = false;
                    HG.extra = null;
                }

                SpawnList sl = HG.spawns;
                try {
                    int sc = in.readInt();
                    i = 0;
                    while (i < sc) {
                        int first = in.readInt();
                        int second = in.readInt();
                        SlotEntry e = new SlotEntry(first, second);
                        sl.items.addElement(e);
                        i++;
                    }
                } catch (Throwable t) {
                }
                HG.combatTimer = in.readInt();
                HG.cooldown = in.readInt();

            } catch (Throwable t) {
                ok = false;
            }

            // Second store. Fresh empty BuildingList, TowerList and WaveList objects are installed
            // before anything is read from it.
            int base2 = base + 1;
            if (RandomUtil.hasSlot(base2)) {
                try {
                    DataInputStream in = RandomUtil.openRead(base2);

                    HG.buildings = new BuildingList();
                    HG.towers = new TowerList();
                    HG.waves = new WaveList();

                    Config sv = new Config();
                    HG.config = sv;
                    int i;
                    try {
                        int sc = in.readInt();
                        i = 0;
                        while (i < sc) {
                            // Values go into the array the Config constructor allocates. A count
                            // past that array's length throws, and the swallowed error ends this
                            // section.
                            sv.values[i] = in.readInt();
                            i++;
                        }
                    } catch (Throwable t) {
                    }

                    // These calls take no stream, so they do not move the read position. They run
                    // after the config is restored and before the state manager data is read.
                    Spawner.apply(HG.waves);
                    LevelTemplate.apply(HG.rngSeed);
                    HG.stateManager.load(in);
                    HG.stateManager.prepareSlot(HG.level, HG.rngSeed, false);
                    HG.renderer = new Renderer();
                    HG.renderer.attach(HG.map);
                    HG.input.clear();
                    HG.effects = new Effects();

                    BuildingList bl = HG.buildings;
                    bl.list = new Vector();
                    try {
                        int bc = in.readInt();
                        int bi = 0;
                        while (bi < bc) {
                            // A saved building is rebuilt for every LevelTable row whose first
                            // column equals its templateId, and slotCount ints are read for each
                            // one built.
                            int templateId = in.readInt();
                            int slotCount = in.readByte();
                            Building b;
                            int ti = 0;
                            while (ti < LevelTable.table.length) {
                                if (LevelTable.table[ti][0] == templateId) {
                                    b = new Building(LevelTable.table[ti][0], ti);
                                    int si = 0;
                                    while (si < slotCount) {
                                        b.add(in.readInt());
                                        si++;
                                    }
                                    bl.list.addElement(b);
                                }
                                ti++;
                            }
                            bi++;
                        }
                        // Every LevelTable row that ended up without a building gets an empty,
                        // cleared one. After this the list covers every table template.
                        int ti = 0;
                        while (ti < LevelTable.table.length) {
                            boolean has = false;
                            int j = 0;
                            while (j < bl.list.size()) {
                                Building b = (Building) bl.list.elementAt(j);
                                if (b.templateId == LevelTable.table[ti][0]) {
                                    has = true;
                                }
                                j++;
                            }
                            if (!has) {
                                Building b = new Building(LevelTable.table[ti][0], ti);
                                b.clear();
                                bl.list.addElement(b);
                            }
                            ti++;
                        }
                    } catch (Throwable th) {
                    }

                    // Towers and waves read the remainder of the second store, in the order
                    // saveSlot wrote them.
                    HG.towers.deserialize(in);
                    HG.waves.deserialize(in);

                } catch (Throwable t) {
                    ok = false;
                }
            }

            // Third store. Building records are matched by kind against the buildings the rebuilt
            // Level already has.
            int base3 = base + 2;
            if (RandomUtil.hasSlot(base3)) {
                try {
                    DataInputStream in = RandomUtil.openRead(base3);

                    int count2 = in.readInt();
                    int i = 0;
                    while (i < count2) {
                        boolean found = false;
                        int id = in.readByte();
                        int j = 0;
                        while (j < HG.level.buildingList.size()) {
                            BuildingData bd = (BuildingData) HG.level.buildingList.elementAt(j);
                            if (bd.kind == id) {
                                bd.deserialize(in);
                                found = true;
                                // Setting j to the size stops the scan after the first match, so
                                // at most one building is updated per record.
                                j = HG.level.buildingList.size();
                            }
                            j++;
                        }
                        if (!found) {
                            // consume the record of a building that no longer exists
                            BuildingData tmp = new BuildingData(0, 0, 0, 0, 0, 0, 0, 0, 0);
                            tmp.deserialize(in);
                        }
                        i++;
                    }

                    int count3 = in.readInt();
                    i = 0;
                    while (i < count3) {
                        Entity e = null;
                        // Entity id 1 builds a Trap and id 2 a Mover, each with the saved type.
                        // Any other id leaves e null, so the deserialize call throws and this
                        // store is marked failed, while entities already added stay in the level.
                        int id = in.readByte();
                        int type = in.readInt();
                        switch (id) {
                            case 1:
                                e = new Trap(0, type, null);
                                break;
                            case 2:
                                e = new Mover(0, type, null);
                                break;
                            default:
                                break;
                        }
                        e.deserialize(in);
                        HG.level.addEntity(e);
                        i++;
                    }
                } catch (Throwable t) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Copied into maxSlots when the first phase of a save starts.
     */
    public static int savedMaxSlots = 10;
    /**
     * Set true by the first phase of saveSlot.
     */
    public static boolean bgBusy = false;
    /**
     * 0 means idle. saveSlot moves it from 0 to 1 in its first phase, and writes only while it is
     * 3, leaving it at 4.
     */
    public static int saveState = 0;
    /**
     * Recorded by the first phase of saveSlot; the write phase uses its own slot argument instead.
     */
    public static int slotToSave;
    public static int bgPhase;

    /**
     * Bit n set means slot n holds a completed save. It is set by saveSlot and persisted in store
     * 2.
     */
    public static int saveMask;

    public static int maxSlots;

    /**
     * Indexed by slot; readMeta and writeMeta each handle four entries.
     */
    public static int[] saveSlotFloor;
    public static int[] saveSlotCoins;

}

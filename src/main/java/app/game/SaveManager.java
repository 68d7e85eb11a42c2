/*
 * Saves and restores the game's global HG state as numbered storage records through GameUtil.
 * Record 2 is an index of used slots, and slot n owns records 3+3n, 4+3n and 5+3n. save writes HG
 * fields in a fixed order, and load reads them back in that same order after rebuilding the world
 * objects from scratch. Saved units, slots, groups and monsters are matched to the freshly built
 * objects by position, type id or variant. All state is held in static fields shared by both
 * paths.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

public final class SaveManager {

   /**
    * Set to true when save starts from state 0. Nothing in this class sets it back to false.
    */
   public static boolean busy = false;
   /**
    * Phase of save. A call in state 0 leaves the state at 1. The write block runs only when the
    * state is 3 on entry, and it then moves the state to 4, so a second call with no reset writes
    * nothing.
    */
   public static int state = 0;
   public static int slot;
   /**
    * Copied into step each time save starts from state 0.
    */
   public static int startValue = 10;
   /**
    * Bitmask of slots that have saved successfully: bit n is set for slot n. For example, slots 0
    * and 2 give 1 | 4 = 5.
    */
   public static int savedSlots;
   public static int progress;
   public static int step;
   /**
    * Per-slot worldTime from the last save of that slot, paired with slotSecondValues, which holds
    * the worldId. Both arrays must already hold at least four entries, because writeIndex and
    * readIndex index them 0 to 3.
    */
   public static int[] slotFirstValues;
   public static int[] slotSecondValues;

   // Record 2 holds the bitmask of used slots and two summary values per slot.
   public static boolean writeIndex() {
      // Record layout is the mask followed by four pairs: 4 + 4 * 8 = 36 bytes. Any exception
      // yields false, and closeStream is then skipped.
      boolean written = false;

      try {
         DataOutputStream out;
         (out = GameUtil.openOutput(2)).writeInt(savedSlots);

         for(int i = 0; i < 4; ++i) {
            out.writeInt(slotFirstValues[i]);
            out.writeInt(slotSecondValues[i]);
         }

         GameUtil.closeStream();
         written = true;
      } catch (Throwable ignored) {
         ;
      }

      return written;
   }

   public static boolean readIndex() {
      boolean read = false;
      // If record 2 is absent, this returns false and leaves every field unchanged.
      if(GameUtil.hasStream(2)) {
         try {
            DataInputStream in;
            savedSlots = (in = GameUtil.openInput(2)).readInt();

            for(int i = 0; i < 4; ++i) {
               slotFirstValues[i] = in.readInt();
               slotSecondValues[i] = in.readInt();
            }

            read = true;
         } catch (Throwable ignored) {
            // A read that fails partway may already have overwritten savedSlots and the earlier
            // pairs.
            read = false;
         }
      }

      return read;
   }

   // Each slot uses three consecutive records starting at 3 + slot * 3.
   public static boolean save(int slotIndex) {
      // First record of the slot. For slot 1, the three records are 6, 7 and 8.
      int recordId = 3 + slotIndex * 3;
      boolean saved = false;
      DataOutputStream out;
      if(state == 0) {
         state = 3;
         slot = slotIndex;
         state = 1;
         busy = true;
         step = startValue;
         progress = 450;
         if(slotIndex == 0) {
            busy = true;
            progress = 463;
         } else {
            HG.messages.set(119);
         }
      }

      if(state == 3) {
         state = 4;

         try {
            // All three records are cleared first. If writing stops partway, the records not yet
            // reached stay absent, and load skips absent records through hasStream.
            for(int offset = 0; offset < 3; ++offset) {
               GameUtil.deleteRecord(recordId + offset);
            }

            (out = GameUtil.openOutput(recordId)).writeInt(HG.worldId);
            out.writeInt(HG.levelId);
            out.writeInt(HG.worldTime);
            out.writeInt(HG.difficulty);
            out.writeInt(HG.cameraX);
            out.writeInt(HG.cameraY);
            out.writeInt(HG.centerX);
            out.writeInt(HG.centerY);
            out.writeInt(HG.viewX);
            out.writeInt(HG.viewY);
            out.writeInt(HG.targetX);
            out.writeInt(HG.targetY);
            // The count is followed by each unit's own data. load feeds these back to existing
            // units by position, not by id.
            out.writeInt(HG.world.units.size());

            int index;
            for(index = 0; index < HG.world.units.size(); ++index) {
               GameState unit = (GameState)HG.world.units.elementAt(index);
               unit.save(out);
            }

            // Only type ids are stored for slots. load resolves them back to units by matching
            // typeId.
            out.writeInt(HG.world.slotCount);

            for(index = 0; index < HG.world.slotCount; ++index) {
               out.writeInt(HG.world.slots[index].typeId);
            }

            // A count byte of 1, then one ammo pair. load uses this byte as its loop bound.
            out.writeByte(1);

            for(index = 0; index < 1; ++index) {
               out.writeInt(HG.world.ammo[index]);
               out.writeInt(HG.world.maxAmmo[index]);
            }

            // Each route is stored as a count followed by each item's own save data. load rebuilds
            // the items through ItemList.createItem.
            out.writeInt(HG.world.frontRoute.items.size());

            int itemIndex;
            for(itemIndex = 0; itemIndex < HG.world.frontRoute.items.size(); ++itemIndex) {
               Entity item = (Entity)HG.world.frontRoute.items.elementAt(itemIndex);
               item.save(out);
            }

            out.writeInt(HG.world.backRoute.items.size());

            for(itemIndex = 0; itemIndex < HG.world.backRoute.items.size(); ++itemIndex) {
               Entity item = (Entity)HG.world.backRoute.items.elementAt(itemIndex);
               item.save(out);
            }

            out.writeInt(HG.world.selectedSlot);
            // The flag byte is 1 when a timer script follows and -1 when none does. load only
            // tests for 1.
            if(HG.timerRunning) {
               out.writeByte(1);
               out.writeInt(HG.timeLeft);
               DataOutputStream scriptOut = out;
               ScriptRunner script = HG.timerScript;

               // Errors here are swallowed, so the outer write goes on from wherever the stream
               // stopped.
               try {
                  scriptOut.writeInt(script.originX);
                  scriptOut.writeInt(script.originY);
                  scriptOut.writeInt(script.pc);
                  scriptOut.writeInt(script.code.length);

                  for(itemIndex = 0; itemIndex < script.code.length; ++itemIndex) {
                     scriptOut.writeInt(script.code[itemIndex]);
                  }
               } catch (Throwable ignored) {
                  ;
               }
            } else {
               out.writeByte(-1);
            }

            DataOutputStream clockOut = out;
            // Kill counts are stored as a count followed by key/count int pairs.
            CountMap counts = HG.killCounts;

            try {
               clockOut.writeInt(counts.entries.size());

               for(int entryIndex = 0; entryIndex < counts.entries.size(); ++entryIndex) {
                  KeyCount entry = (KeyCount)counts.entries.elementAt(entryIndex);
                  clockOut.writeInt(entry.key);
                  clockOut.writeInt(entry.count);
               }
            } catch (Throwable ignored) {
               ;
            }

            out.writeInt(HG.pendingSpell);
            out.writeInt(HG.pendingItem);
            GameUtil.closeStream();
            // Second record: message flags, link table, groups, effects and inventory, all written
            // to one stream.
            DataOutputStream stateOut = GameUtil.openOutput(4 + slotIndex * 3);
            DataOutputStream flagOut = stateOut;
            FlagSet flags = HG.messages;

            try {
               // The array length is written first, so load knows how many ints to read.
               flagOut.writeInt(flags.bits.length);

               for(itemIndex = 0; itemIndex < flags.bits.length; ++itemIndex) {
                  flagOut.writeInt(flags.bits[itemIndex]);
               }
            } catch (Throwable ignored) {
               ;
            }

            // The link table writes its own state between the flags and the groups. load calls
            // readState at the matching point.
            HG.links.writeState(stateOut);
            DataOutputStream groupOut = stateOut;
            GroupRegistry registry = HG.groups;

            try {
               groupOut.writeInt(registry.groups.size());

               int groupIndex;
               for(groupIndex = 0; groupIndex < registry.groups.size(); ++groupIndex) {
                  Category group = (Category)registry.groups.elementAt(groupIndex);
                  groupOut.writeInt(group.id);
                  // The link count is written as a byte, so it is meant to stay within byte range
                  // when read back.
                  groupOut.writeByte(group.links.size());

                  for(int linkIndex = 0; linkIndex < group.links.size(); ++linkIndex) {
                     Cell link = (Cell)group.links.elementAt(linkIndex);
                     groupOut.writeInt(link.kind);
                  }
               }
            } catch (Throwable ignored) {
               ;
            }

            DataOutputStream effectOut = stateOut;
            EffectList effectList = HG.effects;

            try {
               effectOut.writeInt(effectList.items.size());

               for(int taskIndex = 0; taskIndex < effectList.items.size(); ++taskIndex) {
                  Task task = (Task)effectList.items.elementAt(taskIndex);
                  effectOut.writeInt(task.questId);
                  effectOut.writeInt(task.target);
                  // done is stored as byte 1 or 0.
                  if(task.done) {
                     effectOut.writeByte(1);
                  } else {
                     effectOut.writeByte(0);
                  }
               }
            } catch (Throwable ignored) {
               ;
            }

            DataOutputStream inventoryOut = stateOut;
            Inventory bag = HG.inventory;

            try {
               inventoryOut.writeInt(bag.slots.size());

               // Each inventory slot writes its id, every flag int, then a marker byte: 1 when an
               // active card's type id and charges follow, -1 when there is no card.
               for(int invIndex = 0; invIndex < bag.slots.size(); ++invIndex) {
                  Slot invItem = (Slot)bag.slots.elementAt(invIndex);
                  inventoryOut.writeInt(invItem.id);

                  for(int countIndex = 0; countIndex < invItem.flags.length; ++countIndex) {
                     inventoryOut.writeInt(invItem.flags[countIndex]);
                  }

                  if(invItem.activeCard != null) {
                     inventoryOut.writeByte(1);
                     inventoryOut.writeInt(invItem.activeCard.typeId);
                     inventoryOut.writeInt(invItem.activeCard.charges);
                  } else {
                     inventoryOut.writeByte(-1);
                  }
               }
            } catch (Throwable ignored) {
               ;
            }

            GameUtil.closeStream();
            (out = GameUtil.openOutput(5 + slotIndex * 3)).writeInt(HG.objectMap.monsters.size());

            for(index = 0; index < HG.objectMap.monsters.size(); ++index) {
               Monster monster = (Monster)HG.objectMap.monsters.elementAt(index);
               // The variant byte precedes each monster. load uses it to find the matching live
               // monster.
               out.writeByte(monster.variant);
               monster.save(out);
            }

            out.writeInt(HG.objectMap.pickups.size());

            for(int pickupIndex = 0; pickupIndex < HG.objectMap.pickups.size(); ++pickupIndex) {
               ReferenceLink pickup = (ReferenceLink)HG.objectMap.pickups.elementAt(pickupIndex);
               // The level byte written here is read back by load as the kind that picks the class
               // to construct, followed by itemType.
               out.writeByte(pickup.level);
               out.writeInt(pickup.itemType);
               pickup.save(out);
            }

            GameUtil.closeStream();
            saved = true;
         } catch (Throwable e) {
            saved = false;
         }

         // The index is updated only after all three records were written without an exception.
         // For example, slot 3 sets bit 8, and its pair becomes worldTime and worldId.
         if(saved) {
            savedSlots |= 1 << slotIndex;
            slotFirstValues[slotIndex] = HG.worldTime;
            slotSecondValues[slotIndex] = HG.worldId;
            writeIndex();
         }
      }

      return saved;
   }

   public static boolean load(int slotIndex) {
      int recordId = 3 + slotIndex * 3;
      // Starts as true, so when the slot's first record is absent nothing is read and the method
      // returns true.
      boolean loaded = true;
      if(GameUtil.hasStream(recordId)) {
         try {
            DataInputStream in = GameUtil.openInput(recordId);
            HG.worldId = in.readInt();
            HG.levelId = in.readInt();
            HG.worldTime = in.readInt();
            HG.difficulty = in.readInt();
            HG.cameraX = in.readInt();
            HG.cameraY = in.readInt();
            HG.centerX = in.readInt();
            HG.centerY = in.readInt();
            HG.viewX = in.readInt();
            HG.viewY = in.readInt();
            HG.targetX = in.readInt();
            HG.targetY = in.readInt();
            // A levelId outside the DelayTable range falls back to 1 before it is used.
            if(HG.levelId >= DelayTable.delays.length) {
               HG.levelId = 1;
            }

            // The whole world is rebuilt before the rest of the record is read. Each constructor
            // receives objects built just above it, so this order must be kept.
            HG.setDifficulty(HG.levelId);
            HG.quests = new QuestBoard();
            HG.planner = new PathPlanner();
            HG.map = new TileMap(HG.worldId, HG.quests, HG.planner);
            HG.tileLayer = new Logic(HG.map);
            HG.links = new LinkTable();
            HG.computeCameraBounds();
            HG.clampCamera();
            HG.factory = new ItemFactory();
            HG.objectMap = new World(HG.map, HG.tileLayer, HG.factory);
            HG.world = new TroopManager(HG.objectMap);
            HG.slotBar = new SlotBar(HG.hudHeight, HG.world);
            HG.objectMap.loadLevel(HG.worldId);
            HG.tileLayer.build();
            HG.director = new PageLoader(HG.map, HG.objectMap, HG.world, HG.links);
            HG.tracker = new WorldUpdater(HG.objectMap);
            HG.spawner = new Projectile(HG.objectMap);
            HG.killCounts = new CountMap();
            // Units are read into the units created by TroopManager by position. The rebuilt world
            // must already hold at least unitCount units.
            int unitCount = in.readInt();

            int index;
            for(index = 0; index < unitCount; ++index) {
               GameState unit = (GameState)HG.world.units.elementAt(index);
               unit.load(in);
            }

            HG.world.slotCount = in.readInt();

            for(index = 0; index < HG.world.slotCount; ++index) {
               int unitId = in.readInt();

               // Every unit with a matching typeId is assigned and registered, so when ids repeat,
               // the last match remains in the slot.
               for(int unitIndex = 0; unitIndex < HG.world.units.size(); ++unitIndex) {
                  GameState candidate;
                  if((candidate = (GameState)HG.world.units.elementAt(unitIndex)).typeId == unitId) {
                     HG.world.slots[index] = candidate;
                     HG.objectMap.register(candidate);
                  }
               }
            }

            HG.world.frontRoute = new ItemList(true, false, HG.world);
            HG.world.backRoute = new ItemList(false, true, HG.world);
            // This is the count byte written by save, currently 1.
            byte tickCount = in.readByte();

            for(index = 0; index < tickCount; ++index) {
               HG.world.ammo[index] = in.readInt();
               HG.world.maxAmmo[index] = in.readInt();
            }

            int frontCount = in.readInt();

            for(int itemIndex = 0; itemIndex < frontCount; ++itemIndex) {
               // Java evaluates arguments left to right, so the first int read becomes the first
               // argument to createItem.
               Entity item = ItemList.createItem(in.readInt(), in.readInt());
               HG.world.frontRoute.add(item);
            }

            int backCount = in.readInt();

            for(int itemIndex = 0; itemIndex < backCount; ++itemIndex) {
               Entity item = ItemList.createItem(in.readInt(), in.readInt());
               HG.world.backRoute.add(item);
            }

            // Runs after both routes are filled, before selectedSlot is restored.
            HG.world.tally();
            HG.world.selectedSlot = in.readInt();
            if(in.readByte() == 1) {
               HG.timerRunning = true;
               HG.timeLeft = in.readInt();
               // A fresh runner is created and its fields are overwritten from the stream.
               ScriptRunner script = HG.timerScript = new ScriptRunner(null, 0, 0, 0);
               DataInputStream scriptIn = in;

               try {
                  script.originX = scriptIn.readInt();
                  script.originY = scriptIn.readInt();
                  script.pc = scriptIn.readInt();
                  int codeLength = scriptIn.readInt();
                  script.code = new int[codeLength];

                  for(int codeIndex = 0; codeIndex < codeLength; ++codeIndex) {
                     script.code[codeIndex] = scriptIn.readInt();
                  }
               } catch (Throwable ignored) {
                  ;
               }
            } else {
               HG.timerRunning = false;
               HG.timerScript = null;
            }

            DataInputStream clockIn = in;
            CountMap counts = HG.killCounts;

            // Entries are appended to the new CountMap created above. A failure keeps the entries
            // read so far.
            try {
               int entryCount = clockIn.readInt();

               for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                  int key = clockIn.readInt();
                  int count = clockIn.readInt();
                  KeyCount entry = new KeyCount(key, count);
                  counts.entries.addElement(entry);
               }
            } catch (Throwable ignored) {
               ;
            }

            HG.pendingSpell = in.readInt();
            HG.pendingItem = in.readInt();
         } catch (Throwable e) {
            loaded = false;
         }

         int stateRecordId;
         // The second and third records are each read when present, even if an earlier record
         // failed. A failure in either sets loaded to false.
         if(GameUtil.hasStream(stateRecordId = 4 + slotIndex * 3)) {
            try {
               DataInputStream in = GameUtil.openInput(stateRecordId);
               HG.groups = new GroupRegistry();
               HG.effects = new EffectList();
               HG.inventory = new Inventory();
               HG.messages = new FlagSet();
               DataInputStream flagIn = in;
               FlagSet flags = HG.messages;

               try {
                  int flagCount = flagIn.readInt();

                  for(int flagIndex = 0; flagIndex < flagCount; ++flagIndex) {
                     // Values go into the existing bits array. If flagCount exceeds its length,
                     // the exception is swallowed and later reads start mid-array.
                     flags.bits[flagIndex] = flagIn.readInt();
                  }
               } catch (Throwable ignored) {
                  ;
               }

               // Stages, config, links and routes are rebuilt between the flags and the groups,
               // matching where save wrote the link state.
               StageSetup.populateStages(HG.inventory);
               Config.apply(HG.worldId);
               HG.links.readState(in);
               HG.links.populateSlots(HG.objectMap, HG.worldId, false);
               HG.pathfinder = new PathFinder();
               HG.pathfinder.buildOutline(HG.map);
               HG.planner.buildRoutes();
               HG.party = new Board();
               DataInputStream groupIn = in;
               GroupRegistry registry = HG.groups;
               registry.groups = new Vector();

               try {
                  int groupCount = groupIn.readInt();

                  for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                     int groupId = groupIn.readInt();
                     byte linkCount = groupIn.readByte();

                     // Links are read only inside a matching table row. The stream stays aligned
                     // only when each saved id appears in exactly one row of GameData.units.
                     for(int tableIndex = 0; tableIndex < GameData.units.length; ++tableIndex) {
                        if(GameData.units[tableIndex][0] == groupId) {
                           Category group = new Category(GameData.units[tableIndex][0], tableIndex);

                           for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                              group.addLink(groupIn.readInt());
                           }

                           registry.groups.addElement(group);
                        }
                     }
                  }

                  // Every table entry without saved links gets a default group.
                  for(int tableIndex = 0; tableIndex < GameData.units.length; ++tableIndex) {
                     int found = 0;

                     // Only groups with at least one link count as found, so a saved group with no
                     // links also gets a default group added beside it.
                     for(int groupIndex = 0; groupIndex < registry.groups.size(); ++groupIndex) {
                        Category group;
                        if((group = (Category)registry.groups.elementAt(groupIndex)).id == GameData.units[tableIndex][0] && group.links.size() > 0) {
                           found = 1;
                        }
                     }

                     if(found == 0) {
                        Category group;
                        (group = new Category(GameData.units[tableIndex][0], tableIndex)).loadLinks();
                        registry.groups.addElement(group);
                     }
                  }
               } catch (Throwable ignored) {
                  ;
               }

               HG.effects.load(in);
               HG.inventory.load(in);
            } catch (Throwable e) {
               loaded = false;
            }
         }

         int objectRecordId;
         if(GameUtil.hasStream(objectRecordId = 5 + slotIndex * 3)) {
            try {
               DataInputStream in;
               // Monsters are matched to live ones by variant, in saved order.
               int monsterCount = (in = GameUtil.openInput(objectRecordId)).readInt();

               for(int monsterIndex = 0; monsterIndex < monsterCount; ++monsterIndex) {
                  int matched = 0;
                  byte variant = in.readByte();

                  for(int turretIndex = 0; turretIndex < HG.objectMap.monsters.size(); ++turretIndex) {
                     Monster monster;
                     if((monster = (Monster)HG.objectMap.monsters.elementAt(turretIndex)).variant == variant) {
                        monster.load(in);
                        matched = 1;
                        // Setting the index to size ends the search after the first matching
                        // monster.
                        turretIndex = HG.objectMap.monsters.size();
                     }
                  }

                  if(matched == 0) {
                     // Reads past the data of a monster that has no counterpart.
                     Monster discarded = new Monster(0, 0, 0, 0, 0, 0, 0, 0, 0);
                     discarded.load(in);
                  }
               }

               int pickupCount = in.readInt();

               for(int pickupIndex = 0; pickupIndex < pickupCount; ++pickupIndex) {
                  ReferenceLink pickup = null;
                  byte kind = in.readByte();
                  int extra = in.readInt();
                  // A kind other than 1 or 2 leaves pickup null, so the load call throws and the
                  // outer catch marks the whole load as failed.
                  switch(kind) {
                  case 1:
                     pickup = new Turret(0, extra, null);
                     break;
                  case 2:
                     pickup = new ItemPanel(0, extra, null);
                     break;
                  default:
                     break;
                  }

                  pickup.load(in);
                  // Each rebuilt pickup is registered with the world just like the monsters
                  // already present.
                  HG.objectMap.register(pickup);
               }
            } catch (Throwable e) {
               loaded = false;
            }
         }
      }

      return loaded;
   }
}

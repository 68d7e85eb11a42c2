/*
 * Keeps world state for 50 slots: lists of SlotEntry placements that put template items into units
 * and buildings, plus packed bit flags per entity id. prepareSlot builds the placements on a
 * slot's first visit, marked by HG flag 550 plus the slot id, then on every visit copies items
 * into the level and applies the flags to remove, respawn, enable or finish entities. markEntity
 * records events during play and drops placements of emptied entities, and save and load serialize
 * everything in one fixed order. Building ids are stored in unitFlags and unit ids in
 * buildingFlags.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import unnamed.HG;

public final class StateManager {
	private Vector[] unitSlots = new Vector[50];
	private Vector[] buildingSlots = new Vector[50];
	private int[][] unitFlags = new int[50][6];
	private int[][] buildingFlags = new int[50][4];
	// Each id owns a group of bits in its cell; the flag value picks the bit inside the group
	private static int[] unitBits = new int[] {1, 8, 64, 512, 4096, 32768, 262144, 2097152, 16777216,
			134217728};
	/**
	 * Powers of four give fifteen two-bit groups per int, room for flags 1 and 2; unitBits uses
	 * powers of eight, ten three-bit groups for flags 1, 2 and 4.
	 */
	private static int[] buildingBits = new int[] {1, 4, 16, 64, 256, 1024, 4096, 16384, 65536,
			262144, 1048576, 4194304, 16777216, 67108864, 268435456};

	/**
	 * Precondition: the template must hold at least unitItemCount unit items and buildingItemCount
	 * building items, and the level must contain a qualifying carrier and lootable building, or
	 * the selection loops below never end.
	 */
	public final void prepareSlot(Level level, int slotId, boolean isCampaign) {
		boolean newSlot = !HG.flags.isSet(550 + slotId);
		if (newSlot) {
			unitSlots[slotId] = new Vector();
			buildingSlots[slotId] = new Vector();
			int unitCount = level.units.size();
			int buildingCount = level.buildings.size();
			int totalUnits = LevelTemplate.unitItems.size();
			int totalBuildings = LevelTemplate.buildingItems.size();
			int randomUnits = LevelTemplate.unitItemCount;
			int randomBuildings = LevelTemplate.buildingItemCount;
			boolean[] takenUnits = new boolean[totalUnits];
			boolean[] takenBuildings = new boolean[totalBuildings];
			for (int i = 0; i < totalUnits; i++) {
				takenUnits[i] = false;
			}
			for (int i = 0; i < totalBuildings; i++) {
				takenBuildings[i] = false;
			}
			RandomUtil.resetSeed();
			// Picks distinct item indices: a collision probes forward with wraparound, e.g. with 5
			// items and index 3 taken, a draw of 3 moves to 4, then to 0 if 4 is also taken.
			for (int i = 0; i < randomUnits; i++) {
				int rand = RandomUtil.nextInt(totalUnits);
				while (takenUnits[rand]) {
					rand = (rand + 1) % totalUnits;
				}
				takenUnits[rand] = true;
			}

			for (int i = 0; i < randomBuildings; i++) {
				int buildingId = RandomUtil.nextInt(totalBuildings);
				while (takenBuildings[buildingId]) {
					buildingId = (buildingId + 1) % totalBuildings;
				}
				takenBuildings[buildingId] = true;
			}
			int unitIt = 0;
			// unitIt scans to the next chosen index, so items go out in ascending index order
			// while the carrier is random; inventories are filled only later, so one empty unit
			// can be drawn for several items.
			for (int i = 0; i < randomUnits; i++) {
				boolean execute = false;
				while (!execute) {
					int currId = RandomUtil.nextInt(unitCount);
					UnitData currUnit = (UnitData) level.units.elementAt(currId);
					if (currUnit.canCarry
							&& currUnit.inventory.items.size() == 0) {
						while (!takenUnits[unitIt]) {
							unitIt++;
						}
						int unitType = currUnit.id;
						SlotEntry entry = new SlotEntry(unitType, unitIt);
						unitSlots[slotId].addElement(entry);
						execute = true;
						unitIt++;
					}
				}

			}
			int buildingIt = 0;
			for (int i = 0; i < randomBuildings; i++) {
				boolean execute = false;
				while (!execute) {
					int currId = RandomUtil.nextInt(buildingCount);
					BuildingData currBuilding = (BuildingData) level.buildings
							.elementAt(currId);
					if (currBuilding.enabled
							&& currBuilding.lootable
							&& currBuilding.inventory.items.size() == 0) {
						while (!takenBuildings[buildingIt]) {
							buildingIt++;
						}
						int buildingType = currBuilding.id;
						SlotEntry entry = new SlotEntry(buildingType, buildingIt);
						buildingSlots[slotId].addElement(entry);
						execute = true;
						buildingIt++;
					}
				}
			}

			// Stores each building's current enabled state as flag 4 so later visits can restore
			// it.
			for (int i = 0; i < level.buildings.size(); i++) {
				BuildingData currBuilding = (BuildingData) level.buildings
						.elementAt(i);
				if (currBuilding.enabled) {
					setUnitFlag(slotId, currBuilding.id, 4, true);
				} else {
					setUnitFlag(slotId, currBuilding.id, 4, false);
				}
			}
			HG.flags.set(550 + slotId);
		}
		for (int i = 0; i < unitSlots[slotId].size(); i++) {
			SlotEntry entry = (SlotEntry) unitSlots[slotId].elementAt(i);
			for (int j = 0; j < level.units.size(); j++) {
				UnitData currUnit = (UnitData) level.units.elementAt(j);
				if (currUnit.id == entry.entityId) {
					// Indices below 64 address unitItems and higher ones sharedItems, e.g. 70
					// reads sharedItems element 6; every unit with the entry's id receives the
					// item.
					if (entry.itemIndex < 64) {
						currUnit.inventory.items.addElement(LevelTemplate.unitItems
								.elementAt(entry.itemIndex));
					} else {
						currUnit.inventory.items.addElement(LevelTemplate.sharedItems
								.elementAt(entry.itemIndex - 64));
					}
				}
			}
		}
		for (int i = 0; i < buildingSlots[slotId].size(); i++) {
			SlotEntry entry = (SlotEntry) buildingSlots[slotId].elementAt(i);
			for (int j = 0; j < level.buildings.size(); j++) {
				BuildingData currBuilding = (BuildingData) level.buildings.elementAt(j);
				if (currBuilding.id == entry.entityId) {
					if (entry.itemIndex < 64) {
						currBuilding.inventory.items.addElement(LevelTemplate.buildingItems
								.elementAt(entry.itemIndex));
					} else {
						currBuilding.inventory.items.addElement(LevelTemplate.sharedItems
								.elementAt(entry.itemIndex - 64));
					}
				}
			}
		}
		for (int i = 0; i < level.buildings.size(); i++) {
			BuildingData currBuilding = (BuildingData) level.buildings.elementAt(i);
			// Buildings with lockLevel 0 are always enabled, and flag 4 is set so the enable is
			// kept.
			if (currBuilding.lockLevel == 0) {
				setUnitFlag(slotId, currBuilding.id, 4, true);
				currBuilding.enabled = true;
			}
		}
		int[] orders = new int[60];
		// Seeding with HG.seed yields the same order table on each call for the same seed; both
		// draws are consumed per entry even when the chance roll fails and the entry stays 0.
		RandomUtil.setSeed(HG.seed);
		for (int i = 0; i < 60; i++) {
			int order = RandomUtil.nextInt(LevelTemplate.maxOrder - LevelTemplate.minOrder)
					+ LevelTemplate.minOrder;
			if (RandomUtil.nextInt(100) < LevelTemplate.orderChance)
				orders[i] = order;
		}
		for (int i = 0; i < level.buildings.size(); i++) {
			BuildingData currBuilding = (BuildingData) level.buildings.elementAt(i);
			int unitId = currBuilding.id;
			// Flag 1 branches three ways: with flag 2 clear and items left the building is reset
			// as respawned; otherwise a won chance roll in campaign clears flag 1 and adds an
			// order indexed by building id, which must be below 60; otherwise it is removed and i
			// steps back so the next building is not skipped.
			if (hasUnitFlag(slotId, unitId, 1)) {
				if (!hasUnitFlag(slotId, unitId, 2)
						&& currBuilding.inventory.items.size() != 0) {
					currBuilding.respawned = true;
					currBuilding.state = 0;
					currBuilding.timer = 9999;
					currBuilding.frame = 0;
					currBuilding.resetState();
					currBuilding.refresh();
				} else if (currBuilding.chance > RandomUtil
						.nextInt(100) && isCampaign) {
					setUnitFlag(slotId, unitId, 1, false);
					OrderItem order = new OrderItem(orders[currBuilding.id]);
					currBuilding.inventory.add(order);
				} else {
					level.buildings.removeElementAt(i);
					level.entities.removeElement(currBuilding);
					i--;
				}
			} else {
				// Buildings without flag 1 take their enabled state from flag 4.
				if (hasUnitFlag(slotId, unitId, 4)) {
					currBuilding.enabled = true;
				} else {
					currBuilding.enabled = false;
				}
			}
		}
		for (int i = 0; i < level.units.size(); i++) {
			UnitData currUnit = (UnitData) level.units.elementAt(i);
			int unitId = currUnit.id;
			// Flag 1 deactivates the unit; flag 2 marks it finished, switches a sprite to the
			// default, and drops a carrier's inventory.
			if (hasBuildingFlag(slotId, unitId, 1)) {
				currUnit.active = false;
			}
			if (hasBuildingFlag(slotId, unitId, 2)) {
				currUnit.finished = true;
				if (currUnit.hasSprite) {
					currUnit.setSprite(HG.defaultSprite, false);
				}

				if (currUnit.canCarry) {
					currUnit.inventory = null;
				}
			}
		}
		RandomUtil.resetSeed();
	}

	public final boolean hasUnitFlag(int slotId, int unitId, int flag) {
		boolean result = false;
		// Ten ids share one int in three-bit groups; e.g. id 23 with flag 2 gives cell 2 and bit
		// 512*2 = 1024. Six cells cover ids 0 to 59.
		int cell = unitId / 10;
		int flagBit = unitId % 10;
		flagBit = unitBits[flagBit] * flag;
		if ((unitFlags[slotId][cell] & flagBit) > 0) {
			result = true;
		}
		return result;
	}

	private boolean hasBuildingFlag(int slotId, int unitId, int flag) {
		boolean result = false;
		// Fifteen ids share one int in two-bit groups; e.g. id 17 with flag 2 gives cell 1 and bit
		// 16*2 = 32. Four cells cover ids 0 to 59.
		int cell = unitId / 15;
		int flagBit = unitId % 15;
		flagBit = buildingBits[flagBit] * flag;
		if ((buildingFlags[slotId][cell] & flagBit) > 0) {
			result = true;
		}
		return result;
	}

	public final void setUnitFlag(int slotId, int unitId, int flag, boolean set) {
		int cell = unitId / 10;
		int flagBit = unitId % 10;
		flagBit = unitBits[flagBit] * flag;
		// Clearing ANDs with 0x7fffffff minus the bit; bit 31 is never a group bit, the highest
		// being 2^29, so only the chosen bit changes.
		if (set) {
			unitFlags[slotId][cell] |= flagBit;
		} else
			unitFlags[slotId][cell] &= 0x7fffffff - flagBit;
	}

	public final void setBuildingFlag(int slotId, int unitId, int flag,
			boolean set) {
		int cell = unitId / 15;
		int flagBit = unitId % 15;
		flagBit = buildingBits[flagBit] * flag;
		// The bit is OR-ed in; nothing in this method clears it.
		buildingFlags[slotId][cell] |= flagBit;
	}

	public final void markEntity(Level level, int slotId, Entity entity,
			int flag, boolean set) {
		// Entities are matched by reference in the level lists; one not found leaves the id at -1
		// and nothing is recorded.
		int entityId = -1;
		if (entity instanceof BuildingData) {
			for (int i = 0; i < level.buildings.size(); i++) {
				BuildingData currBuilding = (BuildingData) level.buildings.elementAt(i);
				if (currBuilding == entity) {
					entityId = currBuilding.id;
				}
			}
			if (entityId >= 0) {
				setUnitFlag(slotId, entityId, flag, true);
				// Flag 2 also deletes the entity's placements so later prepareSlot visits no
				// longer refill it; removeElementAt(i--) keeps the scan from skipping the shifted
				// element.
				if (flag == 2) {
					BuildingData building = (BuildingData) entity;
					for (int i = 0; i < buildingSlots[slotId].size(); i++) {
						SlotEntry entry = (SlotEntry) buildingSlots[slotId].elementAt(i);
						if (building.id == entry.entityId) {
							buildingSlots[slotId].removeElementAt(i--);
						}
					}
				}
			}
		}
		if (entity instanceof UnitData) {
			for (int i = 0; i < level.units.size(); i++) {
				UnitData currUnit = (UnitData) level.units.elementAt(i);
				if (currUnit == entity) {
					entityId = currUnit.id;
				}
			}
			if (entityId >= 0) {
				setBuildingFlag(slotId, entityId, flag, true);
				if (flag == 2) {
					UnitData unit = (UnitData) entity;
					// For units the placements are removed only when the unit can carry items.
					if (unit.canCarry) {
						for (int i = 0; i < unitSlots[slotId].size(); i++) {
							SlotEntry entry = (SlotEntry) unitSlots[slotId].elementAt(i);
							if (unit.id == entry.entityId) {
								unitSlots[slotId].removeElementAt(i--);
							}
						}
					}
				}
			}
		}
	}

	public final void save(DataOutputStream out) {
		try {
			// Per slot the stream holds byte 1, the unit entry count and id/index byte pairs, then
			// the same for buildings, or just byte -1 for an unprepared slot; six unit-flag ints
			// and four building-flag ints follow in both cases.
			for (int i = 0; i < 50; i++) {
				boolean set = HG.flags.isSet(550 + i);
				if (set) {
					out.writeByte(1);
					out.writeByte(unitSlots[i].size());
					for (int j = 0; j < unitSlots[i].size(); j++) {
						SlotEntry entry = (SlotEntry) unitSlots[i].elementAt(j);
						// writeByte keeps only the low 8 bits and load reads them sign-extended,
						// so ids, indices and counts round-trip only within -128 to 127.
						out.writeByte(entry.entityId);
						out.writeByte(entry.itemIndex);
					}

					out.writeByte(buildingSlots[i].size());
					for (int j = 0; j < buildingSlots[i].size(); j++) {
						SlotEntry entry = (SlotEntry) buildingSlots[i].elementAt(j);
						out.writeByte(entry.entityId);
						out.writeByte(entry.itemIndex);
					}
				} else {
					out.writeByte(-1);
				}
				for (int j = 0; j < 6; j++) {
					out.writeInt(unitFlags[i][j]);
				}
				for (int j = 0; j < 4; j++) {
					out.writeInt(buildingFlags[i][j]);
				}
			}

		} catch (Throwable t) {

		}
	}

	public final void load(DataInputStream in) {
		try {
			for (int i = 0; i < 50; i++) {
				boolean set = false;
				int byteRead = in.readByte();
				// Any marker other than 1 leaves the slot's vectors as they were; reading must
				// follow save's order exactly, and an exception ends the load with earlier slots
				// already overwritten.
				if (byteRead == 1)
					set = true;
				if (set) {
					unitSlots[i] = new Vector();
					buildingSlots[i] = new Vector();
					byteRead = in.readByte();
					for (int j = 0; j < byteRead; j++) {
						byte type = in.readByte();
						byte id = in.readByte();
						SlotEntry entry = new SlotEntry(type, id);
						unitSlots[i].addElement(entry);
					}

					byteRead = in.readByte();
					for (int j = 0; j < byteRead; j++) {
						byte type = in.readByte();
						byte id = in.readByte();
						SlotEntry entry = new SlotEntry(type, id);
						buildingSlots[i].addElement(entry);
					}
				}
				for (int j = 0; j < 6; j++) {
					unitFlags[i][j] = in.readInt();
				}
				for (int j = 0; j < 4; j++) {
					buildingFlags[i][j] = in.readInt();
				}
			}

		} catch (Throwable t) {

		}
	}
}

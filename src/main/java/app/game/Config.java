package app.game;

import java.util.Vector;

import unnamed.HG;

// Per-world configuration: monster chase speed, the loot pools LinkTable hands out, and the scripts of the map zones.
public final class Config {
	// Speed (percent) of a monster that has a target.
	public static int speedScale;
	// Loot for buildings, for monsters, and the extra pool (LinkTable indices 64 and up).
	public static Vector unitPool;
	public static Vector buildPool;
	public static Vector extraPool;
	public static int unitSlotCount;
	public static int buildSlotCount;
	// Coin drops: weight in [minWeight, maxWeight), kept with chance percent.
	public static int minWeight;
	public static int maxWeight;
	public static int chance;

	// world, speedScale, minWeight, maxWeight (> minWeight), chance, building loot count, monster loot count,
	// script of zone 0..6 (> 0 repeatable, < 0 one-shot, 0 none), then the three pools, each a count and that many item ids.
	// Exit scripts are placed by pairing each with its way back; world 0 uses zones 5 and 6 (flags 155, 156).
	private static int[][] worlds = {
		{ 0, 150, 5, 20, 50, 0, 0, -27, -61, -63, 0, 0, 100, 0, 0, 0, 0 }, // world 0 (tools/maps.py): zone 0 squad joins, 1 timed mission, 2 its end, 5 exit 100 to 1
		{ 1, 150, 5, 20, 50, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 1 (tools/maps.py): zone 0 exit 102 to 0
		{ 2, 150, 5, 20, 50, 0, 0, 302, 303, 305, 311, 329, 0, 0, 0, 0, 0 }, // world 2: 302 to 0, 303 to 3, 305 to 4, 311 to 8, 329 to 15
		{ 3, 150, 5, 20, 50, 0, 0, 304, 331, 353, 0, 0, 0, 0, 0, 0, 0 }, // world 3: 304 to 2, 331 to 15, 353 to 26
		{ 4, 150, 5, 20, 50, 0, 0, 306, 307, 309, 0, 0, 0, 0, 0, 0, 0 }, // world 4: 306 to 2, 307 to 6, 309 to 7
		{ 5, 150, 5, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 5: no exit script
		{ 6, 150, 5, 20, 50, 0, 0, 308, 327, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 6: 308 to 4, 327 to 14
		{ 7, 150, 5, 20, 50, 0, 0, 310, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 7: 310 to 4
		{ 8, 150, 5, 20, 50, 0, 0, 312, 313, 314, 325, 0, 0, 0, 0, 0, 0 }, // world 8: 312 to 2, 313 to 9, 314 to 9, 325 to 16
		{ 9, 150, 5, 20, 50, 0, 0, 315, 316, 317, 0, 0, 0, 0, 0, 0, 0 }, // world 9: 315 to 8, 316 to 8, 317 to 10
		{ 10, 150, 5, 20, 50, 0, 0, 318, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 10: 318 to 9
		{ 11, 150, 5, 20, 50, 0, 0, 320, 321, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 11: 320 to 0, 321 to 12
		{ 12, 150, 5, 20, 50, 0, 0, 322, 323, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 12: 322 to 11, 323 to 13
		{ 13, 150, 5, 20, 50, 0, 0, 324, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 13: 324 to 12
		{ 14, 150, 5, 20, 50, 0, 0, 328, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 14: 328 to 6
		{ 15, 150, 5, 20, 50, 0, 0, 330, 332, 333, 381, 0, 0, 0, 0, 0, 0 }, // world 15: 330 to 2, 332 to 3, 333 to 17, 381 to 37
		{ 16, 150, 5, 20, 50, 0, 0, 326, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 16: 326 to 8
		{ 17, 150, 5, 20, 50, 0, 0, 334, 335, 337, 379, 0, 0, 0, 0, 0, 0 }, // world 17: 334 to 15, 335 to 18, 337 to 19, 379 to 37
		{ 18, 150, 5, 20, 50, 0, 0, 336, 340, 342, 348, 355, 0, 0, 0, 0, 0 }, // world 18: 336 to 17, 340 to 19, 342 to 21, 348 to 23, 355 to 27
		{ 19, 150, 5, 20, 50, 0, 0, 338, 339, 344, 0, 0, 0, 0, 0, 0, 0 }, // world 19: 338 to 17, 339 to 18, 344 to 22
		{ 20, 150, 5, 20, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 20: no exit script
		{ 21, 150, 5, 20, 50, 0, 0, 341, 346, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 21: 341 to 18, 346 to 23
		{ 22, 150, 5, 20, 50, 0, 0, 343, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 22: 343 to 19
		{ 23, 150, 5, 20, 50, 0, 0, 345, 347, 349, 0, 0, 0, 0, 0, 0, 0 }, // world 23: 345 to 21, 347 to 18, 349 to 24
		{ 24, 150, 5, 20, 50, 0, 0, 350, 351, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 24: 350 to 23, 351 to 25
		{ 25, 150, 5, 20, 50, 0, 0, 352, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 25: 352 to 24
		{ 26, 150, 5, 20, 50, 0, 0, 354, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 26: 354 to 3
		{ 27, 150, 5, 20, 50, 0, 0, 356, 357, 363, 365, 367, 0, 0, 0, 0, 0 }, // world 27: 356 to 18, 357 to 28, 363 to 30, 365 to 35, 367 to 31
		{ 28, 150, 5, 20, 50, 0, 0, 358, 359, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 28: 358 to 27, 359 to 29
		{ 29, 150, 5, 20, 50, 0, 0, 360, 361, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 29: 360 to 28, 361 to 30
		{ 30, 150, 5, 20, 50, 0, 0, 362, 364, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 30: 362 to 29, 364 to 27
		{ 31, 150, 5, 20, 50, 0, 0, 368, 369, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 31: 368 to 27, 369 to 32
		{ 32, 150, 5, 20, 50, 0, 0, 370, 371, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 32: 370 to 31, 371 to 33
		{ 33, 150, 5, 20, 50, 0, 0, 372, 373, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 33: 372 to 32, 373 to 34
		{ 34, 150, 5, 20, 50, 0, 0, 374, 375, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 34: 374 to 33, 375 to 35
		{ 35, 150, 5, 20, 50, 0, 0, 366, 376, 377, 0, 0, 0, 0, 0, 0, 0 }, // world 35: 366 to 27, 376 to 34, 377 to 36
		{ 36, 150, 5, 20, 50, 0, 0, 378, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 36: 378 to 35
		{ 37, 150, 5, 20, 50, 0, 0, 380, 382, 383, 0, 0, 0, 0, 0, 0, 0 }, // world 37: 380 to 17, 382 to 15, 383 to 38
		{ 38, 150, 5, 20, 50, 0, 0, 384, 385, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 38: 384 to 37, 385 to 39
		{ 39, 150, 5, 20, 50, 0, 0, 386, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // world 39: 386 to 38
	};

	public static void apply(int worldId) {
		int[] r = worlds[0];
		for (int i = 0; i < worlds.length; i++) {
			if (worlds[i][0] == worldId) r = worlds[i];
		}
		speedScale = r[1];
		minWeight = r[2];
		maxWeight = r[3];
		chance = r[4];
		int k = 14;
		unitPool = pool(r, k);
		k += r[k] + 1;
		buildPool = pool(r, k);
		k += r[k] + 1;
		extraPool = pool(r, k);
		// LinkTable must find a free place for every item it hands out.
		int n = 0;
		for (int i = 0; i < HG.objectMap.buildings.size(); i++) {
			Actor a = (Actor) HG.objectMap.buildings.elementAt(i);
			if (a.hasAttack && a.attackArea.items.size() == 0) n++;
		}
		unitSlotCount = Math.min(Math.min(r[5], unitPool.size()), n);
		n = 0;
		for (int i = 0; i < HG.objectMap.monsters.size(); i++) {
			Monster m = (Monster) HG.objectMap.monsters.elementAt(i);
			if (m.active && m.lootable && m.container.items.size() == 0) n++;
		}
		buildSlotCount = Math.min(Math.min(r[6], buildPool.size()), n);
		for (int z = 0; z < 7; z++) {
			int s = r[7 + z];
			if (s != 0 && HG.quests.zones[z] != null) HG.quests.zones[z].reveal(Math.abs(s), s > 0);
		}
	}

	private static Vector pool(int[] r, int k) {
		Vector v = new Vector();
		for (int i = 1; i <= r[k]; i++) v.addElement(ItemList.createItem(r[k + i], 1));
		return v;
	}
}

package app.game;

/**
 * The item tables, one row per item id (column 0); the item constructors and ItemList.createItem
 * scan column 0. Columns 1-6 are shared: price (hundredths of a coin), name text, description
 * text, phase, icon sheet, icon frame. Rows here are the ids the code names.
 */
public final class ItemTable {

	// UnitType: 7 armor (reach, tenths of a tile), 8 cost, 9 rank (damage %), 10 minReward,
	// 11 maxReward (damage), 12 baseDamage (ms between shots), 13 attackRange (shot type),
	// 14 interval (stamina per shot), 15 count (shots per volley), 16 maxLevel (ms after a volley),
	// 17 speed, 18 flags. Phase 0 melee, 10-13 ranged (use ammo), 50 special stack, 99 support.
	public static int[][] tiles = {
		{0, 1000, 600, 601, 0, 305, 0, 12, 100, 80, 8, 12, 400, 0, 500, 1, 800, 0, 0},		// basic melee
		{1, 1500, 602, 603, 0, 305, 1, 12, 100, 80, 10, 14, 400, 0, 500, 1, 800, 0, 0},		// melee
		{2, 2000, 604, 605, 0, 305, 2, 14, 100, 85, 12, 16, 450, 0, 600, 1, 900, 0, 0},		// melee
		{3, 2500, 606, 607, 0, 305, 3, 14, 100, 85, 14, 18, 450, 0, 600, 1, 900, 0, 0},		// melee
		{4, 3000, 608, 609, 0, 305, 4, 16, 100, 90, 16, 22, 500, 0, 700, 1, 1000, 0, 0},		// melee
		{5, 1500, 610, 611, 0, 305, 5, 10, 100, 80, 6, 10, 250, 0, 400, 2, 700, 0, 0},		// melee, double strike
		{6, 2500, 612, 613, 0, 305, 6, 10, 100, 85, 8, 12, 250, 0, 400, 2, 700, 0, 0},		// melee, double strike
		{7, 3500, 614, 615, 0, 305, 7, 10, 100, 90, 10, 14, 250, 0, 400, 2, 700, 0, 0},		// melee, double strike
		{8, 2000, 616, 617, 0, 305, 8, 20, 100, 80, 14, 20, 600, 0, 800, 1, 1200, 0, 0},		// long melee
		{9, 3500, 618, 619, 0, 305, 9, 20, 100, 90, 18, 26, 600, 0, 800, 1, 1200, 0, 0},		// long melee
		{10, 800, 620, 621, 10, 305, 10, 50, 90, 70, 8, 12, 300, 0, 300, 1, 900, 0, 0},		// thrown, stack of 50
		{11, 2000, 622, 623, 11, 305, 11, 60, 90, 70, 6, 10, 150, 0, 300, 1, 900, 0, 0},		// ranged
		{12, 3000, 624, 625, 12, 305, 12, 50, 90, 70, 4, 6, 50, 0, 200, 3, 1000, 0, 0},		// ranged, rapid
		{13, 2500, 626, 627, 13, 305, 13, 70, 90, 75, 10, 16, 200, 0, 300, 1, 1000, 0, 0},		// ranged
		{14, 3000, 628, 629, 11, 305, 14, 65, 90, 75, 8, 12, 150, 0, 300, 1, 900, 0, 0},		// ranged
		{15, 4000, 630, 631, 12, 305, 15, 55, 90, 75, 5, 8, 50, 0, 200, 3, 1000, 0, 0},		// ranged, rapid
		{16, 3500, 632, 633, 13, 305, 16, 75, 90, 80, 12, 18, 200, 0, 300, 1, 1000, 0, 0},		// ranged
		{17, 4500, 634, 635, 13, 305, 17, 80, 90, 85, 14, 22, 200, 75, 300, 1, 1100, 0, 0},		// ranged, splash
		{18, 4000, 636, 637, 0, 305, 18, 16, 100, 95, 18, 24, 500, 0, 700, 1, 1000, 0, 0},		// melee
		{19, 5000, 638, 639, 0, 305, 19, 16, 100, 95, 20, 28, 500, 0, 700, 1, 1000, 0, 0},		// melee
		{20, 6000, 640, 641, 0, 305, 20, 22, 100, 95, 24, 32, 600, 0, 800, 1, 1200, 0, 0},		// long melee
		{21, 1000, 642, 643, 0, 305, 21, 12, 100, 80, 8, 12, 400, 0, 500, 1, 800, 0, 0},		// hero starting weapon
		{22, 5000, 644, 645, 11, 305, 22, 70, 90, 85, 10, 14, 150, 0, 300, 1, 900, 0, 0},		// ranged
		{23, 6000, 646, 647, 12, 305, 23, 60, 90, 85, 6, 9, 50, 0, 200, 3, 1000, 0, 0},		// ranged, rapid
		{50, 500, 648, 649, 50, 305, 24, 40, 100, 100, 30, 40, 500, 75, 500, 1, 1500, 0, 0},		// bomb, stack of 50
		{98, 3000, 650, 651, 0, 305, 25, 12, 100, 80, 10, 14, 400, 0, 500, 1, 800, 0, 0},		// melee
		{99, 2000, 652, 653, 99, 305, 26, 30, 100, 100, 10, 10, 1000, 0, 1000, 1, 2000, 0, 0},	// support (targets heroes)
		{1000, 300, 654, 655, 10, 305, 27, 50, 90, 70, 6, 10, 300, 0, 300, 1, 900, 0, 0},		// thrown, stack of 50
		{1050, 800, 656, 657, 50, 305, 28, 40, 100, 100, 40, 50, 500, 90, 500, 1, 1500, 0, 0},	// special, stack of 50
	};

	// Structure: 7 building sprite sheet (+1 active, +2 destroyed), 8 build time in seconds,
	// 9 UnitType id of the building's weapon. Phase 100 places an ItemPanel, 101 a Turret.
	public static int[][] structures = {
		{1100, 500, 660, 661, 100, 306, 0, 310, 5, 13},	// building
		{1200, 1500, 662, 663, 101, 306, 1, 313, 3, 17},	// turret
	};

	// UnitTemplate: columns 1-6 only. Phase 0 is the ammo that TroopManager.tally counts.
	public static int[][] rows = {
		{4000, 10, 664, 665, 0, 306, 2},	// ammo
	};

	// TimedItem: 7 units used per use (useCount).
	public static int[][] timedItems = {
		{2014, 0, 666, 667, 0, 306, 3, 0},	// quest item with picture 0
		{2015, 0, 668, 669, 0, 306, 4, 0},	// quest item with picture 1
		{2002, 0, 714, 715, 0, 306, 3, 0},	// quest item (script 36)
		{2003, 0, 716, 717, 0, 306, 3, 0},	// quest item (script 9)
		{2004, 0, 718, 719, 0, 306, 3, 0},	// quest item (script 29)
		{2005, 0, 720, 721, 0, 306, 4, 1},	// key: opens the door at 13,15 of area 0, used up
		{2009, 0, 722, 723, 0, 306, 3, 0},	// quest item (script 49)
	};

	// HealthItem: 7 health, 8 power. Phase 0/1/2 picks armour cell 0/3/4.
	public static int[][] healthItems = {
		{3000, 1000, 670, 671, 1, 306, 5, 10, 0},	// phase 1, tier 0
		{3001, 2500, 672, 673, 1, 306, 6, 20, 1},	// phase 1, tier 1
		{3002, 5000, 674, 675, 1, 306, 7, 35, 2},	// phase 1, tier 2
		{3100, 1000, 676, 677, 0, 306, 8, 5, 5},	// phase 0, tier 0
		{3101, 2500, 678, 679, 0, 306, 9, 10, 10},	// phase 0, tier 1
		{3102, 5000, 680, 681, 0, 306, 10, 15, 20},	// phase 0, tier 2
		{3200, 1000, 682, 683, 2, 306, 11, 5, 0},	// phase 2, tier 0
		{3201, 2500, 684, 685, 2, 306, 12, 10, 2},	// phase 2, tier 1
		{3202, 5000, 686, 687, 2, 306, 13, 20, 4},	// phase 2, tier 2
	};
}

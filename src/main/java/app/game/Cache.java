package app.game;

// Fills the monster and building tables at start-up (HG.initPhase 0).
public final class Cache {
	public static void init() {
		// id, sheet (| 0x10000: use sheet + 1), sheets A, D, B, C (sheets 90 and 146 only), slot mask, bonus hp, bonus mp,
		// item 0, item 1 (-1 none), tier, cooldown s, sight range (tenths of a tile), cost, base offset, spread, boosted,
		// countdown, range (tenths of a tile), cell kind, spawn rate
		CardStats.stats = new int[][] {
			{ 0, 69, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 2, 20, 10, 16, 16, 0, 3, 10, 0, 0 }, // 0: hostile, melee weapon 0, sheets 69..73
			{ 1, 90, 91, 94, 92, 93, 0, 2, 0, 11, -1, 1, 2, 40, 20, 16, 16, 0, 3, 50, 0, 0 }, // 1: hostile, ranged weapon 11, drawn with sheet 89
			{ 2, 146, 147, 150, 148, 149, 0, 3, 1, 0, -1, 2, 3, 20, 30, 24, 24, 1, 3, 10, 0, 0 }, // 2: sheet 146, own A..D sheets
			{ 3, 69, 0, 0, 0, 0, 0, 1, 0, -1, -1, 0, 2, 10, 0, 16, 16, 0, 3, 10, 7, 0 } // 3: merchant, no weapon, dialog 7 (shop 1)
		};
		// id, unused (-1), sheet, first frame, width, height (tiles), sprite offset y, y added (px), animation length,
		// flags (1 area effect, 2 item container, 4 group leader), spawn script (-1 none), use-spot count n, n pairs (dx, dy): where a unit stands to use it, in px from its centre
		UnitTable.table = new int[][] {
			{ 0, -1, 105, 0, 1, 1, 0, 0, 0, 0, -1, 0 }, // 0: plain building (also used for unknown ids)
			{ 1, -1, 105, 1, 1, 1, 0, 0, 0, 4, -1, 4, 24, 0, 0, -24, 0, 24, -24, 0 }, // 1: lever, leads its team
			{ 2, -1, 105, 2, 1, 1, 0, 0, 0, 2, -1, 4, 24, 0, 0, -24, 0, 24, -24, 0 }, // 2: chest
			{ 3, -1, 105, 3, 1, 1, 0, 0, 0, 1, -1, 4, 24, 0, 0, -24, 0, 24, -24, 0 }, // 3: gate part
			{ 4, -1, 105, 4, 1, 1, 0, 0, 0, 0, 11, 4, 24, 0, 0, -24, 0, 24, -24, 0 }, // 4: camp fire, runs script 11 (dialog 1: rest) when used
			{ 5, -1, 105, 5, 1, 1, 0, 0, 0, 0, 1, 4, 24, 0, 0, -24, 0, 24, -24, 0 } // 5: workbench, runs script 1 (dialog 990: the module catalogue) when used
		};
	}
}

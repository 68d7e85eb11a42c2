package app.game;

// Fills the monster and building tables at start-up (HG.initPhase 0). Sprite ids and values are placeholders.
public final class Cache {
	public static void init() {
		// id, sheet (| 0x10000: use sheet + 1), sheets A, D, B, C (sheets 90 and 146 only), slot mask, bonus hp, bonus mp,
		// item 0, item 1 (-1 none), tier, cooldown s, rangeY (tenths of a tile), cost, base offset, spread, boosted,
		// countdown, range (tenths of a tile), cell kind, spawn rate
		CardStats.stats = new int[][] {
			{ 0, 69, 0, 0, 0, 0, 0, 1, 0, -1, -1, 0, 2, 10, 10, 16, 16, 0, 3, 60, 0, 0 }, // 0: plain monster, sheets 69..73
			{ 1, 90, 91, 94, 92, 93, 0, 2, 0, -1, -1, 1, 2, 10, 20, 16, 16, 0, 3, 60, 0, 0 }, // 1: drawn with sheet 89, own A..D sheets
			{ 2, 146, 147, 150, 148, 149, 0, 3, 1, -1, -1, 2, 3, 10, 30, 24, 24, 1, 3, 80, 0, 0 } // 2: sheet 146, own A..D sheets
		};
		// id, unused (-1), sheet, first frame, width, height (tiles), sprite offset y, y added (px), animation length,
		// flags (1 area effect, 2 item container, 4 group leader), spawn script (-1 none), slot count n, n pairs (count, item id)
		UnitTable.table = new int[][] {
			{ 0, -1, 105, 0, 1, 1, 0, 0, 0, 0, -1, 0 }, // 0: plain building (also used for unknown ids)
			{ 1, -1, 105, 1, 1, 1, 0, 0, 0, 4, -1, 0 }, // 1: lever, leads its team
			{ 2, -1, 105, 2, 1, 1, 0, 0, 0, 2, -1, 0 }, // 2: chest
			{ 3, -1, 105, 3, 1, 1, 0, 0, 0, 1, -1, 0 } // 3: gate part
		};
	}
}

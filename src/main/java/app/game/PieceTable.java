package app.game;

/**
 * The piece table (Piece), one row per piece id (column 0). Columns: 1 sort key, 2 name text,
 * 3 description text, 4 phase, 5 range (the piece column 0-3), 6 speed, 7 icon sheet, 8 icon frame,
 * 9 cost in coins, 10-12 extras (cost of levels 1-3). Rows here are the ids the code names.
 */
public final class PieceTable {

	public static int[][] pieces = {
		{10000, 1000, 690, 691, 1, 0, 0, 307, 0, 10, 30, 50, 80},	// column 0, phase 1 (ring: skill on a target, mode 2)
		{10002, 2000, 692, 693, 2, 0, 0, 307, 1, 20, 30, 50, 80},	// column 0, phase 2
		{10003, 3000, 694, 695, 2, 0, 0, 307, 2, 30, 40, 60, 90},	// column 0, phase 2 (ring: skill on a target, mode 1)
		{10011, 1000, 696, 697, 11, 1, 0, 307, 3, 10, 30, 50, 80},	// column 1, phase 11
		{10012, 2000, 698, 699, 12, 1, 0, 307, 4, 20, 30, 50, 80},	// column 1, phase 12
		{10013, 3000, 700, 701, 13, 1, 0, 307, 5, 30, 40, 60, 90},	// column 1
		{10021, 1000, 702, 703, 21, 2, 0, 307, 6, 10, 30, 50, 80},	// column 2, phase 21
		{10022, 2000, 704, 705, 22, 2, 0, 307, 7, 20, 30, 50, 80},	// column 2, phase 22
		{10023, 3000, 706, 707, 23, 2, 0, 307, 8, 30, 40, 60, 90},	// column 2, phase 23 (needs a weapon)
		{10031, 1000, 708, 709, 31, 3, 0, 307, 9, 10, 30, 50, 80},	// column 3
		{10032, 2000, 710, 711, 32, 3, 0, 307, 10, 20, 30, 50, 80},	// column 3
		{10033, 3000, 712, 713, 33, 3, 0, 307, 11, 30, 40, 60, 90},	// column 3
	};
}

package app.game;

// Map building definitions, one row per template id (read by Actor); filled by Cache.init.
public final class UnitTable {
	public static int[][] table;
}

package app.game;

// Monster definitions, one row per monster type (read by Monster); filled by Cache.init.
public final class CardStats {
	public static int[][] stats;
}

package app.game;

// Frame delay (ms) of each difficulty level 0..3 (HG.setDifficulty).
public final class DelayTable {
	public static int[] delays = { 1200, 1000, 800, 600 };
}

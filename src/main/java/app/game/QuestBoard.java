package app.game;

// Holds the (up to) 7 event zones of the current map.
public final class QuestBoard {
	public Zone[] zones = new Zone[7];
}

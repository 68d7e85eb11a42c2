package app.game;

// A hero: the player's unit built from its Presets row, with skills, pieces and hero-only timers.
public final class GameState extends Actor2 {
    public int typeId, unitType;

    public GameState(int absX, int presetId) {
        typeId = presetId;
    }
}

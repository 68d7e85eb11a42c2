package app.game;

// Pair of integer coordinates.
public final class IntPair {
    public int x;
    public int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

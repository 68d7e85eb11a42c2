package app.game;

// Counter entry for a single key.
public final class KeyCount {
    public int key;
    public int count;

    public KeyCount(int k, int c) {
        this.key = k;
        this.count = c;
    }
}

package app.game;

// Map object carrying a kind, a level and a value.
public class Attributes extends MapObject {
    public byte kind;
    public byte level;
    public int value;
}

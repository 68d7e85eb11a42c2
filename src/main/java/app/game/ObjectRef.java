package app.game;

// Reference to an actor together with a slot number.
public final class ObjectRef {
    public Actor2 target;
    public int slot;

    public ObjectRef(Actor2 a2, int s) {
        this.target = a2;
        this.slot = s;
    }
}

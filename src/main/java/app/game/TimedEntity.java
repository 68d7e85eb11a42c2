/*
 * Map object with a lifetime; World.tick calls tick() and drops it once lifetime is negative.
 */
package app.game;

public abstract class TimedEntity extends MapObject {

	public int lifetime;
	public int delay;

	public abstract void tick();
}

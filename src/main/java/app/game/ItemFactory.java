package app.game;

import java.util.Vector;

/**
 * Registry of the map objects (actors and traps) built for the current map; each hands itself
 * over from its constructor once its fields are set.
 */
public final class ItemFactory {
	private Vector objects = new Vector();

	public final void create(Attributes obj) {
		objects.addElement(obj);
	}
}

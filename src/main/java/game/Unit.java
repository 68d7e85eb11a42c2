/*
 * Builds a Sprite of count 1 and kind 1 from RandomUtil entries 10 and 11; the order constructor
 * also sets value.
 */
package game;

public final class Unit extends Sprite {

	public Unit() {
		super();
		count = 1;
		kind = 1;
		init((byte) 1, RandomUtil.getEntry(10), RandomUtil.getEntry(11));
	}

	public Unit(int order) {
		this();
		value = RandomUtil.valueFor(order);
	}
}

/*
 * Sets Base height from a value scaled by fontHeight(modId)/10, unscaled when modId is -1.
 */
package app.game;

public final class Gauge extends Base {

	public Gauge() {
	}

	public Gauge(int value) {
		scale(value, 1);
	}

	public Gauge(int value, int modId) {
		scale(value, modId);
	}

	private void scale(int value, int modId) {
		if (modId != -1) {
			// E.g. value 30 with fontHeight 12 gives 36.
			value = value * GameUtil.fontHeight(modId) / 10;
		}
		this.height = value;
	}

}

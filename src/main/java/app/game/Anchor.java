/*
 * Stores a column and row, each -1 unless given at construction.
 */
package app.game;

public final class Anchor extends Base {

	public int column = -1;
	public int row = -1;

	public Anchor() {
	}

	public Anchor(int column, int row) {
		this.column = column;
		this.row = row;
	}

}

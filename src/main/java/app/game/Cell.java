/*
 * Records a kind and index; value comes from GameData.cells[index][1].
 */
package app.game;

public final class Cell {

	public int kind;
	public int index;
	public int value;

	public Cell(int kind, int index) {
		this.kind = kind;
		this.index = index;
		this.value = GameData.cells[index][1];
	}

}

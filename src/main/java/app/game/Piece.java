/*
 * Builds a piece by copying fields from the PieceTable.pieces row whose first column equals id.
 * applyFlags writes GameState.unlocks depending on phase, paint draws the sprite frame, and copy
 * rebuilds a piece from typeId.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Piece extends Entity {

	public int speed;
	public int range;
	public int cost;
	public int extras[] = new int[3];
	public boolean ready;

	public Piece(int id) {
		int i = 0;
		// The scan never stops early, so a later row with the same id overrides earlier ones; with
		// no match, table fields keep defaults but typeId is still set.
		while (i < PieceTable.pieces.length) {
			if (PieceTable.pieces[i][0] == id) {
				nameText = PieceTable.pieces[i][2];
				descriptionText = PieceTable.pieces[i][3];
				price = PieceTable.pieces[i][1];
				phase = PieceTable.pieces[i][4];
				spriteWidth = PieceTable.pieces[i][7];
				spriteHeight = PieceTable.pieces[i][8];
				speed = PieceTable.pieces[i][6];
				range = PieceTable.pieces[i][5];
				cost = PieceTable.pieces[i][9];
				for (int e = 0; e < 3; e++) {
					extras[e] = PieceTable.pieces[i][10 + e];
				}
			}
			i++;
		}
		typeId = id;
		ready = true;
		charges = 1;
		stackSize = 1;
		sortKey = price;
		visible = true;
	}

	public final void applyFlags(GameState state) {
		// Phase 12 clears unlocks[1], the other three listed phases set a flag, and any other
		// phase leaves state unchanged.
		switch (phase) {
			case 11:
				state.unlocks[0] = true;
				break;
			case 12:
				state.unlocks[1] = false;
				break;
			case 21:
				state.unlocks[2] = true;
				break;
			case 22:
				state.unlocks[3] = true;
				break;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		// Frame is drawn 15 pixels right and down from x, y.
		GameUtil.drawFrame(g, x + 15, y + 15, spriteWidth, spriteHeight, 3);
	}

	public final Entity copy() {
		// Re-reads the table, so the copy has charges 1 and ready true whatever this instance
		// holds.
		return new Piece(typeId);
	}

}

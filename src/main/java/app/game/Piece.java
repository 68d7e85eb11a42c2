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
		while (i < Config2.templates.length) {
			if (Config2.templates[i][0] == id) {
				lastY = Config2.templates[i][2];
				angle = Config2.templates[i][3];
				lastX = Config2.templates[i][1];
				phase = Config2.templates[i][4];
				spriteWidth = Config2.templates[i][7];
				spriteHeight = Config2.templates[i][8];
				speed = Config2.templates[i][6];
				range = Config2.templates[i][5];
				cost = Config2.templates[i][9];
				for (int e = 0; e < 3; e++) {
					extras[e] = Config2.templates[i][10 + e];
				}
			}
			i++;
		}
		typeId = id;
		ready = true;
		charges = 1;
		originX = 1;
		baseOffset = lastX;
		visible = true;
	}

	public final void applyFlags(GameState state) {
		switch (phase) {
			case 11:
				state.flags[0] = true;
				break;
			case 12:
				state.flags[1] = false;
				break;
			case 21:
				state.flags[2] = true;
				break;
			case 22:
				state.flags[3] = true;
				break;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		GameUtil.drawFrame(g, x + 15, y + 15, spriteWidth, spriteHeight, 3);
	}

	public final Entity copy() {
		return new Piece(typeId);
	}

}

/*
 * Base for item stacks that carry a type, a charge count and a sprite size; subclasses supply
 * copy, save writes typeId and then charges as two ints, and paint draws the sprite frame with the
 * count on top.
 */
package app.game;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
	public int charges;
	public int stackSize;
	public int useCount;
	public int sortKey;
	public int typeId;
	public int price;
	public int nameText;
	public int descriptionText;
	public int phase;
	public int spriteWidth;
	public int spriteHeight;
	public boolean visible;

	public final boolean isWeapon() {
		if (this.phase < 50) {
			return true;
		} else {
			return false;
		}
	}

	public abstract Entity copy();

	public final void save(DataOutputStream out) {
		try {
			out.writeInt(this.typeId);
			out.writeInt(this.charges);
		} catch (Throwable t) {
		}
	}

	/**
	 * Steps hpos down by one until GameUtil.hasFrame accepts it or it reaches 0; values of 0 or
	 * below come back unchanged.
	 */
	public static int floorToStep(int hpos) {
		if (hpos > 0) {
			for (; !GameUtil.hasFrame(hpos) && hpos > 0; --hpos) {
			}
		}

		return hpos;
	}

	public void paint(Graphics g, int sx, int sy) {
		GameUtil.drawFrame(g, sx + 15, sy + 15, this.spriteWidth, this.spriteHeight, 3);
		if (this.charges > 1) {
			GameUtil.drawNumber(g, sx + 15, sy + 30 - 3, this.charges, 33, 293);
		}
	}
}

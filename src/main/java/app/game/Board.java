/*
 * Builds stacked text-and-item panels: addPanel creates a ListPanel in one of five slots and makes
 * it active, then the add methods append rows to that panel. Each row pairs an entry (wrapped text
 * line, Byte, ItemList or Entity) with an int style array whose slots 1 and 2 carry width and
 * height. Each append grows the content size, often scrolls, then calls layoutPanel to clamp the
 * view height and set yOffset. addPanel must run before any add method, since they all index
 * panels[activeIndex]. The style tables are static and reset by every constructor call, so all
 * instances share them.
 */
package app.game;

import unnamed.HG;

public final class Board {

	/**
	 * Five panel slots; a null slot counts as free for addPanel.
	 */
	public ListPanel panels[] = new ListPanel[5];
	/**
	 * Slot that every add method and layoutPanel write to, chosen by the last addPanel.
	 */
	public int activeIndex;
	public int selected;

	/**
	 * Side passed to the last addPanel; shiftPanels does nothing unless it is 0.
	 */
	private int mode;
	public boolean dirty;

	/**
	 * Style rows indexed by styleId in addText; rows 1 and 3 are left all zero, slot 3 selects the
	 * font, and slots 1 and 2 are overwritten per entry.
	 */
	public static int palette[][];
	private static int TMP_STYLE[];

	private static int buffer[];

	private static int pool[][];

	private static int zeroBuffer[];

	/**
	 * Reassigns the static tables, so creating another Board replaces the arrays every existing
	 * instance reads.
	 */
	public Board() {
		dirty = false;
		palette = new int[8][7];
		TMP_STYLE = new int[6];
		buffer = new int[3];
		pool = new int[8][9];
		palette[0][0] = 20;
		palette[0][1] = 24;
		palette[0][2] = 0;
		palette[0][3] = 1;
		palette[0][4] = 0;
		palette[0][5] = 16777215;
		palette[0][6] = 8421631;
		palette[2][0] = 17;
		palette[2][1] = 24;
		palette[2][2] = 0;
		palette[2][3] = 1;
		palette[2][4] = 0;
		palette[2][5] = 16777215;
		palette[2][6] = 8421631;
		palette[4][0] = 20;
		palette[4][1] = 24;
		palette[4][2] = 0;
		palette[4][3] = 1;
		palette[4][4] = 0;
		palette[4][5] = 10526880;
		palette[4][6] = 8421631;
		palette[5][0] = 17;
		palette[5][1] = 24;
		palette[5][2] = 0;
		palette[5][3] = 1;
		palette[5][4] = 0;
		palette[5][5] = 10526880;
		palette[5][6] = 8421631;
		palette[6][0] = 20;
		palette[6][1] = 24;
		palette[6][2] = 0;
		palette[6][3] = 2;
		palette[6][4] = 0;
		palette[6][5] = 10526880;
		palette[6][6] = 8421631;
		palette[7][0] = 17;
		palette[7][1] = 24;
		palette[7][2] = 0;
		palette[7][3] = 2;
		palette[7][4] = 0;
		palette[7][5] = 16777215;
		palette[7][6] = 8421631;
		TMP_STYLE[0] = 17;
		TMP_STYLE[5] = 0;
		TMP_STYLE[5] = 0;
		TMP_STYLE[3] = 0;
		pool[0][0] = 20;
		pool[0][1] = 24;
		pool[0][2] = 0;
		pool[0][3] = 1;
		pool[0][4] = 0;
		pool[0][5] = 16777215;
		pool[0][6] = 8421631;
		pool[0][7] = 0;
		pool[0][8] = 3;
		pool[4][0] = 20;
		pool[4][1] = 24;
		pool[4][2] = 0;
		pool[4][3] = 1;
		pool[4][4] = 0;
		pool[4][5] = 10526880;
		pool[4][6] = 8421631;
		pool[5][0] = 17;
		pool[5][1] = 24;
		pool[5][2] = 0;
		pool[5][3] = 1;
		pool[5][4] = 0;
		pool[5][5] = 10526880;
		pool[5][6] = 8421631;
		// Template copied by addValue for each entry's style array.
		zeroBuffer = new int[6];

	}

	// Side 0 takes the first free slot, side 1 the last one.
	public final void addPanel(int side) {
		// If no slot is free, activeIndex stays 0 and the panel in slot 0 is replaced.
		activeIndex = 0;
		mode = side;
		int i = 0;
		while (i < 5) {
			if (panels[i] == null) {
				activeIndex = i;
				// Setting i to 5 makes the following increment end the loop, so side 0 keeps the
				// first free slot; e.g. slots 0 and 1 filled gives 2, while side 1 scans on and
				// keeps the highest free slot.
				if (side == 0) i = 5;
			}
			i++;
		}
		if (side == 0) {
			panels[activeIndex] = new ListPanel(0, GameUtil.screenHeight, GameUtil.panelWidth, mode);
		}
		if (side == 1) {
			// Side 1 starts at x panelWidth, halfway down the adjusted height, with xOffset set to
			// minus that width.
			panels[activeIndex] = new ListPanel(GameUtil.panelWidth, (GameUtil.screenHeight - 30 + HG.hudHeight) / 2, GameUtil.panelWidth, mode);
			panels[activeIndex].xOffset = -GameUtil.panelWidth;
		}
	}

	/**
	 * Moves every other mode 0 panel up by the active panel's height plus one; e.g. viewHeight 40
	 * and paddingY 3 subtract 47. Call after layoutPanel so viewHeight is current.
	 */
	public final void shiftPanels() {
		if (mode == 0) {
			int i = 0;
			while (i < 5) {
				if (panels[i] != null && i != activeIndex && panels[i].mode == 0) {
					panels[i].yOffset -= panels[activeIndex].content.viewHeight + 1 + 2 * panels[activeIndex].paddingY;
				}
				i++;
			}
		}
	}

	final void layoutPanel() {
		// Clamps view height to anchorY; e.g. content 120 and anchorY 80 give 80.
		panels[activeIndex].content.viewHeight = Math.min(panels[activeIndex].content.contentHeight, panels[activeIndex].anchorY);
		if (panels[activeIndex].mode == 0) {
			panels[activeIndex].yOffset = -(panels[activeIndex].content.viewHeight + 2 * panels[activeIndex].paddingY);
		}
		if (panels[activeIndex].mode == 1) {
			// Mode 1 uses half the offset; integer division truncates toward zero, so -(81)/2
			// gives -40.
			panels[activeIndex].yOffset = -(panels[activeIndex].content.viewHeight + 2 * panels[activeIndex].paddingY) / 2;
		}
	}

	public final void addText(String text, int styleId, int lead) {
		// Copies the palette row so the per-entry width and height below leave the shared table
		// unchanged.
		int[] row = new int[palette[styleId].length];
		for (int i = 0; i < palette[styleId].length; i++) {
			row[i] = palette[styleId][i];
		}
		ListPanel panel = panels[activeIndex];
		Row col = panel.content;
		int h = GameUtil.fontHeight(row[3]);
		// Text wraps to the view width minus the arrow image width.
		int bodyWidth = col.viewWidth - GameUtil.imageWidth(col.arrowImage);
		String[] result = GameUtil.wrapText(text, GameUtil.getFont(row[3]), bodyWidth);
		int pw = col.viewWidth;
		row[1] = pw;
		row[2] = h;
		int i = 0;
		// Every wrapped line shares the same style array and adds one font height; e.g. three
		// lines of height 12 add 36.
		while (i < result.length) {
			col.entries.addElement(result[i]);
			col.styles.addElement(row);
			col.contentHeight += h;
			i++;
		}
		col.contentWidth = Math.max(col.contentWidth, pw);
		panels[activeIndex].scrollBy(lead);
		layoutPanel();
	}

	public final void addTextDefault(String text, int styleId) {
		addText(text, styleId, 500);
	}

	/**
	 * Appends string 474 followed by a colon to HG.party in style 2.
	 */
	public static void showMessage() {
		HG.party.addTextDefault(GameUtil.getString(474) + ": ", 2);
	}

	public final void addValue() {
		// Adds a 1-wide, 6-high Byte entry without scrolling.
		int[] row = copyArray(zeroBuffer);
		Row col = panels[activeIndex].content;
		Byte newEntry = new Byte((byte) 6);
		int w = 1;
		byte h = newEntry.byteValue();
		row[1] = w;
		row[2] = h;
		col.entries.addElement(new Byte(newEntry.byteValue()));
		col.styles.addElement(row);
		col.contentWidth = Math.max(col.contentWidth, w);
		col.contentHeight += h;
		layoutPanel();
	}

	/**
	 * Appends a fresh ItemList with the container's flags and a copy() of each item.
	 */
	public final void addContainer(ItemList container) {
		int[] row = copyArray(buffer);
		ItemList newEntry = new ItemList(container.removeExpired, container.removeDepleted, container);
		for (int i = 0; i < container.items.size(); i++) {
			newEntry.add(((Entity) container.items.elementAt(i)).copy());
		}
		Row col = panels[activeIndex].content;
		ItemList itemList = newEntry;
		// Each item takes 31 pixels in a 32-high row and scrolls 500; e.g. four items give width
		// 124 and scroll 2000.
		int w = 31 * itemList.items.size();
		row[1] = w;
		row[2] = 32;
		col.entries.addElement(itemList);
		col.styles.addElement(row);
		col.contentWidth = Math.max(col.contentWidth, w);
		col.contentHeight += 32;
		panels[activeIndex].scrollBy(newEntry.items.size() * 500);
		layoutPanel();
	}

	public final void addElement(Entity entity) {
		// Adds a copy() of the entity in a fixed 30 by 32 slot and scrolls 500.
		int[] row = copyArray(buffer);
		Entity temp = entity.copy();
		Row col = panels[activeIndex].content;
		Entity sequence = temp;
		int w = 30;
		row[1] = w;
		row[2] = 32;
		col.entries.addElement(sequence);
		col.styles.addElement(row);
		col.contentWidth = Math.max(col.contentWidth, w);
		col.contentHeight += 32;
		panels[activeIndex].scrollBy(500);
		layoutPanel();
	}

	public final void addObject(Object obj, int styleId) {
		// Commands go to the panel's items, not its content, so content size is unchanged; focus
		// moves to the party and selected records this panel.
		Command opt = new Command(obj, panels[activeIndex], styleId, -1, -1, -1);
		panels[activeIndex].items.addElement(opt);
		layoutPanel();
		HG.partyFocus = true;
		selected = activeIndex;
	}

	public final void addCommand(Object cmd, int param) {
		// Same as addObject but with fixed style 5 and the given param.
		Command c = new Command(cmd, panels[activeIndex], 5, param, -1, -1);
		panels[activeIndex].items.addElement(c);
		layoutPanel();
		HG.partyFocus = true;
		selected = activeIndex;
	}

	/**
	 * Element-by-element copy, so each entry gets its own style array.
	 */
	static int[] copyArray(int[] src) {
		int[] copy = new int[src.length];
		for (int i = 0; i < src.length; i++) {
			copy[i] = src[i];
		}
		return copy;
	}

}

/*
 * A full-screen canvas that hands painting, key presses and releases, hiding and size changes to
 * static HG methods. Each key code is first normalized by mapKey, so HG.setFlag marks one flag
 * true on press and false on release.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class GameCanvas extends Canvas {
	public GameCanvas() {
		setFullScreenMode(true);
	}

	@Override
	protected final void paint(Graphics g) {
		HG.paintGame(g);
	}
	
	// Special and number keys keep their code; anything else is mapped through its game action
	private int mapKey(int keyCode) {
		boolean newKey = false;
		int mapedKey = 0;
		switch(keyCode) {
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			newKey = true;
			mapedKey = keyCode;
			break;
		// Either sign of these codes gives the same negative value, so a press reported as 21 and
		// a release reported as -21 touch one flag.
		case 21: case -21:
			mapedKey = -21;
			newKey = true;
			break;
		case 22: case -22:
			mapedKey = -22;
			newKey = true;
			break;
		case 23: case -23:
			mapedKey = -23;
			newKey = true;
			break;
		case 10: case -10:
			mapedKey = -10;
			newKey = true;
			break;			
		case 999: case -999:
			newKey = true;
			mapedKey = -999;
			break;
		}
		if (!newKey) {
			// Runs only for codes not matched above; e.g. a key whose game action is LEFT becomes
			// -3, and a key with no listed action keeps its raw code.
			switch(getGameAction(keyCode)) {
			case Canvas.LEFT:
				mapedKey = -3;
				break;
			case Canvas.RIGHT:
				mapedKey = -4;
				break;
			case Canvas.UP:
				mapedKey = -1;
				break;
			case Canvas.DOWN:
				mapedKey = -2;
				break;
			case Canvas.FIRE:
				mapedKey = -5;
				break;
			default:
				mapedKey = keyCode;
				break;
			}
		}
		return mapedKey;
	}
	
	@Override
	protected final void keyPressed(int keyCode) {
		HG.setFlag(mapKey(keyCode), true);
	}

	@Override
	protected final void keyReleased(int keyCode) {
		HG.setFlag(mapKey(keyCode), false);
	}

	@Override
	protected final void hideNotify() {
		// Pauses whenever the canvas is hidden; showNotify below is empty, so showing the canvas
		// again does not undo this.
		HG.instance.pauseApp();
	}

	@Override
	protected final void showNotify() {
	}

	@Override
	protected final void sizeChanged(int w, int h) {
		HG.setScreenSize(w, h);
	}
}

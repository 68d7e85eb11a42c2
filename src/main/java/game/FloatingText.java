/*
 * A sprite that starts just off one side of the screen at a random height, with positions kept in
 * thousandths of a pixel and a lifetime timer set by its id.
 */
package game;

import app.game.GameUtil;
import javax.microedition.lcdui.Graphics;

public final class FloatingText {

    public int x;
    private int y;
    public int timer;
    /**
     * -1 or 1; -1 starts past the right edge and 1 past the left edge.
     */
    public int direction = -1 + (GameUtil.random(2) << 1);
    public int textId;
    private int yOffset;

    public FloatingText(int id) {
        textId = id + 11;

        // positions are kept in thousandths of a pixel
        switch (direction) {
            case -1:
                x = (GameUtil.screenWidth + GameUtil.imageWidth(textId) / 2) * 1000;
                yOffset = 16;
                break;

            case 1:
                x = (0 - GameUtil.imageWidth(textId) / 2) * 1000;
                yOffset = 0;
                break;
        }

        switch (id) {
            case 0:
            case 1:
                // Example: random(60) returning 20 gives (60 << 2) / 2 = 120, so the text sits 120
                // pixels above the bottom edge.
                y = (GameUtil.screenHeight - ((80 - GameUtil.random(60)) << 2) / 2) * 1000;
                break;

            case 2:
                y = (GameUtil.screenHeight - ((40 - GameUtil.random(20)) << 2) / 2) * 1000;
                break;
        }
        // Lower ids live longer: id 0 gets 50000 plus a random part, id 1 30000, id 2 10000.
        timer = 10000 + ((2 - id) * 20000) + GameUtil.random(10000);
    }

    public final void paint(Graphics g) {
        GameUtil.drawFrame(g, x / 1000, y / 1000, textId, yOffset, 3);
    }
}

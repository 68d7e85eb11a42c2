/*
 * Sizes and paints one animation icon, centered across the menu width at the current clip origin.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
  * Layout element that paints an icon centered in the screen width.
  */
public final class ImageLabel extends Base {

    public ImageLabel() {
    }

    public ImageLabel(int animId) {
        this.animId = animId;
    }

    private int animId;
    public int drawX, drawY;

    public final void updateLayout() {
        height = GameUtil.frameValue(animId, 3) * GameUtil.spriteHeight(animId);
    }

    public final void paint(Graphics g) {
        drawX = Menu.clipX;
        drawY = Menu.clipY;
        // Centers by taking half of image width times frame value 2 away from half the menu width.
        drawX += menu.width / 2 - (GameUtil.imageWidth(animId) * GameUtil.frameValue(animId, 2) / 2);
        GameUtil.drawIcon(g, drawX, drawY, animId);
    }

}

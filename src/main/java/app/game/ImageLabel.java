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

    public final void layout() {
        height = GameUtil.getSpan(animId, 3) * GameUtil.getCellHeight(animId);
    }

    public final void paint(Graphics g) {
        drawX = Menu.clipX;
        drawY = Menu.clipY;
        drawX += Renderer.screenWidth / 2 - (GameUtil.getCellWidth(animId) * GameUtil.getSpan(animId, 2) / 2);
        GameUtil.drawIcon(g, drawX, drawY, animId);
    }

}

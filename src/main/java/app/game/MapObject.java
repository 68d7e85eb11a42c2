package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Anything placed on the game map: position, height, draw offsets, sort slot and current sprite.
public class MapObject {
    public int posX, posY, height;
    // thousandths of a pixel carried between steps
    public int subX, subY, subZ;
    public int offsetX, baseOffset;
    // draw-order bias added to posY by World.bottomY
    public int offsetY;
    public int sortIndex;
    public int displaySprite;
    // packed frame code: frame index + (direction << 4)
    public int frame;
    public int moveDir, moveAngle;
    public int animLength, animTick;

    public void draw(Graphics g, int camX, int camY, int z) {
    }

    public void paintOverlay(Graphics g, int camX, int camY, int z) {
    }

    public void drawBase(Graphics g, int camX, int camY, int z) {
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        subX = subY = 0;
    }

    // back onto the centre of the tile it stands on
    public void refresh() {
        posX = posX / HG.tileSize * HG.tileSize + HG.tileSize / 2;
        posY = posY / HG.tileSize * HG.tileSize + HG.tileSize / 2;
    }
}

/*
 * Particle placed at a map point with a random frame from sprite 266, a fixed gravity, random
 * sideways and depth drift, and a random upward speed. It draws itself lifted by its height above
 * the ground position.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Spark extends MapObject
{
  private int frame;
  int gravity;
  int driftX;
  int driftY;
  int speedUp;

  public Spark(int x, int y)
  {
    posX = x;
    posY = y;
    height = (HG.tileSize / 2);
    gravity = 3000;
    driftX = (GameUtil.random(4000) - 2000);
    driftY = (GameUtil.random(500) - 250);
    speedUp = (GameUtil.random(15000) + 20000);
    frame = GameUtil.random(6);
  }

  public final void draw(Graphics g, int camX, int camY, int camZ)
  {
    // Subtracting height lifts the frame above the ground point. camZ and baseOffset shift it
    // vertically.
    GameUtil.drawFrame(g, posX - camX + offsetX, posY - camY - height + camZ + baseOffset, 266, frame, 33);
  }
}

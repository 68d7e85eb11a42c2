/*
 * A timed animation that stays hidden for an initial wait and then plays each frame of image 264
 * or 265 for 100 time units.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class FloatingText2 extends TimedEntity {

   private int image;

   public FloatingText2(int x, int y, int z, int wait) {
      posX = x;
      posY = y;
      height = z;
      image = GameUtil.hasFrame(264) ? 264 : 265;
      lifetime = GameUtil.frameValue(image, 2) * 100 - 1;
      delay = lifetime;
      // With 5 frames and wait = 200, delay is 499 and lifetime is 699. Nothing shows until 200 has
      // elapsed, and then frames 0 to 4 play.
      lifetime += wait;
   }

   public final void tick() {
      lifetime -= HG.frameDelta;
   }

   public final void draw(Graphics g, int cameraX, int cameraY, int cameraZ) {
      if (lifetime <= delay) {
         GameUtil.drawFrame(g, posX - cameraX + offsetX, posY - cameraY - height + cameraZ + baseOffset, image, (delay - lifetime) / 100, 33);
      }
   }
}

/*
 * A timed animation that stays hidden for an initial wait and then plays each frame of image 264
 * or 265 for 100 time units.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class FloatingText2 extends TimedEntity {

   private int textId;

   public FloatingText2(int i, int j, int k, int l) {
      posX = i;
      posY = j;
      height = k;
      textId = GameUtil.hasFrame(264) ? 264 : 265;
      lifetime = GameUtil.frameValue(textId, 2) * 100 - 1;
      delay = lifetime;
      // With 5 frames and l = 200, delay is 499 and lifetime is 699. Nothing shows until 200 has
      // elapsed, and then frames 0 to 4 play.
      lifetime += l;
   }

   public final void tick() {
      lifetime -= HG.frameDelta;
   }

   public final void draw(Graphics g, int i, int j, int k) {
      if (lifetime <= delay) {
         GameUtil.drawFrame(g, posX - i + offsetX, posY - j - height + k + baseOffset, textId, (delay - lifetime) / 100, 33);
      }
   }
}

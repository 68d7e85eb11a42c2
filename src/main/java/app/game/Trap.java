/*
 * A map trap configured from the Levels.levels row whose first column matches its value. Once its
 * fields are set it is handed to the factory, and when it has a trigger limit it is also added to
 * HG.objectMap's pending list.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Trap extends Attributes {

   public Trap(int i, int j, int k, ItemFactory factory) {
      value = k;
      posX = i;
      posY = j;
      moveDir = 0;
      moveAngle = 0;
      frame = 0;
      int row = 0;

      // Setting index to the length ends the search at the first match. A value with no match
      // keeps row 0.
      for (int index = 0; index < Levels.levels.length; index++) {
         if (k == Levels.levels[index][0]) {
            row = index;
            index = Levels.levels.length;
         }
      }

      displaySprite = Levels.levels[row][2];
      animLength = Levels.levels[row][7];
      posY += Levels.levels[row][6];
      baseOffset = Levels.levels[row][5];
      kind = (byte)Levels.levels[row][3];
      level = (byte)Levels.levels[row][4];
      // Kind 1 gets no horizontal shift, and each further kind adds half a tile, so kind 3 shifts
      // a whole tile.
      offsetX = (kind - 1) * HG.tileSize / 2;
      factory.create(this);
      if (animLength > 0) {
         HG.objectMap.addPending(this);
      }

   }

   public final void draw(Graphics g, int i, int j, int k) {
      drawBase(g, i, j, k);
      int image = displaySprite;
      int frame = this.frame;
      // Once the trap reaches its trigger limit, drawing uses the next image id, and the frame
      // advances every triggerLimit triggers. With limit 4 and a count of 9 the frame is 1.
      if (animLength > 0 && animTick >= animLength) {
         image++;
         frame = (animTick - animLength) / animLength;
      }

      GameUtil.drawFrame(g, posX - i + offsetX, posY - j - height + k + baseOffset, image, frame, 33);
   }

}

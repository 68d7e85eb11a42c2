/*
 * Scroll state for a list of items; scroll moves offset and clamps it.
 */
package app.game;

import java.util.Vector;

public final class Row {

   Vector items;
   Vector extraItems;
   int itemHeight;
   int viewWidth;
   int viewHeight;
   int maxOffset;
   int dragging;
   int offset;
   int originX;
   int originY;
   int spacing;
   int padding;
   public int selectedIndex;
   public int scrollPosition;

   public Row(int i, int j) {
      originX = i;
      originY = j;
      itemHeight = 302;
      items = new Vector(10, 10);
      extraItems = new Vector(10, 10);
      dragging = 0;
      offset = 0;
   }

   private Row() {
   }

   /**
    * Both bounds depend on the step: offset stays between -|i| and maxOffset - originY + i. For
    * example, maxOffset 500, originY 100 and i = 10 give a range of -10 to 410.
    */
   public final void scroll(int i) {
      dragging = 1;
      offset += i;
      if (offset > maxOffset - originY + i) {
         offset = maxOffset - originY + i;
      }

      if (offset < -Math.abs(i)) {
         offset = -Math.abs(i);
      }

   }
}

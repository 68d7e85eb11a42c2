/*
 * Scroll state for a list of items; scroll moves offset and clamps it.
 */
package app.game;

import java.util.Vector;

public final class Row {

   Vector entries;
   Vector styles;
   int arrowImage;
   int contentWidth;
   int scrollX;
   int contentHeight;
   int scrollMode;
   int targetScrollY;
   int viewWidth;
   int viewHeight;
   int scrollY;
   int idleX;
   int idleY;
   int arrowX;

   public Row(int width, int height) {
      viewWidth = width;
      viewHeight = height;
      arrowImage = 302;
      entries = new Vector(10, 10);
      styles = new Vector(10, 10);
      scrollMode = 0;
      targetScrollY = 0;
   }

   private Row() {
   }

   /**
    * Both bounds depend on the step: targetScrollY stays between -|step| and contentHeight - viewHeight + step. For
    * example, contentHeight 500, viewHeight 100 and step = 10 give a range of -10 to 410.
    */
   public final void scrollBy(int step) {
      scrollMode = 1;
      targetScrollY += step;
      if (targetScrollY > contentHeight - viewHeight + step) {
         targetScrollY = contentHeight - viewHeight + step;
      }

      if (targetScrollY < -Math.abs(step)) {
         targetScrollY = -Math.abs(step);
      }

   }
}

/*
 * A Base item with zero layout height that paints one frame of a sheet at the ListPanel2 label
 * origin, offset by the frame's column and row times the sheet's frame width and height.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends Base {
   private int sheet;
   private int index;

   private Sprite() {
   }

   public Sprite(int sheet, int index) {
      this.sheet = sheet;
      this.index = index;
   }

   public final void updateLayout() {
      this.height = 0;
   }

   public final void paint(Graphics graphics) {
      int column = GameUtil.column(this.index);
      int row = GameUtil.row(this.index);
      GameUtil.drawFrame(graphics, ListPanel2.labelX + column * GameUtil.imageWidth(this.sheet), ListPanel2.labelY + row * GameUtil.spriteHeight(this.sheet), this.sheet, this.index, 20);
   }
}

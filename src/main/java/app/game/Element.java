/*
 * Lays out one dialog line and draws it: the constructor fixes the text column and wraps the
 * speaker's name and words to it, and the line's height is the taller of the portrait and the
 * wrapped text, so `paint` only places what was measured. The style array gives the text anchor
 * ([0]), font ([3]), effect ([4]) and two colours ([5], [6]).
 */
package app.game;

import javax.microedition.lcdui.Graphics;

// One line of a dialog panel: the speaker's portrait (if any), then the speaker's name and words, wrapped.
public final class Element {
   public int height;
   private int image;
   private int frame;
   private int anchor;
   private int[] style;
   private int textX;
   private int textWidth;
   private String[] lines;

   public Element(int image, int frame, int nameId, String label, int[] style, int width, int arrowWidth, int anchor, ListPanel panel) {
      this.image = image;
      this.frame = frame;
      this.style = style;
      this.anchor = anchor;
      if (image >= 0) {
         textX = GameUtil.imageWidth(image) + 4;
         height = GameUtil.spriteHeight(image);
      }
      // The text column is what is left after the arrow and the portrait. For example, width 120,
      // arrowWidth 10 and a 20-pixel portrait give textX 24 and textWidth 86; with no portrait,
      // textX stays 0.
      textWidth = width - arrowWidth - textX;
      lines = GameUtil.wrapText(GameUtil.getString(nameId) + ": " + label, GameUtil.getFont(style[3]), textWidth);
      height = Math.max(height, lines.length * GameUtil.fontHeight(style[3]));
   }

   public final void paint(Graphics g, int x, int y) {
      if (image >= 0) {
         // The portrait is centred in its own column (textX minus the 4-pixel gap) and vertically
         // in the line, so the caller's anchor should be a centring one.
         GameUtil.drawFrame(g, x + (textX - 4) / 2, y + height / 2, image, frame, anchor);
      }
      int tx = x + textX;
      // Bit 1 is the horizontal-centre anchor in drawText, so the start point moves to the middle
      // of the text column.
      if ((style[0] & 1) != 0) {
         tx += textWidth / 2;
      }
      for (int i = 0; i < lines.length; ++i) {
         GameUtil.drawText(g, tx, y + i * GameUtil.fontHeight(style[3]), lines[i], style[3], style[0], style[4], style[5], style[6]);
      }
   }
}

/*
 * Keeps a text and, in updateLayout, splits it into lines that fit the menu width with the font of
 * its style, setting height to the line count times that font's line height. paint passes those
 * lines, the alignment, effect and colours to the menu, so updateLayout must run before paint and
 * again after the text or style changes.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

// A menu text, wrapped to the screen width and drawn with a font, an alignment and a text style.
public class TextItem extends Base {
   public String text;
   public String[] lines;
   public int style = 1;
   public int align;
   public int effect;
   public int color1 = GameUtil.getColor(14);
   public int color2 = GameUtil.getColor(15);

   public TextItem() {
   }

   public TextItem(String text) {
      this.text = text;
   }

   /**
    * Style 1 matches the field's default.
    */
   public TextItem(int textId, byte align) {
      this(textId, align, (byte)1);
   }

   public TextItem(int textId, byte align, byte style) {
      this.text = GameUtil.getString(textId);
      this.align = align;
      this.style = style;
   }

   public final void setStyle(byte effect, int color1, int color2) {
      this.effect = effect;
      this.color1 = color1;
      this.color2 = color2;
   }

   public void updateLayout() {
      lines = GameUtil.wrapText(text, GameUtil.getFont(style), menu.width);
      height = lines.length * GameUtil.fontHeight(style);
   }

   public void paint(Graphics g) {
      menu.paintLines(g, lines, style, align, effect, color1, color2);
   }
}

package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * Menu whose first Anchor item links to neighbouring screens. Keys 3 and 4 open the next or
 * previous screen and clear the history. Items are painted from a vertically centred start, the
 * last ImageLabel's position is published in two statics, and an arrow frame is drawn for each
 * available neighbour.
 */
public final class ListPanel2 extends Menu
{
  private int prevIndex = -1;
  private int nextIndex = -1;
  public static int labelX = 0;
  public static int labelY = 0;

  public final void layoutItems()
  {
    super.layoutItems();
    Anchor a = null;
    for (Base item : this.items) {
      if ((item instanceof Anchor))
      {
        a = (Anchor)item;
        break;
      }
    }
    // The indices change only when an Anchor exists, so without one they keep their earlier
    // values, which start at -1.
    if (a != null)
    {
      prevIndex = a.column;
      nextIndex = a.row;
    }
  }

  public final boolean handleKey(int key, boolean repeat, boolean held)
  {
    switch (key)
    {
    case 3:
      if (nextIndex != -1)
      {
        openScreen(nextIndex, extra, false);
        HG.currentScreen().clearHistory();
        return true;
      }
      break;
    case 4:
      if (prevIndex != -1)
      {
        openScreen(prevIndex, extra, false);
        HG.currentScreen().clearHistory();
        return true;
      }
      break;
    }return super.handleKey(key, repeat, held);
  }

  public final void paintItems(Graphics g)
  {
    // Painting begins half the menu height below top, shifted by the scroll position.
    int drawY = top + height / 2 - scrollPos;
    for (int i = 0; i < itemCount; i++)
    {
      Base item;
      int h;
      // Skips items that end above topMargin, though their height still advances drawY.
      if (drawY + (h = (item = this.items[i]).height) > topMargin)
      {
        clipX = left;
        clipY = drawY;
        itemCenter = (drawY + h / 2);
        clipWidth = width;
        clipHeight = h;
        g.setClip(g.getClipX(), top, g.getClipWidth(), height);

        item.paint(g);
      }
      // Records the label's position whether or not it was painted on this pass.
      if ((item instanceof ImageLabel)) {
        labelX = ((ImageLabel)item).drawX;
        labelY = ((ImageLabel)item).drawY;
      }
      drawY += h;
      // Stops painting after the first item that extends past bottom, except Sprite and ImageLabel
      // items, which keep the loop going.
      if ((drawY > bottom) && (!(item instanceof Sprite)) && (!(item instanceof ImageLabel)))
      {
        break;
      }
    }
    GameUtil.resetClip(g);
    if (nextIndex != -1)
    {
      GameUtil.drawFrame(g, left - 2, GameUtil.bottomY, 1, 3, 6);
    }
    if (prevIndex != -1)
    {
      GameUtil.drawFrame(g, GameUtil.screenWidth - left + 2, GameUtil.bottomY, 1, 4, 10);
    }
  }
}

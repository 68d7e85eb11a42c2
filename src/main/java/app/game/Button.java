/*
 * Selectable menu item that shows a localised label and sends its action id and argument to
 * HG.handleCommand when fired. The constructors all chain down to the no-argument one, which marks
 * the item selectable. Painting draws a focus box and then shrinks Menu's shared static clip
 * rectangle, which the label drawing then uses.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Button extends Base
{
  public String text;
  public int actionId;
  public int actionArg;
  /**
   * Only changes the label colour to the greyed look. fire checks enabled alone.
   */
  public boolean disabled;
  protected int normalEffect = 2;
  protected int normalColor1 = GameUtil.getColor(14);
  protected int normalColor2 = GameUtil.getColor(15);
  protected int focusEffect = 2;
  protected int focusColor1 = GameUtil.getColor(18);
  protected int focusColor2 = GameUtil.getColor(19);

  public Button()
  {
    selectable = true;
  }

  /**
   * The byte argument is ignored. The result is a button with action -1 and argument 0.
   */
  public Button(int textId, byte ignored)
  {
    this(textId);
  }

  private Button(int textId)
  {
    this(textId, -1, 0);
  }

  public Button(int textId, int action, int arg)
  {
    this(GameUtil.getString(textId), action, arg);
  }

  public Button(String label, int action, int arg)
  {
    this();
    text = GameUtil.formatText(label);
    setAction(action, arg);
  }

  public final void setAction(int action, int arg)
  {
    actionId = action;
    actionArg = arg;
  }

  public void updateLayout()
  {
    // Height is one line of font 1 plus 6 pixels, leaving room for the 2-pixel top and bottom
    // insets that paintBackground applies.
    height = GameUtil.fontHeight(1);
    height += 6;
  }

  public boolean fire()
  {
    if (enabled) {
      HG.handleCommand(actionId, actionArg);
      return true;
    }
    return false;
  }

  public void paint(Graphics g)
  {
    paintBackground(g);
    paintLabel(g);
  }

  /**
   * Insets Menu's clip by 6 pixels on each side and 2 pixels top and bottom, then recentres
   * itemCenter. For example, 100×20 becomes 88×16. paintLabel relies on these adjusted values, so
   * this must run first.
   */
  public final void paintBackground(Graphics g)
  {
    if (isFocused()) {
      g.setColor(GameUtil.getColor(17));
      g.fillRect(Menu.clipX, Menu.clipY, Menu.clipWidth, Menu.clipHeight);

      g.setColor(GameUtil.getColor(20));
      g.drawRect(Menu.clipX, Menu.clipY, Menu.clipWidth - 1, Menu.clipHeight - 1);
    }
    Menu.clipX += 6;
    Menu.clipY += 2;
    Menu.clipWidth -= 12;
    Menu.clipHeight -= 4;
    Menu.itemCenter = (Menu.clipY + Menu.clipHeight / 2);
  }

  public final void paintLabel(Graphics g)
  {
    int effect;
    int color1;
    int color2;
    // A disabled or not-enabled button uses no effect, colour 16 and no second colour. Otherwise
    // the focused or normal set is used.
    if ((enabled) && (!disabled)) {
      if (isFocused()) {
        effect = focusEffect;
        color1 = focusColor1;
        color2 = focusColor2;
      } else {
        effect = normalEffect;
        color1 = normalColor1;
        color2 = normalColor2;
      }
    } else {
      effect = 0;
      color1 = GameUtil.getColor(16);
      color2 = 0;
    }
    paintText(g, effect, color1, color2);
  }

  protected void paintText(Graphics g, int effect, int color1, int color2)
  {
    menu.paintText(g, text, 1, 3, effect, color1, color2, isFocused());
  }
}

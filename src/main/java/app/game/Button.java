package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Button extends Base
{
  public String text;
  public int actionId;
  public int actionArg;
  public boolean disabled;
  protected int normalPadX = 2;
  protected int normalPadY = GameUtil.getColor(14);
  protected int normalPadH = GameUtil.getColor(15);
  protected int focusPadX = 2;
  protected int focusPadY = GameUtil.getColor(18);
  protected int focusPadH = GameUtil.getColor(19);

  public Button()
  {
    selectable = true;
  }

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
    int px;
    int py;
    int ph;
    if ((enabled) && (!disabled)) {
      if (isFocused()) {
        px = focusPadX;
        py = focusPadY;
        ph = focusPadH;
      } else {
        px = normalPadX;
        py = normalPadY;
        ph = normalPadH;
      }
    } else {
      px = 0;
      py = GameUtil.getColor(16);
      ph = 0;
    }
    paintText(g, px, py, ph);
  }

  protected void paintText(Graphics g, int padX, int contentWidth1, int contentWidth2)
  {
    menu.paintText(g, text, 1, 3, padX, contentWidth1, contentWidth2, isFocused());
  }
}

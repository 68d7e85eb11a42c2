/*
 * Menu button whose label can be preceded by an icon looked up by actionArg. When the icon is
 * shown, icon and label are centered together in the clip, and firing the button opens the link
 * registered for actionArg.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
  * Menu entry with a text label and an optional icon drawn beside it.
  * The icon height is taken into account when measuring, and firing
  * the entry opens its link.
  */
public final class ImageMenuItem extends Button {

    public ImageMenuItem(int textId, int actionArg, boolean hasIcon) {
        this(GameUtil.getString(textId), actionArg);
        showIcon = hasIcon;
    }

    private ImageMenuItem(String label, int actionArg) {
        super(label, 0, actionArg);
        showIcon = false;
    }

    private boolean showIcon;

    public final void updateLayout() {
        super.updateLayout();
        height = Math.max(height, showIcon ? MenuRegistry.getIcon(actionArg).getHeight() : 0);
    }

    public final boolean fire() {
        GameUtil.openUrl(MenuRegistry.getLink(actionArg));
        return true;
    }

    public final void paint(Graphics g) {
        super.paintBackground(g);

        if (showIcon) {
            int w = GameUtil.stringWidth(text, GameUtil.getFont(1));
            // Vertical middle of the clip; an odd height of 21 gives clipY + 10 - 1.
            int y = Menu.clipY + (Menu.clipHeight >> 1) - (Menu.clipHeight % 2);
            int iw = MenuRegistry.getIcon(actionArg).getWidth();
            // Because >> binds looser than -, this halves the spare width: clip 100, icon 16 and
            // text 40 give (100 - 60) / 2 = 20; if icon and text overflow the clip, the offset is
            // 0.
            int offset = (iw + w + 4 > Menu.clipWidth) ? 0 : Menu.clipWidth - (iw + w + 4) >> 1;


            g.drawImage(MenuRegistry.getIcon(actionArg), Menu.clipX + offset, y, 6);
            int step = offset + (iw + 4);

            // Shifts the clip past the icon and its 4-pixel gap so paintLabel draws the text to
            // the icon's right.
            Menu.clipX += step;
            Menu.clipWidth -= step;
        }

        paintLabel(g);
    }

    protected final void paintText(Graphics g, int effect, int color1, int color2) {
        menu.paintText(g, text, 1, showIcon ? 6 : 3, effect, color1, color2, isFocused());
    }

}

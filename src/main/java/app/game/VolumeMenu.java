/*
 * Menu item that shows a label and a bar with a knob placed from save byte 0, and rewrites that
 * byte on keys 3 and 4. updateLayout sizes the item as one font line plus 12 pixels plus the
 * height of sprite 16. paint draws the focus box, the label, the bar, then the knob along a track
 * 36 pixels shorter than the menu width.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Menu entry showing the saved setting at index 0 as a bar with a knob.
public final class VolumeMenu extends Base {
    private VolumeMenu() {
    }

    public final void updateLayout() {
        this.height = GameUtil.fontHeight(1);
        this.height += 12;
        this.height = this.height;
        this.height += GameUtil.spriteHeight(16);
    }

    public final boolean handleKey(int key) {
        byte volume = HG.getSaveByte(0);
        byte newVolume2 = volume;
        // Key 3 raises a negative stored value to 0 and key 4 lowers a positive one to 0; other
        // keys leave it unchanged.
        switch (key) {
            case 3:
                if (newVolume2 < 0) {
                    newVolume2 = 0;
                }
                break;
            case 4:
                if (newVolume2 > 0) {
                    newVolume2 = 0;
                }
                break;
            default:
                break;
        }

        // Only a changed value is clamped and saved; the method returns false in every case.
        if (volume != newVolume2) {
            byte clamped = newVolume2;
            
            if (newVolume2 > 0) {
                clamped = 0;
            }

            if (clamped < 0) {
                clamped = 0;
            }

            HG.getSaveByte(0);
            HG.setSaveByte(0, clamped);
        }

        return false;
    }

    public final void paint(Graphics graphics) {
        // itemCenter starts at the item's clip top and moves down 3 before the label is drawn.
        Menu.itemCenter = Menu.clipY;
        // The saved byte becomes a percentage as value * 100 / 1, so a stored 1 reads as 100.
        int volumeNow = HG.getSaveByte(0) * 100 / 1;
        if (this.isFocused()) {
            graphics.setColor(GameUtil.getColor(17));
            graphics.fillRect(Menu.clipX, Menu.clipY, Menu.clipWidth, Menu.clipHeight - 1);
            graphics.setColor(GameUtil.getColor(20));
            graphics.drawRect(Menu.clipX, Menu.clipY, Menu.clipWidth - 1, Menu.clipHeight - 2);
        }

        Menu.itemCenter += 3;
        this.menu.paintLine(graphics, GameUtil.getString(GameUtil.toFrame(0)), 1, 17, this.isFocused() ? 1 : 0, this.isFocused() ? GameUtil.getColor(18) : GameUtil.getColor(14), GameUtil.getColor(19), Menu.itemCenter);
        int maxFill = this.menu.width - 36;
        Menu.clipY += GameUtil.fontHeight(1) + 3;
        GameUtil.drawBox(graphics, this.menu.left + 3, Menu.clipY + 3, this.menu.right - this.menu.left - 6, 16);
        // The knob offset is maxFill * percent / 100: with menu width 136, maxFill is 100, so 100
        // percent puts the knob 100 pixels along, plus 18 from the left edge.
        int volume = maxFill * volumeNow / 100;
        GameUtil.drawFrame(graphics, this.menu.left + volume + 18, Menu.clipY + 3, 17, 0, 1);
    }
}

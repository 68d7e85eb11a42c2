/*
 * A menu button bound to one save byte, shown as on when that byte equals value. Firing either
 * toggles it or sets it and zeroes other TagActions of the same mode in the menu, then saves
 * settings and plays tones for some flags.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class TagAction extends Button {
   private byte flag;
   private byte mode;
   private byte value;

   public TagAction(int id, byte flag, byte mode, byte value) {
      super(id, (byte)0);
      this.flag = flag;
      this.mode = mode;
      this.value = value;
   }

   private boolean isActive() {
      return HG.getSaveByte(this.flag) == this.value;
   }

   public final boolean fire() {
      if(this.mode == 0) {
         // Mode 0 toggles between 0 and value.
         HG.setSaveByte(this.flag, this.isActive() ? 0 : (int)this.value);
      } else if(!this.isActive()) {
         HG.setSaveByte(this.flag, this.value);
         int index = this.menu.itemCount;

         // Clear the other entries of the same group
         while(true) {
            --index;
            if(index < 0) {
               break;
            }

            if(this.menu.getItem(index) instanceof TagAction) {
               TagAction other;
               if((other = (TagAction)this.menu.getItem(index)).mode == this.mode && other.flag != this.flag) {
                  HG.setSaveByte(other.flag, 0);
               }
            }
         }
      }

      // Flags 1 and 3 set a slot and play a tone for the menu's navigation mode before saving;
      // flags 2 and 3 play another tone afterward.
      if(this.isActive()) {
         switch(this.flag) {
         case 1:
         case 3:
            int navigation = Menu.getNavigationMode(this.menu);
            GameUtil.setSlot(GameUtil.slotKey(navigation), false);
            GameUtil.playTone(navigation);
         default:
         }
      }

      GameUtil.flushSettings();
      if(this.isActive()) {
         switch(this.flag) {
         case 2:
         case 3:
            GameUtil.playTone(22);
         }
      }

      return true;
   }

   public final void paint(Graphics graphics) {
      int width = GameUtil.imageWidth(1);
      this.paintBackground(graphics);
      // Draws frame 0 when active and 1 otherwise, then narrows Menu's clip by the icon width plus
      // 7 on each side before the label.
      GameUtil.drawFrame(graphics, Menu.clipX + 3 + width / 2, Menu.itemCenter, 1, this.isActive()?0:1, 3);
      width += 7;
      Menu.clipX += width;
      Menu.clipWidth -= 2 * width;
      this.paintLabel(graphics);
   }
}

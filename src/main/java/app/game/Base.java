package app.game;

import javax.microedition.lcdui.Graphics;

// One item of a Menu screen: its owner, its height, and the calls the Menu makes on it.
public abstract class Base {
   public Menu menu;
   public int height;
   public boolean selectable;
   public boolean enabled = true;

   public void updateLayout() {
   }

   public void paint(Graphics g) {
   }

   public boolean fire() {
      return false;
   }

   public boolean handleKey(int key) {
      return false;
   }

   public final boolean isFocused() {
      return menu.getFocusedItem() == this;
   }
}

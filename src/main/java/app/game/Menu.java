/*
 * Builds and runs data-driven menu screens. loadScreenData reads every screen record once into a
 * static table. openScreen turns one record into a title, soft-key actions and a list of Base
 * items, lets handleEvent add or patch items for particular screen ids, then calls layoutItems to
 * measure them. Focus moves between snap points through handleKey, and the view eases toward a
 * scroll target in animateScroll. paintScreen and paintItems draw each item clipped to the content
 * box and publish its rectangle in static fields that paintText and paintLinesRange read back. The
 * remaining static methods configure, draw and drive a separate "more games" page held in one
 * reflectively created object.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import hg.aj;
import unnamed.HG;

/**
 * One instance shows one screen at a time: opening another screen resets and refills the same
 * object. The static fields are shared by every instance.
 */
public class Menu {
   /**
    * Id of the screen now shown, or -1 before any is opened; it indexes screenData, is saved in
    * history, and handleEvent compares it with 12.
    */
   private int screen;
   public int layout;
   public int extra;
   /**
    * Opaque value carried through history entries and restored by goBack alongside the screen it
    * belonged to.
    */
   private Object savedState;
   private String title;
   /**
    * Laid-out title box from GameUtil.layoutTextBox; paintScreen rebuilds it whenever this is
    * null, so setTitle and refresh clear it.
    */
   private int[] textCache;
   /**
    * layoutItems sets this to false for layout 3.
    */
   public boolean autoScroll;
   /**
    * Sum of all item heights, recomputed by computeOffsets; it bounds scrolling together with
    * height.
    */
   private int contentHeight;
   public int topMargin;
   private int leftMargin;
   private int rightMargin;
   private int bottomMargin;
   public int top;
   public int left;
   public int right;
   public int bottom;
   public int width;
   public int height;
   /**
    * True while scrollPos has not yet reached scrollTarget; paintText then draws plainly instead
    * of using the shared cached text box.
    */
   private boolean moving;
   /**
    * Arrow indicators for paintScrollAndSoftKeys, recomputed each animateScroll call.
    */
   private boolean canScrollDown;
   private boolean canScrollUp;
   private int leftIcon;
   private int leftAction;
   private int leftActionArg;
   private int rightIcon;
   private int rightAction;
   private int rightActionArg;
   private int fireAction;
   private int fireActionArg;
   /**
    * Cleared when a velocity scroll moves the view freely; getFocusedItem returns null while it is
    * false, and key 2 or 5 then only refocuses.
    */
   private boolean hasFocus;
   /**
    * Index of the focused item, -1 for none; focusItem clamps it to the range between the first
    * and last snap points.
    */
   private int focusIndex;
   /**
    * Content-space y that should end up at the vertical middle of the box; setScrollTarget keeps
    * it between height/2 and contentHeight - height/2.
    */
   private int scrollTarget;
   /**
    * Content-space y currently drawn at the middle of the box; animateScroll moves it toward
    * scrollTarget.
    */
   public int scrollPos;
   /**
    * Free-scroll speed; each animateScroll call multiplies it by 8/10, so 10 decays as 8, 6, 4, 3,
    * 2, 1, 0.
    */
   private int scrollVelocity;
   public int itemCount;
   /**
    * Slots at and past itemCount are unused; addItem and insertItem grow the array by 4 when full.
    */
   public Base[] items;
   /**
    * Top y of each item in content space, with one extra slot holding contentHeight, so
    * itemOffsets[i + 1] is the bottom of item i.
    */
   private int[] itemOffsets;
   /**
    * While false, focusItem only records the index; layoutItems runs its body only when this is
    * false.
    */
   private boolean laidOut;
   /**
    * Stack of {screen, extra, focusIndex, savedState} arrays, created on the first push.
    */
   private Stack history;
   /**
    * Rectangle of the item being painted, set by paintItems before item.paint; it is the full
    * unclipped item area, while the Graphics clip is cut to the box.
    */
   public static int clipX;
   public static int clipY;
   public static int itemCenter;
   public static int clipWidth;
   public static int clipHeight;
   /**
    * One rebuilt record per screen id, filled once by loadScreenData and read by openScreen.
    */
   private static byte[][] screenData;
   /**
    * Text box layout shared by all menus; cachedTextValid is cleared on every focus or scroll
    * change so paintText lays it out again.
    */
   private static int[] cachedText;
   private static boolean cachedTextValid;
   public static Vector[] itemLists;
   private static aj moreGames;
   private static boolean moreGamesOpen;

   /**
    * Must run before openScreen can find any screen record; later calls return at once because the
    * table is already set.
    */
   public static void loadScreenData() {
      if (screenData == null) {
         DataInputStream in = null;

         try {
            in = new DataInputStream(GameUtil.openResource("/mt"));
            // readByte is signed, so the count and every per-record byte read this way is at most
            // 127.
            int screenCount = in.readByte();
            screenData = new byte[screenCount][];

            // Each screen record: layout, entry count, then per entry its type, its length and (length - 3) ints.
            for(int i = 0; i < screenCount; ++i) {
               int s = in.readByte();
               int entryCount = in.readByte();
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               bytes.write(s);
               bytes.write(entryCount);

               // Entries are numbered from 1, so the loop runs entryCount times.
               for(int j = 1; j <= entryCount; ++j) {
                  // In the resource the entry length comes before the type; the two bytes are
                  // written back in swapped order so readItems finds the type first.
                  int eventCount = in.readByte();
                  bytes.write(in.read());
                  bytes.write(eventCount);

                  // The length counts the type and length bytes plus one, so an entry of length 6
                  // carries 6 - 3 = 3 four-byte ints, as a type 101 button needs.
                  for(int k = 3; k < eventCount; ++k) {
                     bytes.write(in.read());
                     bytes.write(in.read());
                     bytes.write(in.read());
                     bytes.write(in.read());
                  }
               }

               byte[] data = bytes.toByteArray();
               screenData[i] = data;
            }
         } catch (Throwable e) {
            // Loading stops at the first error; records already read stay in the table and later
            // ones remain null.
            e.printStackTrace();
         } finally {
            try {
               in.close();
            } catch (Throwable closeError) {
            }

         }

      }
   }

   /**
    * Empty menu with reset defaults; nothing is laid out until a screen is opened or layoutItems
    * runs.
    */
   public Menu() {
      this.screen = -1;
      this.layout = -1;
      this.extra = -1;
      this.savedState = null;
      this.title = null;
      this.textCache = null;
      this.autoScroll = true;
      this.history = null;
      this.reset();
   }

   /**
    * Opens the given screen at once, without pushing history; the screen table must already be
    * loaded for it to get items.
    */
   public Menu(int item) {
      this.screen = -1;
      this.layout = -1;
      this.extra = -1;
      this.savedState = null;
      this.title = null;
      this.textCache = null;
      this.autoScroll = true;
      this.history = null;
      this.openScreen(item, -1, false);
   }

   /**
    * Clears all per-screen state before a new screen is built: no actions, no focus, layout 1 and
    * room for 8 items.
    */
   private void reset() {
      this.setTitle(null);
      this.topMargin = this.leftMargin = this.rightMargin = this.bottomMargin = this.width = this.height = 0;
      this.canScrollDown = this.canScrollUp = false;
      this.leftIcon = 0;
      this.rightIcon = 0;
      this.leftActionArg = this.leftAction = this.rightAction = this.fireAction = -1;
      this.fireActionArg = this.rightActionArg = -1;
      this.focusIndex = -1;
      this.scrollPos = this.scrollTarget = 0;
      // Default layout; openScreen overwrites it with the first byte of the screen record.
      this.layout = 1;
      this.autoScroll = true;
      this.laidOut = false;
      this.itemCount = 0;
      this.itemOffsets = null;
      this.items = new Base[8];
      // The shared text cache may describe the old screen, so it is invalidated too.
      cachedTextValid = false;
   }

   /**
    * Sets margins for the layout, derives the content box, re-lays every item, sums offsets, and
    * on first layout picks a focus and snaps scrolling to it.
    */
   public void layoutItems() {
      if (!this.laidOut) {
         // Sized from itemCount at this moment, so items added later need refresh, which resets
         // laidOut and reallocates this array.
         this.itemOffsets = new int[this.itemCount + 1];
         this.contentHeight = 0;
         // Layout 3 is a centred panel a quarter of the screen from top and bottom; 4 and 5 leave
         // room for the title only; others also reserve the height of sprite 0.
         switch(this.layout) {
         case 3:
            this.leftMargin = this.rightMargin = 15;
            this.topMargin = this.bottomMargin = GameUtil.screenHeight / 4;
            this.autoScroll = false;
            break;
         case 4:
         case 5:
            this.leftMargin = this.rightMargin = 7;
            this.bottomMargin = 6 + GameUtil.spriteHeight(2);
            this.topMargin = 9 + GameUtil.fontHeight(0);
            break;
         default:
            this.leftMargin = this.rightMargin = 4;
            this.bottomMargin = 3 + GameUtil.spriteHeight(2);
            this.topMargin = 6 + GameUtil.fontHeight(0);
            this.topMargin += GameUtil.spriteHeight(0);
         }

         // The box is set before the item loop, because each item is handed this menu and then
         // re-laid.
         this.top = this.topMargin + 4;
         this.left = this.leftMargin + 2;
         this.right = GameUtil.screenWidth - this.rightMargin - 2;
         this.bottom = GameUtil.screenHeight - this.bottomMargin;
         this.width = this.right - this.left;
         this.height = this.bottom - this.top;

         for(int i = 0; i < this.itemCount; ++i) {
            this.items[i].menu = this;
            this.items[i].updateLayout();
         }

         // Offsets are summed after updateLayout so they use each item's new height.
         this.computeOffsets();
         // Only the down arrow starts on, because scrolling begins at the top.
         if (this.contentHeight > this.height) {
            this.canScrollDown = true;
            this.canScrollUp = false;
         }

         switch(this.layout) {
         case 3:
            // shrink the box vertically around content that does not fill it
            if (this.contentHeight + 3 < this.height) {
               // Height 100 and contentHeight 57 give delta 40: height becomes 60, and top and
               // bottom each move in by 20, keeping the panel centred.
               int delta = this.height - this.contentHeight - 3;
               this.height -= delta;
               delta /= 2;
               this.top += delta;
               this.topMargin += delta;
               this.bottom -= delta;
               this.bottomMargin -= delta;
            }
            break;
         default:
            break;
         }

         // Set before focusItem so that call takes the full path that re-lays the focused item and
         // sets a scroll target.
         this.laidOut = true;
         // A focus already recorded, for example by handleEvent before layout, is kept as it is.
         if (this.focusIndex == -1) {
            this.focusItem(this.findSnapIndex(), -1);
         }

         // Clamps the target for the new sizes, then jumps there with no easing.
         this.setScrollTarget(this.scrollTarget);
         this.scrollPos = this.scrollTarget;
      }
   }

   /**
    * Re-lays the screen after items change, keeping focus and the visible position.
    */
   public final void refresh() {
      boolean focused = this.hasFocus;
      int idx = this.focusIndex;
      int pos = this.scrollPos;
      // layoutItems overwrites scrollPos and may move focus, so both are saved first.
      this.laidOut = false;
      this.layoutItems();
      // Refocusing recomputes the scroll target for the new heights; an unfocused menu just gets
      // its old index back.
      if (focused) {
         this.focusItem(idx, -1);
      } else {
         this.hasFocus = focused;
         this.focusIndex = idx;
      }

      // The old position is restored so the view eases from where it was toward the new target
      // instead of jumping.
      this.scrollPos = pos;
      this.textCache = null;
   }

   public final void openMainScreen() {
      this.openScreen(12, -1, false);
   }

   /**
    * Opens a screen as a child of the current one, so goBack can return to it.
    */
   public final void navigateTo(int screenId, int extra) {
      this.openScreen(screenId, extra, true);
   }

   /**
    * Steps run in order: save the current screen, clear state, read the record, apply per-screen
    * tweaks, then lay out.
    */
   public final void openScreen(int screenId, int extra, boolean pushHistory) {
      try {
         int scr = this.screen;
         // Nothing is pushed when no screen was open, so the first screen has no back entry.
         if (pushHistory && scr != -1) {
            if (this.history == null) {
               this.history = new Stack();
            }

            this.history.push(new Object[]{new Integer(this.screen), new Integer(this.extra), new Integer(this.focusIndex), this.savedState});
         }

         this.reset();
         this.screen = screenId;
         this.extra = extra;
         // Id -1 or a missing record still gives an empty screen that handleEvent may fill.
         if (screenId != -1 && screenData[screenId] != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(screenData[screenId]));
            this.layout = in.readByte();
            readItems(this, in);
         }

         // Passes the screen id, which handleEvent switches on; any exception in these steps
         // leaves whatever was built so far.
         handleEvent(this, screenId);
         this.layoutItems();
      } catch (Exception e) {
      }

   }

   /**
    * Reopens the previous screen from history, or hands off to HG.popScreen when history is empty.
    */
   public final void goBack() {
      if (this.history != null && this.history.size() > 0) {
         Object[] ss = (Object[])this.history.pop();
         this.openScreen(((Integer)ss[0]).intValue(), ((Integer)ss[1]).intValue(), false);
         // openScreen reset the focus, so the saved index is applied afterwards.
         this.focusItem(((Integer)ss[2]).intValue(), -1);
         this.savedState = ss[3];
         // Snaps straight to the new target so the restored screen does not animate into place.
         this.scrollPos = this.scrollTarget;
      } else {
         HG.popScreen();
      }

   }

   private boolean hasHistory() {
      return this.history != null && this.history.size() > 0;
   }

   public final void clearHistory() {
      if (this.history != null) {
         this.history.removeAllElements();
      }

   }

   private void setTitle(String title) {
      this.title = GameUtil.formatText(title);
      this.textCache = null;
   }

   /**
    * Appends without laying out; at capacity 8 the array grows to 12 before the ninth item goes
    * in.
    */
   public final void addItem(Base item) {
      if (this.itemCount >= this.items.length) {
         Base[] newItems = new Base[this.items.length + 4];
         System.arraycopy(this.items, 0, newItems, 0, this.items.length);
         this.items = newItems;
      }

      this.items[this.itemCount] = item;
      ++this.itemCount;
   }

   /**
    * index may range from 0 to itemCount; with 3 items, inserting at 1 moves items 2 and 1 up one
    * slot, then places the new item at 1.
    */
   public final void insertItem(Base item, int index) {
      if (this.itemCount >= this.items.length) {
         Base[] newItems = new Base[this.items.length + 4];
         System.arraycopy(this.items, 0, newItems, 0, this.items.length);
         this.items = newItems;
      }

      // Post-increment: i starts at the old count, the first free slot.
      int i = this.itemCount++;

      while(i > index) {
         this.items[i] = this.items[--i];
      }

      this.items[index] = item;
   }

   public final Base getItem(int index) {
      return this.items[index];
   }

   /**
    * Returns null while focus is lost or unset, so callers must check.
    */
   public final Base getFocusedItem() {
      return this.hasFocus && this.focusIndex >= 0 && this.focusIndex < this.items.length ? this.items[this.focusIndex] : null;
   }

   /**
    * Selectable items and items taller than a third of the box can take focus; with height 90, a
    * 31-pixel label qualifies.
    */
   private boolean isSnapPoint(int p) {
      return this.items[p].selectable || this.items[p].height > this.height / 3;
   }

   /**
    * Returns the first item that is a snap point or that pushes the running height past a third of
    * the box; with height 90 and 12-pixel labels that is index 2 (36 > 30). Returns 0 if nothing
    * qualifies.
    */
   private int findSnapIndex() {
      int h = 0;

      for(int i = 0; i < this.itemCount; ++i) {
         h += this.items[i].height;
         // This is the first index focus may use, so the top lines of a screen stay in view.
         if (this.isSnapPoint(i) || h > this.height / 3) {
            return i;
         }
      }

      return 0;
   }

   /**
    * Index out of range gives false.
    */
   private boolean isItemVisible(int idx) {
      if (idx >= 0 && idx < this.itemCount) {
         // Box-relative top, because scrollPos sits at the middle of the box; with height 100 and
         // scrollPos 50, an item at offset 0 is at y 0.
         int y = this.itemOffsets[idx] + this.height / 2 - this.scrollPos;
         return y + this.items[idx].height > 0 && y < this.height;
      } else {
         return false;
      }
   }

   /**
    * Moves focus to index, clamped between the first and last snap points; -1 skips the clamp and
    * means no focus. dir is the key that caused the move, or -1.
    */
   private void focusItem(int index, int dir) {
      if (this.itemCount > 0 && index < this.itemCount) {
         // Focus cannot go above this index; the loop below finds the matching lower limit.
         int startIndex = this.findSnapIndex();
         int h = 0;
         // Scans upward from the last item, adding heights, until a snap point appears or the
         // running height passes a third of the box.
         int i = this.itemCount - 1;

         // last index focus may snap to, scanning up from the bottom
         int endIndex;
         // If every item is scanned without a stop, the limit is the last item.
         while(true) {
            if (i >= 0) {
               h += this.items[i].height;
               if (!this.isSnapPoint(i) && h <= this.height / 3) {
                  --i;
                  continue;
               }

               endIndex = i;
               break;
            }

            endIndex = this.itemCount - 1;
            break;
         }

         if (index != -1) {
            if (index < startIndex) {
               index = startIndex;
            }

            if (index >= endIndex) {
               index = endIndex;
            }
         }

         // Before layout, offsets and heights are not ready, so only the index is stored.
         if (!this.laidOut) {
            this.focusIndex = index;
         } else {
            // Both items are fetched before focusIndex changes, because each is re-laid below.
            Base oldFocus = this.focusIndex != -1 ? this.items[this.focusIndex] : null;
            Base newFocus = index != -1 ? this.items[index] : null;
            int prevIndex = this.focusIndex;
            this.focusIndex = index;
            // Re-laying is skipped when the same item is already focused; items may change height
            // with focus, so offsets are recomputed.
            if (prevIndex != index || !this.hasFocus) {
               this.hasFocus = true;
               if (oldFocus != null) {
                  oldFocus.updateLayout();
               }

               if (newFocus != null) {
                  newFocus.updateLayout();
               }

               this.computeOffsets();
            }

            // A selectable item is centred: offset 200 and height 40 give target 220.
            if (newFocus != null) {
               if (newFocus.selectable) {
                  this.setScrollTarget(this.itemOffsets[index] + newFocus.height / 2);
               } else if (oldFocus != null && oldFocus.selectable) {
                  this.setScrollTarget(this.itemOffsets[index]);
                  // dir 2 is the key handleKey uses to move backward; stepping back from the next
                  // item shows this item's bottom instead of its top.
                  if (prevIndex == index + 1 && dir == 2) {
                     this.setScrollTarget(this.scrollTarget + newFocus.height);
                  }
               }
            }

            // Focus or scroll may have changed, so the shared ticker text must be laid out again.
            cachedTextValid = false;
         }
      }
   }

   /**
    * Restores focus after a free scroll: keeps the old focus if visible, else tries the first snap
    * index, else the item under scrollPos, else item 0.
    */
   private void focusNearest() {
      int index;
      // A focus index that is still on screen skips down to a plain refocus of that item.
      if (this.focusIndex == -1 || !this.isItemVisible(this.focusIndex)) {
         index = this.findSnapIndex();
         if (this.isItemVisible(index)) {
            this.focusItem(index, -1);
            return;
         }

         // otherwise the item under the current scroll position
         index = this.itemCount;
         // Searches from the bottom for the item whose span contains scrollPos, the content point
         // at the middle of the box.
         while(--index >= 0) {
            int iy = this.itemOffsets[index];
            int ay = iy + this.items[index].height;
            if (iy <= this.scrollPos && ay >= this.scrollPos) {
               this.focusItem(index, -1);
               return;
            }
         }

         this.focusItem(0, -1);
         return;
      }

      index = this.focusIndex;
      this.focusItem(index, -1);
   }

   /**
    * Returns false without firing for indexes out of range, such as -1 when nothing is focused.
    */
   private boolean activateItem(int index) {
      if (index >= 0 && index < this.itemCount) {
         return this.items[index].fire();
      }
      return false;
   }

   /**
    * With height 100 and contentHeight 300, targets stay between 50 and 250.
    */
   private void setScrollTarget(int y) {
      this.scrollTarget = y;
      if (this.scrollTarget > this.contentHeight - this.height / 2) {
         this.scrollTarget = this.contentHeight - this.height / 2;
      }

      // This check runs last, so content shorter than the box pins the target to height/2; for
      // content 60, the first check gives 10 and this one raises it to 50.
      if (this.scrollTarget < this.height / 2) {
         this.scrollTarget = this.height / 2;
      }

   }

   /**
    * Runs once per frame: either applies decaying velocity, or eases scrollPos toward
    * scrollTarget, then updates the arrow flags.
    */
   public final void animateScroll() {
      if (this.scrollVelocity != 0) {
         this.scrollPos += this.scrollVelocity;
         // Multiplying by 8 and dividing by 10 keeps 80% in integer math.
         this.scrollVelocity = this.scrollVelocity << 3;
         this.scrollVelocity /= 10;
         if (this.scrollPos > this.contentHeight - this.height / 2) {
            this.scrollPos = this.contentHeight - this.height / 2;
            this.scrollVelocity = 0;
         }

         if (this.scrollPos < this.height / 2) {
            this.scrollPos = this.height / 2;
            this.scrollVelocity = 0;
         }

         // Free scrolling drops focus; the focused item is re-laid and offsets are recomputed
         // because its height may change.
         if (this.hasFocus && this.scrollVelocity != 0) {
            Base item;
            if ((item = this.getFocusedItem()) != null) {
               item.updateLayout();
               this.computeOffsets();
            }

            this.hasFocus = false;
         }

         // The target follows the position so the easing branch does not pull the view back once
         // velocity runs out.
         this.scrollTarget = this.scrollPos;
         cachedTextValid = false;
      } else {
         // Halving a gap of 1 gives 0, so one-pixel gaps are closed by hand; from 100 toward 120
         // the position goes 110, 115, 117, 118, 119, 120.
         int delta = this.scrollPos - this.scrollTarget;
         if (delta == 1) {
            --this.scrollPos;
         }

         if (delta == -1) {
            ++this.scrollPos;
         }

         // Each frame covers half the remaining distance.
         this.scrollPos += (this.scrollTarget - this.scrollPos) / 2;
         this.moving = this.scrollPos != this.scrollTarget;
         if (this.moving) {
            cachedTextValid = false;
         }
      }

      // Both arrows start on and are switched off at the ends of the range.
      this.canScrollUp = this.canScrollDown = true;
      if (this.scrollPos <= this.height / 2) {
         this.canScrollUp = false;
      }

      // Content shorter than the box never shows a down arrow.
      if (this.scrollPos >= this.contentHeight - this.height / 2 || this.height > this.contentHeight) {
         this.canScrollDown = false;
      }

   }

   /**
    * Running sum of heights: heights 20, 30 and 10 give offsets 0, 20 and 50, and a final entry of
    * 60. itemOffsets must already hold itemCount + 1 slots.
    */
   private void computeOffsets() {
      this.contentHeight = 0;

      for(int i = 0; i < this.itemCount; ++i) {
         Base item;
         // A null slot adds no height and leaves its own offset unchanged.
         if ((item = this.items[i]) != null) {
            this.itemOffsets[i] = this.contentHeight;
            this.contentHeight += item.height;
         }
      }

      this.itemOffsets[this.itemCount] = this.contentHeight;
   }

   /**
    * Draws items from the scroll position down, each clipped to its own row within the box.
    */
   public void paintItems(Graphics g) {
      // scrollPos is drawn at the box middle: top 30, height 100 and scrollPos 50 put content y 0
      // at screen y 30.
      int y = this.top + this.height / 2 - this.scrollPos;
      int oldOriginX = g.getClipX();
      int oldOriginY = g.getClipY();
      int oldWidth = g.getClipWidth();
      int oldHeight = g.getClipHeight();

      for(int i = 0; i < this.itemCount; ++i) {
         Base item;
         int h;
         // Items wholly above topMargin are skipped but still advance y.
         if (y + (h = (item = this.items[i]).height) > this.topMargin) {
            // These statics keep the unclipped row so item code can centre on it even when only
            // part shows.
            clipX = this.left;
            clipY = y;
            itemCenter = y + h / 2;
            clipWidth = this.width;
            clipHeight = h;
            int px = clipX;
            int py = clipY;
            int pw = clipWidth;
            int ph = clipHeight;
            // The Graphics clip is cut to the box top and bottom so a partly visible row cannot
            // draw over the title or soft-key bar.
            if (py < this.top) {
               py = this.top;
               ph -= this.top - clipY;
            }

            if (py + ph > this.bottom) {
               ph -= py + ph - this.bottom;
            }

            // clipRect intersects with the current clip; the saved clip is restored after each
            // item.
            g.clipRect(px, py, pw, ph);
            item.paint(g);
            g.setClip(oldOriginX, oldOriginY, oldWidth, oldHeight);
         }

         // Once y passes the box bottom, no later item can show.
         y += h;
         if (y > this.bottom) {
            return;
         }
      }

   }

   /**
    * The focused item sees the key first; the menu still processes the key, and the item's result
    * counts as handled. fromScroll suppresses stepping between selectable items and firing.
    */
   public boolean handleKey(int key, boolean longPress, boolean fromScroll) {
      boolean handled = false;
      Base focused;
      // Focus is kept only when hasFocus is set, so a lost focus gives no item here.
      if ((focused = this.getFocusedItem()) != null && focused.handleKey(key)) {
         handled = true;
      }

      switch(key) {
      // Key 2 moves backward: to the previous snap point, or, on plain content, scrolls up 16
      // pixels at a time.
      case 2:
         if (!this.hasFocus) {
            this.focusNearest();
            break;
         } else {
            cachedTextValid = false;
            if (this.itemCount == 0) {
               break;
            } else if (this.items[this.focusIndex].selectable) {
               // Looks back from the previous item for a snap point; if none is found, the item
               // just above is used.
               if (!fromScroll) {
                  int i = this.focusIndex - 1;
                  if (i >= 0) {
                     int start = i;

                     while(true) {
                        if (i < 0) {
                           i = start;
                           break;
                        }

                        if (this.isSnapPoint(i)) {
                           break;
                        }

                        --i;
                     }
                  }

                  // Going above the first focusable item wraps to the last item; focusItem then
                  // clamps it to the last snap point.
                  if (i < 0 || i < this.findSnapIndex()) {
                     i = this.itemCount - 1;
                     handled = true;
                  }

                  this.focusItem(i, key);
               }
               break;
            } else {
               // Plain content scrolls by 16 pixels until the target passes this item's top, then
               // focus moves to the previous item.
               this.scrollTarget -= 16;
               // The second test catches the top of the whole range, where the item's top can no
               // longer be reached.
               if (this.scrollTarget < this.itemOffsets[this.focusIndex] || this.scrollTarget < this.height / 2) {
                  if (this.focusIndex > 0 && this.focusIndex > this.findSnapIndex()) {
                     this.focusItem(this.focusIndex - 1, key);
                  } else if (!fromScroll) {
                     this.focusItem(this.itemCount - 1, key);
                     handled = true;
                  } else {
                     this.setScrollTarget(this.height / 2);
                  }
               }

               this.setScrollTarget(this.scrollTarget);
            }
         }
      case 3:
      case 4:
      default:
         break;
      // Key 5 mirrors key 2 going forward, wrapping from the end back to item 0.
      case 5:
         if (!this.hasFocus) {
            this.focusNearest();
         } else {
            cachedTextValid = false;
            if (this.itemCount == 0) {
               break;
            }

            if (this.items[this.focusIndex].selectable) {
               if (!fromScroll) {
                  int i = this.focusIndex + 1;
                  if (i < this.itemCount) {
                     int start = i;

                     while(true) {
                        if (i >= this.itemCount) {
                           i = start;
                           break;
                        }

                        if (this.isSnapPoint(i)) {
                           break;
                        }

                        ++i;
                     }
                  }

                  // Running past the last item wraps focus to item 0.
                  if (i >= this.itemCount) {
                     i = 0;
                     handled = true;
                  }

                  this.focusItem(i, key);
               }
            } else {
               // itemOffsets[focusIndex + 1] is this item's bottom, always present thanks to the
               // extra final slot.
               this.scrollTarget += 16;
               if (this.scrollTarget >= this.itemOffsets[this.focusIndex + 1] || this.scrollTarget > this.contentHeight - this.height / 2) {
                  if (this.focusIndex < this.itemCount - 1) {
                     this.focusItem(this.focusIndex + 1, key);
                  } else if (!fromScroll) {
                     this.focusItem(0, key);
                     handled = true;
                  } else {
                     this.setScrollTarget(this.contentHeight - this.height / 2);
                  }
               }

               this.setScrollTarget(this.scrollTarget);
            }
         }
         break;
      // Key 6 runs the screen's fire command if one is set, otherwise fires the focused item.
      case 6:
         if (this.fireAction != -1 && !fromScroll) {
            HG.handleCommand(this.fireAction, this.fireActionArg);
            handled = true;
         } else if (this.itemCount != 0 && !fromScroll) {
            handled = this.activateItem(this.focusIndex);
         }
         break;
      // Key 7 runs the left soft-key command; only when none is set does the focused item fire.
      case 7:
         if (this.leftAction != -1) {
            HG.handleCommand(this.leftAction, this.leftActionArg);
            handled = true;
         }

         if (!handled) {
            handled = this.activateItem(this.hasFocus ? this.focusIndex : -1);
         }
         break;
      // Key 8 runs the right soft-key command, else goes back when history exists.
      case 8:
         if (this.rightAction != -1) {
            HG.handleCommand(this.rightAction, this.rightActionArg);
            handled = true;
         }

         if (!handled && this.hasHistory()) {
            handled = true;
            this.goBack();
         }
      }

      if (!handled) {
         handled = false;
      }

      return handled;
   }

   /**
    * Draws a line of item text in the row published by paintItems. Both paths draw in font 1.
    */
   public final void paintText(Graphics g, String text, int font, int anchor, int effect, int c1, int c2, boolean allowTicker) {
      // The shared ticker box is used only by the screen HG.currentScreen returns, and only once
      // scrolling has settled.
      if (allowTicker && !this.moving && HG.currentScreen() == this) {
         // Lays out once and reuses the box until focus or scrolling clears cachedTextValid.
         if (!cachedTextValid) {
            cachedTextValid = true;
            cachedText = GameUtil.layoutTextBox(cachedText, text, 1, clipX, clipY, clipWidth, clipHeight, anchor, effect, c1, c2);
         }

         GameUtil.drawTextBox(g, cachedText, text, 1);
         GameUtil.resetClip(g);
      } else {
         // The clip spans the item's column across the full box height.
         g.setClip(clipX, this.top, clipWidth, this.height);
         int tx = clipX;
         int ty = itemCenter;
         // Without bit 4, bit 8 puts x at the right edge and bit 1 at the centre, matching the
         // Graphics RIGHT and HCENTER values.
         if ((anchor & 4) == 0) {
            int w = GameUtil.stringWidth(text, GameUtil.getFont(1));
            if (w < clipWidth) {
               if ((anchor & 8) != 0) {
                  tx += clipWidth;
               } else if ((anchor & 1) != 0) {
                  tx += clipWidth / 2;
               }
            } else {
               // Text as wide as the row or wider is left-aligned: -10 clears bits 1 and 8, so
               // anchor 17 becomes 16 | 4 = 20.
               anchor = anchor & -10 | 4;
            }
         }

         // Effect 1 with ticker allowed nudges the text one pixel left.
         if (effect == 1 && allowTicker) {
            --tx;
         }

         GameUtil.drawText(g, tx, ty, text, 1, anchor, effect, c1, c2);
      }

   }

   /**
    * Draws text centred across the box at ty, with anchor 17 (HCENTER | TOP) and font 1 line
    * spacing.
    */
   public final void paintLine(Graphics g, String text, int font, int anchor, int effect, int c1, int c2, int ty) {
      String[] lines = new String[]{text};
      GameUtil.fontHeight(1);
      int cx = (this.left + this.right) / 2;

      for(int i = 0; i < lines.length; ++i) {
         GameUtil.drawText(g, cx, ty + i * GameUtil.fontHeight(1), lines[i], 1, 17, effect, c1, c2);
      }

   }

   public final void paintLines(Graphics g, String[] lines, int font, int anchor, int effect, int c1, int c2) {
      this.paintLinesRange(g, lines, 0, lines.length, font, anchor, effect, c1, c2);
   }

   /**
    * Draws lines[from] to lines[from + count - 1] down from the row top, one font height apart.
    */
   public final void paintLinesRange(Graphics g, String[] lines, int from, int count, int font, int anchor, int effect, int c1, int c2) {
      int lh = GameUtil.fontHeight(font);
      int upTo = from + count;
      int tx = clipX;
      int ty = clipY;
      if ((anchor & 1) != 0) {
         tx += clipWidth / 2;
      } else if ((anchor & 8) != 0) {
         tx += clipWidth;
      }

      if (upTo > lines.length) {
         upTo = lines.length;
      }

      for(int i = from; i < upTo; ++i) {
         // Lines wholly above the box top are skipped but still take their space.
         if (ty + lh > this.top) {
            GameUtil.drawText(g, tx, ty, lines[i], font, anchor, effect, c1, c2);
         }

         ty += lh;
         if (ty > this.bottom) {
            return;
         }
      }

   }

   /**
    * Reads the entries of one screen record: types 1 to 3 set the title and soft keys, and each
    * other known type reads its ints and adds one item.
    */
   private static void readItems(Menu scr, DataInputStream in) throws IOException {
      int eventCount = in.readByte();

      for(int i = 0; i < eventCount; ++i) {
         int eventType = in.readByte();
         // entry length, not needed here
         in.readByte();
         Base item = null;
         // The number of ints read matches the entry length in loadScreenData: type 101 reads 3
         // ints for length 6.
         switch(eventType) {
         case 1:
            scr.setTitle(GameUtil.getString(in.readInt()));
            break;
         case 2:
            scr.leftIcon = in.readInt();
            scr.leftAction = in.readInt();
            scr.leftActionArg = in.readInt();
            break;
         case 3:
            scr.rightIcon = in.readInt();
            scr.rightAction = in.readInt();
            scr.rightActionArg = in.readInt();
            break;
         // Button gets three ints in record order.
         case 101:
            item = new Button(in.readInt(), in.readInt(), in.readInt());
            break;
         case 104:
            item = new TagAction(in.readInt(), (byte)in.readInt(), (byte)in.readInt(), (byte)in.readInt());
            break;
         case 105:
            item = new Sprite(in.readInt(), in.readInt());
            break;
         case 106:
            item = new ImageLabel(in.readInt());
            break;
         case 107:
            item = new Anchor(in.readInt(), in.readInt());
            break;
         case 109:
            item = new TextBlock(in.readInt(), (short)in.readInt(), (short)in.readInt(), (short)in.readInt());
            break;
         case 112:
            item = new Gauge((byte)in.readInt(), (byte)in.readInt());
            break;
         case 113:
            item = new TextItem(in.readInt(), (byte)in.readInt(), (byte)in.readInt());
            break;
         case 114:
            item = new DefaultSetup(in.readInt());
         }

         if (item != null) {
            scr.addItem(item);
         }
      }

   }

   /**
    * First adds the more-games link to the main screen, then applies changes that depend on the
    * screen id passed by openScreen.
    */
   private static void handleEvent(Menu scr, int eventType) {
      Menu scr2 = scr;
      // The link is added only when a more-games object exists, is not marked -1, and has either a
      // URL or at least one game.
      if (moreGames != null) {
         aj mg = moreGames;
         if (scr2 != null && mg.state != -1 && (mg.url != null || mg.gameCount != 0)) {
            Menu scr3 = scr2;
            aj mg2 = mg;
            switch(scr2.screen) {
            // Only screen 12 gets the link.
            case 12:
               // the link goes right after the first item of the main screen
               int insIdx = scr3.itemCount;
               if (insIdx > 0) {
                  insIdx = 1;
               }

               // State 0 comes from initMoreGames when a single URL is set; list mode uses the
               // other id.
               if (mg2.state == 0) {
                  scr3.insertItem(new MoreGamesLink(mg2.linkName, 24577), insIdx);
               } else {
                  scr3.insertItem(new MoreGamesLink(mg2.linkName, 24578), insIdx);
               }
            }
         }
      }

      // Several cases cast fixed slots to Button, so those screen records must put a Button there;
      // otherwise the exception ends openScreen's build.
      switch(eventType) {
      case 11:
         scr.insertItem(new TextItem("(c) " + "22-12-2010 14:30:41".substring(6, 10)), 0);
         scr.insertItem(new TextItem(HG.instance.getAppProperty("MIDlet-Version")), 6);
         break;
      // Screen 12 starts music when it is enabled, and changes the first button's action id when
      // no save slot is used.
      case 12:
         if (GameUtil.getMusic() != 0) {
            GameUtil.playMusic(1);
         }

         if (SaveManager.savedSlots == 0) {
            ((Button)scr.items[0]).actionId = 16398;
         }

         MenuRegistry.init(scr);
         break;
      case 13:
      default:
         break;
      // Screens 14 and 15 focus the entry for HG.levelId, which is reset to 1 on screen 14, and
      // enable slot 3 only when save bit 128 is set.
      case 14:
      case 15: {
         Button restoreItem;
         if (eventType == 14) {
            HG.levelId = 1;
         }

         // Layout has not run yet, so this only records the index, and layoutItems keeps it
         // because it is not -1.
         scr.focusItem(HG.levelId, -1);
         restoreItem = (Button)scr.items[3];
         // Screen 14 sets action (2, 3) on the restore button and screen 15 sets (12, 3).
         if ((SaveManager.savedSlots & 128) > 0) {
            restoreItem.disabled = false;
            if (eventType == 14) {
               restoreItem.setAction(2, 3);
            }

            if (eventType == 15) {
               restoreItem.setAction(12, 3);
            }
         } else {
            restoreItem.disabled = true;
            restoreItem.actionId = 20507;
         }
         break;
      }
      // Score screens share one builder; the id picks the starting slot and the icon.
      case 16:
      case 17:
      case 18:
         buildScoreItems(scr, eventType);
         break;
      // Unless every world object is idle, slot 3 is disabled and given a different action id.
      case 19:
         if (!HG.world.allIdle) {
            Button restoreItem;
            (restoreItem = (Button)scr.items[3]).disabled = true;
            restoreItem.actionId = 20508;
         }

         return;
      case 20:
      case 21:
      case 22:
         break;
      // Screen 23 lists each active effect as a styled name, its description, and a spacer half a
      // line tall.
      case 23:
         for(int i = 0; i < HG.effects.items.size(); ++i) {
            Task effect = (Task)HG.effects.items.elementAt(i);
            String name = GameUtil.getString(effect.nameText);
            String amount = GameUtil.getString(effect.descriptionText);
            TextItem item = new TextItem(name);
            item.setStyle((byte)2, 16777215, 0);
            scr.addItem(item);
            scr.addItem(new TextItem(amount));
            scr.addItem(new Gauge(GameUtil.fontHeight(1) / 2));
         }
         break;
      case 24:
         HG.backupSaveData();
      }

   }

   /**
    * Clears the whole screen to one fixed colour.
    */
   public static void fillBackground(Graphics g) {
      g.setColor(1052168);
      g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
   }

   /**
    * Draws the title, the panel or header for the layout, then the items.
    */
   public static void paintScreen(Graphics g, Menu scr) {
      int tx = scr.left + GameUtil.getItemWidth(1, 3);
      int ty;
      // The title box is laid out only when textCache is null.
      if (scr.title != null) {
         ty = GameUtil.spriteHeight(0);
         // Layouts 4 and 5 have no header sprite, so the title starts at y 0.
         if (scr.layout == 4 || scr.layout == 5) {
            ty = 0;
         }

         // tx margins on both sides keep the title centred.
         int titleWidth = GameUtil.screenWidth - (tx << 1);
         int titleHeight = 10 + GameUtil.fontHeight(0);
         int textColor = GameUtil.getColor(10);
         int shadowColor = GameUtil.getColor(11);
         if (scr.textCache == null) {
            scr.textCache = GameUtil.layoutTextBox(scr.textCache, scr.title, 0, tx + 1, ty, titleWidth, titleHeight, 3, 1, textColor, shadowColor);
         }

         GameUtil.drawTextBox(g, scr.textCache, scr.title, 0);
         GameUtil.resetClip(g);
      }

      switch(scr.layout) {
      case 3:
         g.setColor(GameUtil.getColor(9));
         g.fillRect(scr.left - 3, scr.top - 3, scr.width + 6, scr.height + 6);
         g.setColor(GameUtil.getColor(20));
         // drawRect covers width + 1 pixels, so subtracting 1 makes the outline match the fill.
         g.drawRect(scr.left - 3, scr.top - 3, scr.width + 6 - 1, scr.height + 6 - 1);
         break;
      case 4:
         g.setColor(GameUtil.getColor(9));
         g.fillRect(scr.left - 3, scr.top - 3, scr.width + 6, scr.height + 6);
         g.setColor(GameUtil.getColor(20));
         g.drawRect(scr.left - 3, scr.top - 3, scr.width + 6 - 1, scr.height + 6 - 1);
         break;
      case 5:
         break;
      default:
         GameUtil.drawSprite(g, GameUtil.screenWidth / 2, 0, 0);
      }

      scr.paintItems(g);
   }

   /**
    * Draws scroll arrows and soft-key icons over the bottom bar, after resetting the clip that
    * item painting left.
    */
   public static void paintScrollAndSoftKeys(Graphics g, Menu scr) {
      GameUtil.resetClip(g);
      Base item = scr.getFocusedItem();
      int li = -1;
      int ri = -1;
      // An explicit left command shows its icon; otherwise icon 0 appears when the focused item
      // can be selected, except for a VolumeMenu.
      if (scr.leftAction != -1) {
         li = scr.leftIcon;
      } else if (item != null && item.selectable && !(item instanceof VolumeMenu)) {
         li = 0;
      }

      // An explicit right command shows its icon; otherwise icon 2 appears when there is a screen
      // to go back to.
      if (scr.rightAction != -1) {
         ri = scr.rightIcon;
      } else if (scr.hasHistory()) {
         ri = 2;
      }

      // Arrows sit either side of the screen centre on the bottom bar.
      if (scr.canScrollDown) {
         GameUtil.drawFrame(g, GameUtil.screenWidth / 2 + 3, GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, 5, 2);
      }

      if (scr.canScrollUp) {
         GameUtil.drawFrame(g, GameUtil.screenWidth / 2 - 3 - GameUtil.imageWidth(1), GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, 6, 2);
      }

      // Each soft key draws a background frame, then its icon centred on it.
      if (li != -1) {
         GameUtil.drawFrame(g, 0, GameUtil.screenHeight - GameUtil.spriteHeight(2), 2, 0, 20);
         GameUtil.drawFrame(g, 0 + GameUtil.imageWidth(2) / 2, GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, li, 3);
      }

      if (ri != -1) {
         GameUtil.drawFrame(g, GameUtil.screenWidth - GameUtil.imageWidth(2), GameUtil.screenHeight - GameUtil.spriteHeight(2), 2, 0, 20);
         GameUtil.drawFrame(g, GameUtil.screenWidth - GameUtil.imageWidth(2) / 2, GameUtil.screenHeight - GameUtil.spriteHeight(2) / 2, 1, ri, 3);
      }

   }

   /**
    * Returns a new array on each call, so callers may change it freely.
    */
   public static byte[] defaultSaveData() {
      byte[] r = new byte[]{0, 1, 0, 0, 0, 0, 1, 0, 1, -1};
      return r;
   }

   /**
    * Returns 1 if the main screen (id 12) is anywhere in history, else 2.
    */
   public static int getNavigationMode(Menu scr) {
      int flags = 0;
      boolean hasMainMenu = false;
      if (scr.history != null) {
         int i = scr.history.size();

         while(true) {
            --i;
            if (i < 0) {
               break;
            }

            // entry 0 of a history record is its screen id
            Object[] ss = (Object[])scr.history.elementAt(i);
            if (((Integer)ss[0]).intValue() == 12) {
               hasMainMenu = true;
               break;
            }
         }
      }

      // The two flags never combine; exactly one is set.
      if (!hasMainMenu) {
         flags |= 2;
      } else {
         flags |= 1;
      }

      return flags;
   }

   /**
    * Fills a score screen with four slot buttons; ids 16 and 17 start at slot 0 with a header, and
    * id 18 starts at slot 1.
    */
   private static void buildScoreItems(Menu scr, int eventType) {
      // n is the first slot shown.
      int n = 1;
      if (eventType == 16 || eventType == 17) {
         n = 0;
      }

      int icon = 0;
      switch(eventType) {
      case 16:
         icon = 8;
         break;
      case 17:
         icon = 7;
         break;
      case 18:
         icon = 6;
      }

      // Headers go before slots 0 and 1, and a spacer after slot 0.
      for(int i = n; i < 4; ++i) {
         String txt;
         if (i == 0) {
            txt = GameUtil.getString(455);
            TextItem item = new TextItem(txt);
            item.setStyle((byte)2, GameUtil.getColor(14), GameUtil.getColor(15));
            scr.addItem(item);
         }

         if (i == 1) {
            txt = GameUtil.getString(456);
            TextItem item = new TextItem(txt);
            item.setStyle((byte)2, GameUtil.getColor(14), GameUtil.getColor(15));
            scr.addItem(item);
         }

         int m;
         // Bit i of savedSlots marks slot i as used.
         if ((SaveManager.savedSlots & 1 << i) > 0) {
            m = SaveManager.slotFirstValues[i] / 60000;
            // Dividing by 60000 gives m; 4500000 gives m 75, shown as "1:15" followed by the
            // string chosen by the slot's second value.
            txt = m / 60 + ":" + m % 60 / 10 + "" + m % 10 + " " + GameUtil.getString(3 + SaveManager.slotSecondValues[i]);
            scr.addItem(new Button(txt, icon, i));
         } else {
            String text = GameUtil.getString(459);
            Button newGame = new Button(text, icon, i);
            // On screens 16 and 17 an empty slot cannot be chosen.
            if (eventType == 16 || eventType == 17) {
               newGame.enabled = false;
            }

            scr.addItem(newGame);
         }

         // Spacer of height 5 after the first slot.
         if (i == 0) {
            scr.addItem(new Gauge(5));
         }
      }

   }

   /**
    * False until initMoreGames has created the object.
    */
   public static boolean isMoreGamesOpen() {
      return moreGames != null ? moreGamesOpen : false;
   }

   /**
    * Creates the more-games object by class name and fills it from its properties; any throwable
    * ends setup where it happened.
    */
   public static void initMoreGames() {
      try {
         if ((moreGames = (aj)Class.forName("hg.aj").newInstance()) != null) {
            aj mge = moreGames;
            mge.properties = new Hashtable();
            // A failed config load sets state -1, which keeps handleEvent from adding the link.
            if (!mge.loadConfig()) {
               mge.state = -1;
               return;
            }

            // A missing name falls back to string 436.
            mge.linkName = mge.getProperty("moregames.name");
            if (mge.linkName == null) {
               mge.linkName = GameUtil.getString(436);
            }

            // The URL is looked up first as an app property whose key comes from the config, then
            // directly in the config.
            mge.url = GameUtil.getAppProperty(mge.getProperty("moregames.url.jad.key"));
            if (mge.url == null) {
               mge.url = mge.getProperty("moregames.url");
            }

            // With no URL the page lists numbered games; with a URL it is a single link.
            if (mge.url == null) {
               if (mge.getProperty("moregames.hook.images.and.link") != null && mge.getProperty("moregames.hook.images.and.link").equals("true")) {
                  mge.hookLinks = true;
               }

               int m = 0;
               int postExit = 0;

               // Counts consecutively numbered games from 1; names for 1, 2 and 3 give gameCount
               // 3, and a gap stops the count.
               while(mge.lookup("moregames.game." + ++m + ".name") != null) {
                  if (mge.hookLinks && !aj.isValidLink(mge.lookup("moregames.game." + m + ".link"))) {
                     ++postExit;
                  }

                  ++mge.gameCount;
               }

               // If every game link is invalid in hook mode, the game count is zeroed and state
               // stays unset.
               if (postExit == mge.gameCount && mge.hookLinks) {
                  mge.gameCount = 0;
                  return;
               }

               // An operator page counts as one more entry, placed last.
               if (mge.getProperty("moregames.operator.name") != null) {
                  ++mge.gameCount;
               }

               String operatorLink;
               // The operator link may also come from an app property named in the config; it is
               // stored under the plain key that lookups use.
               if (mge.getProperty("moregames.operator.link.jad.key") != null && (operatorLink = GameUtil.getAppProperty(mge.getProperty("moregames.operator.link.jad.key"))) != null) {
                  mge.properties.put("moregames.operator.link", operatorLink);
               }

               if (mge.getProperty("moregames.text.visit") != null) {
                  mge.visitText = mge.getProperty("moregames.text.visit");
               }

               if (mge.getProperty("moregames.text.back") != null) {
                  mge.backText = mge.getProperty("moregames.text.back");
               }

               if (mge.getProperty("moregames.device.platformrequest") != null) {
                  mge.canOpenBrowser = mge.getProperty("moregames.device.platformrequest").equals("true");
               }

               if (mge.getProperty("moregames.text.exitapp") != null) {
                  mge.hasExitText = true;
               }

               // In hook mode the starting page moves forward to the first entry that exists.
               if (mge.hookLinks) {
                  while(mge.getEntry(mge.current) == null) {
                     ++mge.current;
                  }
               }

               String ms;
               // Colours are hex strings; "FF0000" parses to 16711680. Pairs are background then
               // text for game, operator and no-browser pages.
               if ((ms = mge.getProperty("moregames.color.game.bg")) != null) {
                  mge.colors[0] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[0] = 0;
               }

               if ((ms = mge.getProperty("moregames.color.game.desc")) != null) {
                  mge.colors[1] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[1] = 16777215;
               }

               if ((ms = mge.getProperty("moregames.color.operator.bg")) != null) {
                  mge.colors[2] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[2] = 0;
               }

               if ((ms = mge.getProperty("moregames.color.operator.desc")) != null) {
                  mge.colors[3] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[3] = 16777215;
               }

               if ((ms = mge.getProperty("moregames.color.na.bg")) != null) {
                  mge.colors[4] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[4] = 0;
               }

               if ((ms = mge.getProperty("moregames.color.na.desc")) != null) {
                  mge.colors[5] = Integer.parseInt(ms, 16);
               } else {
                  mge.colors[5] = 16777215;
               }

               // State 2 marks list mode.
               mge.state = 2;
               return;
            }

            // In hook mode an invalid single URL leaves the state unset.
            if (!aj.isValidLink(mge.url) && mge.hookLinks) {
               return;
            }

            // State 0 is single-link mode, which handleEvent shows with its own link id.
            mge.state = 0;
            return;
         }
      } catch (Throwable e) {
         return;
      }

   }

   /**
    * Command 1 opens the URL when one is set and clears moreGamesOpen; any other command refreshes
    * the object and sets it.
    */
   public static void moreGamesAction(int command) {
      if (moreGames != null) {
         boolean close = false;
         aj mg = moreGames;
         int n = command;
         aj mge = mg;
         switch(n) {
         case 1:
            if (mge.url != null && mge.url.length() != 0) {
               GameUtil.openUrl(mge.url);
            }
            break;
         default:
            mge.refresh();
            close = true;
         }

         moreGamesOpen = close;
      }

   }

   /**
    * Per tick: counts scrollDelay down by 80, then once it reaches zero scrolls the description by
    * a pixel if it is taller than its box.
    */
   public static void tickMoreGames() {
      if (moreGames != null) {
         aj mg;
         // Six lines at 12 pixels make 72, more than a 60-pixel box, so they scroll.
         if ((mg = moreGames).descriptionLines != null && mg.scrollDelay <= 0) {
            if (mg.descriptionLines.length * GameUtil.fontHeight(1) > mg.textHeight) {
               ++mg.textScroll;
            }
         } else {
            mg.scrollDelay -= 80;
         }
      }

   }

   /**
    * No effect when setup has not run.
    */
   public static void updateMoreGames() {
      if (moreGames != null) {
         moreGames.refresh();
      }

   }

   /**
    * Draws the current more-games page: background, banner, wrapping description, page arrows,
    * then visit and back buttons.
    */
   public static void paintMoreGames(Graphics g) {
      if (moreGames != null) {
         aj mg = moreGames;
         Graphics g2 = g;
         aj mg2 = mg;
         GameUtil.resetClip(g);
         GameUtil.fillScreen(g, mg2.colors[0]);
         g.setColor(mg2.colors[1]);
         int i;
         // The banner is hidden while a message is shown.
         if (!mg2.showingMessage) {
            // The operator page is the last entry; it uses colour pair 2 and 3 when a browser can
            // open, else pair 4 and 5.
            if (mg2.lookup("moregames.operator.name") != null && mg2.current == mg2.gameCount) {
               if (mg2.canOpenBrowser) {
                  GameUtil.fillScreen(g, mg2.colors[2]);
                  g.setColor(mg2.colors[3]);
               } else {
                  GameUtil.fillScreen(g, mg2.colors[4]);
                  g.setColor(mg2.colors[5]);
               }

               i = GameUtil.screenWidth;
               int vOffset = GameUtil.screenHeight - mg2.buttonHeight;
               if (mg2.banner != null) {
                  // Anchor 40 is BOTTOM | RIGHT, pinning the banner to the right edge just above
                  // the button row.
                  g.drawImage(mg2.banner, i, vOffset, 40);
               }
            } else if (mg2.banner != null) {
               // Anchor 17 is HCENTER | TOP, five pixels from the top.
               g.drawImage(mg2.banner, GameUtil.screenWidth >> 1, 5, 17);
            }
         }

         if (mg2.descriptionLines != null && mg2.descriptionLines.length > 0) {
            // description lines scroll through the text box and wrap around
            i = GameUtil.fontHeight(1);
            // Two extra empty rows separate the end of the text from its repeat.
            int ncells = mg2.descriptionLines.length + 2;
            int y = mg2.textY - mg2.textScroll % i;
            int n = mg2.textScroll / i % ncells;
            g.setClip(mg2.textX, mg2.textY, mg2.textWidth, mg2.textHeight);
            g.setFont(GameUtil.getFont(1));

            // Rows past the last line stay blank, and n wraps to 0 after the blanks.
            for(int counter = 0; counter < ncells; ++counter) {
               if (n < mg2.descriptionLines.length) {
                  GameUtil.drawText(g, GameUtil.screenWidth >> 1, y, mg2.descriptionLines[n], 1, 17, 0, mg2.colors[1], 0);
               }

               y += i;
               ++n;
               if (n >= ncells) {
                  n = 0;
               }
            }
         }

         aj mg4 = mg;
         // drawWay decides whether the visit button shows: on when the current game has a link,
         // and on the operator page only if a browser can open.
         int drawWay = 0;
         if (mg4.lookup("moregames.game." + mg4.current + ".link") != null) {
            drawWay = 1;
         }

         if (mg4.lookup("moregames.operator.link") != null && mg4.current == mg4.gameCount) {
            if (mg4.canOpenBrowser) {
               drawWay = 1;
            } else {
               drawWay = 0;
            }
         }

         // A message shown without a browser hides the visit button.
         if (mg4.showingMessage && !mg4.canOpenBrowser) {
            drawWay = 0;
         }

         // Page count; in hook mode only entries that exist are counted.
         int hspace = mg4.gameCount;
         if (mg4.hookLinks) {
            hspace = 0;

            for(int index = 0; index <= mg4.gameCount; ++index) {
               if (mg4.getEntry(index) != null) {
                  ++hspace;
               }
            }
         }

         // Side arrows need more than one page and no message.
         if (mg4.buttons != null && hspace > 1 && mg4.gameCount > 1 && !mg4.showingMessage) {
            g2.setClip(0, 0, mg4.buttonWidth, GameUtil.screenHeight);
            // The button image is a strip of buttonWidth frames; the offset shows frame 5 at the
            // left edge and frame 4 at the right.
            g2.drawImage(mg4.buttons, -(5 * mg4.buttonWidth), (GameUtil.screenHeight >> 1) - (mg4.buttonHeight >> 1), 20);
            g2.setClip(GameUtil.screenWidth - mg4.buttonWidth, 0, mg4.buttonWidth, GameUtil.screenHeight);
            g2.drawImage(mg4.buttons, GameUtil.screenWidth - mg4.buttonWidth - 4 * mg4.buttonWidth, (GameUtil.screenHeight >> 1) - (mg4.buttonHeight >> 1), 20);
         }

         int vOffset;
         // Visit uses frame 0 bottom-left; without images it falls back to visitText at BOTTOM |
         // LEFT (36).
         if (drawWay != 0 && mg4.buttons != null) {
            vOffset = 0 * mg4.buttonWidth;
            g2.setClip(0, GameUtil.screenHeight - mg4.buttonHeight, mg4.buttonWidth, mg4.buttonHeight);
            g2.drawImage(mg4.buttons, vOffset, GameUtil.screenHeight - mg4.buttonHeight, 20);
         } else if (drawWay != 0 && mg4.buttons == null && mg4.visitText != null) {
            g2.setClip(0, GameUtil.screenHeight - mg4.buttonHeight, GameUtil.screenWidth, mg4.buttonHeight);
            g2.drawString(mg4.visitText, 0, GameUtil.screenHeight, 36);
         }

         // Back uses frame 1 bottom-right; the text fallback uses BOTTOM | RIGHT (40).
         if (mg4.buttons != null) {
            vOffset = GameUtil.screenWidth - mg4.buttonWidth;
            drawWay = 1 * mg4.buttonWidth;
            g2.setClip(GameUtil.screenWidth - mg4.buttonWidth, GameUtil.screenHeight - mg4.buttonHeight, mg4.buttonWidth, mg4.buttonHeight);
            g2.drawImage(mg4.buttons, vOffset - drawWay, GameUtil.screenHeight - mg4.buttonHeight, 20);
         } else if (drawWay != 0 && mg4.buttons == null && mg4.visitText != null) {
            g2.setClip(0, GameUtil.screenHeight - mg4.buttonHeight, GameUtil.screenWidth, mg4.buttonHeight);
            g2.drawString(mg4.backText, GameUtil.screenWidth, GameUtil.screenHeight, 40);
         }

      }
   }

   /**
    * Handles a key on the more-games page and reports whether it was used; while a message shows,
    * only keys 7 and 8 act.
    */
   public static boolean handleMoreGamesKey(int command) {
      if (moreGames == null) {
         return false;
      } else {
         boolean popMenu = false;
         aj mg = moreGames;
         int n = command;
         aj mge = mg;
         // Key 7 opens the current entry if a browser can; key 8 clears the message and its text
         // box.
         if (mge.showingMessage) {
            switch(n) {
            case 7:
               if (mge.canOpenBrowser) {
                  mge.open(mge.current);
                  popMenu = true;
               }
               break;
            case 8:
               mge.textHeight = 0;
               mge.textWidth = 0;
               mge.textY = 0;
               mge.textX = 0;
               mge.descriptionLines = null;
               mge.showingMessage = false;
               mge.refresh();
               popMenu = true;
               break;
            default:
               break;
            }
         } else {
            // Keys 3 and 4 page backward and forward with wrap-around; hook mode skips numbers
            // that have no entry.
            switch(n) {
            case 3:
               // Going below 0 jumps to gameCount + 1, so the next decrement checks the last game.
               if (mge.hookLinks) {
                  while(true) {
                     --mge.current;
                     if (mge.getEntry(mge.current) != null) {
                        break;
                     }

                     if (mge.current < 0) {
                        mge.current = mge.gameCount + 1;
                     }
                  }
               } else if (mge.current > 1) {
                  // Without hook mode pages run 1 to gameCount, so stepping back from 1 goes to
                  // gameCount.
                  --mge.current;
               } else {
                  mge.current = mge.gameCount;
               }

               mge.refresh();
               popMenu = true;
               break;
            case 4:
               // Going past gameCount resets to 0, so the next increment checks page 1.
               if (mge.hookLinks) {
                  while(true) {
                     ++mge.current;
                     if (mge.getEntry(mge.current) != null) {
                        break;
                     }

                     if (mge.current > mge.gameCount) {
                        mge.current = 0;
                     }
                  }
               } else if (mge.current < mge.gameCount) {
                  ++mge.current;
               } else {
                  mge.current = 1;
               }

               mge.refresh();
               popMenu = true;
               break;
            case 5:
            case 6:
            default:
               break;
            // Key 7 selects: with only the operator entry and no browser nothing opens; otherwise
            // the exit text is shown first when present, else the entry opens. With no browser a
            // no-browser message appears.
            case 7:
               if (mge.gameCount > 0) {
                  if (mge.lookup("moregames.operator.name") != null && mge.gameCount == 1) {
                     if (!mge.canOpenBrowser) {
                        popMenu = true;
                     } else if (mge.hasExitText) {
                        mge.showMessage(mge.lookup("moregames.text.exitapp"));
                     } else {
                        mge.open(mge.current);
                     }

                     popMenu = true;
                  } else if (mge.canOpenBrowser) {
                     if (mge.hasExitText) {
                        mge.showMessage(mge.lookup("moregames.text.exitapp"));
                     } else {
                        mge.open(mge.current);
                     }
                  } else if (mge.lookup("moregames.operator.name") != null && mge.gameCount == mge.current) {
                     popMenu = true;
                  } else {
                     mge.showMessage(mge.lookup("moregames.text.nobrowser"));
                  }
               }

               // Key 7 counts as handled on every path.
               popMenu = true;
               break;
            // Key 8 drops the page images and closes the page.
            case 8:
               if (moreGames != null) {
                  aj mge2;
                  (mge2 = moreGames).banner = null;
                  mge2.buttons = null;
               }

               popMenu = true;
               moreGamesOpen = false;
            }
         }

         boolean handled = popMenu;

         // Key 8 also closes the page when it is open and the switch has not already handled it.
         if (!handled && moreGames != null && command == 8 && moreGamesOpen) {
            moreGamesOpen = false;
            handled = true;
         }

         return handled;
      }
   }

   static {
      // Starting values for the shared state; each is replaced when its loader or setup runs.
      screenData = null;
      clipX = 0;
      clipY = 0;
      itemCenter = 0;
      clipWidth = 0;
      clipHeight = 0;
      cachedText = null;
      cachedTextValid = false;
      itemLists = null;
      moreGames = null;
      moreGamesOpen = false;
   }
}

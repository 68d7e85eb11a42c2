/*
 * Draws HUD pieces straight onto a MIDP Graphics: stacked hp and mana gauges for an Actor2, a
 * strip at the bottom of the screen with text on it, a panel assembled from sprite frames, and a
 * cursor badge. All drawing goes through GameUtil helpers for text, frames and colour blending. Every
 * method reads shared state (SaveManager, HG, the actor) at call time and keeps none of its own.
 * drawSlot replaces the clip several times and calls GameUtil.resetClip after each pass, so a
 * clip the caller set before calling it does not survive.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Overlay {
  /**
   * Two groups of five colours, one group per bar, chosen by bar * 5: the filled part, the empty
   * part, the overlay up to the filled length, the overlay beyond it, and the colour that every
   * other entry is blended toward by the flash counter.
   */
  public static final int[] PALETTE = { 6245951, 4536886, 15870986, 16741914, 16750122, 6245951, 4536886, 10530506, 12242420, 14740223 };

  /**
   * Bar 0 shows hp against maxHp with health as the overlay, and bar 1 shows manaNow against
   * manaMax with mana as the overlay. A bar whose maximum is zero or less is skipped, does not
   * move the position, and is never divided by. Example with w 52 (50 inside the border), hp 30,
   * health 40 and maxHp 60: i = 25 filled, j = 25 empty and k = 33, so the first overlay covers 25
   * pixels and the second covers the 8 pixels from 25 to 33.
   */
  public static void drawUnitBadge(Graphics g, int x, int y, int w, int h, Actor2 actor, boolean horizontal) {
      int i = 0, j = 0;
      int k = 0;
      int l = 0;
      // Reserves one pixel on each side for the outline, which drawRect then spans as w + 1 by h +
      // 1.
      w -= 2;
      h -= 2;

      for (int bar = 0; bar < 2; bar++) {
         boolean flag = false;
         if (bar == 0 && actor.maxHealth > 0) {
            i = actor.hp * w / actor.maxHealth;
            j = w - i;
            k = actor.health * w / actor.maxHealth;
            l = actor.hpFlash;
            flag = true;
         }

         if (bar == 1 && actor.manaMax > 0) {
            i = actor.manaNow * w / actor.manaMax;
            j = w - i;
            k = actor.mana * w / actor.manaMax;
            l = actor.manaFlash;
            flag = true;
         }

         // Horizontal bars fill left to right and stack downward. The next bar starts h + 1 lower,
         // so neighbouring bars share one outline row.
         if (flag && horizontal) {
            g.setColor(13746268);
            g.drawRect(x, y, w + 1, h + 1);
            g.setColor(0);
            g.fillRect(x + 1, y + 1, w, h);
            // The flash value is clamped at zero and quartered for the two base colours but only
            // halved for the overlays, so the overlays get twice the blend amount.
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5], PALETTE[bar * 5 + 4], Math.max(l, 0) / 4));
            g.fillRect(x + 1, y + 1, i, h);
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 1], PALETTE[bar * 5 + 4], Math.max(l, 0) / 4));
            g.fillRect(x + 1 + i, y + 1, j, h);
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 2], PALETTE[bar * 5 + 4], Math.max(l, 0) / 2));
            g.fillRect(x + 1, y + 1, Math.min(k, i), h);
            // The span from i to k is drawn in the fourth colour only when the overlay is longer
            // than the filled part.
            if (k > i) {
               g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 3], PALETTE[bar * 5 + 4], Math.max(l, 0) / 2));
               g.fillRect(x + 1 + i, y + 1, k - i, h);
            }

            y += h + 1;
         }

         // Vertical bars swap the roles of w and h. They fill from the bottom up, offset w - i
         // from the top, with the empty part j above. They sit side by side, each h + 1 further
         // right, sharing an outline column.
         if (flag && !horizontal) {
            g.setColor(13746268);
            g.drawRect(x, y, h + 1, w + 1);
            g.setColor(0);
            g.fillRect(x + 1, y + 1, h, w);
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5], PALETTE[bar * 5 + 4], Math.max(l, 0) / 4));
            g.fillRect(x + 1, y + 1 + (w - i), h, i);
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 1], PALETTE[bar * 5 + 4], Math.max(l, 0) / 4));
            g.fillRect(x + 1, y + 1, h, j);
            g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 2], PALETTE[bar * 5 + 4], Math.max(l, 0) / 2));
            g.fillRect(x + 1, y + 1 + (w - Math.min(k, i)), h, Math.min(k, i));
            if (k > i) {
               g.setColor(GameUtil.blendColor(PALETTE[bar * 5 + 3], PALETTE[bar * 5 + 4], Math.max(l, 0) / 2));
               g.fillRect(x + 1, y + 1 + (w - k), h, k - i);
            }

            x += h + 1;
         }
      }
   }

   /**
    * Draws the text for textId, passed through GameUtil.formatText, centred over a black strip with a
    * coloured strip inside it along the bottom of the screen.
    */
   public static void drawSaveProgress(Graphics g, int textId) {
      String s = GameUtil.getString(textId);
      String s1 = GameUtil.formatText(s);
      g.setColor(0);
      // All three vertical positions shift with SaveManager.startValue - SaveManager.step, at 3/2 pixel per unit
      // under integer division. With a difference of 0, the black strip starts fontHeight + 9
      // above the bottom, the coloured one fontHeight + 7 above it, and the text is placed 6 above
      // the bottom.
      g.fillRect(0, GameUtil.screenHeight - GameUtil.fontHeight(1) - (6 - (SaveManager.startValue - SaveManager.step)) * 3 / 2, GameUtil.screenWidth, GameUtil.fontHeight(1) + 6);
      g.setColor(16198920);
      g.fillRect(0, GameUtil.screenHeight - GameUtil.fontHeight(1) - (5 - (SaveManager.startValue - SaveManager.step)) * 3 / 2, GameUtil.screenWidth, GameUtil.fontHeight(1) + 3);
      GameUtil.drawText(g, GameUtil.screenWidth / 2, GameUtil.screenHeight - (4 - (SaveManager.startValue - SaveManager.step)) * 3 / 2, s1, 1, 33, 0, 16777215, 0);
   }

   /**
    * Builds a panel from frames of the sheet image. style * 3 picks a three-column group, and the
    * frame offsets step by 1 per column and 16 per row (0, 1, 2 top; 16, 17, 18 middle; 32, 33, 34
    * bottom). It draws the interior with the top and left edges first, then the right column, then
    * the bottom row, then the corner.
    */
   public static void drawSlot(Graphics g, int x, int y, int w, int h, int style, int image) {
      int base = style * 3;
      int row = 0;
      int frame = 0;
      // Clips to the area left of the right column and above the bottom row, which cuts off the
      // last tiles when w or h is not a multiple of the tile size.
      g.setClip(x, y, w - GameUtil.imageWidth(image), h - GameUtil.spriteHeight(image));

      for (; row < h - GameUtil.spriteHeight(image); row += GameUtil.spriteHeight(image)) {
         for (int col = 0; col < w - GameUtil.imageWidth(image); col += GameUtil.imageWidth(image)) {
            if (col == 0 && row == 0) {
               frame = 0;
            }

            if (col > 0 && row == 0) {
               frame = 1;
            }

            if (col == 0 && row > 0) {
               frame = 16;
            }

            if (col > 0 && row > 0) {
               frame = 17;
            }

            GameUtil.drawFrame(g, x + col, y + row, image, base + frame, 20);
         }
      }

      GameUtil.resetClip(g);
      // The right column starts exactly where the interior clip ended, at w - tileWidth, so it
      // meets the interior with no gap for any w. Its clip stops it above the bottom row.
      g.setClip(x, y, w, h - GameUtil.spriteHeight(image));

      int right = w - GameUtil.imageWidth(image);
      for (int edgeRow = 0; edgeRow < h - GameUtil.spriteHeight(image); edgeRow += GameUtil.spriteHeight(image)) {
         if (edgeRow == 0) {
            frame = 2;
         }

         if (edgeRow > 0) {
            frame = 18;
         }

         GameUtil.drawFrame(g, x + right, y + edgeRow, image, base + frame, 20);
      }

      GameUtil.resetClip(g);
      // The bottom row is placed at h - tileHeight and clipped short of the right column in the
      // same way.
      g.setClip(x, y, w - GameUtil.imageWidth(image), h);

      int bottom = h - GameUtil.spriteHeight(image);
      for (int edgeCol = 0; edgeCol < w - GameUtil.imageWidth(image); edgeCol += GameUtil.imageWidth(image)) {
         if (edgeCol == 0) {
            frame = 32;
         }

         if (edgeCol > 0) {
            frame = 33;
          }

         GameUtil.drawFrame(g, x + edgeCol, y + bottom, image, base + frame, 20);
      }

      GameUtil.resetClip(g);
      // The corner is passed anchor 40 (BOTTOM | RIGHT in MIDP Graphics constants) at the point x
      // + w, y + h, so it sits flush with the panel's bottom right and is drawn without a clip.
      GameUtil.drawFrame(g, x + w, y + h, image, base + 34, 40);
   }

   /**
    * Picks a frame of image 299 from HG.cursorType and draws it with anchor 3 at x, y + yOffset. A type
    * that is not listed leaves image and frame at 0. Type 4 also counts volleys for the hero's
    * active unit and prints that count 12 pixels higher when it is above one.
    */
   public static void drawCursor(Graphics g, int x, int y, int yOffset) {
      int image = 0;
      int frame = 0;
      int count = 0;
      switch (HG.cursorType) {
         case 0: // '\0'
            image = 299;
            frame = 1;
            break;

         case 1: // '\001'
            image = 299;
            frame = 0;
            break;

         case 4: // '\004'
            // While HG.needsRedraw is set, type 4 falls through to show type 9's frame and skips
            // the volley count.
            if (!HG.needsRedraw) {
               image = 299;
               frame = 16;
               if (HG.world.selectedSlot >= 0) {
                  // activeSlot is saved before refreshSlots and restored after the count. The
                  // count therefore uses whatever slot the refresh selects, while the hero keeps
                  // its own selection.
                  int savedSlot = HG.world.slots[HG.world.selectedSlot].activeSlot;
                  HG.world.slots[HG.world.selectedSlot].selectHealSlot();
                  count = TroopManager.countVolleys(HG.world.slots[HG.world.hoveredSlot], (UnitType)HG.world.slots[HG.world.selectedSlot].slots[HG.world.slots[HG.world.selectedSlot].activeSlot]);
                  HG.world.slots[HG.world.selectedSlot].activeSlot = savedSlot;
               }
               break;
            }
            // falls through to case 9

         case 9: // '\t'
            image = 299;
            frame = 3;
            break;

         case 8: // '\b'
            image = 299;
            frame = 2;
            break;

         case 2: // '\002'
            image = 299;
            frame = 2;
            break;

         case 3: // '\003'
            image = 299;
            frame = 18;
            break;

         case 5: // '\005'
            image = 299;
            frame = 17;
            break;

         case 6: // '\006'
         case 10: // '\n'
            image = 299;
            frame = 19;
            break;

         case 7: // '\007'
            image = 299;
            frame = 2;
            break;

         default:
            break;
      }

      GameUtil.drawFrame(g, x, y + yOffset, image, frame, 3);
      if (count > 1) {
         GameUtil.drawNumber(g, x, y + yOffset - 12, count, 3, 293);
      }
   }
}

/*
 * Builds and runs a four-slot radial action menu around a game state's position. The constructor
 * picks each slot's type from the state's piece slots, its two held slots and its unlock flags.
 * activate runs the chosen slot's type through HG globals or owner methods. Type 15 opens a nested
 * child menu, and activate, draw, update and the close calls then pass down to that child. update
 * drives an open, hold and close animation that pushes the slots outward and returns false once
 * the menu has fully closed.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ActionSlot
{
  private GameState owner;
  private int slotX;
  private int slotY;
  private int animProgress;
  private int animOffset;
  private int animDirection;
  /**
   * Type code per slot, indexed by direction: 0 up, 1 down, 2 left, 3 right. Zero means the slot
   * is empty.
   */
  private int[] slotTypes;
  /**
   * Entity behind a type 10, 11 or 12 slot, which cases 11 and 12 of activate read back.
   */
  private Entity[] slotItems;
  /**
   * Inactive held item, drawn on the type 4 swap slot.
   */
  private Entity activeItem;
  /**
   * Pairs of sprite id and frame id, read at index type*2. Index 0 holds -1 for the empty type.
   */
  private static int[] frameTable = {
    -1, -1, 291, 0, 289, 1, 289, 2, 289, 3, -1, -1, 289, 16, 289, 17, 289, 18, 289, 19,
    292, 0, 292, 2, 292, 1, -1, -1, -1, -1, 291, 1
  };
  /**
   * Pairs of dx and dy per slot: slot 0 is (0,-1), slot 1 (0,1), slot 2 (-1,0) and slot 3 (1,0).
   */
  private static int[] directionOffsets = {0, -1, 0, 1, -1, 0, 1, 0};
  /**
   * Nested menu opened by type 15. While it exists it receives input, animation and closing.
   */
  public ActionSlot child;

  static
  {
    int[] unusedOrder = {2, 5, 3, 4};
  }

  public ActionSlot(GameState state, Object parent, int x, int y)
  {
    owner = state;
    child = null;
    slotX = state.posX + x;
    // Raises the menu by half the display sprite's height so it centres on the sprite rather than
    // its base.
    slotY = state.posY + y - GameUtil.spriteHeight(state.displaySprite) / 2;
    slotTypes = new int[4];
    slotItems = new Entity[4];
    animProgress = 0;
    animDirection = 1;
    int i = -1;
    int j = -1;
    int k = -1;
    for (int m = 0; m < 4; m++)
      slotTypes[m] = 0;

    // i, k and j are candidate types derived from the three piece slots. They stay -1 when a slot
    // is missing or its phase is unrecognised: phase 1 or 2 gives 2 or 3, phase 11 or 12 gives 6
    // or 7, and phase 21 or 22 gives 8 or 9.
    if (state.pieceSlots[0] != null)
      switch (state.pieceSlots[0].phase)
      {
      case 1:
        i = 2;
        break;
      case 2:
        i = 3;
      }

    if (state.pieceSlots[1] != null)
    {
      switch (state.pieceSlots[1].phase) {
      case 11:
        k = 6;
        break;
      case 12:
        k = 7;
      }

      // types of 100 and more are locked variants
      if ((state.unlocks[1]) && (k >= 0)) {
        k += 100;
      }
    }
    if (state.pieceSlots[2] != null)
    {
      switch (state.pieceSlots[2].phase) {
      case 21:
        j = 8;
        break;
      case 22:
        j = 9;
      }

      if ((state.unlocks[2]) && (j >= 0)) {
        j += 100;
      }
    }
    // The root menu always offers type 1 in slot 0, then fills slots 2, 1 and 3. A child menu only
    // shows k and j.
    if (!(parent instanceof ActionSlot)) {
      slotTypes[0] = 1;
      int n = 0;
      int specialCount = 0;
      int[] items = new int[2];
      Entity[] specialItems = new Entity[2];
      for (int idx = 0; idx < 2; idx++)
      {
        items[idx] = -1;
        if (state.slots[idx] != null)
        {
          if (state.slots[idx].phase < 50)
            n++;
          // Held items with phase 50 or more count as special. Their phase and entity are kept per
          // index for slot assignment.
          if (state.slots[idx].phase >= 50)
          {
            specialCount++;
            items[idx] = state.slots[idx].phase;
            specialItems[idx] = state.slots[idx];
          }
        }
      }

      // The first special item takes slot 2, mapped 50→10, 100→11 and 101→12. Setting m to 2 ends
      // the scan. With no specials but two ordinary items, slot 2 becomes the swap action instead.
      if (specialCount > 0)
      {
        for (int m = 0; m < 2; m++)
        {
          if (items[m] >= 0)
          {
            switch (items[m]) {
            case 50:
              slotTypes[2] = 10;
              break;
            case 100:
              slotTypes[2] = 11;
              break;
            case 101:
              slotTypes[2] = 12;
            }

            slotItems[2] = specialItems[m];
            items[m] = -1;
            specialCount--;
            m = 2;
          }
        }
      }
      else if (n == 2)
      {
        slotTypes[2] = 4;
        activeItem = state.slots[(1 - state.activeSlot)];
      }
      // i goes to slot 2 if that slot is still empty, and is then cleared so the slot 1 step below
      // cannot place it twice.
      if ((slotTypes[2] == 0) && (i >= 0))
      {
        slotTypes[2] = i;
        i = -1;
      }
      // A second special item, if present, fills slot 1 with the same mapping.
      if (specialCount > 0)
      {
        for (int m = 0; m < 2; m++)
        {
          if (items[m] >= 0)
          {
            switch (items[m]) {
            case 50:
              slotTypes[1] = 10;
              break;
            case 100:
              slotTypes[1] = 11;
              break;
            case 101:
              slotTypes[1] = 12;
            }

            slotItems[1] = specialItems[m];
            items[m] = -1;
            m = 2;
          }
        }
      }
      if ((slotTypes[1] == 0) && (i >= 0))
      {
        slotTypes[1] = i;
      }
      // When k and j both exist but slot 1 is already taken, both collapse into a type 15 submenu
      // on slot 3. The child then shows k up and j down.
      if ((k >= 0) && (j >= 0))
      {
        if ((slotTypes[1] == 0) && (slotTypes[3] == 0))
        {
          slotTypes[1] = j;
          slotTypes[3] = k;
        }
        else {
          slotTypes[3] = 15;
        }
      }
      else {
        if (k >= 0)
        {
          slotTypes[3] = k;
        }
        if (j >= 0)
        {
          slotTypes[1] = j;
        }
      }
    }
    if ((parent instanceof ActionSlot))
    {
      if (k >= 0)
      {
        slotTypes[0] = k;
      }
      if (j >= 0)
      {
        slotTypes[1] = j;
      }
    }
  }

  /**
   * Input cooldown is set even when the slot is empty or the call goes to the child.
   */
  public final void activate(int slot)
  {
    if (child == null) {
      if (slotTypes[slot] != 0)
      {
        // A type of 100 or more drops to its base type and calls triggerSlot with false. It does
        // not run the action on this press.
        if (slotTypes[slot] >= 100) {
          slotTypes[slot] -= 100;
          triggerSlot(slot, false);
          HG.needsRedraw = true;
          HG.cutsceneActive = false;
        }
        else {
          HG.cutsceneActive = false;
          switch (slotTypes[slot]) {
          case 1:
            HG.world.startFrontWave();
            break;
          case 2:
            HG.selecting = true;
            HG.selectedSlot = 2;
            break;
          case 3:
            HG.selecting = true;
            HG.selectedSlot = 1;
            break;
          case 4:
            // Toggles activeSlot between 0 and 1.
            owner.activeSlot = (1 - owner.activeSlot);
            owner.refreshStats();
            HG.needsRedraw = true;
            break;
          case 6:
          case 8:
          case 9:
            triggerSlot(slot, true);
            HG.needsRedraw = true;
            break;
          case 7:
            // The duration grows by 1000 per piece level. For example, level 2 gives 3000 + 2000 =
            // 5000, and timerMax keeps that starting value.
            owner.timer = (3000 + owner.pieceLevels[1] * 1000);
            owner.timerMax = owner.timer;
            HG.needsRedraw = true;
            triggerSlot(slot, true);
            HG.needsRedraw = true;
            break;
          case 10:
            HG.selecting = true;
            HG.selectedSlot = 3;
            break;
          case 11:
            Structure selMenu = (Structure)slotItems[slot];
            owner.panel = new ItemPanel(0, selMenu.typeId, owner);

            HG.selecting = true;
            HG.selectedSlot = -1;
            break;
          case 12:
            Structure turretItem = (Structure)slotItems[slot];
            owner.panel = new Turret(0, turretItem.typeId, owner);

            HG.selecting = true;
            HG.selectedSlot = -1;
            break;
          case 15:
            HG.cutsceneActive = true;
            // Offsets the child 30 pixels in the pressed slot's direction. For example, slot 3
            // uses the pair (1,0), which gives (30,0).
            child = new ActionSlot(owner, this, directionOffsets[(slot << 1)] * 30, directionOffsets[((slot << 1) + 1)] * 30);
            break;
          default:
            break;
          }
        }
      }
    }
    else
      child.activate(slot);
    HG.inputCooldown = 500;
  }

  /**
   * Types 6 and 7 set owner flag 1 and types 8 and 9 set flag 2, each to the given state. When the
   * state is false, message 116 is shown if it is not already showing.
   */
  private void triggerSlot(int slot, boolean activated)
  {
    switch (slotTypes[slot]) {
    case 6:
      owner.setFlag(1, activated);
      break;
    case 7:
      owner.setFlag(1, activated);
      break;
    case 8:
      owner.setFlag(2, activated);
      break;
    case 9:
      owner.setFlag(2, activated);
    }

    if ((!activated) && (!HG.messages.hasMessage(116))) {
      HG.messages.showMessage(116);
    }
  }

  public final void draw(Graphics g, int camX, int camY)
  {
    // Each slot is drawn animOffset pixels out along its direction.
    for (int m = 0; m < 4; m++)
    {
      int i = slotX - camX + directionOffsets[(m << 1)] * animOffset;
      int sl = slotY - camY + directionOffsets[((m << 1) + 1)] * animOffset;
      // The modulo folds types of 100 or more onto their base icon. For example, 106 gives index
      // 212 % 100 = 12, the same pair type 6 uses. The lookups run for empty slots too, but their
      // results are only drawn when the type is nonzero.
      int type = frameTable[(slotTypes[m] << 1) % 100];
      int id = frameTable[((slotTypes[m] << 1) + 1) % 100];
      if (slotTypes[m] != 0) {
        GameUtil.drawFrame(g, i, sl, 290, 0, 3);
        GameUtil.drawFrame(g, i, sl, type, id, 3);
      }
      // Slots of type 100 or more get an extra overlay frame on top of their icon.
      if (slotTypes[m] >= 100) {
        GameUtil.drawFrame(g, i, sl, 291, 2, 3);
      }
      if ((slotTypes[m] == 4) && (activeItem != null))
        GameUtil.drawFrame(g, i, sl, activeItem.spriteWidth, activeItem.spriteHeight, 3);
    }
    if (child != null)
      child.draw(g, camX, camY);
  }

  /**
   * animDirection is 1 while opening, 0 while holding and -1 while closing. A parent does not
   * animate while it has a child, and it drops the child once the child's update returns false.
   */
  public final boolean update()
  {
    boolean alive = true;
    if (child != null) {
      if (!child.update())
        child = null;
    }
    else
    {
      animProgress += HG.frameDelta * animDirection;
      if ((animDirection == 1) && (animProgress >= 200)) {
        animProgress = 200;
        animDirection = 0;
      }
      if ((animDirection == -1) && (animProgress <= 0))
      {
        animProgress = 0;
        alive = false;
      }
      // Scales progress from the range 0–200 to a 0–30 pixel offset. For example, 100 gives 15.
      animOffset = (animProgress * 30 / 200);
    }
    return alive;
  }

  /**
   * Closes this menu and every nested child together.
   */
  public final void beginClose()
  {
    animDirection = -1;
    if (child != null)
      child.beginClose();
  }

  /**
   * Closes only the innermost open menu, so the parent stays open.
   */
  public final void retract()
  {
    if (child != null) {
      child.retract();
      return;
    }
    animDirection = -1;
  }
}

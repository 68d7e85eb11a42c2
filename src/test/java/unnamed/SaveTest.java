/*
 * Tests pause, the in-game menu, save and load, autosave and the cheat screen by pressing keys and
 * sending commands through the Host harness. The test methods run in name order, and each starts
 * with newGame, which unpauses, pops every screen and sends 0x400C before Host.newGame. Save
 * checks read the MIDP record stores directly through record. The round-trip test compares a text
 * dump from state taken before and after a change and load. paintedText captures the strings a
 * frame draws, so tests can check on-screen text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import app.game.*;

/** Pause and resume, the in-game menu (screen 19), save and load, the cheat screen (J7, J8, J11, J62-J68, K1-K7). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
  /** Leaves any menu and starts a new game. */
  static void newGame() {
    Host.start();
    // Unpauses first so the screen pops and the command below act on a running game.
    if (HG.isPaused()) {
      Host.press('0');
    }
    if (HG.world != null) {
      Host.call(new Runnable() {
        public void run() {
          while (HG.currentScreen() != null) {
            HG.popScreen();
          }
          HG.handleCommand(0x400C, -1);
        }
      });
    }
    Host.newGame(1);
  }

  static int focus() {
    // The focus index of the top screen, read by name.
    return ((Integer) Host.field(HG.currentScreen(), "focusIndex")).intValue();
  }

  /** Moves the focus to item i of the top screen and fires it. */
  static void fire(int i) {
    // At most 12 presses toward item i. The assert then fails if i was never reached, instead of
    // firing the wrong item.
    for (int n = 0; n < 12 && focus() != i; n++) {
      Host.press(focus() < i ? Host.DOWN : Host.UP);
    }
    assertEquals(i, focus());
    Host.press(Host.FIRE);
  }

  static void waitPlay() {
    Host.waitUntil("play", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.currentScreen() == null;
      }
    }, 20000);
  }

  static byte[] record(int id) throws Exception {
    // Opens the store named "r" + id without creating it (false), so a missing store throws
    // instead of reading as empty.
    RecordStore r = RecordStore.openRecordStore("r" + id, false);
    byte[] b = r.getRecord(1);
    r.closeRecordStore();
    return b;
  }

  /** The text the pause screen draws, read through a Graphics that keeps the strings. */
  static String paintedText() {
    // Paints one frame into an offscreen image through a Graphics subclass whose drawString only
    // records the string and a '|'. The result lists the drawn strings in draw order.
    final StringBuffer sb = new StringBuffer();
    Host.call(new Runnable() {
      public void run() {
        J2SEMutableImage img = new J2SEMutableImage(GameUtil.screenWidth, GameUtil.screenHeight);
        Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
        awt.setClip(0, 0, img.getWidth(), img.getHeight());
        HG.paintGame(new J2SEDisplayGraphics(awt, img) {
          public void drawString(String s, int x, int y, int a) {
            sb.append(s).append('|');
          }
        });
      }
    });
    return sb.toString();
  }

  @Test
  public void a_pauseKeyInPlayAndMenuHideNotifyAndPauseApp() throws Exception {
    newGame();
    int music = ((Integer) Host.field(GameUtil.class, "music")).intValue();
    // Entry music * 11 is set to 0 here; the pause is expected to change it to 3.
    GameUtil.soundData[music * 11] = 0; // the music is playing
    Host.press('0');
    assertEquals(2, Host.state());
    assertEquals(3, GameUtil.soundData[music * 11]); // paused by the pool, to resume later
    String text = paintedText();
    assertTrue(text, text.indexOf(GameUtil.getString(503)) >= 0);
    assertTrue(text, text.indexOf(GameUtil.getString(504) + ": " + GameUtil.getString(405)) >= 0);
    // worldTime must not change over four frames while paused.
    int t = HG.worldTime;
    Host.frames(4);
    assertEquals(t, HG.worldTime); // the world stands still
    Host.press('0');
    assertEquals(0, Host.state());
    Host.press(Host.RSK);
    // With the game menu opened by RSK, '0' pauses (state 2). A second '0' returns to state 1 with
    // screen 19 still on top.
    Host.press('0');
    assertEquals(2, Host.state());
    Host.press('0');
    assertEquals(1, Host.state());
    assertEquals(19, Host.screen());
    Host.press(Host.RSK);
    // hideNotify is protected on Canvas, so it is called by reflection with access turned on.
    final Method hide = Canvas.class.getDeclaredMethod("hideNotify", new Class[0]);
    hide.setAccessible(true);
    // Round 0 hides the current displayable and round 1 calls pauseApp. Each must leave the game
    // paused, and '0' must bring it back to play.
    for (int i = 0; i < 2; i++) {
      final int how = i;
      Host.call(new Runnable() {
        public void run() {
          try {
            if (how == 0) {
              hide.invoke(Display.getDisplay(HG.instance).getCurrent(), new Object[0]);
            } else {
              HG.instance.pauseApp();
            }
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
      Host.frames(2);
      assertEquals(2, Host.state());
      Host.press('0');
      assertEquals(0, Host.state());
    }
  }

  @Test
  public void b_cheatComboOnlyAsTheFirstDigitsAfterPausing() {
    newGame();
    Host.press('0');
    Host.press('1', '4', '4', '4', '6', '2', '2'); // an earlier digit stays in the combo
    assertTrue(HG.isPaused());
    // '0' twice unpauses and pauses again, so the six digits that follow are the first ones after
    // pausing and open screen 20.
    Host.press('0', '0');
    Host.press('4', '4', '4', '6', '2', '2');
    assertFalse(HG.isPaused());
    assertEquals(20, Host.screen());
    Host.press(Host.RSK);
    waitPlay();
  }

  static int closedGates() {
    int n = 0;
    for (int i = 0; i < HG.objectMap.buildings.size(); i++) {
      Actor g = (Actor) HG.objectMap.buildings.elementAt(i);
      // Counts buildings that are both isAreaEffect and idle, which this test takes as closed
      // gates.
      n += g.isAreaEffect && g.idle ? 1 : 0;
    }
    return n;
  }

  @Test
  public void c_cheatActions() {
    newGame();
    Host.press('0');
    Host.press('4', '4', '4', '6', '2', '2');
    int front = HG.world.frontRoute.items.size();
    fire(0); // 14: every item
    waitPlay();
    assertTrue(HG.world.frontRoute.items.size() > front + 30);
    assertTrue(closedGates() > 0);
    // 18 runs before 17, and case 18 drops mana to 5, so 17 must set it back to 9999 on its own.
    int[] actions = {15, 16, 18, 17, 19, 21};
    for (int a = 0; a < actions.length; a++) {
      // Each round reopens screen 20 with 0x4014 and then sends one action.
      Host.command(0x4014, -1);
      assertEquals(20, Host.screen());
      Host.command(actions[a], 0);
      GameState u = HG.world.slots[1];
      switch (actions[a]) {
        case 15: // every area gate opens
          assertEquals(0, closedGates());
          break;
        case 16:
          assertEquals(1000000, u.gold);
          assertEquals(1000, u.rank);
          break;
        case 18: // triple stamina, then on into 17
          assertEquals(u.baseSpeed * 3, u.speed);
          assertEquals(9999, u.mana);
          u.mana = 5;
          break;
        case 17:
          assertEquals(9999, u.mana);
          break;
        case 19:
          assertEquals(u.baseSpeed, u.speed);
          break;
        case 21: // script op -60: the game is done, the top difficulty opens, the main menu shows
          assertEquals(128, SaveManager.savedSlots & 128);
          assertEquals(12, Host.screen());
          // Action 21 ends on the main menu, so there is no play to wait for.
          return;
      }
      waitPlay();
    }
  }

  @Test
  public void d_gameMenuResumeQuestsDifficultySettingsHelpQuit() {
    newGame();
    // Adds a task so that the quest screen (23) has entries to show.
    HG.effects.items.addElement(new Task(EffectList.row(1), -1));
    Host.press(Host.RSK);
    assertEquals(19, Host.screen());
    fire(0); // resume
    waitPlay();
    Host.press(Host.RSK);
    fire(1);
    assertEquals(23, Host.screen());
    assertEquals(GameUtil.getString(801), ((TextItem) HG.currentScreen().items[0]).text);
    assertEquals(GameUtil.getString(851), ((TextItem) HG.currentScreen().items[1]).text);
    Host.press(Host.RSK);
    fire(2);
    assertEquals(15, Host.screen());
    // The difficulty screen opens with item 1 focused; firing item 2 sets levelId to 2.
    assertEquals(1, focus());
    fire(2);
    assertEquals(2, HG.levelId);
    waitPlay();
    Host.press(Host.RSK);
    fire(5);
    assertEquals(24, Host.screen());
    Host.press(Host.RSK);
    fire(6);
    assertTrue(HG.currentScreen() instanceof ListPanel2);
    Host.press(Host.RSK);
    assertEquals(19, Host.screen());
    fire(7);
    assertEquals(22, Host.screen());
    Host.press(Host.LSK); // action 5
    assertEquals(12, Host.screen());
    // Quitting left the main menu, so a new game is needed for the second quit path.
    newGame();
    Host.press(Host.RSK);
    fire(7);
    Host.press(Host.DOWN, Host.FIRE); // Yes: action 4
    assertEquals(12, Host.screen());
  }

  @Test
  public void e_saveToSlotAndBusySquad() throws Exception {
    newGame();
    Host.press(Host.RSK);
    fire(3);
    assertEquals(18, Host.screen());
    assertEquals(1, focus()); // slot 1
    // The FIRE flag is set directly and cleared only once SaveManager.busy is seen, so the wait
    // strip can be painted during the save.
    HG.setFlag(Host.FIRE, true);
    Host.waitUntil("the save begins", new Host.Check() {
      public boolean ok() {
        return SaveManager.busy;
      }
    }, 5000);
    assertTrue(paintedText().indexOf(GameUtil.getString(450)) >= 0); // the "please wait" strip
    HG.setFlag(Host.FIRE, false);
    waitPlay();
    Host.waitUntil("the save", new Host.Check() {
      public boolean ok() {
        return !SaveManager.busy;
      }
    }, 5000);
    // Saving to slot 1 sets bit value 2 in the low four bits of savedSlots.
    assertEquals(2, SaveManager.savedSlots & 15);
    for (int r = 6; r <= 8; r++) {
      assertTrue(record(r).length > 0);
    }
    assertEquals(2, record(2)[3] & 15); // index: savedSlots first
    Host.press(Host.RSK);
    fire(3);
    // worldTime / 60000 / 60 gives whole hours, so a fresh game under an hour shows "0:".
    assertEquals(HG.worldTime / 60000 / 60 + ":", ((Button) HG.currentScreen().items[1]).text.substring(0, 2));
    Host.press(Host.RSK, Host.RSK);
    waitPlay();
    Host.call(new Runnable() {
      public void run() {
        // With allIdle false, the Save item (3) is disabled, and firing it shows screen 28 instead
        // of the slot list.
        HG.world.allIdle = false;
        HG.handleCommand(0x4013, -1); // the game menu, with the squad busy
      }
    });
    assertTrue(((Button) HG.currentScreen().items[3]).disabled);
    fire(3);
    assertEquals(28, Host.screen());
    Host.press(Host.RSK, Host.RSK);
    waitPlay();
  }

  /** Sets many saved fields to values that depend on k. */
  static void change(int k) {
    HG.cameraX += k; // the camera at rest: load moves it one step towards its target
    HG.targetX += k;
    HG.worldTime += 1000 * k;
    HG.pendingSpell = k;
    HG.pendingItem = 2 * k;
    HG.timerRunning = k == 1;
    HG.timeLeft = 5000 * k;
    HG.levelId = k;
    HG.timerScript = new ScriptRunner(new int[] {k, -1, 2}, 1, k, 2 * k);
    HG.killCounts.entries.addElement(new KeyCount(k, 3 * k));
    HG.effects.items.addElement(new Task(EffectList.row(k), 7 * k));
    HG.messages.bits[1] = k;
    HG.groups.notifyGroup(40 + k, 4);
    HG.links.setOctalFlag(0, 3 + k, 1, true);
    HG.links.setQuadFlag(1, 2 + k, 2, true);
    ((Slot) HG.inventory.slots.elementAt(0)).flags[0] = k;
    // Every unit is moved and damaged, and its gold, unlock flag k and module level k are set.
    for (int i = 0; i < HG.world.units.size(); i++) {
      GameState u = (GameState) HG.world.units.elementAt(i);
      u.posX += k;
      u.health -= 100 * k;
      u.mana -= 50 * k;
      u.gold = 10 * k;
      u.unlocks[k] = true;
      u.pieceLevels[k] = k;
    }
    GameState u = HG.world.slots[1];
    // Unit 1 gets a two-point route with hasPath set, so the route's step count enters the dump.
    u.route = new Route();
    u.route.addPoint(10 * k, 20);
    u.route.addPoint(30, 40 * k);
    u.hasPath = true;
    HG.world.frontRoute.add(new UnitType(13 + k, 1));
    HG.world.backRoute.add(new Piece(k == 1 ? 10033 : 10023));
    for (int i = 0; i < HG.objectMap.monsters.size(); i++) {
      Monster m = (Monster) HG.objectMap.monsters.elementAt(i);
      m.posY += k;
      m.health -= 10 * k;
      m.patrolRoute = (byte) k;
      m.revived = k == 1;
    }
    // A turret at x 100 + k and an item panel are registered; the seen[0] check finds the turret
    // among the pickups.
    Turret t = new Turret(0, 1200, null);
    t.posX = 100 + k;
    HG.objectMap.register(t);
    ItemPanel p = new ItemPanel(0, 1100, null);
    p.posY = 10 * k;
    HG.objectMap.register(p);
  }

  static String state() {
    // Dumps the saved fields as text: header numbers, units, both item lists, tasks, kill counts,
    // monsters and pickups. Equal dumps are taken to mean equal state.
    StringBuffer b = new StringBuffer();
    int[] h = {HG.worldId, HG.levelId, HG.worldTime, HG.cameraX, HG.cameraY, HG.targetX, HG.targetY, HG.timeLeft,
        HG.pendingSpell, HG.pendingItem, HG.world.selectedSlot, HG.world.slotCount, HG.timerScript.originX, HG.timerScript.pc};
    b.append(Arrays.toString(h)).append(HG.timerRunning).append(Arrays.toString(HG.messages.bits));
    for (int i = 0; i < HG.world.units.size(); i++) {
      GameState u = (GameState) HG.world.units.elementAt(i);
      b.append("\nu" + u.typeId + " " + u.posX + "," + u.posY + " " + u.health + " " + u.mana + " " + u.gold + " "
          + u.unlocks[1] + " " + u.pieceLevels[1] + " " + u.hasPath + (u.route == null ? "" : " " + u.route.steps.size()));
      for (int s = 0; s < 2; s++) {
        b.append(u.slots[s] == null ? " -" : " " + u.slots[s].typeId);
      }
    }
    ItemList[] r = {HG.world.frontRoute, HG.world.backRoute};
    for (int j = 0; j < 2; j++) {
      for (int i = 0; i < r[j].items.size(); i++) {
        Entity e = (Entity) r[j].items.elementAt(i);
        b.append(" i" + e.typeId + "x" + e.charges);
      }
    }
    for (int i = 0; i < HG.effects.items.size(); i++) {
      Task t = (Task) HG.effects.items.elementAt(i);
      b.append(" q" + t.questId + "/" + t.target);
    }
    for (int i = 0; i < HG.killCounts.entries.size(); i++) {
      KeyCount c = (KeyCount) HG.killCounts.entries.elementAt(i);
      b.append(" c" + c.key + "/" + c.count);
    }
    for (int i = 0; i < HG.objectMap.monsters.size(); i++) {
      Monster m = (Monster) HG.objectMap.monsters.elementAt(i);
      b.append("\nm" + m.variant + " " + m.posX + "," + m.posY + " " + m.health + " " + m.patrolRoute + m.revived);
    }
    for (int i = 0; i < HG.objectMap.pickups.size(); i++) {
      ReferenceLink l = (ReferenceLink) HG.objectMap.pickups.elementAt(i);
      b.append("\np" + l.level + " " + l.itemType + " " + l.posX + "," + l.posY);
    }
    return b.toString();
  }

  @Test
  public void f_saveChangeLoadGivesBackTheState() throws Exception {
    newGame();
    final String[] seen = new String[2];
    Host.call(new Runnable() {
      public void run() {
        change(1);
        SaveManager.state = 0;
        SaveManager.save(2); // arms
        SaveManager.state = 3;
        assertTrue(SaveManager.save(2)); // writes, as HG.run does
        seen[0] = state();
        change(2);
        // The load must undo every field change(2) touched, for the dumps below to match.
        assertTrue(SaveManager.load(2));
        seen[1] = state();
        SaveManager.state = 0;
        SaveManager.save(3);
        SaveManager.state = 3;
        SaveManager.save(3);
        HG.handleCommand(0x3000, 0);
      }
    });
    // The task and kill count added by change(1) must appear in the saved dump.
    assertTrue(seen[0].indexOf("q1/7 c1/3") > 0);
    // The turret from change(1) shows as a pickup of level 1 and type 1200 at x 101.
    assertTrue(seen[0].indexOf("\np1 1200 101,") > 0);
    assertEquals(seen[0], seen[1]);
    for (int r = 0; r < 3; r++) { // saving the loaded game writes the same bytes
      // Slot 2 uses records 9 to 11 and slot 3 uses records 12 to 14; slot 1 uses 6 to 8.
      assertTrue(Arrays.equals(record(9 + r), record(12 + r)));
    }
    waitPlay();
  }

  @Test
  public void g_loadFromGameFromMainMenuAndAutosave() {
    newGame();
    HG.setSaveByte(8, 1);
    travel(1);
    assertEquals(0, SaveManager.savedSlots & 1); // no autosave on the way to area 1
    travel(0);
    // Returning to area 0 must set bit 1 of savedSlots and finish the write.
    Host.waitUntil("the autosave", new Host.Check() {
      public boolean ok() {
        return (SaveManager.savedSlots & 1) != 0 && !SaveManager.busy;
      }
    }, 5000);
    int x = HG.world.slots[0].posX;
    // Unit 0 is moved 50 pixels so that a load can be seen putting it back.
    HG.world.slots[0].posX = x + 50;
    Host.press(Host.RSK);
    fire(4);
    assertEquals(16, Host.screen());
    fire(1); // slot 0: action 8
    waitPlay();
    assertEquals(x, HG.world.slots[0].posX);
    HG.world.slots[0].posX = x + 50;
    Host.press(Host.RSK);
    fire(7);
    Host.press(Host.LSK);
    fire(0); // Play: saves exist, so screen 13
    assertEquals(13, Host.screen());
    fire(1);
    assertEquals(17, Host.screen());
    assertTrue(((Button) HG.currentScreen().items[1]).text.endsWith(GameUtil.getString(3))); // "0:00 Village"
    fire(1); // action 7
    waitPlay();
    // Loading from the main menu brings back area 0 and the autosaved position.
    assertEquals(0, HG.worldId);
    assertEquals(x, HG.world.slots[0].posX);
  }

  static void travel(final int w) {
    Host.call(new Runnable() {
      public void run() {
        // Starts a transition to area w with 0x2003, then waits until play resumes there.
        HG.beginTransition(0x2003, w);
      }
    });
    Host.waitUntil("area " + w, new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.worldId == w;
      }
    }, 20000);
  }
}

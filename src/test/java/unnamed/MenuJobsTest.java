package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import app.game.Anchor;
import app.game.Base;
import app.game.Button;
import app.game.GameUtil;
import app.game.ListPanel2;
import app.game.Menu;
import app.game.SaveManager;
import app.game.TextItem;
import hg.aj;

/** The menu jobs J1-J16, run in order on one MIDlet: start, menus, settings, help, lists, links, new game, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
  static final Vector urls = new Vector();

  static Menu top() {
    return HG.currentScreen();
  }

  static int focus() {
    return ((Integer) Host.field(top(), "focusIndex")).intValue();
  }

  static Base item(int i) {
    return top().items[i];
  }

  static String label(int i) {
    Base b = item(i);
    return b instanceof Button ? ((Button) b).text : b instanceof TextItem ? ((TextItem) b).text : null;
  }

  /** The top screen's id (Host.screen reads the field on the subclass, which fails for ListPanel2). */
  static int screen() {
    try {
      java.lang.reflect.Field f = Menu.class.getDeclaredField("screen");
      f.setAccessible(true);
      return top() == null ? -1 : f.getInt(top());
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Clears the screen stack and opens the main menu, as action 4 does. */
  static void mainMenu() {
    Host.call(new Runnable() {
      public void run() {
        while (HG.currentScreen() != null) {
          HG.popScreen();
        }
        HG.handleCommand(0x400C, -1);
      }
    });
    Host.frames(2);
    assertEquals(12, screen());
  }

  /** Index of the item on the top screen whose label is text id t. */
  static int find(int t) {
    String s = GameUtil.getString(t);
    for (int i = 0; i < top().itemCount; i++) {
      if (s.equals(label(i))) {
        return i;
      }
    }
    throw new AssertionError("no item " + s);
  }

  static void focusOn(int i) {
    for (int n = 0; focus() != i; n++) {
      assertTrue("focus stuck at " + focus(), n < 12);
      Host.press(focus() < i ? Host.DOWN : Host.UP);
    }
  }

  static void waitScreen(final int s) {
    Host.waitUntil("screen " + s, new Host.Check() {
      public boolean ok() {
        return screen() == s;
      }
    }, 5000);
  }

  @Test
  public void a1SplashSkipsAndFirstRunQuestionOpensMainMenu() {
    Host.start();
    Host.waitUntil("the splash", new Host.Check() {
      public boolean ok() {
        return Host.state() == 8;
      }
    }, 10000);
    Host.press('1'); // any key but an arrow skips the 3 s splash
    Host.waitUntil("screen 21 before the splash ends", new Host.Check() {
      public boolean ok() {
        return screen() == 21;
      }
    }, 1500);
    Host.press(Host.DOWN, Host.FIRE); // "No": action 25
    waitScreen(12);
    assertEquals(1, HG.getSaveByte(0));
    assertEquals(0, HG.getSaveByte(1));
    assertEquals(0, HG.getSaveByte(2));
    assertEquals(0, ((Integer) Host.field(GameUtil.class, "soundOptions")).intValue() & 1); // no music
  }

  @Test
  public void b1MenuKeysMoveFocusRunItemsAndGoBack() {
    mainMenu();
    assertEquals(0, focus());
    Host.press(Host.DOWN, Host.DOWN);
    assertEquals(2, focus());
    Host.press(Host.UP);
    assertEquals(1, focus());
    Host.press(Host.UP, Host.UP); // wraps to the last item
    assertEquals(top().itemCount - 1, focus());
    Host.press(Host.DOWN); // and back to the first
    assertEquals(0, focus());
    Host.press(Host.FIRE); // no saves: item 0 opens the difficulty screen in the same menu
    assertEquals(14, screen());
    Host.press(Host.RSK); // back through the history, focus restored
    assertEquals(12, screen());
    assertEquals(0, focus());
    focusOn(find(424));
    Host.press(Host.LSK); // LSK runs the focused item when the screen has no left command
    assertEquals(24, screen());
    Host.press(Host.RSK); // settings Cancel
    assertEquals(12, screen());
    Host.press(Host.RSK); // main menu RSK: the exit question, a popup over the menu
    assertEquals(25, screen());
    Host.press(Host.DOWN, Host.FIRE); // "No": 0x1005 back
    assertEquals(12, screen());
  }

  static void setStatic(Class c, String name, Object v) {
    try {
      java.lang.reflect.Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, v);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static byte[] record0() throws Exception {
    DataInputStream in = GameUtil.openInput(0);
    byte[] b = new byte[in.readByte()];
    in.readFully(b);
    return b;
  }

  @Test
  public void c1SettingsOkWritesRecord0AndCancelRestores() throws Exception {
    mainMenu();
    focusOn(find(424));
    Host.press(Host.FIRE);
    assertEquals(24, screen());
    focusOn(find(448)); // music and effects: a radio group over bytes 0..3
    Host.press(Host.FIRE);
    assertEquals(1, HG.getSaveByte(3));
    assertEquals(0, HG.getSaveByte(0));
    Host.press(Host.LSK); // OK, 0x1002
    assertEquals(12, screen());
    byte[] rec = record0();
    assertEquals(10, rec.length);
    assertEquals(0, rec[0]);
    assertEquals(1, rec[3]);
    setStatic(HG.class, "saveData", null); // as after a restart: read back from record 0
    assertEquals(1, HG.getSaveByte(3));
    assertEquals(1, HG.getSaveByte(8));
    focusOn(find(424));
    Host.press(Host.FIRE);
    focusOn(find(449)); // autosave toggle, byte 8
    Host.press(Host.FIRE);
    assertEquals(0, HG.getSaveByte(8));
    focusOn(find(445));
    Host.press(Host.FIRE);
    assertEquals(1, HG.getSaveByte(0));
    assertEquals(0, HG.getSaveByte(3));
    Host.press(Host.RSK); // Cancel, 0x1003
    assertEquals(12, screen());
    assertEquals(1, HG.getSaveByte(8));
    assertEquals(1, HG.getSaveByte(3));
    assertEquals(0, HG.getSaveByte(0));
    assertEquals(1, record0()[8]);
  }

  @Test
  public void d1HelpPagerFlipsPagesByLeftAndRight() {
    mainMenu();
    focusOn(find(425));
    Host.press(Host.FIRE); // action 11: a ListPanel2 showing page 1
    assertTrue(top() instanceof ListPanel2);
    assertEquals(1, screen());
    Host.press(Host.LEFT); // first page: nothing to the left
    assertEquals(1, screen());
    Host.press(Host.RIGHT, Host.RIGHT);
    assertEquals(3, screen());
    assertEquals(GameUtil.getString(516), label(1));
    Host.press(Host.LEFT);
    assertEquals(2, screen());
    Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT); // the last page stops
    assertEquals(4, screen());
    assertTrue(item(0) instanceof Anchor);
    Host.press(Host.RSK);
    assertEquals(12, screen());
  }

  @Test
  public void e1AboutShowsYearAndMidletVersion() {
    mainMenu();
    focusOn(find(426));
    Host.press(Host.FIRE);
    assertEquals(11, screen());
    assertEquals("(c) 2010", label(0));
    assertEquals(GameUtil.getString(457), label(5));
    assertEquals("1.0.0", label(6));
    Host.press(Host.RSK);
    assertEquals(12, screen());
  }

  @Test
  public void f1LoadAndSaveListsShowSlots() {
    mainMenu();
    Host.command(0x4011, -1); // the load list of the main menu
    assertEquals(17, screen());
    assertEquals(7, top().itemCount); // heading, slot 0, spacer, heading, slots 1..3
    assertEquals(GameUtil.getString(455), label(0));
    assertEquals(GameUtil.getString(456), label(3));
    for (int i = 0; i < 4; i++) {
      Button b = (Button) item(i == 0 ? 1 : 3 + i);
      assertEquals(GameUtil.getString(459), b.text);
      assertFalse(b.enabled); // empty slots cannot be loaded
      assertEquals(7, b.actionId);
      assertEquals(i, b.actionArg);
    }
    SaveManager.savedSlots = 4; // slot 2 filled: 1 h 2 min in area 1
    SaveManager.slotFirstValues[2] = 62 * 60000;
    SaveManager.slotSecondValues[2] = 1;
    try {
      Host.command(0x4010, -1); // the load list of the game menu
      assertEquals(16, screen());
      Button b = (Button) item(5);
      assertEquals("1:02 " + GameUtil.getString(4), b.text);
      assertTrue(b.enabled);
      assertEquals(8, b.actionId);
      Host.command(0x4012, -1); // the save list: slots 1..3 only, all usable
      assertEquals(18, screen());
      assertEquals(4, top().itemCount);
      assertEquals(GameUtil.getString(456), label(0));
      assertTrue(((Button) item(1)).enabled);
      assertEquals(6, ((Button) item(1)).actionId);
      assertEquals("1:02 " + GameUtil.getString(4), label(2));
    } finally {
      SaveManager.savedSlots = 0;
    }
    Host.press(Host.RSK, Host.RSK, Host.RSK);
    assertEquals(12, screen());
  }

  static String lastUrl() {
    Host.waitUntil("a platformRequest", new Host.Check() {
      public boolean ok() {
        return urls.size() > 0;
      }
    }, 3000);
    String u = (String) urls.lastElement();
    urls.removeAllElements();
    return u;
  }

  static {
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable t) {
        int i = text.indexOf("URL: ");
        if (i >= 0) {
          urls.addElement(text.substring(i + 5));
        }
      }
    });
  }

  @Test
  public void g1MoreGamesCarouselFromJadAndLinkModeAtRunTime() {
    mainMenu();
    assertEquals(GameUtil.getString(436), label(1));
    assertEquals(0x6002, ((Button) item(1)).actionId); // JAD lists games: the carousel
    Host.press(Host.DOWN, Host.FIRE);
    assertEquals(10, Host.state());
    aj mg = (aj) Host.field(Menu.class, "moreGames");
    assertEquals(3, mg.gameCount); // two games and the operator's page
    Host.press(Host.RIGHT);
    assertEquals(2, mg.current);
    Host.press(Host.LSK);
    assertEquals("http://games.example.com/tiles", lastUrl());
    Host.press(Host.RIGHT, Host.RIGHT); // the operator's page, then round to game 1
    assertEquals(1, mg.current);
    Host.press(Host.LEFT, Host.LSK);
    assertEquals("http://operator.example.com/games", lastUrl());
    Host.press(Host.RSK);
    assertEquals(1, Host.state());
    assertEquals(12, screen());
    mg.url = "http://games.example.com/all"; // link mode, as moregames.url sets it
    mg.state = 0;
    try {
      mainMenu();
      assertEquals(0x6001, ((Button) item(1)).actionId);
      focusOn(1);
      Host.press(Host.FIRE);
      assertEquals("http://games.example.com/all", lastUrl());
      assertEquals(1, Host.state());
    } finally {
      mg.url = null;
      mg.state = 2;
    }
  }

  @Test
  public void h1OperatorLinksFromJad() {
    mainMenu();
    assertEquals(GameUtil.getString(521), label(5)); // prio 5: before Exit
    assertEquals(GameUtil.getString(427), label(6));
    assertEquals(GameUtil.getString(522), label(top().itemCount - 1)); // no prio: at the end
    focusOn(5);
    Host.press(Host.FIRE);
    assertEquals("http://operator.example.com/portal", lastUrl());
    focusOn(top().itemCount - 1);
    Host.press(Host.FIRE);
    assertEquals("http://operator.example.com/news", lastUrl());
    assertEquals(12, screen());
  }

  @Test
  public void i1NewGameDifficultyLockedTopLevelAndInGameScreen15() {
    mainMenu();
    Host.press(Host.FIRE);
    assertEquals(14, screen());
    assertEquals(1, focus()); // focus on levelId 1
    Button top3 = (Button) item(3);
    assertTrue(top3.disabled);
    focusOn(3);
    Host.press(Host.FIRE); // bit 128 clear: info screen 27
    assertEquals(27, screen());
    Host.press(Host.LSK); // OK: back (focus is on the text, which scrolls)
    assertEquals(14, screen());
    SaveManager.savedSlots = 128; // unlocked: item 3 starts a game at difficulty 3
    Host.press(Host.RSK, Host.FIRE); // with a non-zero mask item 0 opens Play (13): New game, Load
    assertEquals(13, screen());
    Host.press(Host.FIRE);
    SaveManager.savedSlots = 0;
    assertEquals(14, screen());
    assertFalse(((Button) item(3)).disabled);
    assertEquals(2, ((Button) item(3)).actionId);
    assertEquals(3, ((Button) item(3)).actionArg);
    focusOn(2);
    Host.press(Host.FIRE);
    Host.waitUntil("play", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.world != null;
      }
    }, 20000);
    assertEquals(2, HG.levelId);
    Host.press(Host.RSK); // the game menu
    assertEquals(19, screen());
    focusOn(find(431));
    Host.press(Host.FIRE);
    assertEquals(15, screen());
    assertEquals(2, focus());
    assertTrue(((Button) item(3)).disabled);
    focusOn(0);
    Host.press(Host.FIRE); // action 12: easy, back to play
    assertEquals(0, HG.levelId);
    assertEquals(-1, screen());
  }

  @Test
  public void z1ExitClosesTheMidlet() {
    mainMenu();
    focusOn(find(427));
    Host.press(Host.FIRE);
    assertEquals(25, screen());
    Host.press(Host.FIRE); // Yes: 0x1004
    assertFalse(((Boolean) Host.get("started")).booleanValue());
    assertEquals(null, MIDletBridge.getMIDletContext(HG.instance));
  }
}

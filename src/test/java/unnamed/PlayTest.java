/*
 * Drives a running game through Host's keys, cursor, commands and frame waits, then checks HG's
 * static state, the world's unit slots and the object map. Class setup wraps the emulator's Device
 * in a proxy that counts vibrate calls into a static counter shared by all tests. Before each test
 * a new game at difficulty 1 starts from play, so every test begins on a fresh world with four
 * units. Helpers aim the cursor at units, monsters and map objects, wait up to 30 s for a
 * condition, and force selection or painting through Host.call.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import app.game.*;

/** Play on area 0 (tools/maps.py): the jobs J9, J17-J29 driven through HG's keys. */
public class PlayTest {
  /**
   * Never reset, so a test reads it before acting and compares the difference, as the walk test
   * does with before.
   */
  static int vibrations;

  @BeforeClass
  public static void countVibrations() {
    // Host.start must run first so that DeviceFactory already holds the emulator's device to wrap.
    Host.start();
    final Device real = DeviceFactory.getDevice();
    // A dynamic proxy is possible because Device is an interface; every method goes through
    // invoke, and only vibrate is also counted.
    DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
        new Class[] {Device.class}, new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            if (m.getName().equals("vibrate")) {
              vibrations++;
            }
            // Forwards the call with the same arguments and returns the real result, so all other
            // device behaviour is unchanged.
            return m.invoke(real, a);
          }
        }));
  }

  /** Each test starts a new game at difficulty 1 (from the main menu the first time). */
  @Before
  public void newGame() {
    // HG.world is null only before any game exists in this run; Host.newGame then gets there
    // through the main menu.
    if (HG.world == null) {
      Host.newGame(1);
    }
    // Runs even after the menu start, so each test begins on a new world whatever the previous
    // test moved, opened or removed.
    newGame(1);
  }

  /** A new game at difficulty d (action 2) from play, once the squad of four stands on area 0. */
  static void newGame(int d) {
    // Kept so the wait can tell the new world apart from the one it replaces.
    final Object old = HG.world;
    // Clears the selection, scripted, dialog, building and menu flags and any running script left
    // by an earlier test before the new-game command is sent.
    Host.call(new Runnable() {
      public void run() {
        HG.selecting = HG.scripted = HG.dialogOpen = HG.buildingActive = HG.menuOpen = false;
        HG.script = null;
      }
    });
    // Command 2 with argument d is the new-game action at difficulty d.
    Host.command(2, d);
    Host.waitUntil("a new game", new Host.Check() {
      public boolean ok() {
        // Three conditions together: play state 0, a different world object, and four filled
        // slots; after a test removes a unit, slotCount stays 3 until the new world arrives.
        return Host.state() == 0 && HG.world != old && HG.world.slotCount == 4;
      }
    }, 20000);
    Host.frames(3);
  }

  static void fireAt(int x, int y) {
    Host.cursor(x, y);
    Host.press(Host.FIRE);
  }

  /** Puts the cursor on a monster's hit area. */
  static void aim(Monster m) {
    // Lifts the aim by the monster's baseOffset plus 6 px: a monster at (480, 300) with baseOffset
    // 10 is aimed at (480, 284).
    Host.cursor(m.posX, m.posY - m.baseOffset - 6);
  }

  /** Paints the map as HG.paintGame does in play, failing on what paintGame would swallow. */
  static void paintMap() {
    Host.call(new Runnable() {
      public void run() {
        try {
          Method paint = HG.class.getDeclaredMethod("paintWorld", Graphics.class);
          paint.setAccessible(true);
          // Reflection wraps anything paintWorld throws in an InvocationTargetException, so its
          // cause is rethrown to fail the test.
          paint.invoke(null, Image.createImage(240, 320).getGraphics());
        } catch (Exception e) {
          throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
      }
    });
  }

  /** Puts the cursor on a map object. */
  static void aim(Actor a) {
    // Map objects get the same 6 px lift with no baseOffset.
    Host.cursor(a.posX, a.posY - 6);
  }

  /**
   * Linear scan of the front route's items by type id; an empty route gives false.
   */
  static boolean holds(int typeId) {
    for (int i = 0; i < HG.world.frontRoute.items.size(); i++) {
      if (((Entity) HG.world.frontRoute.items.elementAt(i)).typeId == typeId) {
        return true;
      }
    }
    return false;
  }

  static int tile(int col, int row) {
    return HG.map.tiles[col][row];
  }

  /** Closes the dialogs that pop up (first-time hints) with FIRE. */
  static void closeDialogs() {
    // At most six presses, three frames apart, stopping once partyFocus drops; the assert fails if
    // a dialog is still up after that.
    for (int i = 0; i < 6 && HG.partyFocus; i++) {
      Host.press(Host.FIRE);
      Host.frames(3);
    }
    assertFalse(HG.partyFocus);
  }

  static GameState unit(int i) {
    return HG.world.slots[i];
  }

  static Monster monster(int i) {
    return (Monster) HG.objectMap.monsters.elementAt(i);
  }

  static Actor object(int i) {
    return (Actor) HG.objectMap.buildings.elementAt(i);
  }

  static void until(String what, Host.Check c) {
    Host.waitUntil(what, c, 30000);
  }

  /**
   * Sets the flags directly instead of using keys: exactly slot i is selected; an i outside
   * 0..slotCount-1 leaves every unit unselected.
   */
  static void selectOnly(final int i) {
    Host.call(new Runnable() {
      public void run() {
        for (int j = 0; j < HG.world.slotCount; j++) {
          unit(j).selected = j == i;
        }
        HG.world.selectedSlot = i;
      }
    });
  }

  @Test
  public void newGameAtADifficultyOpensArea0WithTheSquad() {
    newGame(2);
    assertEquals(2, HG.levelId);
    assertEquals(0, HG.worldId);
    assertEquals(4, HG.world.slotCount);
    // Positions are in pixels; dividing by tileSize gives the start tile, column 20, row 16.
    assertEquals(20, unit(0).posX / HG.tileSize);
    assertEquals(16, unit(0).posY / HG.tileSize);
  }

  @Test
  public void cursorMovesInEightDirectionsAndTheMapScrolls() {
    // Six RIGHT presses and ten frames must carry cameraX + viewX past 500, so the map itself
    // scrolls, not only the cursor.
    Host.cursor(480, 300);
    int cam = HG.cameraX;
    for (int i = 0; i < 6; i++) {
      Host.press(Host.RIGHT);
    }
    Host.frames(10);
    assertTrue(HG.cameraX + HG.viewX > 480 + 20);
    assertTrue(HG.cameraX > cam);
    int x = HG.cameraX + HG.viewX, y = HG.cameraY + HG.viewY;
    // Per the asserts, '1' lowers both view coordinates and '9' raises both.
    Host.press('1', '1', '1');
    assertTrue(HG.cameraX + HG.viewX < x && HG.cameraY + HG.viewY < y);
    x = HG.cameraX + HG.viewX;
    y = HG.cameraY + HG.viewY;
    Host.press('9', '9');
    assertTrue(HG.cameraX + HG.viewX > x && HG.cameraY + HG.viewY > y);
    // The expected cursorType is 3 over a monster and 1 at tile (14, 10).
    aim(monster(0));
    assertEquals(3, HG.cursorType);
    Host.cursor(14 * 24, 10 * 24);
    assertEquals(1, HG.cursorType);
  }

  @Test
  public void fireOnAUnitSelectsItAloneHashSelectsAllStarCycles() {
    fireAt(unit(0).posX, unit(0).posY - 6);
    assertTrue(unit(0).selected);
    assertFalse(unit(1).selected || unit(2).selected || unit(3).selected);
    Host.press('#');
    assertEquals(-1, HG.world.selectedSlot);
    assertTrue(unit(0).selected && unit(1).selected && unit(2).selected && unit(3).selected);
    Host.press('*');
    assertTrue(unit(0).selected);
    assertFalse(unit(1).selected);
    // With the cursor moved away, the second '*' selects slot 1 and the camera follows until it is
    // within 4 px of that unit.
    Host.cursor(300, 300);
    Host.press('*');
    assertEquals(1, HG.world.selectedSlot);
    assertTrue(unit(1).selected);
    assertFalse(unit(0).selected);
    until("the camera centres on it", new Host.Check() {
      public boolean ok() {
        return Math.abs(HG.cameraX + HG.viewX - unit(1).posX) < 4;
      }
    });
    selectOnly(3);
    // Removing the last, selected unit must leave three slots and selectedSlot -1.
    Host.call(new Runnable() { public void run() { HG.world.removeUnit(unit(3).typeId); } }); // the last unit leaves while selected
    assertEquals(3, HG.world.slotCount);
    assertEquals(-1, HG.world.selectedSlot);
  }

  @Test
  public void mapPaintsThroughTheWalkAndIdleAnimations() {
    fireAt(22 * 24 + 12, 13 * 24 + 12);
    // Fifty paints one frame apart span the walk and idle animations after the move order; any
    // exception fails the test.
    for (int i = 0; i < 50; i++) {
      paintMap();
      Host.frames(1);
    }
  }

  @Test
  public void selectedUnitsWalkToAPointOrVibrateWithoutAPath() {
    fireAt(22 * 24 + 12, 13 * 24 + 12);
    // (540, 324) is the centre of tile (22, 13): 22*24+12 and 13*24+12.
    squadGathersAt("the point", 540, 324);
    int before = vibrations;
    // Each unreachable target gives exactly one vibrate, so the count rises by 1, then by 2.
    fireAt(5 * 24 + 12, 5 * 24 + 12);
    assertEquals(before + 1, vibrations);
    fireAt(14 * 24 + 12, 10 * 24 + 12);
    assertEquals(before + 2, vibrations);
  }

  @Test
  public void squadKillsAMonsterAndLootsIt() {
    final Monster m = monster(0);
    // Adds a PlayerEntity worth 950 minus the current total, so the route holds 950 and must hold
    // 1050 after looting.
    Host.call(new Runnable() { public void run() { HG.world.frontRoute.add(new PlayerEntity(950 - HG.world.frontRoute.totalValue)); } });
    int coins = HG.world.frontRoute.totalValue; // the loot's 100 coins fill this stack and start another
    aim(m);
    Host.press(Host.FIRE);
    for (int i = 0; i < 4; i++) {
      assertSame(m, ((Actor2) unit(i)).actionTarget);
    }
    assertEquals(1, unit(0).order);
    assertEquals(2, unit(2).order);
    Host.frames(3);
    closeDialogs();
    until("the monster dies", new Host.Check() {
      public boolean ok() {
        return m.dead;
      }
    });
    // The squad is first sent 96 px south and every unit must pass y 330 before the corpse is
    // clicked, so looting needs a walk back to it.
    fireAt(m.posX, m.posY + 96);
    until("the squad steps back", new Host.Check() {
      public boolean ok() {
        return unit(0).posY > 330 && unit(1).posY > 330 && unit(2).posY > 330 && unit(3).posY > 330;
      }
    });
    fireAt(m.posX, m.posY);
    until("the squad loots it", new Host.Check() {
      public boolean ok() {
        return !HG.objectMap.monsters.contains(m);
      }
    });
    assertEquals(coins + 100, HG.world.frontRoute.totalValue);
    // Looting empties the corpse's container and takes it off the monster list.
    assertEquals(0, m.container.totalValue);
  }

  @Test
  public void anAgedMonsterShootsNoDeadRival() {
    final Monster a = monster(0), b = monster(1);
    Host.call(new Runnable() {
      public void run() {
        // Only b's dead flag keeps it from being a target: it stands 12 px from a, which is aged,
        // active and has 100000 mana; for thirty frames neither a nor any creep may aim at b.
        b.dead = true;
        b.setPosition(a.posX + 12, a.posY); // in reach and in sight
        a.age = 200000; // aged: it fights other monsters
        a.active = true;
        a.mana = 100000;
      }
    });
    for (int i = 0; i < 30; i++) {
      for (int c = 0; c < HG.objectMap.creeps.size(); c++) {
        assertNotSame(b, ((Creep) HG.objectMap.creeps.elementAt(c)).target);
      }
      assertNotSame(b, a.target);
      Host.frames(1);
    }
  }

  @Test
  public void aShotIsPaidOnlyWhenItFliesAndLandsAtPointBlank() {
    final boolean[] fired = new boolean[2];
    final int[] ammo = new int[2];
    Host.call(new Runnable() {
      public void run() {
        GameState u = unit(0);
        // The ammo item is added to the front route and tally recomputes the world's ammo before
        // the count is read.
        u.slots[0] = ItemList.createItem(17, 1); // splash shots, one ammo each, 300 stamina
        u.activeSlot = 0;
        HG.world.frontRoute.add(ItemList.createItem(4010, 1));
        HG.world.tally();
        ammo[0] = HG.world.ammo[0];
        // With 100 mana launch returns false and ammo is unchanged; with 1000 the same shot flies,
        // and the monster standing on the unit makes it land at point blank, after which the creep
        // list empties.
        u.mana = 100;
        monster(0).setPosition(u.posX, u.posY);
        fired[0] = Projectile.launch(u.posX, u.posY, 0, u, monster(0), 0, 127);
        ammo[1] = HG.world.ammo[0];
        u.mana = 1000;
        fired[1] = Projectile.launch(u.posX, u.posY, 0, u, monster(0), 0, 127);
      }
    });
    assertFalse(fired[0]);
    assertEquals(ammo[0], ammo[1]);
    assertTrue(fired[1]);
    until("the shot lands", new Host.Check() {
      public boolean ok() {
        return HG.objectMap.creeps.size() == 0;
      }
    });
  }

  @Test
  public void patrolRouteGoesOnPastAPointOutOfSight() {
    // Bucket 0 gets one point in the west and one behind a wall; buildRoutes must keep the second
    // as route 0's second point, x = 20*24+12 = 492.
    final PathPlanner p = new PathPlanner();
    p.buckets[0].addElement(new IntPair(3 * 24 + 12, 4 * 24 + 12)); // west part
    p.buckets[0].addElement(new IntPair(20 * 24 + 12, 16 * 24 + 12)); // behind the wall, south-east room
    Host.call(new Runnable() { public void run() { p.buildRoutes(); } });
    assertEquals(20 * 24 + 12, p.routes[0][1].x);
  }

  @Test
  public void chestGivesTheKeyThatOpensTheDoor() {
    // The first click on the door only brings a message panel while tile (13, 15) stays 72; after
    // the chest gives item 2005 a second click turns it to 48.
    aim(object(7));
    Host.press(Host.FIRE);
    until("the locked door answers", new Host.Check() {
      public boolean ok() {
        return HG.party.panels[0] != null;
      }
    });
    assertEquals(72, tile(13, 15));
    aim(object(1));
    Host.press(Host.FIRE);
    assertEquals(3, unit(0).order + unit(1).order + unit(2).order + unit(3).order);
    until("the chest gives the key", new Host.Check() {
      public boolean ok() {
        return holds(2005);
      }
    });
    aim(object(7));
    Host.press(Host.FIRE);
    until("the door opens", new Host.Check() {
      public boolean ok() {
        return tile(13, 15) == 48;
      }
    });
  }

  @Test
  public void lockedGateShowsItsLeverWhoseTourOpensTheRowToTheTurretChestAndRskSkipsATour() {
    // The gate's tour sets HG.scripted; RSK during it either clears the script or marks it
    // skipped, and the gate row stays 72.
    aim(object(4));
    Host.press(Host.FIRE);
    until("the gate shows its lever", new Host.Check() {
      public boolean ok() {
        return HG.scripted;
      }
    });
    Host.press(Host.RSK);
    assertTrue(HG.script == null || HG.script.skip);
    until("the tour ends", new Host.Check() {
      public boolean ok() {
        return !HG.scripted;
      }
    });
    assertEquals(72, tile(18, 10));
    aim(object(0));
    Host.press(Host.FIRE);
    until("the lever's tour", new Host.Check() {
      public boolean ok() {
        return HG.scripted;
      }
    });
    // The lever's tour has four steps; afterwards tiles 17..19 of row 10 read 48 and the
    // pathfinder has nodes at the row's corners.
    assertEquals(4, HG.script.steps.size());
    closeDialogs();
    until("the gate row opens", new Host.Check() {
      public boolean ok() {
        return !HG.scripted && tile(17, 10) == 48 && tile(18, 10) == 48 && tile(19, 10) == 48;
      }
    });
    assertTrue(node(17, 8) && node(19, 11) && node(17, 11) && node(19, 8)); // way points at the row's four corners
    closeDialogs();
    fireAt(17 * 24 + 12, 3 * 24 + 12); // into the room behind the gate, west of the exit zone
    squadGathersAt("the room behind the gate", 17 * 24 + 12, 3 * 24 + 12);
    aim(object(2)); // the chest there
    Host.press(Host.FIRE);
    until("the chest gives the turret", new Host.Check() {
      public boolean ok() {
        return holds(1200);
      }
    });
    squadGathersAt("the chest, still in area 0", object(2).posX, object(2).posY);
    assertEquals(0, HG.worldId);
  }

  static boolean node(int col, int row) {
    // Reads the pathfinder's nodes vector by reflection and matches tile centres, col*24+12 and
    // row*24+12, over every node.
    Vector nodes = (Vector) Host.field(HG.pathfinder, "nodes");
    boolean found = false;
    for (int i = 0; i < nodes.size(); i++) {
      Segment s = (Segment) nodes.elementAt(i);
      found |= s.x == col * 24 + 12 && s.y == row * 24 + 12;
    }
    return found;
  }

  static void squadGathersAt(String where, final int x, final int y) {
    until("the squad gathers at " + where, new Host.Check() {
      public boolean ok() {
        // True only in play state 0 with all four units within 72 px, three tiles, of the point on
        // each axis.
        boolean near = Host.state() == 0;
        for (int i = 0; i < 4; i++) {
          near &= Math.abs(unit(i).posX - x) < 72 && Math.abs(unit(i).posY - y) < 72;
        }
        return near;
      }
    });
  }

  @Test
  public void fireOnAMarkedCreatureSendsTheNearestUnitToTalk() {
    final Monster m = monster(1);
    aim(m);
    // cursorType 9 over this creature; the talker is the last unit with order 9 and must be within
    // a tile of it when the dialog opens.
    assertEquals(9, HG.cursorType);
    Host.press(Host.FIRE);
    int talker = -1;
    for (int i = 0; i < 4; i++) {
      if (unit(i).order == 9) {
        talker = i;
      }
    }
    assertTrue(talker >= 0);
    assertSame(m, ((Actor2) unit(talker)).actionTarget);
    final GameState u = unit(talker);
    until("the creature's dialog opens", new Host.Check() {
      public boolean ok() {
        return HG.dialogOpen && HG.partyFocus;
      }
    });
    assertTrue(PathFinder.distance(u.posX, u.posY, m.posX, m.posY) < HG.tileSize);
  }

  @Test
  public void fireOnADeployedDeviceSendsItsOwnerToPickItUp() {
    selectOnly(1);
    Host.call(new Runnable() {
      public void run() {
        // Gives unit 1 an ItemPanel for item 1100 and sets selecting with no slot chosen, so the
        // FIRE below places the device as a pickup.
        unit(1).panel = new ItemPanel(0, 1100, unit(1));
        HG.selecting = true;
        HG.selectedSlot = -1;
      }
    });
    fireAt(22 * 24 + 12, 17 * 24 + 12);
    until("the device stands", new Host.Check() {
      public boolean ok() {
        return HG.objectMap.pickups.size() == 1;
      }
    });
    final ReferenceLink d = (ReferenceLink) HG.objectMap.pickups.elementAt(0);
    Host.press('#');
    Host.cursor(d.posX, d.posY - 6);
    assertEquals(8, HG.cursorType);
    // After '#' selects all, FIRE on the device must still go to its owner, unit 1, with order 8.
    Host.press(Host.FIRE);
    assertEquals(8, unit(1).order);
    until("the owner picks it up", new Host.Check() {
      public boolean ok() {
        return HG.objectMap.pickups.size() == 0;
      }
    });
    // After pickup the device is either in unit 1's slot 0 or on the front route.
    assertTrue(unit(1).slots[0] != null || holds(1100));
  }

  @Test
  public void lskFreezesTheActionWhileOrdersAreStillGiven() {
    // With the menu open the move order is still given, but unit 0 stays put for ten frames; the
    // second LSK resumes and the unit walks north past y 360.
    Host.press(Host.LSK);
    assertTrue(HG.menuOpen);
    Host.frames(3);
    closeDialogs();
    fireAt(22 * 24 + 12, 13 * 24 + 12);
    int x = unit(0).posX, y = unit(0).posY;
    Host.frames(10);
    assertEquals(x, unit(0).posX);
    assertEquals(y, unit(0).posY);
    Host.press(Host.LSK);
    assertFalse(HG.menuOpen);
    until("the squad walks", new Host.Check() {
      public boolean ok() {
        return unit(0).posY < 360;
      }
    });
  }

  @Test
  public void rskDismissesMessagesThenOpensTheInGameMenu() {
    Host.call(new Runnable() {
      public void run() {
        // Queues a message panel; the first RSK only lets it slide away in state 0, the second
        // opens screen 19.
        HG.party.addPanel(0);
        HG.party.addTextDefault("x", 2);
        HG.party.shiftPanels();
      }
    });
    Host.frames(3);
    Host.press(Host.RSK);
    until("the message slides away", new Host.Check() {
      public boolean ok() {
        return HG.party.panels[0] == null;
      }
    });
    assertEquals(0, Host.state());
    Host.press(Host.RSK);
    assertEquals(19, Host.screen());
  }

  @Test
  public void rskCancelsTheRingAndTargeting() {
    selectOnly(0);
    fireAt(unit(0).posX, unit(0).posY - 6);
    // FIRE on the selected unit sets cutsceneActive; RSK clears it and requests a redraw, and with
    // selecting forced on, the next RSK clears that too.
    assertTrue(HG.cutsceneActive);
    Host.frames(3);
    closeDialogs();
    Host.press(Host.RSK);
    assertFalse(HG.cutsceneActive);
    assertTrue(HG.needsRedraw);
    Host.call(new Runnable() {
      public void run() {
        HG.selecting = true;
        HG.needsRedraw = false;
      }
    });
    Host.press(Host.RSK);
    assertFalse(HG.selecting);
    assertTrue(HG.needsRedraw);
  }
}









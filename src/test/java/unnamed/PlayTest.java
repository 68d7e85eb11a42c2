package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import app.game.*;

/** Play on area 0 (tools/maps.py): the jobs J9, J17-J29 driven through HG's keys. */
public class PlayTest {
  static int vibrations;

  @BeforeClass
  public static void countVibrations() {
    Host.start();
    final Device real = DeviceFactory.getDevice();
    DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
        new Class[] {Device.class}, new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] a) throws Throwable {
            if (m.getName().equals("vibrate")) {
              vibrations++;
            }
            return m.invoke(real, a);
          }
        }));
  }

  /** Each test starts a new game at difficulty 1 (J9 when the first one runs from the main menu). */
  @Before
  public void newGame() {
    final Object old = HG.world;
    if (old == null) {
      Host.newGame(1);
      return;
    }
    Host.command(2, 1);
    Host.waitUntil("a new game", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.world != old && HG.world.slotCount > 0;
      }
    }, 20000);
    Host.frames(3);
  }

  /** Puts the cursor on the map point (x,y), with the camera centred on it where the map allows. */
  static void cursor(final int x, final int y) {
    Host.call(new Runnable() {
      public void run() {
        int maxX = ((Integer) Host.get("maxX")).intValue(), maxY = ((Integer) Host.get("maxY")).intValue();
        HG.cameraX = HG.targetX = Math.max(1, Math.min(maxX, x - HG.centerX));
        HG.cameraY = HG.targetY = Math.max(1, Math.min(maxY, y - HG.centerY));
        HG.viewX = x - HG.cameraX;
        HG.viewY = y - HG.cameraY;
      }
    });
    Host.frames(2);
  }

  static void fireAt(int x, int y) {
    cursor(x, y);
    Host.press(Host.FIRE);
  }

  static GameState unit(int i) {
    return HG.world.slots[i];
  }

  static Monster monster(int i) {
    return (Monster) HG.objectMap.turrets.elementAt(i);
  }

  static Actor object(int i) {
    return (Actor) HG.objectMap.buildings.elementAt(i);
  }

  static void until(String what, Host.Check c) {
    Host.waitUntil(what, c, 30000);
  }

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
    Host.command(2, 2);
    Host.waitUntil("play", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.levelId == 2;
      }
    }, 20000);
    assertEquals(0, HG.worldId);
    assertEquals(4, HG.world.slotCount);
    assertEquals(20, unit(0).posX / HG.tileSize);
    assertEquals(16, unit(0).posY / HG.tileSize);
  }

  @Test
  public void cursorMovesInEightDirectionsAndTheMapScrolls() {
    cursor(480, 300);
    int cam = HG.cameraX;
    for (int i = 0; i < 6; i++) {
      Host.press(Host.RIGHT);
    }
    Host.frames(10);
    assertTrue(HG.cameraX + HG.viewX > 480 + 20);
    assertTrue(HG.cameraX > cam);
    int x = HG.cameraX + HG.viewX, y = HG.cameraY + HG.viewY;
    Host.press('7', '7', '7');
    System.out.println("DBG7 " + x + "," + y + " -> " + (HG.cameraX + HG.viewX) + "," + (HG.cameraY + HG.viewY) + " scripted=" + HG.scripted + " nr=" + HG.needsRedraw);
    assertTrue(HG.cameraX + HG.viewX < x && HG.cameraY + HG.viewY < y);
    for (int dy = -30; dy <= 10; dy += 4) { cursor(612, 276 + dy); System.out.println("DBG dy=" + dy + " ct=" + HG.cursorType + " bo=" + monster(0).baseOffset + " pos=" + monster(0).posX + "," + monster(0).posY + " cam=" + (HG.cameraX + HG.viewX) + "," + (HG.cameraY + HG.viewY) + " tile=" + HG.map.checkTileState(612, 276+dy)); }
    cursor(612, 276);
    assertEquals(3, HG.cursorType);
    cursor(14 * 24, 10 * 24);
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
    Host.press('*');
    assertEquals(1, HG.world.selectedSlot);
    assertTrue(unit(1).selected);
    assertFalse(unit(0).selected);
  }

  @Test
  public void selectedUnitsWalkToAPointOrVibrateWithoutAPath() {
    fireAt(22 * 24 + 12, 13 * 24 + 12);
    until("the squad arrives", new Host.Check() {
      public boolean ok() {
        for (int i = 0; i < 4; i++) {
          if (Math.abs(unit(i).posX - 540) > 48 || Math.abs(unit(i).posY - 324) > 48) {
            return false;
          }
        }
        return true;
      }
    });
    int before = vibrations;
    fireAt(5 * 24 + 12, 5 * 24 + 12);
    assertEquals(before + 1, vibrations);
    fireAt(14 * 24 + 12, 10 * 24 + 12);
    assertEquals(before + 2, vibrations);
  }
}

package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet once per JVM in MicroEmulator's headless host, presses keys through
 * HG.setFlag, runs code between two frames, and reads HG's private state.
 */
public final class Host {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

  private static boolean launched;

  public static synchronized void start() {
    if (!launched) {
      launched = true;
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
          "--propertiesjad", "hg.jad", "unnamed.HG"});
    }
    waitUntil("the MIDlet starts", new Check() {
      public boolean ok() {
        return HG.instance != null && Display.getDisplay(HG.instance).getCurrent() != null;
      }
    }, 20000);
  }

  /** Starts the MIDlet and answers the first-run sound question, which opens the main menu. */
  public static void toMainMenu() {
    start();
    waitUntil("the first-run question", new Check() {
      public boolean ok() {
        return screen() == 21 || screen() == 12;
      }
    }, 20000);
    if (screen() == 21) {
      press(FIRE);
    }
    waitUntil("the main menu", new Check() {
      public boolean ok() {
        return screen() == 12;
      }
    }, 5000);
  }

  /** Starts a new game at the given difficulty (action 2) and waits for play on area 0. */
  public static void newGame(int difficulty) {
    toMainMenu();
    command(2, difficulty);
    waitUntil("play on the map", new Check() {
      public boolean ok() {
        return state() == 0 && HG.world != null && HG.world.slotCount > 0;
      }
    }, 20000);
  }

  /** Puts the play cursor on map point (x,y), with the camera centred on it where the map allows. */
  public static void cursor(final int x, final int y) {
    call(new Runnable() {
      public void run() {
        int maxX = ((Integer) get("maxX")).intValue(), maxY = ((Integer) get("maxY")).intValue();
        HG.cameraX = HG.targetX = Math.max(1, Math.min(maxX, x - HG.centerX));
        HG.cameraY = HG.targetY = Math.max(1, Math.min(maxY, y - HG.centerY));
        HG.viewX = x - HG.cameraX;
        HG.viewY = y - HG.cameraY;
      }
    });
    frames(2);
  }

  /** A condition polled between frames. */
  public interface Check {
    boolean ok();
  }

  public static void waitUntil(String what, Check check, int millis) {
    long end = System.currentTimeMillis() + millis;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting until " + what);
      }
      sleep(20);
    }
  }

  public static void frames(int n) {
    sleep(n * 90);
  }

  public static void press(int keyCode) {
    HG.setFlag(keyCode, true);
    frames(2);
    HG.setFlag(keyCode, false);
    frames(2);
  }

  public static void press(int... keyCodes) {
    for (int i = 0; i < keyCodes.length; i++) {
      press(keyCodes[i]);
    }
  }

  /** Runs r on the host's event thread, between two frames of HG.run, and waits for it. */
  public static void call(final Runnable r) {
    final Throwable[] failed = new Throwable[1];
    final boolean[] done = new boolean[1];
    Display.getDisplay(HG.instance).callSerially(new Runnable() {
      public void run() {
        try {
          r.run();
        } catch (Throwable t) {
          failed[0] = t;
        }
        synchronized (done) {
          done[0] = true;
          done.notifyAll();
        }
      }
    });
    synchronized (done) {
      long end = System.currentTimeMillis() + 10000;
      while (!done[0] && System.currentTimeMillis() < end) {
        try {
          done.wait(100);
        } catch (InterruptedException e) {
          break;
        }
      }
    }
    if (failed[0] != null) {
      throw new AssertionError(failed[0]);
    }
    if (!done[0]) {
      throw new AssertionError("the event thread did not run the call");
    }
  }

  public static void command(final int command, final int param) {
    call(new Runnable() {
      public void run() {
        HG.handleCommand(command, param);
      }
    });
    frames(2);
  }

  public static Object get(String name) {
    return field(HG.class, name);
  }

  /** A field of an object (or of a class, for a static field), private or not. */
  public static Object field(Object owner, String name) {
    try {
      Class c = owner instanceof Class ? (Class) owner : owner.getClass();
      Field f = null;
      for (; f == null; c = c.getSuperclass()) {
        try {
          f = c.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
          if (c.getSuperclass() == null) {
            throw e;
          }
        }
      }
      f.setAccessible(true);
      return f.get(owner instanceof Class ? null : owner);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The id of the menu screen on top, or -1 when none is open. */
  public static int screen() {
    Object top = HG.currentScreen();
    return top == null ? -1 : ((Integer) field(top, "screen")).intValue();
  }

  public static int state() {
    return ((Integer) get("state")).intValue();
  }

  private static void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private Host() {
  }
}

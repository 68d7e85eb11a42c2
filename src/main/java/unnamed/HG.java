/*
 * Runs a tile-based game as a MIDlet. startApp creates the canvas by class name and starts a
 * LoadTask, then calls run(), which acts as the main loop and reschedules itself through
 * Display.callSerially after each repaint. Each pass waits for an 80 ms tick and picks a numeric
 * state from the shared static fields: loading, splash, pause, transition, menu stack, world or
 * extra menu. It then dispatches keys through updateFlags and handleKey, advances that state, and
 * repaints through paintGame. Commands are ints whose top four bits pick a group in handleCommand.
 * initPhase builds the world objects in numbered phases and returns the command to run next.
 */
package unnamed;

import app.game.TileMap;
import app.game.Menu;
import app.game.EffectList;
import app.game.DelayTable;
import app.game.Logic;
import app.game.Actor;
import app.game.Task;
import app.game.HealthItem;
import app.game.MapObject;
import app.game.Script;
import app.game.GameData;
import app.game.Piece;
import app.game.Board;
import app.game.WorldUpdater;
import app.game.ScriptData;
import app.game.Overlay;
import app.game.Inventory;
import app.game.Projectile;
import app.game.SlotBar;
import app.game.Monster;
import app.game.KeyCount;
import app.game.GroupRegistry;
import app.game.GameUtil;
import app.game.CountMap;
import app.game.World;
import app.game.UnitType;
import app.game.FlagSet;
import app.game.Command;
import app.game.LinkTable;
import app.game.PageLoader;
import app.game.Actor2;
import app.game.Presets;
import app.game.PlayerEntity;
import app.game.Config;
import app.game.StageSetup;
import app.game.SaveManager;
import app.game.TroopManager;
import app.game.PathPlanner;
import app.game.Cache;
import app.game.ItemFactory;
import app.game.Structure;
import app.game.ReferenceLink;
import app.game.ScriptRunner;
import app.game.ListPanel;
import app.game.LoadTask;
import app.game.PathFinder;
import app.game.ActionSlot;
import app.game.UnitTemplate;
import app.game.QuestBoard;
import app.game.ListPanel2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game MIDlet.
 */
public class HG extends MIDlet implements Runnable {
  /**
   * Set by the constructor so that static code such as handleCommand and handleKey can reach
   * destroyApp and pauseApp.
   */
  public static HG instance;
  /**
   * Total unpaused milliseconds. updateFlags stamps key presses with it, so double-press timing
   * stops while the game is paused.
   */
  public static int elapsedTime;
  /**
   * Milliseconds covered by the current tick, measured in run(). It is capped at 240 and forced to
   * 0 while paused, so every time-based counter in updateWorld freezes with the game.
   */
  public static int frameDelta;
  private static Canvas canvas;
  private static LoadTask loadingThread;
  private static boolean started;
  /**
   * Chosen by run(): 0 world, 1 menu stack, 2 pause screen, 3 transition, 5 loading, 8 splash, 9
   * pending, 10 extra menu. -1 makes run() choose again on its next pass without painting. A state
   * of 0 is kept until something sets -1 or pendingState.
   */
  private static int state;
  /**
   * During the splash sequence this is the number N of the /sN.png image shown. After a
   * 12288-group command it is the entered stage id, and only stage 0 has world logic and painting.
   */
  private static int stage;

  /**
   * Milliseconds left for the current splash image, lowered by 80 each pass. In state 0 a nonzero
   * value counts down and then runs pendingAction.
   */
  private static int splashTimer;
  private static int pendingAction;
  /**
   * Save block of at least 10 bytes, loaded on first access by getSaveByte.
   */
  private static byte[] saveData;
  /**
   * Copy taken by backupSaveData so that command 4099 can undo edits. Commands 4098 and 4099 both
   * drop it.
   */
  private static byte[] saveBackup;
  /**
   * 0 means no transition, 1 a closing wipe whose progress counts up, and -1 an opening wipe that
   * counts back down. State 3 adds this value to transitionProgress on each tick.
   */
  private static byte transitionMode;
  private static int transitionArg1;
  private static int transitionArg2;
  private static int transitionStep;
  private static int transitionProgress;
  private static int transitionTotal;
  public static boolean ready;

  // Screen stack
  private static Menu[] screenStack;
  /**
   * Lowest stack index that paintScreens draws. pushScreen and popScreen walk it down from the top
   * to the nearest screen with autoScroll set, or to 0, so screens below an autoScroll screen are
   * not painted.
   */
  private static byte topIndex;
  /**
   * Index of the top screen. It is -1 when the stack is empty, which lets the world in state 0
   * take input.
   */
  private static byte stackPos;

  private static boolean paused;
  private long lastTickTime;

  private static int dirtyFlag;
  private static int prevDirtyFlag;
  // Three ints per key: mode bits, last press time, key mask
  private static int[] flagTable;

  /**
   * Pairs of (key code, string id). A code at pair k maps to bit k of the flag masks, and
   * describeFlags reads the string id of the same pair. setFlag searches the codes from the end.
   */
  private static int[] keyMap;

  public static int[] levelFlags;
  public static String[] levelNames;

  private static int pendingState;
  private static boolean redrawing;
  private static long keyCombo;
  private static Image splashImage;

  /**
   * World objects built by initPhase. Most are replaced when a new world is entered.
   */
  public static TileMap map;
  public static Logic tileLayer;
  public static PathFinder pathfinder;
  public static TroopManager world;
  public static SlotBar slotBar;
  public static ItemFactory factory;
  public static World objectMap;
  public static PageLoader director;
  public static WorldUpdater tracker;
  private static ActionSlot prompt;
  public static Projectile spawner;
  public static Board party;
  public static LinkTable links;
  public static EffectList effects;
  public static QuestBoard quests;
  public static FlagSet messages;
  public static Script script;
  public static PathPlanner planner;
  public static Inventory inventory;
  public static CountMap killCounts;
  public static GroupRegistry groups;
  public static ScriptRunner timerScript;

  /**
   * Bits of keyMap pairs that are currently held down.
   */
  private static int activeFlags;
  /**
   * Bits pressed since the last tick. updateFlags folds them into activeFlags.
   */
  private static int newFlags;
  /**
   * Bits waiting to be released. updateFlags removes them from activeFlags unless they were
   * pressed again in the same tick.
   */
  private static int clearedFlags;
  /**
   * Bits of flagTable entries whose key mask matched this tick. prevFiredFlags keeps last tick's
   * bits, which separates a fresh press from a hold.
   */
  private static int firedFlags;
  private static int prevFiredFlags;

  public static int worldId = 0;
  public static int frameDelay = 1000;
  public static int levelId = 1;
  public static int worldTime = 0;
  public static int difficulty = 0;

  public static int cameraX;
  public static int cameraY;
  public static int targetX;
  public static int targetY;
  private static int maxX, maxY, minX, minY;
  public static int centerX, centerY;
  public static int spawnX, spawnY;
  public static int viewX, viewY;
  /**
   * Cursor remainder in thousandths of a pixel, carried between applyShake calls.
   */
  private static int subPixelX;
  private static int subPixelY;
  /**
   * Cursor step in thousandths of a pixel per key tick. updateWorld ramps it between 2500 and
   * 6000.
   */
  private static int cameraSpeed;
  /**
   * Set by applyShake when the cursor moved this tick. updateWorld reads it to speed the cursor up
   * and then clears it.
   */
  private static boolean shaking;
  /**
   * Used as both the width and the height of a tile when drawing and when computing camera bounds.
   */
  public static int tileSize = 24;
  public static int tileHeight = 32;
  private static int edgeMargin = 1;
  public static int hudHeight;
  public static boolean portrait;
  public static int cursorType;
  private static boolean cursorSnap;

  public static boolean cutsceneActive;
  public static boolean needsRedraw;
  public static boolean selecting;
  public static boolean buildingActive;

  public static boolean partyFocus;
  public static boolean menuOpen;
  public static boolean dialogOpen;
  public static boolean fading;
  public static boolean scripted;
  public static int selectedSlot;
  private static int fadeLevel = 0;
  public static int inputCooldown = 0;
  public static int timeLeft;
  public static boolean timerRunning;
  public static int pendingItem;
  public static int pendingSpell;

  private static int selectedIndex;
  /**
   * Zone whose name panel was last shown, or -1 when the cursor is in no frozen zone, so the panel
   * appears once per entry.
   */
  private static int hoveredSlot = -1;
  public static boolean waitingInput = false;

  static {
    activeFlags = 0;
    newFlags = 0;
    clearedFlags = 0;
    firedFlags = 0;
    prevFiredFlags = 0;
    keyMap = new int[] { -6, 417, -7, 418, -1, 404, -3, 402, -4, 403, -2, 401, -5, 400, 48, 405, 49, 406, 50, 407, 51, 408, 52, 409, 53, 410, 54, 411, 55, 412, 56, 413, 57, 414, 42, 416, 35, 415 };
    // Entry k is the key number passed to handleKey. Its mode holds value 1 to fire on a fresh
    // press, value 2 to repeat every tick while held, and value 4 to fire on a second press within
    // 500 ms.
    flagTable = new int[] { 1, 0, 524227, 1, 0, 128, 3, 0, 516, 3, 0, 2056, 3, 0, 8208, 3, 0, 32800, 5, 0, 4160, 1, 0, 1, 1, 0, 2, 1, 0, 128, 3, 0, 256, 1, 0, 512, 3, 0, 1024, 1, 0, 2048, 1, 0, 4096, 1, 0, 8192, 3, 0, 16384, 1, 0, 32768, 3, 0, 65536, 1, 0, 131072, 1, 0, 262144 };
    levelNames = new String[] { "MAIN", "LARGE", "POINTER" };
    levelFlags = new int[] { 0x1, 0x1, 0x0 };
    instance = null;
    elapsedTime = 0;
    state = -1;
    stage = -1;
    transitionMode = 0;
    transitionArg1 = -1;
    transitionArg2 = -1;
    transitionStep = 0;
    transitionProgress = 0;
    transitionTotal = 0;
    screenStack = new Menu[2];
    topIndex = -1;
    stackPos = -1;
    pendingState = -1;
    saveData = null;
    saveBackup = null;
  }

  /**
   * On first use, reads stream 0: a length byte followed by that many bytes, into an array of at
   * least 10. A stored length of 7 gives a 10-byte block whose last three bytes are zero. If there
   * is no stream or reading throws, Menu.defaultSaveData supplies the block.
   */
  public static byte getSaveByte(int index) {
    if (saveData == null) {
      if (GameUtil.hasStream(0)) {
        try {
          DataInputStream stream;
          byte length;
          saveData = new byte[(length = (stream = GameUtil.openInput(0)).readByte()) < 10 ? (byte) 10 : length];
          stream.read(saveData, 0, length);
        } catch (Throwable e) {
          saveData = null;
        }
      }
      if (saveData == null) {
        saveData = Menu.defaultSaveData();
      }
    }
    return saveData[index];
  }

  /**
   * Loads the block first, so a write made before any read keeps the stored values of the other
   * bytes.
   */
  public static void setSaveByte(int index, int value) {
    if (saveData == null) {
      getSaveByte(index);
    }
    saveData[index] = (byte) value;
  }

  /**
   * Copies the block into a 10-byte buffer that is created only once. Command 4099 copies it back.
   */
  public static void backupSaveData() {
    if (saveBackup == null) {
      saveBackup = new byte[10];
    }
    System.arraycopy(saveData, 0, saveBackup, 0, saveData.length);
  }

  /**
   * Seeds lastTickTime so that the first pass of run() measures from construction.
   */
  public HG() {
    lastTickTime = System.currentTimeMillis();
    instance = this;
  }

  /**
   * Runs once per started lifetime. It resets the statics, starts the first loader and calls run()
   * directly; later passes of run() are scheduled through callSerially.
   */
  protected void startApp() {
    HG self = this;
    if (!started) {
      started = true;
      ready = false;
      elapsedTime = 0;
      canvas = null;
      loadingThread = null;
      paused = false;
      state = -1;
      stage = -1;
      splashImage = null;
      splashTimer = 0;
      pendingAction = -1;
      transitionMode = 0;
      transitionArg1 = -1;
      transitionStep = 0;
      transitionProgress = 0;
      transitionTotal = 0;
      screenStack = new Menu[2];
      topIndex = -1;
      stackPos = -1;
      keyCombo = 0L;
      // If the canvas cannot be created, the MIDlet destroys itself. Otherwise GameUtil takes the
      // screen size from the canvas.
      try {
        // Instantiate the game canvas by class name
        canvas = (Canvas) Class.forName("app.game.GameCanvas").newInstance();
        Display.getDisplay(self).setCurrent(canvas);
        GameUtil.screenHeight = canvas.getHeight();
        GameUtil.screenWidth = canvas.getWidth();
      } catch (Exception e) {
        self.destroyApp(true);
      }
      // Loader type 0 also shows /s0.png for 3000 ms while it runs.
      startLoader(0, 0);
      self.run();
    }
  }

  protected void destroyApp(boolean unconditional) {
    started = false;
    notifyDestroyed();
  }

  public void pauseApp() {
    setPaused(true);
  }

  public static boolean isPaused() {
    return paused;
  }

  /**
   * Ignored until ready is set, so a pause before loading finishes has no effect. Pausing sets
   * state -1 so that run() picks the pause screen on the next pass. It also marks all held keys
   * for release and clears the typed key sequence.
   */
  private static void setPaused(boolean value) {
    if (!ready) {
      return;
    }
    if (paused != value) {
      paused = value;
      if (value) {
        state = -1;
        GameUtil.pauseMedia();
        mergeFlags();
        keyCombo = 0L;
      } else {
        GameUtil.resumeMedia();
      }
    }
  }

  public static final void cancelAction() {
    routeCommand(12, -1);
  }

  /**
   * With a screen open, the command replaces that screen's content, and held keys are released so
   * they do not act on the new content. With no screen open, a new Menu for the command is pushed.
   */
  private static void routeCommand(int command, int param) {
    if (stackPos != -1) {
      screenStack[stackPos].openScreen(command, param, true);
      mergeFlags();
      return;
    }
    Menu screen = new Menu(command);
    pushScreen(screen);
  }

  /**
   * Grows the array by one slot when it is full: length 2 with stackPos 1 becomes length 3.
   * Setting state to -1 lets run() switch to state 1, and releasing keys keeps the opening press
   * from acting on the new screen.
   */
  public static final void pushScreen(Menu screen) {
    Menu[] tmp;
    if ((stackPos + 1) == screenStack.length) {
      tmp = new Menu[screenStack.length + 1];
      System.arraycopy(screenStack, 0, tmp, 0, screenStack.length);
      screenStack = tmp;
    }
    screenStack[++stackPos] = screen;
    for (topIndex = stackPos; !screenStack[topIndex].autoScroll && topIndex > 0; topIndex--)
      ;
    screen.layoutItems();
    mergeFlags();
    state = -1;
  }

  private static boolean hasScreen() {
    if (stackPos <= -1) {
      return false;
    }
    return true;
  }

  public static final Menu currentScreen() {
    if (stackPos > -1) {
      return screenStack[stackPos];
    }
    return null;
  }

  /**
   * Popping an empty stack only recomputes topIndex. Otherwise the revealed screen is refreshed.
   */
  public static final void popScreen() {
    if (stackPos > -1) {
      screenStack[stackPos] = null;
      --stackPos;
    }
    // The walk stops at 0. With an empty stack, topIndex becomes -1 and paintScreens draws only
    // the world.
    topIndex = stackPos;
    while (topIndex > 0 && !screenStack[topIndex].autoScroll) {
      topIndex--;
    }
    if (stackPos > -1) {
      screenStack[stackPos].refresh();
    }
    mergeFlags();
    state = -1;
  }

  /**
   * Task type 0 first loads /s0.png and sets stage 0, so the splash shows with a progress bar for
   * 3000 ms. A non-null loadingThread keeps run() in state 5 until the thread ends; its result and
   * arg then go to handleCommand.
   */
  private static void startLoader(int taskType, int arg) {
    if (taskType == 0) {
      try {
        splashImage = Image.createImage("/s0.png");
        stage = 0;
        splashTimer = 3000;
      } catch (Exception e) {}
    }
    GameUtil.releaseResources();
    loadingThread = new LoadTask(taskType, arg);
    loadingThread.start();
    state = -1;
  }

  /**
   * Progress is a percentage that the paint code scales, so 50 fills half the bar. Yielding gives
   * the loop thread a chance to draw.
   */
  public static void setLoadProgress(int progress) {
    if (loadingThread != null) {
      loadingThread.progress = progress;
      Thread.yield();
    }
  }

  /**
   * The top four bits choose the group and the low twelve bits the id. 8193 is 0x2001, so it
   * starts loader 1 with param. 6145 is 0x1801, so it lands in group 4096, whose inner switch
   * matches the full value. -1 means no command. Any exception stops the rest of that command
   * silently.
   */
  public static void handleCommand(int command, int param) {
    if (command != -1) {
      int group = command & 0xF000;
      int id = command & 0xFFF;
      try {
        switch (group) {
          default:
          {
            // A plain action first closes a top screen whose layout is 3.
            if (hasScreen() && currentScreen().layout == 3) {
              popScreen();
            }
            handleAction(command, param);
            break;
          }
          case 4096:
          {
            switch (command) {
              case 6145:
              {
                splashImage = null;
                pushScreen(new Menu(21));
                break;
              }
              // Commits edited settings by writing a length byte of 10 and then the first 10
              // bytes, the layout that getSaveByte reads back. Write errors are ignored and the
              // screen still goes back.
              case 4098:
              {
                saveBackup = null;
                GameUtil.reloadSettings();
                GameUtil.applySettings();
                try {
                  DataOutputStream dos = GameUtil.openOutput(0);
                  dos.write(10);
                  dos.write(saveData, 0, 10);
                  GameUtil.closeStream();
                }
                catch (Throwable e) {
                }
                currentScreen().goBack();
                break;
              }
              // Undoes settings edits from the copy made by backupSaveData. If that copy is
              // missing, the arraycopy throws and the catch ends the command.
              case 4099:
              {
                System.arraycopy(saveBackup, 0, saveData, 0, saveBackup.length);
                saveBackup = null;
                GameUtil.reloadSettings();
                GameUtil.applySettings();
                Menu screen = currentScreen();
                screen.goBack();
                break;
              }
              case 4100:
              {
                instance.destroyApp(false);
                break;
              }
              case 4101:
              {
                if (stackPos == -1) break;
                screenStack[stackPos].goBack();
                break;
              }
            }
            break;
          }
          case 8192:
          {
            // The loader type comes from the id, so 8194 starts type 2.
            startLoader(id, param);
            break;
          }
          // This group builds a fresh screen and navigates it to id before pushing it.
          case 20480:
          {
            Menu screen = new Menu();
            screen.navigateTo(id, param);
            pushScreen(screen);
            break;
          }
          case 24576:
          {
            Menu.moreGamesAction(id);
            break;
          }
          case 12288:
          {
            // Entering a stage empties the menu stack so the world in state 0 can take input. Only
            // stage 0 has setup here.
            int sid = stage = id;
            for (int i = screenStack.length; --i >= 0;) {
              screenStack[i] = null;
            }
            topIndex = -1;
            stackPos = -1;
            switch (sid) {
              case 0:
              {
                // The HUD bar is built from the current hudHeight and world, so both must exist
                // before this command runs.
                slotBar = new SlotBar(hudHeight, world);
                cutsceneActive = false;
                needsRedraw = true;
                hoveredSlot = -1;
                waitingInput = false;
                menuOpen = false;
                GameUtil.playMusic(2);
                break;
              }
            }
            state = -1;
            break;
          }
          case 16384:
          {
            routeCommand(id, param);
          }
        }
      }
      catch (Throwable e) {
      }
    }
  }

  /**
   * key is the flagTable entry index chosen by updateFlags. fresh is true for a double press and
   * repeat is true for a hold. Returning true stops updateFlags from dispatching further entries
   * that tick and releases held keys. Exceptions are swallowed and count as unhandled.
   */
  private static boolean handleKey(int key, boolean fresh, boolean repeat) {
    boolean handled = false;
    try {
      switch (state) {
        case 0: {
          if (key == 1) {
            instance.pauseApp();
            handled = true;
            break;
          }
          switch (stage) {
            case 0: {
              // Stage 0 ignores keys until inputCooldown runs out. updateWorld lowers it by
              // frameDelta, and resetWait clears it when a key is let go.
              if (inputCooldown > 0) break;
              switch (key) {
                case 2: {
                  if (partyFocus) {
                    if (party.panels[party.selected] == null) break;
                    party.panels[party.selected].content.scrollBy(-6);
                    break;
                  }
                  // The cursor moves only while it is shown and no scripted tour is running. With
                  // cameraSpeed at 2500, applyShake moves it 3 px and carries 750 thousandths.
                  if ((needsRedraw || selecting) && !scripted) {
                    applyShake(0, -cameraSpeed);
                  }
                  if (buildingActive) {
                    world.pendingSpawner.moveCursor(0);
                  }
                  if (!cutsceneActive || prompt == null) break;
                  prompt.activate(0);
                  break;
                }
                case 3: {
                  if (partyFocus) {
                    if (party.panels[party.selected] == null || !party.panels[party.selected].focused || party.panels[party.selected].selectedIndex <= 0) break;
                    party.panels[party.selected].selectedIndex--;
                    inputCooldown = 300;
                    break;
                  }
                  if ((needsRedraw || selecting) && !scripted) {
                    applyShake(-cameraSpeed, 0);
                  }
                  if (buildingActive) {
                    world.pendingSpawner.moveCursor(2);
                  }
                  if (!cutsceneActive || prompt == null) break;
                  prompt.activate(2);
                  break;
                }
                case 4: {
                  if (partyFocus) {
                    if (party.panels[party.selected] == null || !party.panels[party.selected].focused || party.panels[party.selected].selectedIndex >= party.panels[party.selected].items.size() - 1) break;
                    party.panels[party.selected].selectedIndex++;
                    inputCooldown = 300;
                    break;
                  }
                  if ((needsRedraw || selecting) && !scripted) {
                    applyShake(cameraSpeed, 0);
                  }
                  if (buildingActive) {
                    world.pendingSpawner.moveCursor(3);
                  }
                  if (!cutsceneActive || prompt == null) break;
                  prompt.activate(3);
                  break;
                }
                case 5: {
                  if (partyFocus) {
                    if (party.panels[party.selected] == null) break;
                    party.panels[party.selected].content.scrollBy(6);
                    break;
                  }
                  if ((needsRedraw || selecting) && !scripted) {
                    applyShake(0, cameraSpeed);
                  }
                  if (buildingActive) {
                    world.pendingSpawner.moveCursor(1);
                  }
                  if (!cutsceneActive || prompt == null) break;
                  prompt.activate(1);
                  break;
                }
                // Acts at the cursor's screen position, as a tap would.
                case 6: {
                  handlePointer(viewX, viewY);
                  break;
                }
                // With a panel shown, the first press focuses it and the next press runs the
                // selected command. Otherwise the key toggles menuOpen outside build mode and
                // shows message 117 the first time the menu opens.
                case 7: {
                  ListPanel panel;
                  if (partyFocus) {
                    panel = party.panels[party.selected];
                    if (panel.centered) break;
                    if (!panel.focused) {
                      panel.focused = true;
                      inputCooldown = 300;
                      break;
                    }
                    ((Command) panel.items.elementAt(panel.selectedIndex)).execute();
                    break;
                  }
                  if (!buildingActive && (menuOpen = !menuOpen) && !messages.hasMessage(117)) {
                    messages.showMessage(117);
                  }
                  break;
                }
                // Works as back. In a panel it jumps to the last item, and runs it when already
                // there or when it is the only item. Otherwise it skips a tour, dismisses panels,
                // cancels the cutscene, dialog and target-pick modes, and leaves build mode or
                // resets its selection.
                case 8: {
                  ListPanel panel;
                  Command cmd;
                  if (partyFocus) {
                    panel = party.panels[party.selected];
                    if (panel.centered) break;
                    cmd = (Command) panel.items.elementAt(panel.selectedIndex);
                    if (panel.items.size() == 1) {
                      cmd.execute();
                      break;
                    }
                    if (panel.selectedIndex == panel.items.size() - 1) {
                      cmd.execute();
                      break;
                    }
                    panel.selectedIndex = panel.items.size() - 1;
                    break;
                  }
                  if (scripted) {
                    script.skip = true;
                    break;
                  }
                  // Panels with no items and 200 ms or more left are cut to 200 so they start
                  // sliding out. Only when no panel is waiting does the key open command 19.
                  if (needsRedraw) {
                    boolean advanceWave = false;
                    for (int i = 0; i < 5; ++i) {
                      if (party.panels[i] == null || party.panels[i].tick < 200 || party.panels[i].items.size() != 0) continue;
                      party.panels[i].tick = 200;
                      advanceWave = true;
                    }
                    if (!advanceWave) {
                      routeCommand(19, -1);
                    }
                  }
                  if (cutsceneActive) {
                    cutsceneActive = false;
                    needsRedraw = true;
                  }
                  if (dialogOpen) {
                    dialogOpen = false;
                    needsRedraw = true;
                  }
                  if (selecting) {
                    selecting = false;
                    needsRedraw = true;
                  }
                  if (!buildingActive) break;
                  if (world.pendingSpawner.selected == null) {
                    world.pendingSpawner = null;
                    buildingActive = false;
                    needsRedraw = true;
                    break;
                  }
                  world.pendingSpawner.reset();
                  break;
                }
                case 10: {
                  if (!((needsRedraw || selecting) && !scripted)) break;
                  applyShake(-cameraSpeed, -cameraSpeed);
                  break;
                }
                case 12: {
                  if (!((needsRedraw || selecting) && !scripted)) break;
                  applyShake(cameraSpeed, -cameraSpeed);
                  break;
                }
                case 16: {
                  if (!((needsRedraw || selecting) && !scripted)) break;
                  applyShake(-cameraSpeed, cameraSpeed);
                  break;
                }
                case 18: {
                  if (!((needsRedraw || selecting) && !scripted)) break;
                  applyShake(cameraSpeed, cameraSpeed);
                  break;
                }
                // Cycles the selected unit, wrapping from the last back to 0. It aims the camera
                // so that unit ends at the cursor's screen position, offset by 6 px in Y.
                case 19: {
                  if (cutsceneActive || selecting) break;
                  if (world.selectedSlot == world.slotCount - 1) {
                    world.selectedSlot = 0;
                  } else {
                    ++world.selectedSlot;
                  }
                  world.selectSlot(world.selectedSlot);
                  targetX = world.slots[world.selectedSlot].posX - viewX;
                  targetY = world.slots[world.selectedSlot].posY - 6 - viewY;
                  if (world.pendingSpawner == null) break;
                  world.pendingSpawner.reset();
                  break;
                }
                // Selects every unit and sets world.selectedSlot to -1.
                case 20: {
                  if (buildingActive || cutsceneActive || selecting) break;
                  for (int i = 0; i < world.slotCount; ++i) {
                    if (world.slots[i] == null) continue;
                    world.slots[i].selected = true;
                  }
                  world.selectedSlot = -1;
                  break;
                }
              }
              break;
            }
          }
          // State 0 keys other than pause report unhandled, so one tick can dispatch several held
          // keys.
          handled = false;
          break;
        }
        case 1: {
          if (key == 1) {
            instance.pauseApp();
            handled = true;
            break;
          }
          // run() picks state 1 only with a screen open, so stackPos is valid here.
          handled = screenStack[stackPos].handleKey(key, fresh, repeat);
          break;
        }
        case 2: {
          if (key == 1) {
            setPaused(false);
            handled = true;
            break;
          }
          // Each non-repeated key from 9 to 18 shifts the 64-bit sequence left by 4 bits and adds
          // key minus 9, so keys 10 then 12 give 0x13. When the whole sequence equals the
          // constant, routeCommand(20) runs and the game resumes.
          if (!repeat && key >= 9 && key <= 18 && (keyCombo = (keyCombo <<= 4) | key - 9) == 4474402L) {
            routeCommand(20, -1);
            setPaused(false);
          }
          break;
        }
        case 3: {
          // Key 0 skips the rest of a transition. A closing wipe runs its command at once, and the
          // opening half is dropped.
          if (key != 0 || repeat) break;
          if (transitionMode == 1) {
            handleCommand(transitionArg1, transitionArg2);
          }
          transitionMode = 0;
          handled = true;
          break;
        }
        case 8: {
          // Key 0 ends the current splash image on the next pass.
          if (key != 0) break;
          splashTimer = 0;
          break;
        }
        case 10: {
          handled = Menu.handleMoreGamesKey(key);
        }
      }
    }
    catch (Throwable e) {
    }
    return handled;
  }

  /**
   * Called when a stage-0 key is released. Clearing inputCooldown lets the next press act at once.
   * It returns false so that updateFlags keeps scanning.
   */
  private static boolean resetWait() {
    try {
      switch (state) {
        case 0: {
          switch (stage) {
            case 0: {
              inputCooldown = 0;
            }
          }
        }
      }
    }
    catch (Throwable throwable) {
    }
    return false;
  }

  public static void setScreenSize(int width, int height) {
    GameUtil.screenWidth = width;
    GameUtil.screenHeight = height;
  }

  public static void sleepMs(long ms) {
    try {
      Thread.sleep(ms);
      return;
    }
    catch (Exception e) {
      return;
    }
  }

  /**
   * Transition that ends by starting loader type 1.
   */
  public static void beginDefaultTransition() {
    beginTransition(8193, -1);
  }

  /**
   * State -1 makes run() pick state 3. The closing half fires arg1 on its 13th tick, about a
   * second at 80 ms per tick.
   */
  public static void beginTransition(int arg1, int arg2) {
    transitionStep = 0;
    transitionArg1 = arg1;
    transitionArg2 = arg2;
    transitionMode = 1;
    transitionTotal = getInitialTime(0);
    transitionProgress = 0;
    state = -1;
  }

  /**
   * Each pass runs one tick. When a repaint is pending, the loop returns and callSerially calls
   * run() again after painting. When the state is -1 or paintGame has already run, it loops at
   * once. Clearing started ends the loop.
   */
  public void run() {
    boolean keepRunning = true;
    while (keepRunning) {
      keepRunning = false;
      try {
        // A busy save moves from 1 to 2 here and from 2 to 3 at the end of the pass, so the write
        // at state 3 happens on the following pass.
        if (state == 1 || state == 0) {
          if (SaveManager.busy && SaveManager.state == 1) {
            SaveManager.state = 2;
          }
          if (SaveManager.state == 3) {
            SaveManager.save(SaveManager.slot);
          }
        }
        // Ticks are 80 ms apart, and a late pass waits 5 ms more instead. For example, 100 ms
        // since the last tick gives delayCorrection 25 and a wait until 105 ms.
        long delayCorrection = 0;
        if (System.currentTimeMillis() - lastTickTime > 80) {
          delayCorrection = System.currentTimeMillis() - lastTickTime + 5 - 80;
        }
        while (System.currentTimeMillis() - lastTickTime < delayCorrection + 80) {
          Thread.yield();
        }
        // The cap keeps a stall from advancing the world by more than 240 ms at once.
        frameDelta = (int) (System.currentTimeMillis() - lastTickTime);
        if (frameDelta > 240) {
          frameDelta = 240;
        }
        lastTickTime = System.currentTimeMillis();
        // A state of 0, 6 or 7 is kept. Other states are recomputed by priority: loading, splash,
        // pause, transition, extra menu, screen stack, and then the world once ready.
        if (pendingState != -1) {
          state = 9;
        } else if (state != 0 && state != 6 && state != 7) {
          if (loadingThread != null) {
            state = 5;
          } else if (splashImage == null && state != 8) {
            if (paused) {
              state = 2;
            } else if (transitionMode != 0) {
              state = 3;
            } else if (Menu.isMoreGamesOpen()) {
              state = 10;
            } else if (stackPos != -1) {
              state = 1;
            } else if (ready) {
              state = 0;
            }
          } else if ((splashTimer -= 80) <= 0) {
            splashTimer = 3000;
            do {
              try {
                splashImage = Image.createImage("/s" + ++stage + ".png");
              }
              catch (Exception e) {
                splashImage = null;
              }
            } while (splashImage == null && stage < 0);
            if (stage == 0) {
              startLoader(0, 0);
              state = 8;
            } else if (splashImage == null) {
              state = -1;
              stage = -1;
              handleCommand(6145, 0);
            } else {
              state = 8;
            }
          } else {
            state = 8;
          }
        }
        // A paused game advances neither GameUtil.tick nor elapsedTime, and a frameDelta of 0
        // freezes the world counters.
        if (!paused) {
          GameUtil.tick();
          elapsedTime += frameDelta;
        } else {
          frameDelta = 0;
        }
        // Input is dispatched against the state chosen above, before that state's update runs.
        updateFlags();
        switch (state) {
          case 0: {
            // Delayed command: a nonzero splashTimer in state 0 runs pendingAction once it counts
            // down.
            if (splashTimer != 0 && (splashTimer -= 80) <= 0) {
              splashTimer = 0;
              handleCommand(pendingAction, 0);
            }
            if (!paused) {
              worldTime += frameDelta;
            }
            updateWorld();
            break;
          }
          case 1: {
            if (!hasScreen() || stackPos == -1 || stackPos >= screenStack.length) break;
            screenStack[stackPos].animateScroll();
            break;
          }
          case 3: {
            // While closing, progress runs 1 to 13 and the command fires when it passes 12. The
            // wipe then restarts at 12 and counts down, and the opening half ends once progress
            // drops below 0.
            transitionProgress += transitionMode;
            if (transitionMode == 1) {
              if (transitionProgress <= transitionTotal) break;
              handleCommand(transitionArg1, transitionArg2);
              transitionArg1 = -1;
              transitionMode = -1;
              transitionTotal = getInitialTime(0);
              transitionProgress = transitionTotal;
              break;
            }
            if (transitionProgress >= 0) break;
            transitionMode = 0;
            break;
          }
          case 5: {
            // Waits for the loader thread to finish and then runs its result command. Unpausing
            // also clears a pause made during loading.
            if (loadingThread == null || loadingThread.isAlive()) break;
            handleCommand(loadingThread.result, loadingThread.arg);
            setPaused(false);
            loadingThread = null;
            break;
          }
          case 10: {
            Menu.tickMoreGames();
            break;
          }
        }
        Thread.yield();
      }
      catch (Throwable e) {
      }
      // SaveManager.step counts down passes after a save. At 0 the busy overlay is dropped.
      if (SaveManager.step > 0 && SaveManager.state >= 3 && --SaveManager.step == 0) {
        SaveManager.busy = false;
      }
      if (SaveManager.state == 2) {
        SaveManager.state = 3;
      }
      // destroyApp clears started, which ends the loop.
      if (!started) continue;
      if (state == -1) {
        keepRunning = true;
        continue;
      }
      // paintGame clears redrawing. If it is still set after repaint returns, painting is pending
      // and callSerially resumes this loop afterwards; otherwise the loop runs again at once.
      redrawing = true;
      canvas.repaint();
      if (redrawing) {
        Display.getDisplay(this).callSerially(this);
        continue;
      }
      keepRunning = true;
    }
  }

  /**
   * Draws whatever state run() chose. Errors are swallowed, and redrawing is cleared afterwards,
   * which tells run() the frame is done.
   */
  public static void paintGame(Graphics graphics) {
    try {
      switch (state) {
        case 0:
        case 1:
        case 3:
        case 7: {
          paintScreens(graphics);
          break;
        }
        // The pause screen draws the world and screens under a full colour fill, then a tiled
        // backdrop. A strip of sprite 276 scrolls upwards at 75 px per second: the millisecond
        // clock masked to 19 bits, times 75 / 1000, modulo the screen height plus the sprite
        // height. The resume text goes on top.
        case 2: {
          Graphics g1 = graphics;
          paintScreens(graphics);
          g1.setColor(GameUtil.getColor(9));
          g1.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
          for (int i = 0; i < GameUtil.screenWidth; i += GameUtil.imageWidth(271)) {
            GameUtil.drawFrame(g1, i, GameUtil.screenHeight, 271, 0, 36);
          }
          for (int y = GameUtil.screenHeight - GameUtil.spriteHeight(271); y >= 0; y -= GameUtil.spriteHeight(270)) {
            for (int i = 0; i < GameUtil.screenWidth; i += GameUtil.imageWidth(270)) {
              GameUtil.drawFrame(g1, i, y, 270, 0, 36);
            }
          }
          int scroll = Math.abs((int) (System.currentTimeMillis() & 0x7FFFFL)) * 50 * 3 / 2 / 1000 % (GameUtil.screenHeight + GameUtil.spriteHeight(276));
          int scrollOffset = GameUtil.screenHeight - scroll;
          for (int i2 = 0; i2 < GameUtil.screenWidth; i2 += GameUtil.imageWidth(276)) {
            GameUtil.drawFrame(g1, i2, scrollOffset, 276, 0, 20);
          }
          // The text names the keys bound to flagTable entry 1, the entry that pauses and resumes.
          String[] lines = GameUtil.wrapText(GameUtil.getString(503) + '\n' + '\n' + GameUtil.getString(504) + ": " + describeFlags(1, -1) + '\n' + '\n', GameUtil.getFont(1), GameUtil.screenWidth - 10);
          int textTop = GameUtil.spriteHeight(0);
          int textAreaH = GameUtil.screenHeight - textTop;
          int lineH = GameUtil.fontHeight(1);
          int lineStep = GameUtil.fontHeight(1);
          // Lines are drawn bottom-up from the last line's Y so the block is centred below the top
          // sprite. With a 200 px area, 3 lines and 16 px lines, the last line is at textTop + 116
          // and the first at textTop + 84.
          int y2 = textTop + (textAreaH + (lines.length - 1) * lineH) / 2;
          int i4 = lines.length;
          while (--i4 >= 0) {
            GameUtil.drawText(g1, GameUtil.screenWidth / 2, y2, lines[i4], 1, 3, 0, GameUtil.getColor(24), GameUtil.getColor(25));
            y2 -= lineStep;
          }
          break;
        }
        case 5: {
          if (loadingThread == null) break;
          int taskType = loadingThread.taskType;
          int progress = loadingThread.progress;
          Graphics g1 = graphics;
          // The bar is two thirds of the screen wide and centred. A 240 px screen gives 160 px
          // starting at x 40, and progress 50 fills 80 px.
          int barWidth = (GameUtil.screenWidth << 1) / 3;
          int barX = (GameUtil.screenWidth - barWidth) / 2;
          int barInnerWidth = barWidth * progress / 100;
          switch (taskType) {
            case 0: {
              Image splash = splashImage;
              GameUtil.fillScreen(g1, 0xFFFFFF);
              g1.drawImage(splash, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 3);
              // For the first load, the bar sits 10 px below the splash image, which is centred on
              // screen.
              int barY = (GameUtil.screenHeight + splash.getHeight()) / 2 + 10;
              g1.setColor(6916527);
              g1.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
              g1.fillRect(barX, barY, barInnerWidth, 5);
              try {
                String loadingText = GameUtil.formatText(GameUtil.getString(450));
                GameUtil.drawText(g1, GameUtil.screenWidth / 2, barY + 5 + 5, loadingText, 1, 17, 0, 6916527, 6916527);
                break;
              }
              catch (Exception e) {
                break;
              }
            }
            case 5: {
              break;
            }
            default: {
              GameUtil.fillScreen(g1, GameUtil.getColor(9));
              paintTransition(g1, progress);
            }
          }
          break;
        }
        case 8: {
          if (splashImage != null) {
            GameUtil.fillScreen(graphics, GameUtil.getColor(0 + stage));
            graphics.drawImage(splashImage, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 3);
          }
          break;
        }
        case 9: {
          GameUtil.fillScreen(graphics, 0);
          break;
        }
        case 10: {
          Menu.paintMoreGames(graphics);
        }
      }
    }
    catch (Throwable e) {
    }
    // Cleared even when drawing throws, so run() sees the frame as done.
    redrawing = false;
  }

  /**
   * Draws an empty box in style 15, then the same box in style 14 clipped to progress percent of
   * its width. At 100 the full style-14 box is drawn without clipping, with the loading text under
   * it.
   */
  private static void paintTransition(Graphics graphics, int progress) {
    int barWidth = (GameUtil.screenWidth << 1) / 3;
    int barX = (GameUtil.screenWidth - barWidth) / 2;
    int barY = GameUtil.screenHeight / 2 - 9;
    int barInnerWidth = barWidth * progress / 100;
    int fontH = GameUtil.fontHeight(1);
    if (progress < 100) {
      GameUtil.drawBox(graphics, barX, barY, barWidth, 15);
    }
    if (progress > 0) {
      if (progress < 100) {
        graphics.setClip(barX, barY, barInnerWidth, 18);
      }
      GameUtil.drawBox(graphics, barX, barY, barWidth, 14);
      if (progress < 100) {
        GameUtil.resetClip(graphics);
      }
    }
    String loadingText = GameUtil.formatText(GameUtil.getString(450));
    GameUtil.drawText(graphics, GameUtil.screenWidth / 2, barY + fontH + 12, loadingText, 1, 17, 0, GameUtil.getColor(18), GameUtil.getColor(19));
  }

  /**
   * The world is drawn only when the lowest visible screen does not fill the background itself.
   */
  private static void paintScreens(Graphics graphics) {
    int i;
    if (stackPos == -1) {
      paintWorld(graphics);
    } else {
      if (screenStack[topIndex].autoScroll) {
        Menu.fillBackground(graphics);
      } else {
        paintWorld(graphics);
      }
      for (i = topIndex; i <= stackPos; ++i) {
        Menu.paintScreen(graphics, screenStack[i]);
      }
      Menu.paintScrollAndSoftKeys(graphics, screenStack[stackPos]);
    }
    // Save progress and the transition wipe are drawn over everything, menus included.
    if (SaveManager.busy) {
      Overlay.drawSaveProgress(graphics, SaveManager.progress);
    }
    if (transitionMode != 0) {
      int now = transitionProgress;
      int total = transitionTotal;
      byte direction = transitionMode;
      Graphics g1 = graphics;
      graphics.setColor(0x100E08);
      // At the ends of a wipe the screen is fully covered: with an empty bar while closing and a
      // full bar while opening.
      if (now == total) {
        g1.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if (direction == 1) {
          paintTransition(g1, 0);
          return;
        }
        paintTransition(g1, 100);
        return;
      }
      // The wipe rises from the bottom. The extra 84 pixels make it cover a 320 px screen from
      // step 10 of 12 (404 × 10 / 12 = 336). At step 6, wipeH is 202 and the fill starts at y 118.
      // The loading bar shows only inside the covered part.
      int wipeH = (GameUtil.screenHeight + 84) * now / total;
      g1.fillRect(0, GameUtil.screenHeight - wipeH, GameUtil.screenWidth, wipeH);
      int waveY = GameUtil.screenHeight - wipeH;
      g1.setClip(0, GameUtil.screenHeight - wipeH, GameUtil.screenWidth, wipeH);
      if (direction == 1) {
        paintTransition(g1, 0);
      } else {
        paintTransition(g1, 100);
      }
      GameUtil.resetClip(g1);
      for (int i2 = 0; i2 < GameUtil.screenWidth; i2 += GameUtil.imageWidth(276)) {
        GameUtil.drawFrame(g1, i2, waveY, 276, 0, 6);
      }
    }
  }

  public static void resetFlags() {
    prevDirtyFlag = 1;
    dirtyFlag = 1;
  }

  /**
   * Runs once per pass. It folds new presses into activeFlags and applies pending releases. It
   * then scans flagTable from the last entry down, sending presses, holds, double presses and
   * releases to handleKey or resetWait until one reports handled.
   */
  private static void updateFlags() {
    if (prevDirtyFlag != dirtyFlag) {
      prevDirtyFlag = dirtyFlag;
    }
    prevFiredFlags = firedFlags;
    firedFlags = 0;
    activeFlags |= newFlags;
    // A key pressed and released within one tick is in both newFlags and clearedFlags. Excluding
    // newFlags keeps it active for one tick so the press is seen, and its release stays pending
    // until the next tick.
    if (clearedFlags != 0) {
      int removed = (clearedFlags &= activeFlags) & ~newFlags;
      clearedFlags &= ~removed;
      activeFlags &= ~removed;
    }
    newFlags = 0;
    int now = activeFlags;
    int i = flagTable.length;
    boolean handled;
    do {
      i -= 3;
      if (i < 0) {
        return;
      }
      int idx = i / 3;
      handled = false;
      // An entry counts as still held when it fired last tick and its bit is not pending release.
      // Only then can mode 2 repeat it, or a release be reported.
      boolean wasFired = (prevFiredFlags & 1 << idx) != 0 && (clearedFlags & 1 << idx) == 0;
      int mode = flagTable[i];
      int keyMask = flagTable[i + 2];
      if ((keyMask & now) != 0) {
        firedFlags |= 1 << idx;
        if (wasFired) {
          if ((mode & 2) != 0) {
            handled = handleKey(idx, false, true);
          }
        } else {
          boolean combo = false;
          int pressTime = elapsedTime;
          comboCheck: {
            // Double press example with mode 5: a press at 1000 ms fires normally. A second press
            // at 1300 ms is within 500 ms, so if no other entry was pressed after 1000 it is
            // dispatched with fresh set.
            if ((mode & 4) != 0) {
              int lastPress = flagTable[i + 1];
              // A second press within 500 ms counts only if no other key was pressed since
              if (combo = pressTime - lastPress <= 500) {
                // Scans every entry. One pressed after lastPress with a mask that does not overlap
                // this one cancels the double press, and reaching the start leaves combo true.
                int j = flagTable.length;
                do {
                  j -= 3;
                  if (j < 0) {
                    break comboCheck;
                  }
                } while (flagTable[j + 1] <= lastPress || (flagTable[j + 2] & keyMask) != 0);
                combo = false;
              }
            }
          }
          // Stored even when nothing fires, so an entry with mode 4 alone needs two presses within
          // 500 ms.
          flagTable[i + 1] = pressTime;
          if ((mode & 1) != 0 || combo) {
            handled = handleKey(idx, combo, false);
          }
        }
      } else if (wasFired) {
        // The key was let go this tick.
        handled = resetWait();
      }
    } while (!handled);
    // Reached only when an entry was handled; a scan with nothing handled returns above without
    // releasing keys.
    mergeFlags();
  }

  /**
   * Finds flagId among the keyMap codes, and its pair index is the bit. A press first marks every
   * held key for release, so previously held keys drop on the next tick, and then adds the bit to
   * newFlags. A release only adds the bit to clearedFlags. Unknown codes are ignored.
   */
  public static void setFlag(int flagId, boolean immediate) {
    int mask;
    int i = keyMap.length;
    while (true) {
      i -= 2;
      if (i < 0) {
        mask = -1;
        break;
      }
      if (keyMap[i] == flagId) {
        mask = i >> 1;
        break;
      }
    }
    int n = mask;
    if (mask != -1) {
      if (immediate) {
        mergeFlags();
        dirtyFlag = 1;
        newFlags |= 1 << n;
        return;
      }
      clearedFlags |= 1 << n;
    }
  }

  /**
   * Marks every held or newly pressed key for release. updateFlags drops them on the next tick
   * unless pressed again, which consumes input after a handled key or a screen change.
   */
  private static void mergeFlags() {
    clearedFlags |= (activeFlags | newFlags);
  }

  /**
   * Joins with ", " the strings of every keyMap pair whose bit is set in entry 1's key mask, in
   * bit order. flagTable[5] holds that mask.
   */
  private static String describeFlags(int fromLevel, int toLevel) {
    StringBuffer sb = null;
    int keyBits = flagTable[5];
    for (int i = 0; i < 32; ++i) {
      int textId;
      StringBuffer stringBuffer;
      // For bit i the string id is keyMap[2i + 1], and an id of -1 is skipped.
      if ((keyBits & 1 << i) == 0 || (textId = keyMap[(i << 1) + 1]) == -1) continue;
      if (sb == null) {
        stringBuffer = new StringBuffer();
      } else {
        stringBuffer = sb.append(',').append(' ');
      }
      sb = stringBuffer.append(GameUtil.getString(textId));
    }
    return sb.toString();
  }

  /**
   * Gives the unit order 6 toward another unit and plans routes to that unit's position. It ends
   * target-pick mode and vibrates for 100 ms when no route is found.
   */
  private static void linkUnit(int unitIndex, int targetIndex) {
    world.slots[unitIndex].order = 6;
    world.slots[unitIndex].actionTarget = world.slots[targetIndex];
    world.slots[unitIndex].target = world.slots[targetIndex];
    int tx = world.slots[targetIndex].posX;
    int ty = world.slots[targetIndex].posY;
    selecting = false;
    needsRedraw = true;
    if (world.planRoutes(tx, ty, pathfinder, 0) < 0) {
      GameUtil.vibrate(100);
    }
  }

  /**
   * One world tick, skipped while SaveManager.state is 1 to 3. The order is camera easing, cursor
   * speed, prompt, message queue, panels and scripted tour. The simulation follows when no overlay
   * is open, then the fade and the cursor hover check.
   */
  private static void updateWorld() {
    switch (stage) {
    case 0: {
      if (SaveManager.state >= 1 && SaveManager.state <= 3) {
        break;
      }
      clampCamera();
      // cameraStep is frameDelta × 5, kept positive when the cursor moved this tick and multiplied
      // by -3 otherwise. An 80 ms tick adds 400 or removes 1200, so 2500 reaches 6000 in 9 held
      // ticks and falls back in 3 idle ones.
      boolean moved = shaking;
      int cameraStep = frameDelta * 500 / 100;
      if (!moved) {
        cameraStep *= -3;
      }
      if ((cameraSpeed += cameraStep) < 2500) {
        cameraSpeed = 2500;
      }
      if (cameraSpeed > 6000) {
        cameraSpeed = 6000;
      }
      shaking = false;
      // The prompt starts closing once the cutscene flag is cleared, and it is dropped when its
      // update reports done.
      if (prompt != null) {
        if (!cutsceneActive) {
          prompt.beginClose();
        }
        if (!prompt.update()) {
          cutsceneActive = false;
          prompt = null;
        }
      }
      if (buildingActive) {
        world.pendingSpawner.updateScroll();
      }
      FlagSet msgs;
      // One queued message per tick becomes a spell cast at unit 0's position, but only while no
      // panel is on screen. Id 104 during build mode is removed without casting.
      if ((msgs = messages).ids.size() > 0 && !partyFocus && !party.dirty) {
        boolean skip = false;
        Integer id;
        if ((id = (Integer) msgs.ids.elementAt(0)).intValue() == 104 && buildingActive) {
          skip = true;
        }
        if (!skip) {
          world.castSpell(id, world.slots[0].posX, world.slots[0].posY);
        }
        msgs.ids.removeElementAt(0);
      }
      Board board = party;
      boolean hasItems = false;
      boolean anyPanel = false;
      for (int i2 = 0; i2 < 5; ++i2) {
        if (board.panels[i2] == null) continue;
        ListPanel p1 = board.panels[i2];
        boolean alive = true;
        // Panels slide toward their offset by 25 to 75 percent of the remainder per tick, based on
        // frameDelta, and by at least 1 px. An xOffset of 100 at 80 ms moves 75, then 18, 5, 1 and
        // 1.
        if (p1.xOffset != 0) {
          int speed = clampPercent(frameDelta);
          int offsetDelta = p1.xOffset > 0 ? Math.max(p1.xOffset * speed / 100, 1) : Math.min(p1.xOffset * speed / 100, -1);
          p1.left += offsetDelta;
          p1.xOffset -= offsetDelta;
        }
        if (p1.yOffset != 0) {
          int speed = clampPercent(frameDelta);
          int offsetDelta = p1.yOffset > 0 ? Math.max(p1.yOffset * speed / 100, 1) : Math.min(p1.yOffset * speed / 100, -1);
          p1.top += offsetDelta;
          p1.yOffset -= offsetDelta;
        }
        // Centred panels count down their lifetime. One with no items holds at 200 ms or more
        // while a panel has focus. Below 200 it slides right one screen width per 200 ms, and
        // below 0 it is removed.
        if (p1.centered) {
          if (!partyFocus || p1.items.size() > 0 || p1.tick < 200) {
            p1.tick -= frameDelta;
          }
          if (p1.tick < 0) {
            alive = false;
          }
          if (p1.tick < 200) {
            p1.left += frameDelta * GameUtil.screenWidth / 200;
          }
        }
        if (!alive) {
          board.panels[i2] = null;
          continue;
        }
        anyPanel = true;
        if (board.panels[i2].items.size() <= 0) continue;
        hasItems = true;
        board.selected = i2;
      }
      // partyFocus follows whether any panel has items, and the last such panel becomes
      // party.selected.
      partyFocus = hasItems;
      board.dirty = anyPanel;
      // In a scripted tour, each step waits until the camera reaches its target, then lasts
      // stepDuration ms or until skipped.
      if (scripted && script != null) {
        Script current = script;
        boolean finished = false;
        if (current.arrived) {
          // On the first tick at a step, a building step is activated. An area-effect building
          // also activates the building found in each tile column across its span and joins the
          // span's ends in the pathfinder. A monster step has its aggroTimer reset.
          if (current.stepIndex >= 0 && current.elapsed == 0 && !current.viewOnly) {
            Object step;
            if ((step = current.steps.elementAt(current.stepIndex)) instanceof Actor) {
              Actor building = (Actor) step;
              links.updateLinkState(objectMap, worldId, building, 1, true);
              building.idle = false;
              if (building.isAreaEffect) {
                KeyCount span;
                for (int col = (span = Actor.findSpan(map, building.posX, building.posY)).key; col <= span.count; col++) {
                  Actor part;
                  (part = (Actor) objectMap.findBuildingAt(col * tileSize, building.posY)).occupyCell(map, true);
                  links.updateLinkState(objectMap, worldId, part, 2, true);
                  links.updateLinkState(objectMap, worldId, part, 1, true);
                }
                pathfinder.connectEndpoints(span, building.posY);
              }
            }
            if (step instanceof Monster) {
              Monster monster = (Monster) step;
              monster.aggroTimer = 0;
            }
          }
          current.elapsed += frameDelta;
          if (current.elapsed >= current.stepDuration || current.skip) {
            current.elapsed = 0;
            ++current.stepIndex;
            if (current.stepIndex >= current.stepCount) {
              finished = true;
            } else {
              Object step;
              // Steps give world points, which become camera offsets by subtracting the cursor's
              // screen position, so the point ends up under the cursor.
              if ((step = current.steps.elementAt(current.stepIndex)) instanceof KeyCount) {
                KeyCount point = (KeyCount) step;
                targetX = point.key;
                targetY = point.count;
                targetX -= viewX;
                targetY -= viewY;
              }
              if (step instanceof Actor) {
                Actor building;
                // A dirty building step ends at once, because elapsed is set past stepDuration.
                if ((building = (Actor) step).dirty) {
                  current.elapsed = current.stepDuration + 1;
                } else {
                  targetX = building.posX;
                  targetY = building.posY;
                  targetX -= viewX;
                  targetY -= viewY;
                }
              }
              if (step instanceof Monster) {
                Monster monster = (Monster) step;
                targetX = monster.posX;
                targetY = monster.posY;
                targetX -= viewX;
                targetY -= viewY;
              }
              // Skipping jumps the camera to the target instead of easing toward it.
              if (current.skip) {
                cameraX = targetX;
                cameraY = targetY;
              }
            }
            current.arrived = false;
          }
        }
        if (cameraX == targetX && cameraY == targetY) {
          current.arrived = true;
        }
        // After the last step, the camera eases back to the return point stored in the script.
        if (finished) {
          targetX = script.returnX;
          targetY = script.returnY;
          script = null;
          scripted = false;
        }
      }
      // The simulation runs only with no cutscene, menu, dialog, target pick, build mode or fade
      // in progress.
      if (!(cutsceneActive || menuOpen || dialogOpen || selecting || buildingActive) && !fading) {
        if (pendingSpell > 0) {
          world.castSpell(pendingSpell, world.slots[0].posX, world.slots[0].posY);
          pendingSpell = 0;
        } else if (pendingItem > 0) {
          // pendingItem selects the first ScriptData row whose first value equals it. Setting i4
          // to the length ends the loop after that match.
          for (int i4 = 0; i4 < ScriptData.table.length; ++i4) {
            if (ScriptData.table[i4][0] != pendingItem) continue;
            new ScriptRunner(ScriptData.table[i4], 1, world.slots[0].posX, world.slots[0].posY).execute();
            i4 = ScriptData.table.length;
          }
          pendingItem = 0;
        }
        world.update();
        director.updateAll();
        spawner.update();
        tracker.updateUnits();
        QuestBoard board2 = quests;
        boolean inZone = false;
        // A zone re-arms only once it is empty. It fires when at least state units are inside, or
        // every unit when state is -1. A zone with state 2 and three units fires as the second
        // unit enters, and not again until all leave.
        for (int i5 = 0; i5 < 7; ++i5) {
          if (board2.zones[i5] == null || board2.zones[i5].script == null || !board2.zones[i5].active) continue;
          int n = 0;
          for (int i6 = 0; i6 < world.slotCount; ++i6) {
            if (board2.zones[i5].contains(world.slots[i6].posX, world.slots[i6].posY)) {
              ++n;
            }
          }
          if (n == 0) {
            board2.zones[i5].armed = true;
          }
          // Message ids are 150 + worldId × 7 + zone, so zone 3 of world 2 sets 167.
          if (n >= board2.zones[i5].state && board2.zones[i5].armed && (board2.zones[i5].state != -1 || n >= world.slotCount)) {
            if (!board2.zones[i5].visible) {
              messages.set(150 + worldId * 7 + i5);
            }
            board2.zones[i5].script.execute();
            board2.zones[i5].armed = false;
          }
          // The name panel of a frozen zone under the cursor appears once per entry, and only
          // after the cursor speed has fallen back to its 2500 minimum.
          if (board2.zones[i5].contains(viewX + cameraX, viewY + cameraY) && board2.zones[i5].frozen) {
            inZone = true;
            if (hoveredSlot != i5 && cameraSpeed == 2500) {
              hoveredSlot = i5;
              party.addPanel(0);
              party.addText(GameUtil.getString(3 + board2.zones[i5].savedFrame), 2, 1500);
              party.shiftPanels();
            }
          }
        }
        if (!inZone) {
          hoveredSlot = -1;
        }
        EffectList list = effects;
        // Tasks whose requirements are met are removed. Stepping back keeps the following task
        // from being skipped.
        for (int l = 0; l < list.items.size(); ++l) {
          if (((Task) list.items.elementAt(l)).checkRequirements()) {
            list.items.removeElementAt(l);
            --l;
          }
        }
        objectMap.tick();
        // The countdown runs timerScript once when it reaches 0.
        if (timerRunning && (timeLeft -= frameDelta) <= 0) {
          timerRunning = false;
          timerScript.execute();
        }
        // In play, fadeLevel falls by frameDelta / 5 per tick, which is 16 at 80 ms.
        if (fadeLevel > 0 && (fadeLevel -= frameDelta / 5) < 0) {
          fadeLevel = 0;
          if (fading) {
            fading = false;
          }
        }
      } else if (!fading) {
        // With an overlay open, it rises toward 64, which the menu frame in paintWorld reads.
        // During a fade it rises to 255; unit timers then reset, the fade ends, and play lowers it
        // again.
        if (fadeLevel < 64 && (fadeLevel += frameDelta / 5) > 64) {
          fadeLevel = 64;
        }
      } else if (fadeLevel < 255 && (fadeLevel += frameDelta / 5) >= 255) {
        fadeLevel = 255;
        world.resetTimers();
        fading = false;
      }
      // Recomputes what the cursor points at on every tick, even while the simulation is held.
      updateCamera(viewX, viewY);
      if (inputCooldown > 0) {
        inputCooldown -= frameDelta;
      }
      break;
    }
    }
  }

  /**
   * The camera range keeps the view inside the map. 40 tiles of 24 px on a 240 px screen give maxX
   * 960 − 240 − 1 = 719. The Y range also leaves hudHeight for the HUD.
   */
  public static void computeCameraBounds() {
    minX = 1;
    minY = 1;
    maxX = map.width * tileSize - GameUtil.screenWidth - 1;
    maxY = map.height * tileSize - (GameUtil.screenHeight - hudHeight) - 1;
  }

  /**
   * cameraX is the scroll offset, viewX the cursor's screen position and targetX the wanted
   * scroll. Each step covers a quarter of the gap and at least 1, so a gap of 40 closes by 10,
   * then 7, then 5. While the cursor sits short of centre, it moves on screen instead, shrinking
   * the gap the same way. Any overshoot past the bounds is handed to the cursor.
   */
  public static void clampCamera() {
    int speed;
    if (cameraX < targetX) {
      speed = (targetX - cameraX) / 4;
      if (speed == 0) {
        speed = 1;
      }
      if (viewX < centerX) {
        viewX += speed;
        targetX -= speed;
      } else {
        cameraX += speed;
      }
      if (cameraX > maxX) {
        viewX += cameraX - maxX;
        targetX -= cameraX - maxX;
        cameraX = maxX;
      }
    }
    if (cameraY < targetY) {
      speed = (targetY - cameraY) / 4;
      if (speed == 0) {
        speed = 1;
      }
      if (viewY < centerY) {
        viewY += speed;
        targetY -= speed;
      } else {
        cameraY += speed;
      }
      if (cameraY > maxY) {
        viewY += cameraY - maxY;
        targetY -= cameraY - maxY;
        cameraY = maxY;
      }
    }
    if (cameraX > targetX) {
      speed = (targetX - cameraX) / 4;
      if (speed == 0) {
        speed = -1;
      }
      if (viewX > centerX) {
        viewX += speed;
        targetX -= speed;
      } else {
        cameraX += speed;
      }
      if (cameraX < minX) {
        viewX += cameraX - minX;
        targetX -= cameraX - minX;
        cameraX = minX;
      }
    }
    if (cameraY > targetY) {
      speed = (targetY - cameraY) / 4;
      if (speed == 0) {
        speed = -1;
      }
      if (viewY > centerY) {
        viewY += speed;
        targetY -= speed;
      } else {
        cameraY += speed;
      }
      if (cameraY < minY) {
        viewY += cameraY - minY;
        targetY -= cameraY - minY;
        cameraY = minY;
      }
    }
    // Recentering moves a quarter of the cursor's distance from centre into the camera. It keeps
    // cameraX + viewX, the cursor's map point, unchanged, and targetX moves with the camera.
    if (viewX > centerX && cameraX < maxX) {
      speed = (viewX - centerX) / 4;
      if (speed == 0) {
        speed = 1;
      }
      viewX -= speed;
      cameraX += speed;
      targetX += speed;
    }
    if (viewY > centerY && cameraY < maxY) {
      speed = (viewY - centerY) / 4;
      if (speed == 0) {
        speed = 1;
      }
      viewY -= speed;
      cameraY += speed;
      targetY += speed;
    }
    if (viewX < centerX && cameraX > minX) {
      speed = (centerX - viewX) / 4;
      if (speed == 0) {
        speed = 1;
      }
      viewX += speed;
      cameraX -= speed;
      targetX -= speed;
    }
    if (viewY < centerY && cameraY > minY) {
      speed = (centerY - viewY) / 4;
      if (speed == 0) {
        speed = 1;
      }
      viewY += speed;
      cameraY -= speed;
      targetY -= speed;
    }
    // The cursor stays at least edgeMargin inside the view, whose width is twice the centre.
    if (viewX < (0 + edgeMargin)) {
      viewX = 0 + edgeMargin;
    }
    if (viewY < (0 + edgeMargin)) {
      viewY = 0 + edgeMargin;
    }
    if (viewY > 2 * centerY - edgeMargin) {
      viewY = 2 * centerY - edgeMargin;
    }
    if (viewX > 2 * centerX - edgeMargin) {
      viewX = 2 * centerX - edgeMargin;
    }
    if (cameraX < minX) {
      cameraX = minX;
    }
    if (cameraY < minY) {
      cameraY = minY;
    }
    if (cameraX >= maxX) {
      cameraX = maxX;
    }
    if (cameraY >= maxY) {
      cameraY = maxY;
    }
  }

  /**
   * Runs one numbered load phase and returns the command to run next, or -1. Phase 0 is app setup,
   * 1 a new game, 2 loading slot selectedIndex, 3 the next world keeping troops, links, messages
   * and inventory, 4 a return to menu resources, and 5 the extra menu. Phases 1 to 3 return 12288
   * to enter stage 0 and skip the flag reset at the end.
   */
  public static int initPhase(int phase, int newWorldId) {
    switch (phase) {
      case 0: {
        GameUtil.setGroupLoaded(1, true);
        GameUtil.setGroupLoaded(64, true);
        GameUtil.setImageLoaded(304, true);
        Cache.init();
        GameData.init();
        ScriptData.initTable();
        SaveManager.slotFirstValues = new int[4];
        SaveManager.slotSecondValues = new int[4];
        SaveManager.readIndex();
        Menu.itemLists = new Vector[3];
        for (int i = 0; i < 3; ++i) {
          Menu.itemLists[i] = new Vector();
        }
        // A screen narrower than it is tall gets a 55 px HUD and portrait false; otherwise the HUD
        // is 43 px and portrait is true.
        if (GameUtil.screenWidth < GameUtil.screenHeight) {
          hudHeight = 55;
          portrait = false;
          break;
        }
        hudHeight = 43;
        portrait = true;
        break;
      }
      case 1: {
        GameUtil.setGroupLoaded(32, true);
        GameUtil.setGroupLoaded(2, true);
        GameUtil.setGroupLoaded(16, true);
        GameUtil.setGroupLoaded(4, true);
        GameUtil.setGroupLoaded(8, true);
        GameUtil.setGroupLoaded(128, true);
        worldTime = 0;
        difficulty = 0;
        worldId = 0;
        messages = null;
        pendingSpell = -1;
        pendingItem = -1;
        // a new game leaves the last one's panels, dialog, fade, tour and countdown behind
        cutsceneActive = selecting = buildingActive = partyFocus = menuOpen = dialogOpen = fading = scripted = timerRunning = false;
        links = new LinkTable();
        effects = new EffectList();
        quests = new QuestBoard();
        planner = new PathPlanner();
        // Each object is built after the ones it takes as arguments. Tile logic, the pathfinder
        // outline and routes are built after the level is loaded.
        map = new TileMap(worldId, quests, planner);
        tileLayer = new Logic(map);
        factory = new ItemFactory();
        objectMap = new World(map, tileLayer, factory);
        objectMap.loadLevel(worldId);
        tileLayer.build();
        pathfinder = new PathFinder();
        pathfinder.buildOutline(map);
        planner.buildRoutes();
        Presets.setup(world = new TroopManager(objectMap));
        messages = new FlagSet();
        director = new PageLoader(map, objectMap, world, links);
        tracker = new WorldUpdater(objectMap);
        spawner = new Projectile(objectMap);
        inventory = new Inventory();
        Config.apply(worldId);
        StageSetup.populateStages(inventory);
        links.populateSlots(objectMap, worldId, true);
        party = new Board();
        killCounts = new CountMap();
        groups = new GroupRegistry();
        groups.updateAll();
        // The cursor starts at the centre of the area below the HUD, and the camera at the middle
        // of its range.
        centerX = GameUtil.screenWidth / 2;
        centerY = (GameUtil.screenHeight - hudHeight) / 2;
        computeCameraBounds();
        viewX = centerX;
        viewY = centerY;
        targetX = (cameraX = (maxX - minX) / 2);
        targetY = (cameraY = (maxY - minY) / 2);
        // Entering stage 0 through 12288 then builds the slot bar.
        return 12288;
      }
      case 2: {
        GameUtil.setGroupLoaded(32, true);
        GameUtil.setGroupLoaded(2, true);
        GameUtil.setGroupLoaded(16, true);
        GameUtil.setGroupLoaded(4, true);
        GameUtil.setGroupLoaded(8, true);
        GameUtil.setGroupLoaded(128, true);
        SaveManager.load(selectedIndex);
        return 12288;
      }
      case 3: {
        GameUtil.setGroupLoaded(32, true);
        GameUtil.setGroupLoaded(2, true);
        GameUtil.setGroupLoaded(16, true);
        GameUtil.setGroupLoaded(4, true);
        GameUtil.setGroupLoaded(8, true);
        GameUtil.setGroupLoaded(128, true);
        worldId = newWorldId;
        // Difficulty grows with total play time, so 62000 ms gives 12.
        difficulty = worldTime / 5000;
        for (int i = 0; i < world.slotCount; ++i) {
          world.slots[i].resetState();
          world.slots[i].remainDelay = 0;
        }
        quests = new QuestBoard();
        planner = new PathPlanner();
        map = new TileMap(worldId, quests, planner);
        tileLayer = new Logic(map);
        factory = new ItemFactory();
        objectMap = new World(map, tileLayer, factory);
        objectMap.loadLevel(worldId);
        tileLayer.build();
        world.world = objectMap;
        // Surviving units are re-registered in the new object map at full health, with their
        // animation restarted and frame set to moveAngle × 16.
        for (int i = 0; i < world.slotCount; ++i) {
          world.slots[i].health = world.slots[i].maxHealth;
          world.slots[i].animCounter = 0;
          world.slots[i].frame = world.slots[i].moveAngle << 4;
          objectMap.register(world.slots[i]);
        }
        director = new PageLoader(map, objectMap, world, links);
        tracker = new WorldUpdater(objectMap);
        spawner = new Projectile(objectMap);
        Config.apply(worldId);
        links.populateSlots(objectMap, worldId, true);
        pathfinder = new PathFinder();
        pathfinder.buildOutline(map);
        planner.buildRoutes();
        party = new Board();
        killCounts = new CountMap();
        // The camera snaps to its target, then 25 easing calls bring the cursor back toward
        // centre.
        world.moveFormation(spawnX, spawnY);
        computeCameraBounds();
        cameraX = targetX;
        cameraY = targetY;
        for (int i = 0; i < 25; ++i) {
          clampCamera();
        }
        // With save byte 8 equal to 1, entering any world other than 1 saves into slot 0.
        if (getSaveByte(8) == 1 && worldId != 1) {
          SaveManager.state = 0;
          SaveManager.save(0);
        }
        return 12288;
      }
      // Swaps the game image groups out and the menu groups back in.
      case 4: {
        GameUtil.setGroupLoaded(32, false);
        GameUtil.setGroupLoaded(2, false);
        GameUtil.setGroupLoaded(16, false);
        GameUtil.setGroupLoaded(4, false);
        GameUtil.setGroupLoaded(8, false);
        GameUtil.setGroupLoaded(128, false);
        GameUtil.setGroupLoaded(1, true);
        GameUtil.setGroupLoaded(64, true);
        GameUtil.setImageLoaded(304, true);
        break;
      }
      case 5: {
        Menu.updateMoreGames();
        break;
      }
    }
    // Reached by phases 0, 4 and 5, which reset all modal flags.
    cutsceneActive = false;
    needsRedraw = true;
    selecting = false;
    buildingActive = false;
    partyFocus = false;
    menuOpen = false;
    dialogOpen = false;
    fading = false;
    scripted = false;
    timerRunning = false;
    return -1;
  }

  /**
   * Runs commands from group 0. param carries the menu choice.
   */
  private static void handleAction(int action, int param) {
    switch (action) {
      case 2: {
        setDifficulty(param);
        beginTransition(8193, -1);
        break;
      }
      case 5:
      case 4: {
        popScreen();
        routeCommand(12, -1);
        break;
      }
      // Saves into slot param and then closes the screen.
      case 6: {
        selectedIndex = param;
        SaveManager.state = 0;
        SaveManager.save(selectedIndex);
        popScreen();
        break;
      }
      case 7: {
        // Loader 2 reads selectedIndex to decide which slot to load.
        selectedIndex = param;
        beginTransition(8194, -1);
        break;
      }
      case 8: {
        selectedIndex = param;
        if (world != null) {
          for (int i = 0; i < world.slotCount; ++i) {
            if (world.slots[i] == null) continue;
            world.slots[i].resetState();
          }
        }
        beginTransition(8194, -1);
        break;
      }
      // Pushes a list screen and fills it with content param.
      case 11: {
        pushScreen(new ListPanel2());
        routeCommand(param, 0);
        break;
      }
      case 12: {
        setDifficulty(param);
        popScreen();
        break;
      }
      // Adds a fixed set of item and unit objects to the troop routes, then closes the screen.
      case 14: {
        if (world != null) {
          world.frontRoute.add(new UnitType(50, 50));
          world.frontRoute.add(new Structure(1100, 50));
          world.frontRoute.add(new Structure(1200, 50));
          world.frontRoute.add(new UnitType(1050, 50));
          world.frontRoute.add(new UnitTemplate(4000, 1000));
          world.frontRoute.add(new UnitType(0, 1));
          world.frontRoute.add(new UnitType(13, 1));
          world.frontRoute.add(new UnitType(14, 1));
          world.frontRoute.add(new UnitType(15, 1));
          world.frontRoute.add(new UnitType(16, 1));
          world.frontRoute.add(new UnitType(17, 1));
          world.frontRoute.add(new UnitType(2, 1));
          world.frontRoute.add(new UnitType(3, 1));
          world.frontRoute.add(new UnitType(4, 1));
          world.frontRoute.add(new UnitType(18, 1));
          world.frontRoute.add(new UnitType(19, 1));
          world.frontRoute.add(new UnitType(20, 1));
          world.frontRoute.add(new UnitType(21, 1));
          world.frontRoute.add(new UnitType(22, 1));
          world.frontRoute.add(new UnitType(23, 1));
          world.frontRoute.add(new UnitType(1, 1));
          world.frontRoute.add(new UnitType(5, 1));
          world.frontRoute.add(new UnitType(6, 1));
          world.frontRoute.add(new UnitType(7, 1));
          world.frontRoute.add(new UnitType(8, 1));
          world.frontRoute.add(new UnitType(9, 1));
          world.frontRoute.add(new UnitType(10, 1));
          world.frontRoute.add(new UnitType(11, 1));
          world.frontRoute.add(new UnitType(12, 1));
          world.frontRoute.add(new UnitType(99, 1));
          world.frontRoute.add(new HealthItem(3000));
          world.frontRoute.add(new HealthItem(3001));
          world.frontRoute.add(new HealthItem(3002));
          world.frontRoute.add(new HealthItem(3200));
          world.frontRoute.add(new HealthItem(3201));
          world.frontRoute.add(new HealthItem(3202));
          world.frontRoute.add(new HealthItem(3100));
          world.frontRoute.add(new HealthItem(3101));
          world.frontRoute.add(new HealthItem(3102));
          world.frontRoute.add(new PlayerEntity(1000));
          world.backRoute.add(new Piece(10000));
          world.backRoute.add(new Piece(10033));
          world.backRoute.add(new Piece(10023));
          world.backRoute.add(new Piece(10021));
          world.backRoute.add(new Piece(10032));
          world.backRoute.add(new Piece(10031));
          world.backRoute.add(new Piece(10003));
          world.backRoute.add(new Piece(10012));
          world.frontRoute.add(new UnitType(98, 1));
        }
        popScreen();
        break;
      }
      // Activates every area-effect building that is idle or not dirty, updating its links and
      // running its update once.
      case 15: {
        if (links != null) {
          for (int i = 0; i < objectMap.buildings.size(); ++i) {
            Actor building;
            if (!(building = (Actor) objectMap.buildings.elementAt(i)).isAreaEffect || !building.idle && building.dirty) continue;
            building.idle = false;
            links.updateLinkState(objectMap, worldId, building, 1, true);
            building.update(map, world, objectMap, pathfinder, links, false);
          }
        }
        popScreen();
        break;
      }
      case 16: {
        if (world != null) {
          for (int i = 0; i < world.slotCount; ++i) {
            world.slots[i].gold = 1000000;
            world.slots[i].rank = 1000;
          }
        }
        popScreen();
        break;
      }
      // There is no break, so after tripling speed the code continues into case 17, which also
      // sets mana and closes the screen.
      case 18: {
        if (world != null) {
          for (int i = 0; i < world.slotCount; ++i) {
            world.slots[i].baseSpeed = Presets.table[world.slots[i].unitType][3];
            world.slots[i].speed = world.slots[i].baseSpeed * 3;
          }
        }
      }
      case 17: {
        if (world != null) {
          for (int i = 0; i < world.slotCount; ++i) {
            world.slots[i].mana = 9999;
          }
        }
        popScreen();
        break;
      }
      case 19: {
        if (world != null) {
          for (int i = 0; i < world.slotCount; ++i) {
            world.slots[i].baseSpeed = Presets.table[world.slots[i].unitType][3];
            world.slots[i].speed = world.slots[i].baseSpeed;
          }
        }
        popScreen();
        break;
      }
      // Runs a script made of the single value -60.
      case 21: {
        popScreen();
        int[] args = new int[] { -60 };
        new ScriptRunner(args, 0, 0, 0).execute();
        break;
      }
      // If save byte 0 is above 0, bytes 0, 1 and 2 become 0, 1 and 0. Resources are reloaded from
      // pack 0 before the main screen reopens.
      case 24: {
        if (getSaveByte(0) > 0) {
          setSaveByte(0, 0);
          setSaveByte(1, 1);
          setSaveByte(2, 0);
        }
        GameUtil.releaseResources();
        GameUtil.loadPack(0);
        currentScreen().openMainScreen();
        break;
      }
      // Sets bytes 0, 1 and 2 to 1, 0 and 0.
      case 25: {
        setSaveByte(0, 1);
        setSaveByte(1, 0);
        setSaveByte(2, 0);
        currentScreen().openMainScreen();
        break;
      }
      case 10:
      case 22:
    }
  }

  /**
   * Stage 0 draws the ground, route markers, walls interleaved with sprites and the overlays, then
   * the HUD and panels. Build mode skips the map and shows only its own view over the HUD.
   */
  private static void paintWorld(Graphics graphics) {
    int worldHudSize;
    switch (stage) {
      case 0: {
        int segX = -1;
        int segY = -1;
        worldHudSize = slotBar.barHeight;
        GameUtil.fillScreen(graphics, 0);
        int tileW = tileSize;
        int tileH = tileSize;
        int screenTileX = 0;
        int screenTileY = 0;
        // Ground pass, row by row, culling tiles that fall outside the screen.
        if (!buildingActive) {
          for (int row = 0; row < map.height; ++row) {
            byte prevType = -1;
            int prevMaterial = -1;
            for (int col = 0; col < map.width; ++col) {
              screenTileX = col * tileW - cameraX;
              screenTileY = row * tileH - cameraY + worldHudSize;
              if (screenTileX < -tileW || screenTileY < -worldHudSize || screenTileX > GameUtil.screenWidth || screenTileY > GameUtil.screenHeight) continue;
              byte tileType = tileLayer.groundAt(col, row);
              byte material = tileLayer.materialAt(col, row);
              // The sprite sheets of each material are 10 ids apart, so material 2 with tile types
              // 2 to 7 uses 189 + 20 = 209.
              if (tileType > 0) {
                int spriteId = 188;
                int frame = 0;
                if (tileType == 1) {
                  spriteId = 188;
                  frame = 0;
                }
                if (tileType >= 2 && tileType < 8) {
                  spriteId = 189;
                  frame = tileType - 2;
                }
                if (tileType >= 8 && tileType < 20) {
                  spriteId = 185;
                  // Types 8 to 19 place 4 frames on each sheet row of 16, so type 13 gives 1 + 16
                  // = 17.
                  frame = (tileType - 8) % 4 + ((tileType - 8) / 4 << 4);
                }
                if (tileType >= 20 && tileType < 32) {
                  spriteId = 186;
                  frame = tileType - 20;
                }
                if (tileType >= 32) {
                  spriteId = 187;
                  frame = tileType - 32;
                  int aboveMaterial;
                  // Type 32 first draws the ground material of the tile above underneath it,
                  // unless that material is 15.
                  if (tileType == 32 && (aboveMaterial = tileLayer.materialAt(col, row - 1) & 0xF) != 15) {
                    GameUtil.drawFrame(graphics, screenTileX, screenTileY, 188 + aboveMaterial * 10, frame, 20);
                  }
                }
                // Type 1 is not drawn as a sprite. Runs of equal type and material are filled from
                // Logic.colors below.
                if (spriteId != 188) {
                  GameUtil.drawFrame(graphics, screenTileX, screenTileY, spriteId + (material & 0xF) * 10, frame, 20);
                }
              }
              // When a run ends or reaches the right edge, a type-1 run is filled as one rectangle
              // from its start to this tile. At the edge, a type-1 tile is also filled itself.
              if ((prevType != tileType || prevMaterial != (material & 0xF) || screenTileX + tileW > GameUtil.screenWidth) && prevMaterial != -1 && prevMaterial < 15) {
                graphics.setColor(Logic.colors[prevMaterial]);
                if (prevType == 1) {
                  graphics.fillRect(segX, segY, screenTileX - segX, tileH);
                }
                if (screenTileX + tileW > GameUtil.screenWidth && tileType == 1) {
                  graphics.fillRect(screenTileX, segY, tileW, tileH);
                }
              }
              if (prevType != tileType || prevMaterial != (material & 0xF)) {
                segX = screenTileX;
                segY = screenTileY;
              }
              prevType = tileType;
              prevMaterial = material & 0xF;
            }
          }
          // A unit with a route shows an animated marker on its monster target, or else on the
          // last point of its route. The frame changes every 100 ms of worldTime.
          for (int s = 0; s < world.slotCount; ++s) {
            if (world.slots[s] == null || world.slots[s].route == null) continue;
            if (world.slots[s].actionTarget instanceof Monster) {
              MapObject target;
              screenTileX = (target = (Monster) world.slots[s].actionTarget).posX - cameraX;
              screenTileY = target.posY - cameraY + worldHudSize - target.baseOffset;
            } else if (world.slots[s].route.steps.size() > 1) {
              KeyCount point;
              screenTileX = (point = (KeyCount) world.slots[s].route.steps.elementAt(world.slots[s].route.steps.size() - 1)).key - cameraX;
              screenTileY = point.count - cameraY + worldHudSize;
            }
            GameUtil.drawFrame(graphics, screenTileX, screenTileY, 300, worldTime / 100 % 4, 3);
          }
          // Rows up to three tiles below the screen are visited so that tall walls rising from
          // them still show.
          int extra = tileH * 3;
          int spriteIndex = 0;
          for (int row = 0; row < map.height; ++row) {
            for (int col = 0; col < map.width; ++col) {
              int screenX = col * tileW - cameraX;
              int screenY = row * tileH - cameraY + worldHudSize;
              if (screenX < -tileW || screenY < -worldHudSize || screenX > GameUtil.screenWidth || screenY > GameUtil.screenHeight + extra) continue;
              // Draw the objects whose base lies above the bottom of this row first
              boolean draw = true;
              while (draw) {
                // The sprite walk continues from where the previous row stopped, so sprites are
                // drawn in list order.
                if (spriteIndex < objectMap.sprites.size()) {
                  MapObject obj;
                  if (World.bottomY(obj = (MapObject) objectMap.sprites.elementAt(spriteIndex)) < row * tileH + tileH) {
                    obj.draw(graphics, cameraX, cameraY, worldHudSize);
                    ++spriteIndex;
                    continue;
                  }
                  draw = false;
                  continue;
                }
                draw = false;
              }
              // Walls are three tiles high, using frames from 32, 16 and 0 of their sheet for the
              // bottom, middle and top tiles.
              byte tileType = tileLayer.wallAt(col, row);
              int material = tileLayer.materialAt(col, row) & 0xF;
              if (tileType <= 0) continue;
              if (tileType == 16) {
                GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 262, 0, 20);
              } else if (tileType >= 18 && tileType < 21) {
                GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 263, tileType - 18, 20);
              } else if (material == 15) {
                graphics.setColor(0);
                graphics.fillRect(screenX, screenY - (tileH << 1), tileH, tileH << 1);
                if (tileLayer.wallAt(col, row - 1) != 0) continue;
                GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 182, 0, 20);
              } else {
                if (tileType >= 1 && tileType < 8) {
                  GameUtil.drawFrame(graphics, screenX, screenY, 182 + material * 10, 32 + (tileType - 1), 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - tileH, 182 + material * 10, 16 + (tileType - 1), 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 182 + material * 10, 0 + (tileType - 1), 20);
                }
                if (tileType >= 8 && tileType < 16) {
                  GameUtil.drawFrame(graphics, screenX, screenY, 183 + material * 10, 32 + (tileType - 8), 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - tileH, 183 + material * 10, 16 + (tileType - 8), 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 183 + material * 10, 0 + (tileType - 8), 20);
                }
                if (tileType == 21) {
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 182 + material * 10, 0, 20);
                }
                if (tileType == 17) {
                  GameUtil.drawFrame(graphics, screenX, screenY, 182 + material * 10, 32, 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - tileH, 182 + material * 10, 16, 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 262, 0, 20);
                }
                if (tileType == 24) {
                  GameUtil.drawFrame(graphics, screenX, screenY, 184 + material * 10, 3, 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - tileH, 184 + material * 10, 16, 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 184 + material * 10, 0, 20);
                }
                if (tileType == 25) {
                  GameUtil.drawFrame(graphics, screenX, screenY - tileH, 184 + material * 10, 17, 20);
                  GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 184 + material * 10, 1, 20);
                }
                if (tileType != 26) continue;
                GameUtil.drawFrame(graphics, screenX, screenY, 184 + material * 10, 19, 20);
                GameUtil.drawFrame(graphics, screenX, screenY - tileH, 184 + material * 10, 18, 20);
                GameUtil.drawFrame(graphics, screenX, screenY - (tileH << 1), 184 + material * 10, 2, 20);
              }
            }
          }
          // Sprite overlays are drawn over every wall.
          for (int k = 0; k < objectMap.sprites.size(); ++k) {
            MapObject obj = (MapObject) objectMap.sprites.elementAt(k);
            obj.paintOverlay(graphics, cameraX, cameraY, worldHudSize);
          }
          if (menuOpen) {
            // The menu frame is five rectangles alternating black and a pulsing colour, each 1 px
            // further out. The innermost is inset by min(fadeLevel, 64) / 10, which is up to 6 px.
            int shrink = Math.min(fadeLevel, 64) / 10;
            for (int i = 0; i < 5; ++i) {
              graphics.setColor(GameUtil.blendColor(16641442, 4210688, 50 + GameUtil.sin((worldTime / 2 + 128) % 512) / 1312));
              if (i % 2 == 0) {
                graphics.setColor(0);
              }
              graphics.drawRect(shrink, shrink + hudHeight, GameUtil.screenWidth - (shrink << 1), GameUtil.screenHeight - hudHeight - (shrink << 1));
              --shrink;
            }
          }
          if ((needsRedraw || selecting) && !scripted) {
            Overlay.drawCursor(graphics, viewX, viewY, worldHudSize);
          }
          if (timerRunning) {
            // Remaining seconds are drawn at the right edge, just below the HUD.
            GameUtil.drawNumber(graphics, GameUtil.screenWidth, hudHeight, timeLeft / 1000, 24, 293);
          }
        }
        if (buildingActive) {
          world.pendingSpawner.paint(graphics);
        }
        slotBar.draw(graphics);
        SlotBar.drawCursors(graphics);
        if (prompt != null && !buildingActive) {
          prompt.draw(graphics, cameraX, cameraY - worldHudSize);
        }
        Board board = party;
        Graphics g1 = graphics;
        for (int i = 0; i < 5; ++i) {
          if (board.panels[i] == null) continue;
          board.panels[i].paint(g1);
        }
        break;
      }
    }
  }

  /**
   * Only index 0 is used: 12 ticks per transition half.
   */
  private static int getInitialTime(int index) {
    switch (index) {
      case 0: {
        return 12;
      }
    }
    return 0;
  }

  /**
   * Takes frameDelay from DelayTable for the chosen level.
   */
  public static void setDifficulty(int level) {
    frameDelay = DelayTable.delays[level];
    levelId = level;
  }

  /**
   * Keeps a per-tick percentage between 25 and 75. updateWorld passes frameDelta, so any tick
   * under 25 ms still slides panels by 25 percent.
   */
  public static int clampPercent(int value) {
    if (value < 25) {
      value = 25;
    }
    if (value > 75) {
      value = 75;
    }
    return value;
  }

  /**
   * Adds 1.5 thousandths of a pixel per unit of dx and dy and keeps the remainder: dx 2500 adds
   * 3750, moving 3 px and keeping 750. Java's remainder keeps the sign, so negative moves carry
   * their fraction too.
   */
  private static void applyShake(int dx, int dy) {
    subPixelX += dx * 3 / 2;
    subPixelY += dy * 3 / 2;
    viewX += subPixelX / 1000;
    viewY += subPixelY / 1000;
    subPixelX %= 1000;
    subPixelY %= 1000;
    shaking = true;
  }

  /**
   * Works out cursorType for the map point under the cursor from units, monsters, pickups and
   * buildings, and clears highlights the chosen kind does not use. handlePointer acts on the
   * result.
   */
  private static void updateCamera(int offsetX, int offsetY) {
    boolean needWorldClear = false;
    boolean needActorClear = false;
    cursorType = 1;
    cursorSnap = true;
    director.nearestIndex = -1;
    tracker.targetIndex = -1;
    objectMap.nextId = -1;
    world.hoveredSlot = -1;
    // In target-pick mode, the candidates depend on selectedSlot.
    if (selecting) {
      cursorType = world.pickTarget(cursorType, cameraX + offsetX, cameraY + offsetY, selectedSlot, cursorSnap);
      cursorType = director.findNearest(cursorType, cameraX + offsetX, cameraY + offsetY, selectedSlot, cursorSnap);
      if (selectedSlot == 2) {
        cursorType = tracker.findTarget(cursorType, cameraX + offsetX, cameraY + offsetY, 11, cursorSnap);
        // Pick the nearest selectable building around the cursor
        World objects = objectMap;
        int result = cursorType;
        int pointX = cameraX + offsetX;
        int pointY = cameraY + offsetY;
        boolean snap = cursorSnap;
        int distance = 0;
        // Snap moves the probe 6 px down and weights vertical distance at two thirds of its
        // square: dx 10 and dy 12 give 100 + 288 / 3 = 196 instead of 244. Only buildings under
        // 324 (18 px) count, and only on a tile whose state is 2.
        if (snap) {
          pointY += 6;
        }
        objects.nextId = -1;
        int bestDistance = 324;
        if (objects.map.checkTileState(pointX, pointY) == 2) {
          for (int i = 0; i < objects.buildings.size(); i++) {
            Actor building;
            if ((building = (Actor) objects.buildings.elementAt(i)) != null && building.slotCount > 0) {
              if (!snap) {
                distance = (building.posX - pointX) * (building.posX - pointX) + (building.posY - building.baseOffset - pointY) * (building.posY - building.baseOffset - pointY);
              }
              if (snap) {
                distance = (building.posX - pointX) * (building.posX - pointX)
                    + ((building.posY - building.baseOffset - pointY) * (building.posY - building.baseOffset - pointY) << 1) / 3;
              }
              if (distance < bestDistance) {
                bestDistance = distance;
                objects.nextId = i;
              }
            }
          }
          if (objects.nextId >= 0) {
            objects.buildings.elementAt(objects.nextId);
            result = 10;
          }
        }
        cursorType = result;
        // A result of 8 becomes 6.
        if (result == 8) {
          cursorType = 6;
        }
        if (tracker.targetIndex != -1 || objectMap.nextId != -1) {
          needWorldClear = true;
          needActorClear = true;
        }
      }
      // When selectedSlot is -1, an empty tile (state 0) becomes cursor 7, which handlePointer
      // turns into a move for world.selectedSlot.
      if (selectedSlot == -1 && (cursorType = map.checkTileState(cameraX + offsetX, cameraY + offsetY)) == 0) {
        cursorType = 7;
        needWorldClear = true;
        needActorClear = true;
      }
    } else {
      // In normal mode, snap is dropped on tile state 2, or when the monster check returns
      // anything other than 1.
      if ((cursorType = map.checkTileState(cameraX + offsetX, cameraY + offsetY)) == 2) {
        cursorSnap = false;
      }
      cursorType = world.pickTarget(cursorType, cameraX + offsetX, cameraY + offsetY, 3, cursorSnap);
      if ((cursorType = director.findNearest(cursorType, cameraX + offsetX, cameraY + offsetY, 0, cursorSnap)) != 1) {
        cursorSnap = false;
      }
      cursorType = tracker.findTarget(cursorType, cameraX + offsetX, cameraY + offsetY, 10, cursorSnap);
      if (director.nearestIndex >= 0) {
        needWorldClear = true;
      }
      if (tracker.targetIndex >= 0) {
        needActorClear = true;
      }
    }
    // When another kind of candidate won, unit and monster highlights are cleared.
    if (world.hoveredSlot >= 0 && needWorldClear) {
      world.slots[world.hoveredSlot].highlighted = false;
      world.hoveredSlot = -1;
    }
    if (director.nearestIndex >= 0 && needActorClear) {
      ((Monster) objectMap.monsters.elementAt(director.nearestIndex)).highlighted = false;
      director.nearestIndex = -1;
    }
  }

  /**
   * Applies the fire key at a screen point. Panels take it first, then tours (which it skips), and
   * then the cutscene and build prompts. Otherwise the action depends on the cursorType set by
   * updateCamera.
   */
  private static void handlePointer(int x, int y) {
    if (partyFocus) {
      ListPanel panel;
      if ((panel = party.panels[party.selected]) != null && !panel.centered) {
        if (!panel.focused) {
          panel.focused = true;
          inputCooldown = 300;
          return;
        }
        Command cmd = (Command) panel.items.elementAt(panel.selectedIndex);
        cmd.execute();
      }
      return;
    }
    if (scripted) {
      script.skip = true;
      inputCooldown = 300;
    }
    // With the cursor hidden, the key closes the cutscene prompt and selects all units, or steps
    // the prompt back, or shows build details. Stepping back and showing details set a 500 ms
    // cooldown.
    if (!needsRedraw && !selecting) {
      if (cutsceneActive) {
        if (prompt.child == null) {
          for (int i = 0; i < world.slotCount; ++i) {
            world.slots[i].selected = true;
          }
          world.selectedSlot = -1;
          cutsceneActive = false;
          needsRedraw = true;
          return;
        }
        prompt.retract();
        inputCooldown = 500;
        return;
      }
      if (buildingActive) {
        world.pendingSpawner.showDetails();
        inputCooldown = 500;
      }
      return;
    }
    int pointX = x + cameraX;
    int pointY = y + cameraY;
    // Pending timed actions of selected units are cancelled, except when a unit is clicked in
    // normal mode.
    if (cursorType != 4 || !needsRedraw) {
      for (int i = 0; i < world.slotCount; ++i) {
        if (world.slots[i].selected && world.slots[i].remainDelay > 0 && world.slots[i].actionType > 0 && world.slots[i].actionActive) {
          world.slots[i].order = 0;
          world.slots[i].remainDelay = 0;
          world.slots[i].actionTarget = null;
          world.slots[i].target = null;
        }
      }
    }
    switch (cursorType) {
      // Clears the orders of selected units and plans routes to the point. No route gives a 100 ms
      // vibration.
      case 0: {
        for (int i = 0; i < world.slotCount; ++i) {
          if (!world.slots[i].selected) continue;
          world.slots[i].order = 0;
          world.slots[i].actionTarget = null;
          world.slots[i].target = null;
          world.slots[i].resetPath();
        }
        if (world.planRoutes(pointX, pointY, pathfinder, 0) < 0) {
          GameUtil.vibrate(100);
          return;
        }
        break;
      }
      case 1: {
        if (needsRedraw) {
          GameUtil.vibrate(100);
        }
        if (selecting) {
          selecting = false;
          needsRedraw = true;
        }
        break;
      }
      // Tries each of the building's slot points with the routing call and keeps the unit with the
      // shortest route, then plans that unit to that slot. Cursor 2 gives order 3; cursor 10 gives
      // order 10 and ends target pick.
      case 2:
      case 10: {
        MapObject target;
        if ((target = objectMap.findBuildingAt(pointX, pointY)) != null) {
          for (int i7 = 0; i7 < world.slotCount; ++i7) {
            if (!world.slots[i7].selected) continue;
            world.slots[i7].order = 0;
            world.slots[i7].actionTarget = null;
            world.slots[i7].target = null;
          }
          int bestPath = -1;
          int bestSlot = -1;
          int bestTime = 999999;
          if (target instanceof Actor) {
            Actor building = (Actor) target;
            for (int slot = 0; slot < building.slotCount; ++slot) {
              int unit;
              int time;
              if ((unit = world.planRoutes(building.posX + building.slotCounts[slot], building.posY + building.slotItems[slot], pathfinder, 0)) >= 0
                  && ((time = world.slots[unit].route.totalDistance()) < bestTime || bestPath == -1)) {
                bestPath = unit;
                bestSlot = slot;
                bestTime = time;
              }
            }
            if (bestPath >= 0) {
              int slotX = building.posX + building.slotCounts[bestSlot];
              int slotY = building.posY + building.slotItems[bestSlot];
              world.planRoutes(slotX, slotY, pathfinder, bestPath);
              world.slots[bestPath].actionTarget = building;
              if (cursorType == 2) {
                world.slots[bestPath].order = 3;
              }
              if (cursorType == 10) {
                world.slots[bestPath].order = 10;
                needsRedraw = true;
                selecting = false;
              }
            }
          }
          return;
        }
        break;
      }
      case 3:
      case 5:
      case 6: {
        for (int i = 0; i < world.slotCount; ++i) {
          if (!world.slots[i].selected) continue;
          // Cursor 3 gives ranged units order 2 and others order 1, showing message 114 the first
          // time the active slot is empty. Cursor 5 gives order 4 and cursor 6 gives order 5.
          if (director.nearestIndex >= 0) {
            switch (cursorType) {
              case 3: {
                world.slots[i].prepare();
                if (world.slots[i].ranged) {
                  world.slots[i].order = 2;
                  break;
                }
                world.slots[i].order = 1;
                if (world.slots[i].slots[world.slots[i].activeSlot] == null && !messages.hasMessage(114)) {
                  messages.showMessage(114);
                }
                break;
              }
              case 5: {
                world.slots[i].order = 4;
                break;
              }
              case 6: {
                world.slots[i].order = 5;
                break;
              }
            }
            Monster monster = (Monster) objectMap.monsters.elementAt(director.nearestIndex);
            world.slots[i].actionTarget = monster;
            world.slots[i].target = monster;
            world.slots[i].resetPath();
            pointX = monster.posX;
            pointY = monster.posY;
          }
          // A pickup under the cursor overrides the destination, and cursor 6 gives order 5.
          if (tracker.targetIndex >= 0) {
            switch (cursorType) {
              case 6: {
                world.slots[i].order = 5;
                break;
              }
            }
            ReferenceLink pickup = (ReferenceLink) objectMap.pickups.elementAt(tracker.targetIndex);
            world.slots[i].actionTarget = pickup;
            world.slots[i].target = pickup;
            world.slots[i].resetPath();
            pointX = pickup.posX;
            pointY = pickup.posY;
          }
          if (selecting) {
            selecting = false;
            needsRedraw = true;
          }
        }
        if (world.planRoutes(pointX, pointY, pathfinder, 0) < 0) {
          GameUtil.vibrate(100);
          return;
        }
        break;
      }
      // With one unit selected, clicking it opens the action prompt (except in world 1) and shows
      // message 104 once. Otherwise the clicked unit becomes the only selection. In target pick,
      // the chosen unit is linked to the hovered one.
      case 4: {
        if (needsRedraw) {
          int count = 0;
          for (int i = 0; i < world.slotCount; ++i) {
            if (world.slots[i].selected) {
              ++count;
            }
          }
          for (int i = 0; i < world.slotCount; ++i) {
            if (!world.slots[i].highlighted) continue;
            world.selectedSlot = i;
            if (count == 1 && world.slots[i].selected) {
              if (worldId != 1) {
                needsRedraw = false;
                cutsceneActive = true;
                prompt = new ActionSlot(world.slots[i], null, 0, 0);
                if (!messages.hasMessage(104)) {
                  messages.showMessage(104);
                  messages.set(104);
                }
              }
            } else {
              for (int j = 0; j < world.slotCount; ++j) {
                world.slots[j].selected = false;
              }
              world.slots[i].selected = true;
            }
          }
        }
        if (selecting && world.hoveredSlot >= 0 && world.selectedSlot >= 0) {
          linkUnit(world.selectedSlot, world.hoveredSlot);
          return;
        }
        break;
      }
      // Sends world.selectedSlot to the point with order 7 and ends target pick.
      case 7: {
        if (world.selectedSlot >= 0) {
          world.slots[world.selectedSlot].order = 7;
          world.slots[world.selectedSlot].actionTarget = new KeyCount(pointX, pointY);
          selecting = false;
          needsRedraw = true;
          if (world.planRoutes(pointX, pointY, pathfinder, world.selectedSlot) < 0) {
            GameUtil.vibrate(100);
            return;
          }
        }
        break;
      }
      // A pickup goes to the selected unit that owns it; otherwise the routing call picks a unit
      // for the point. Selected units get order 1, and the chosen unit gets 9 for a monster or 8
      // for a pickup.
      case 8:
      case 9: {
        int bestPath = -1;
        int bestTime = 999999;
        Actor2 target = null;
        ReferenceLink pickup;
        if (cursorType == 8 && (pickup = (ReferenceLink) objectMap.pickups.elementAt(tracker.targetIndex)) != null) {
          pointX = pickup.posX;
          pointY = pickup.posY;
          for (int i6 = 0; i6 < world.slotCount; ++i6) {
            if (world.slots[i6].selected && pickup.owner == world.slots[i6]) {
              bestPath = i6;
            }
          }
          target = pickup;
        }
        Monster monster;
        if (cursorType == 9 && (monster = (Monster) objectMap.monsters.elementAt(director.nearestIndex)) != null) {
          pointX = monster.posX;
          pointY = monster.posY;
          target = monster;
        }
        int unit;
        if (bestPath < 0 && (unit = world.planRoutes(pointX, pointY, pathfinder, 0)) >= 0 && (world.slots[unit].route.totalDistance() < bestTime || bestPath == -1)) {
          bestPath = unit;
        }
        if (bestPath >= 0) {
          for (int i5 = 0; i5 < world.slotCount; ++i5) {
            if (!world.slots[i5].selected) continue;
            world.slots[i5].order = 1;
            world.slots[i5].actionTarget = target;
            world.slots[i5].actionTarget = null;
            world.slots[i5].target = null;
          }
          if (target instanceof Monster) {
            world.slots[bestPath].order = 9;
          }
          if (target instanceof ReferenceLink) {
            world.slots[bestPath].order = 8;
          }
          world.slots[bestPath].actionTarget = target;
          if (world.planRoutes(pointX, pointY, pathfinder, bestPath) < 0) {
            GameUtil.vibrate(100);
            return;
          }
        }
        break;
      }
    }
  }
}

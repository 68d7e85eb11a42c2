package unnamed;

import static org.junit.Assert.*;

import app.game.*;
import org.junit.Before;
import org.junit.Test;

/** Dialogs, zones, quests and the automatic events of play (jobs J50-J61), on area 0 of a new game. */
public class EventsTest {
  static final int T = 24;

  @Before
  public void newGame() {
    Host.start();
    if (HG.world != null) {
      until("play or a menu", new Host.Check() {
        public boolean ok() {
          return Host.state() == 0 || Host.state() == 1;
        }
      });
      Host.call(new Runnable() {
        public void run() {
          HG.cancelAction();
        }
      });
    }
    Host.newGame(0);
    Host.frames(5);
    run(new Runnable() {
      public void run() {
        for (int id = 100; id <= 132; id++) {
          HG.messages.set(id); // the tutorial hints were seen
        }
      }
    });
    for (int k = 0; k < 8 && HG.dialogOpen; k++) {
      Host.press(Host.FIRE);
    }
  }

  /** Runs code between frames. */
  static void run(Runnable r) {
    Host.call(r);
  }

  /** The squad stands at tile (col, row). */
  static void place(final int col, final int row) {
    run(new Runnable() {
      public void run() {
        HG.world.moveFormation(col, row);
      }
    });
  }

  /** The selected units walk to tile (col, row), as a FIRE on the map orders them. */
  static void walk(final int col, final int row) {
    run(new Runnable() {
      public void run() {
        for (int i = 0; i < HG.world.slotCount; i++) {
          HG.world.slots[i].selected = true;
        }
        HG.world.planRoutes(col * T + T / 2, row * T + T / 2, HG.pathfinder, 0);
      }
    });
  }

  static void until(String what, Host.Check c) {
    Host.waitUntil(what, c, 15000);
  }

  static Host.Check dialog(final int id) {
    return new Host.Check() {
      public boolean ok() {
        return HG.dialogOpen && HG.world.activeSpell != null && HG.world.activeSpell.chapterId == id;
      }
    };
  }

  static boolean flag(int id) {
    return HG.messages.hasMessage(id);
  }

  static Task quest(int id) {
    for (int i = 0; i < HG.effects.items.size(); i++) {
      if (((Task) HG.effects.items.elementAt(i)).questId == id) {
        return (Task) HG.effects.items.elementAt(i);
      }
    }
    return null;
  }

  /** J50: a queued hint opens as a dialog; FIRE pages through it, and its answer marks it seen. */
  @Test
  public void hintPagesAndIsMarkedSeen() {
    run(new Runnable() {
      public void run() {
        HG.messages.clear(112);
        HG.messages.showMessage(112);
      }
    });
    until("hint 112", dialog(112));
    assertEquals(0, HG.world.activeSpell.selected);
    Host.press(Host.FIRE);
    assertEquals(1, HG.world.activeSpell.selected);
    assertTrue(HG.dialogOpen);
    Host.press(Host.FIRE);
    assertFalse(HG.dialogOpen);
    assertTrue(flag(112));
  }

  static void press(int n, int key) {
    for (int i = 0; i < n; i++) Host.press(key);
  }

  /** J51, J58: the camp fire's dialog pages, its answer runs a script that reopens it, and the rest answer heals. */
  @Test
  public void dialogAnswerRunsItsScriptAndRestHeals() {
    run(new Runnable() {
      public void run() {
        HG.world.slots[0].health = 5;
        HG.pendingSpell = 1;
      }
    });
    until("dialog 1", dialog(1));
    assertEquals(3, HG.world.activeSpell.unitCount);
    press(3, Host.FIRE);
    until("dialog 1 again, with its two answers", new Host.Check() {
      public boolean ok() {
        return dialog(1).ok() && HG.world.activeSpell.answerCount == 2;
      }
    });
    assertEquals(12, HG.world.activeSpell.answerIds[0]);
    Host.press(Host.FIRE);
    assertFalse(HG.dialogOpen);
    until("the rest heals", new Host.Check() {
      public boolean ok() {
        return HG.world.slots[0].health == HG.world.slots[0].maxHealth && !HG.fading;
      }
    });
  }

  /** J51: the merchant's answer opens the shop. */
  @Test
  public void merchantAnswerOpensTheShop() {
    run(new Runnable() {
      public void run() {
        HG.pendingSpell = 7;
      }
    });
    until("dialog 7", dialog(7));
    press(HG.world.activeSpell.unitCount, Host.FIRE);
    until("the shop", new Host.Check() {
      public boolean ok() {
        return HG.buildingActive && HG.world.pendingSpawner != null;
      }
    });
    assertFalse(HG.dialogOpen);
  }

  /** J52: the cursor over the exit zone shows the name of the area it leads to. */
  @Test
  public void cursorInNamedZoneShowsAreaName() {
    final Zone exit = HG.quests.zones[5];
    assertTrue(exit.frozen);
    assertEquals(1, exit.savedFrame);
    run(new Runnable() {
      public void run() {
        HG.cameraX = HG.targetX = 21 * T - HG.viewX;
        HG.cameraY = HG.targetY = 2 * T - HG.viewY;
      }
    });
    until("the area name", new Host.Check() {
      public boolean ok() {
        return ((Integer) Host.get("hoveredSlot")).intValue() == 5;
      }
    });
  }

  /** J53, J57: walking into zone 1 runs its script once: a 300 s countdown and quest 23. */
  @Test
  public void walkingIntoZoneStartsTimedMission() {
    place(7, 15);
    walk(10, 15);
    until("the countdown", new Host.Check() {
      public boolean ok() {
        return HG.timerRunning;
      }
    });
    assertTrue(HG.timeLeft > 290000 && HG.timeLeft <= 300000);
    assertTrue(flag(151));
    assertFalse(HG.quests.zones[1].active);
    assertNotNull(quest(23));
  }

  /** Walks the squad into zone 1, whose script starts the timed mission. */
  static void startCountdown() {
    place(10, 15);
    until("the countdown", new Host.Check() {
      public boolean ok() {
        return HG.timerRunning;
      }
    });
  }

  /** J57: when the countdown runs out, its ending script brings the squad down. */
  @Test
  public void countdownEndRunsEndingScript() {
    startCountdown();
    run(new Runnable() {
      public void run() {
        HG.timeLeft = 1;
      }
    });
    until("the squad is down", new Host.Check() {
      public boolean ok() {
        return !HG.timerRunning && HG.world.slots[0].dead && !HG.world.anyAlive;
      }
    });
  }

  /** J54, J55: reaching the mission's end ends quest 23: XP panel, points, upgrades, quest leaves the log. */
  @Test
  public void questCompletesWithPoints() {
    place(10, 15);
    until("quest 23", new Host.Check() {
      public boolean ok() {
        return quest(23) != null;
      }
    });
    final int gold = HG.world.slots[0].gold;
    place(2, 2);
    until("quest 23 done", new Host.Check() {
      public boolean ok() {
        return quest(23) == null;
      }
    });
    assertFalse(HG.timerRunning);
    assertEquals(gold + 100, HG.world.slots[0].gold);
    assertTrue(HG.world.slots[0].upgradeCount > 0);
  }

  /** J56: a defeated enemy with loot is looted when a unit walks to it. */
  @Test
  public void lootDefeatedEnemy() {
    final Monster[] m = new Monster[1];
    run(new Runnable() {
      public void run() {
        for (int i = 0; i < HG.objectMap.monsters.size(); i++) {
          Monster t = (Monster) HG.objectMap.monsters.elementAt(i);
          if (t.variant == 1) m[0] = t;
        }
        m[0].health = 0;
      }
    });
    until("the body", new Host.Check() {
      public boolean ok() {
        return m[0].dead && !m[0].dying;
      }
    });
    final int coins = HG.world.frontRoute.totalValue;
    place(23, 13);
    walk(25, 11);
    until("the loot", new Host.Check() {
      public boolean ok() {
        return !HG.objectMap.monsters.contains(m[0]);
      }
    });
    assertTrue(HG.world.frontRoute.totalValue > coins);
  }

  /** J59: the exit zone takes the squad to area 1 and back; the way back autosaves to slot 0 (save byte 8 on). */
  @Test
  public void exitZoneTravelsKeepsSquadAndAutosaves() {
    run(new Runnable() {
      public void run() {
        HG.world.slots[1].gold = 77;
        HG.setSaveByte(8, 1);
        SaveManager.savedSlots = 0;
      }
    });
    place(21, 2);
    until("area 1", new Host.Check() {
      public boolean ok() {
        return HG.worldId == 1 && Host.state() == 0;
      }
    });
    assertEquals(1, HG.world.slots[0].typeId); // script 100: hero 0 stays behind (hero 4 joins only into a free place)
    assertEquals(77, HG.world.slots[0].gold);
    assertEquals(0, SaveManager.savedSlots & 1);
    place(14, 16);
    walk(16, 16);
    until("area 0 and the autosave", new Host.Check() {
      public boolean ok() {
        return HG.worldId == 0 && Host.state() == 0 && (SaveManager.savedSlots & 1) != 0;
      }
    });
    assertEquals(21 * T + T / 2, HG.world.slots[0].posX);
  }

  static void squadDown(final int saves) {
    run(new Runnable() {
      public void run() {
        SaveManager.savedSlots = saves;
        for (int i = 0; i < HG.world.slotCount; i++) {
          HG.world.slots[i].health = 0;
        }
      }
    });
  }

  /** J60: all units down and no save: dialog 991; its first answer starts a new game. */
  @Test
  public void gameOverWithoutSaveRestarts() {
    final TroopManager old = HG.world;
    squadDown(0);
    until("dialog 991", dialog(991));
    Host.press(Host.FIRE);
    until("a new game", new Host.Check() {
      public boolean ok() {
        return HG.world != old && Host.state() == 0 && HG.world.anyAlive;
      }
    });
  }

  /** J60: with a save, dialog 992 offers to load it (screen 16); its other answer goes to the main menu. */
  @Test
  public void gameOverWithSaveLoadsOrQuits() {
    squadDown(1);
    until("dialog 992", dialog(992));
    Host.press(Host.RIGHT, Host.FIRE);
    until("the main menu", new Host.Check() {
      public boolean ok() {
        return Host.screen() == 12;
      }
    });
    Host.command(2, 0);
    until("play", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.world.anyAlive;
      }
    });
    squadDown(1);
    until("dialog 992", dialog(992));
    Host.press(Host.FIRE);
    until("the load screen", new Host.Check() {
      public boolean ok() {
        return Host.screen() == 16;
      }
    });
  }

  /** J61: a downed unit gets back up with 1 health once the others are idle. */
  @Test
  public void downedUnitGetsBackUp() {
    run(new Runnable() {
      public void run() {
        HG.world.slots[1].health = 0;
      }
    });
    until("down", new Host.Check() {
      public boolean ok() {
        return HG.world.slots[1].dead || HG.world.slots[1].health == 1;
      }
    });
    until("back up", new Host.Check() {
      public boolean ok() {
        return !HG.world.slots[1].dead && HG.world.slots[1].health == 1;
      }
    });
  }

  /** A new game after quitting mid-mission starts with no countdown, dialog or shop left over. */
  @Test
  public void newGameAfterQuitStartsClean() {
    startCountdown();
    run(new Runnable() {
      public void run() {
        HG.pendingSpell = 7;
      }
    });
    until("dialog 7", dialog(7));
    Host.command(0x4000 + 4, 0);
    Host.command(2, 0);
    until("play", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.effects.items.size() == 0;
      }
    });
    assertFalse(HG.timerRunning || HG.dialogOpen || HG.buildingActive);
  }
}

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
    if (HG.world != null && Host.state() == 0) {
      Host.call(new Runnable() {
        public void run() {
          HG.cancelAction();
        }
      });
    }
    Host.newGame(0);
    Host.frames(5);
    run(new Runnable() { public void run() { System.out.println("DBG state " + Host.state() + " screen " + Host.screen() + " cut " + Host.get("cutsceneActive") + " menuOpen " + Host.get("menuOpen") + " dlg " + HG.dialogOpen + " sel " + Host.get("selecting") + " bld " + HG.buildingActive + " fad " + HG.fading + " stage " + Host.get("stage") + " world " + HG.worldId + " scripted " + HG.scripted+ " saving " + SaveManager.state);}});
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
        return dialog(1).ok() && HG.world.activeSpell.slotCount == 2;
      }
    });
    assertEquals(12, HG.world.activeSpell.unitIds[0]);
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

  /** J57: when the countdown runs out, its ending script brings the squad down. */
  @Test
  public void countdownEndRunsEndingScript() {
    place(10, 15);
    until("the countdown", new Host.Check() {
      public boolean ok() {
        return HG.timerRunning;
      }
    });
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
        for (int i = 0; i < HG.objectMap.turrets.size(); i++) {
          Monster t = (Monster) HG.objectMap.turrets.elementAt(i);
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
        return !HG.objectMap.turrets.contains(m[0]);
      }
    });
    assertTrue(HG.world.frontRoute.totalValue > coins);
  }
}

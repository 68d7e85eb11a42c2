package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.game.*;

/** The unit action ring (J30-J38), the equipment screen (J39-J47) and trading (J48, J49). */
public class RingTest {
  @Before
  public void newGame() {
    final Object old = HG.world;
    if (old == null) {
      Host.newGame(1);
    } else {
      Host.command(2, 1);
      Host.waitUntil("a new game", new Host.Check() {
        public boolean ok() {
          return Host.state() == 0 && HG.world != old && HG.world.slotCount > 0;
        }
      }, 20000);
    }
    Host.waitUntil("the squad", new Host.Check() {
      public boolean ok() {
        return HG.world.slotCount == 4 && !HG.scripted;
      }
    }, 20000);
    settle();
    Host.call(new Runnable() {
      public void run() {
        HG.world.moveFormation(20, 16); // the squad around tile 20,16, apart
      }
    });
    Host.frames(3);
  }

  static GameState unit(int i) {
    return HG.world.slots[i];
  }

  static Monster monster(int i) {
    return (Monster) HG.objectMap.turrets.elementAt(i);
  }

  static ActionSlot ring() {
    return (ActionSlot) Host.get("prompt");
  }

  /** Puts the cursor on the map point (x,y), the camera centred on it where the map allows. */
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

  static void onActor(MapObject a) {
    cursor(a.posX, a.posY - a.baseOffset - 6);
  }

  /** Lets queued dialogs open and pages through them with FIRE. */
  static void settle() {
    Host.frames(4);
    for (int i = 0; i < 20 && (HG.partyFocus || HG.dialogOpen); i++) {
      Host.press(Host.FIRE);
      Host.frames(2);
    }
  }

  /** Selects unit i alone and opens its ring with FIRE on it (J30). */
  static void openRing(final int i) {
    Host.call(new Runnable() {
      public void run() {
        for (int j = 0; j < HG.world.slotCount; j++) {
          unit(j).selected = j == i;
        }
        unit(i).order = 0;
        unit(i).route = null;
      }
    });
    onActor(unit(i));
    Host.press(Host.FIRE);
    settle();
    assertNotNull("a ring", ring());
    assertTrue(HG.cutsceneActive);
  }

  static void put(final Runnable r) {
    Host.call(r);
  }

  @Test
  public void ringOpensOnTheSelectedUnitAndClosesWithRskOrFire() {
    openRing(0);
    assertEquals(0, HG.world.selectedSlot);
    Host.press(Host.RSK);
    assertFalse(HG.cutsceneActive);
    Host.frames(8);
    assertNull(ring());
    openRing(0);
    Host.press(Host.FIRE);
    Host.frames(8);
    assertNull(ring());
    for (int i = 0; i < HG.world.slotCount; i++) {
      assertTrue(unit(i).selected);
    }
  }

  @Test
  public void ringUpOpensTheEquipmentScreen() {
    openRing(0);
    Host.press(Host.UP);
    settle();
    assertTrue(HG.buildingActive);
    assertNotNull(HG.world.pendingSpawner);
  }

  @Test
  public void skillOnAnEnemyGivesOrder4Or5() {
    put(new Runnable() {
      public void run() {
        unit(2).slots[1] = ItemList.createItem(11, 1); // the skills strike with slot 1
      }
    });
    openRing(2); // phase 2 skill: type 3, bottom
    Host.press(Host.DOWN);
    assertTrue(HG.selecting);
    assertEquals(1, HG.selectedSlot);
    onActor(monster(0)); // kind 1
    assertEquals(5, HG.cursorType);
    Host.press(Host.FIRE);
    assertFalse(HG.selecting);
    assertEquals(4, unit(2).order);
    assertSame(monster(0), unit(2).actionTarget);
    final int hp0 = monster(0).health;
    Host.waitUntil("the skill hits", new Host.Check() {
      public boolean ok() {
        return monster(0).health < hp0;
      }
    }, 20000);
    openRing(3); // phase 1 skill: type 2, left
    Host.press(Host.LEFT);
    assertEquals(2, HG.selectedSlot);
    onActor(monster(2)); // kind 2
    assertEquals(6, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(5, unit(3).order);
    assertSame(monster(2), unit(3).actionTarget);
  }

  @Test
  public void skillOnAnObjectGivesOrder10AndOnADeviceOrder5() {
    final Actor box = (Actor) HG.objectMap.buildings.elementAt(0);
    put(new Runnable() {
      public void run() { // an object the squad can work from one spot beside it
        box.slotCount = 1;
        box.slotCounts = new int[] {0};
        box.slotItems = new int[] {24};
      }
    });
    openRing(3);
    Host.press(Host.LEFT);
    onActor(box);
    assertEquals(10, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(10, unit(3).order);
    assertSame(box, unit(3).actionTarget);
    final ItemPanel panel = new ItemPanel(0, 1100, unit(0));
    put(new Runnable() {
      public void run() {
        panel.posX = 456;
        panel.posY = 336;
        HG.objectMap.register(panel);
      }
    });
    openRing(3);
    Host.press(Host.LEFT);
    onActor(panel);
    assertEquals(6, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(5, unit(3).order);
    assertSame(panel, unit(3).actionTarget);
  }

  @Test
  public void switchWeapon() {
    put(new Runnable() {
      public void run() {
        unit(3).slots[1] = ItemList.createItem(11, 1);
      }
    });
    openRing(3);
    assertEquals(0, unit(3).activeSlot);
    Host.press(Host.LEFT);
    assertEquals(1, unit(3).activeSlot);
    assertFalse(HG.cutsceneActive);
  }

  @Test
  public void toggleASkillOnAndOffAndForATime() {
    openRing(1); // phase 22 in column 2: type 9, bottom
    Host.press(Host.DOWN);
    assertTrue(unit(1).unlocks[2]);
    openRing(1);
    Host.press(Host.DOWN); // now 109: off
    assertFalse(unit(1).unlocks[2]);
    Host.frames(4);
    assertEquals(116, HG.world.activeSpell.chapterId); // the hint on switching off
    settle();
    put(new Runnable() {
      public void run() {
        unit(0).pieceSlots[1] = new Piece(10012);
        unit(0).pieceLevels[1] = 1;
      }
    });
    openRing(0); // phase 12 in column 1: type 7, right
    Host.press(Host.RIGHT);
    assertTrue(unit(0).unlocks[1]);
    assertTrue(unit(0).timer > 3000 && unit(0).timer <= 4000);
    Host.waitUntil("the skill times out", new Host.Check() {
      public boolean ok() {
        return !unit(0).unlocks[1];
      }
    }, 8000);
  }

  @Test
  public void itemOnASquadMateGivesOrder6AndHealsIt() {
    put(new Runnable() {
      public void run() {
        unit(2).slots[1] = ItemList.createItem(1050, 5); // a kit of phase 50
        unit(0).health = unit(0).maxHealth / 2;
      }
    });
    openRing(2); // item of phase 50: type 10, left
    Host.press(Host.LEFT);
    assertEquals(3, HG.selectedSlot);
    onActor(unit(0));
    assertEquals(4, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(6, unit(2).order);
    assertSame(unit(0), unit(2).actionTarget);
    assertFalse(HG.selecting);
    Host.waitUntil("the mate is healed", new Host.Check() {
      public boolean ok() {
        return unit(0).health > unit(0).maxHealth / 2;
      }
    }, 15000);
  }

  @Test
  public void deployADeviceThatThenFights() {
    put(new Runnable() {
      public void run() {
        unit(0).slots[0] = ItemList.createItem(1100, 1);
      }
    });
    openRing(0);
    Host.press(Host.LEFT); // type 11
    assertTrue(HG.selecting);
    assertEquals(-1, HG.selectedSlot);
    final ReferenceLink dev = unit(0).panel;
    assertTrue(dev instanceof ItemPanel);
    cursor(456, 336);
    assertEquals(7, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(7, unit(0).order);
    Host.waitUntil("the device stands", new Host.Check() {
      public boolean ok() {
        return HG.objectMap.pickups.contains(dev);
      }
    }, 20000);
    assertNull(unit(0).slots[0]);
    final Monster m = monster(0);
    final int hp = m.health;
    put(new Runnable() {
      public void run() {
        m.aggro = true;
        m.posX = dev.posX + 48;
        m.posY = dev.posY;
      }
    });
    Host.waitUntil("the device hits", new Host.Check() {
      public boolean ok() {
        return m.health < hp;
      }
    }, 10000);
  }

  @Test
  public void secondRing() {
    put(new Runnable() {
      public void run() {
        unit(2).pieceSlots[1] = new Piece(10011);
        unit(2).pieceSlots[2] = new Piece(10021);
      }
    });
    openRing(2);
    Host.press(Host.RIGHT); // type 15
    assertNotNull(ring().child);
    assertTrue(HG.cutsceneActive);
    Host.press(Host.FIRE);
    Host.frames(8);
    assertNull(ring().child);
    Host.press(Host.RIGHT);
    Host.press(Host.DOWN); // the second ring's type 8
    assertTrue(unit(2).unlocks[2]);
    assertFalse(HG.cutsceneActive);
  }

  // ---- the equipment screen ----

  static Commandable eq() {
    return HG.world.pendingSpawner;
  }

  static Object of(String name) {
    return Host.field(eq(), name);
  }

  static int cell() {
    return eq().mode * 10 + ((Integer) of("cursorIndex")).intValue();
  }

  static ItemList list() {
    return (ItemList) of("menuList");
  }

  static int flag(int cell, int sub) {
    return ((int[][]) of("slotFlags"))[cell][sub];
  }

  static boolean has(ItemList l, int id) {
    for (int i = 0; i < l.items.size(); i++) {
      if (((Entity) l.items.elementAt(i)).typeId == id) {
        return true;
      }
    }
    return false;
  }

  static void give(final int id, final int n) {
    put(new Runnable() {
      public void run() {
        HG.world.frontRoute.add(ItemList.createItem(id, n));
      }
    });
    settle();
  }

  /** Opens unit i's equipment through its ring (J31). */
  static void openEquipment(int i) {
    openRing(i);
    Host.press(Host.UP);
    settle();
    assertEquals(5, eq().mode);
  }

  /** Scrolls the item list (the cursor in it) to the row holding item id. */
  static void toRow(int id) {
    int r = 0;
    while (((Entity) list().items.elementAt(r)).typeId != id) {
      r++;
    }
    final int row = r;
    for (int i = 0; i < 20 && list().scrollOffset != row * 30; i++) {
      Host.press(list().scrollOffset < row * 30 ? Host.RIGHT : Host.LEFT);
    }
    Host.waitUntil("the list row", new Host.Check() {
      public boolean ok() {
        return list().selectedIndex == row;
      }
    }, 5000);
  }

  static void fire() {
    Host.press(Host.FIRE);
    settle();
  }

  @Test
  public void moveAmongCellsListAndUnitBar() {
    give(3000, 1);
    openEquipment(2);
    assertEquals(0, eq().layout);
    Host.press(Host.UP); // back to the last cell: 3, lower
    assertEquals(31, cell());
    Host.press(Host.UP, Host.UP);
    assertEquals(6, eq().mode);
    Host.press(Host.DOWN, Host.RIGHT);
    assertEquals(21, cell());
    Host.press(Host.DOWN, Host.DOWN, Host.DOWN);
    assertEquals(5, eq().mode);
    Host.press(Host.RIGHT);
    Host.waitUntil("the next row", new Host.Check() {
      public boolean ok() {
        return list().selectedIndex == 1;
      }
    }, 5000);
  }

  @Test
  public void chooseTheSquadMember() {
    openEquipment(2);
    Host.press(Host.UP, Host.UP, Host.UP);
    assertEquals(6, eq().mode);
    Host.press(Host.RIGHT);
    assertEquals(3, HG.world.selectedSlot);
    assertTrue(unit(3).selected && !unit(2).selected);
    Host.press(Host.LEFT, Host.LEFT);
    assertEquals(1, HG.world.selectedSlot);
  }

  @Test
  public void pickAnItemEquipAndSwapWithThePrompt() {
    give(3000, 1);
    give(3101, 1);
    openEquipment(2);
    toRow(3000); // armour of phase 1: cell 3
    fire();
    assertEquals(3000, eq().selected.typeId);
    assertEquals(1, flag(3, 0) & 1);
    assertEquals(0, flag(0, 0) & 1);
    Host.press(Host.UP); // straight to the flagged cell
    assertEquals(30, cell());
    int max = unit(2).maxHealth;
    fire(); // the cell is empty: equipped at once
    assertEquals(3000, unit(2).healthSlots[1].typeId);
    assertTrue(unit(2).maxHealth > max);
    assertNull(eq().selected);
    Host.press(Host.DOWN, Host.DOWN);
    toRow(3101); // phase 0: cell 0 holds 3100
    fire();
    Host.press(Host.UP);
    assertEquals(0, cell());
    Host.press(Host.FIRE); // the swap prompt
    Host.frames(3);
    assertTrue(HG.partyFocus);
    assertEquals(3100, unit(2).healthSlots[0].typeId);
    fire(); // yes
    assertEquals(3101, unit(2).healthSlots[0].typeId);
    assertTrue(has(list(), 3100));
  }

  static String panelText() {
    ListPanel p = HG.party.panels[HG.party.selected];
    Object e = Host.field(p.content, "entries");
    return e.toString();
  }

  @Test
  public void unequipThroughTheDetailsPanel() {
    openEquipment(2);
    Host.press(Host.UP, Host.LEFT); // cell 1, upper: the weapon
    assertEquals(10, cell());
    Entity w = unit(2).slots[0];
    int n = list().items.size();
    fire();
    Host.press(Host.FIRE); // again: details, with "remove" second
    Host.frames(3);
    assertTrue(HG.partyFocus);
    Host.press(Host.RIGHT);
    fire();
    assertNull(unit(2).slots[0]);
    assertEquals(n + 1, list().items.size());
    assertTrue(has(list(), w.typeId));
  }

  @Test
  public void buyAndFitAModuleFromTheCatalogue() {
    openRing(2);
    Host.press(Host.RSK);
    put(new Runnable() {
      public void run() {
        HG.world.startBackWave();
      }
    });
    settle();
    assertSame(HG.world.backRoute, list());
    toRow(10012); // column 1: cell 3, lower; costs 20
    fire();
    assertEquals(1, flag(3, 1) & 1);
    Host.press(Host.UP);
    assertEquals(31, cell());
    Host.press(Host.FIRE);
    Host.frames(3);
    assertEquals(1, HG.party.panels[HG.party.selected].items.size()); // 15 coins: too poor
    fire();
    give(9000, 100);
    int money = HG.world.frontRoute.totalValue;
    Host.press(Host.FIRE);
    Host.frames(3);
    assertEquals(2, HG.party.panels[HG.party.selected].items.size());
    fire(); // buy
    assertEquals(10012, unit(2).pieceSlots[1].typeId);
    assertEquals(money - 20, HG.world.frontRoute.totalValue);
  }

  @Test
  public void levelAModuleUpTo3WithTheUnitsPoints() {
    put(new Runnable() {
      public void run() {
        HG.world.showWaveResult(200, null);
      }
    });
    settle();
    openEquipment(3);
    assertEquals(200, unit(3).gold);
    Host.press(Host.UP, Host.UP, Host.LEFT); // cell 0, lower: the module of column 0
    assertEquals(1, cell());
    fire();
    for (int lv = 1; lv <= 4; lv++) {
      Host.press(Host.FIRE); // details: "upgrade?" yes / no, then at level 3 only "ok"
      Host.frames(3);
      assertEquals(lv < 4 ? 2 : 1, HG.party.panels[HG.party.selected].items.size());
      fire();
      assertEquals(Math.min(lv, 3), unit(3).pieceLevels[0]);
    }
    assertEquals(200 - 30 - 50 - 80, unit(3).gold);
  }

  @Test
  public void detailsOfTheUnitAnEmptyCellAndAnItem() {
    openEquipment(3);
    Host.press(Host.UP, Host.UP, Host.UP); // the unit bar
    Host.press(Host.FIRE, Host.FIRE);
    assertTrue(panelText().indexOf(GameUtil.getString(unit(3).nameId)) >= 0);
    fire();
    Host.press(Host.DOWN); // cell 3, upper: empty
    assertEquals(30, cell());
    Host.press(Host.FIRE, Host.FIRE);
    assertTrue(panelText().indexOf(GameUtil.getString(535)) >= 0);
    fire();
    Host.press(Host.LEFT); // cell 0, lower: armour
    Host.press(Host.UP);
    assertEquals(0, cell());
    Host.press(Host.FIRE, Host.FIRE);
    assertTrue(panelText().indexOf(GameUtil.getString(unit(3).healthSlots[0].lastY)) >= 0);
  }

  @Test
  public void clearTheSelectionThenClose() {
    openEquipment(3);
    Host.press(Host.UP, Host.UP, Host.LEFT);
    fire();
    assertNotNull(eq().selected);
    Host.press(Host.RSK);
    assertNull(eq().selected);
    assertTrue(HG.buildingActive);
    Host.press(Host.RSK);
    assertFalse(HG.buildingActive);
    assertNull(eq());
    assertTrue(HG.needsRedraw);
  }

  // ---- trading ----

  static Slot shop() {
    return (Slot) of("itemBar");
  }

  @Test
  public void tradeBuyFromTheStockSellAtHalfAndBuyBack() {
    settle();
    put(new Runnable() {
      public void run() { // the merchant's dialog option: script 15 opens shop 1
        for (int i = 0; i < ScriptData.table.length; i++) {
          if (ScriptData.table[i][0] == 15) {
            new ScriptRunner(ScriptData.table[i], 1, 0, 0).execute();
          }
        }
      }
    });
    settle();
    assertTrue(HG.buildingActive);
    assertEquals(1, shop().id);
    assertEquals(7, shop().owner.items.size());
    Host.press(Host.UP); // into the 4x3 grid, cell 10
    assertEquals(70 + 10, cell());
    Host.press(Host.UP, Host.UP, Host.RIGHT); // cell 3: armour 3200, price 10
    assertEquals(3200, ((Entity) shop().owner.items.elementAt(3)).typeId);
    int money = HG.world.frontRoute.totalValue;
    fire();
    Host.press(Host.FIRE);
    Host.frames(3);
    fire(); // buy
    assertEquals(money - 10, HG.world.frontRoute.totalValue);
    assertTrue(has(HG.world.frontRoute, 3200));
    assertFalse(has(shop().owner, 3200));
    Host.press(Host.DOWN, Host.DOWN, Host.DOWN); // out of the grid to the list
    assertEquals(5, eq().mode);
    toRow(3200);
    fire();
    Host.press(Host.FIRE);
    Host.frames(3);
    fire(); // sell one at 50 %
    assertEquals(money - 5, HG.world.frontRoute.totalValue);
    assertFalse(has(HG.world.frontRoute, 3200));
    assertEquals(3200, shop().activeCard.typeId);
    Host.press(Host.UP); // back to cell 11, where the cursor left the grid: buy back
    assertEquals(70 + 11, cell());
    fire();
    Host.press(Host.FIRE);
    Host.frames(3);
    fire();
    assertEquals(money - 10, HG.world.frontRoute.totalValue);
    assertTrue(has(HG.world.frontRoute, 3200));
    assertNull(shop().activeCard);
  }
}

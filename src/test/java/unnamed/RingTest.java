/*
 * Drives the running game through the Host harness to test the per-unit action ring, the equipment
 * screen, trading and the module catalogue. Before each test, newGame builds a fresh four-unit
 * squad and spreads it out. Helpers then change game state with put, aim the cursor with onActor
 * and press keys. Assertions read statics on HG, plus equipment-screen fields fetched by name
 * through Host.field. Several helpers build on one another: openEquipment starts from openRing,
 * cell, list and flag all read whatever eq returns, and prompt counts the buttons of the panel
 * that FIRE has just opened.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.game.*;

/** The unit action ring (J30-J38), the equipment screen (J39-J47), trading (J48) and the module catalogue (J49). */
public class RingTest {
  @Before
  public void newGame() {
    // The old world is kept so the wait can tell a freshly built world from it. The first run
    // starts a game with Host.newGame, and later runs send Host.command(2, 1) instead.
    final Object old = HG.world;
    if (old == null) {
      Host.newGame(1);
    } else {
      Host.command(2, 1);
    }
    waitFor("the squad of a new game", new Host.Check() {
      public boolean ok() {
        // The wait needs state 0, a world object other than the old one, four slots and no running
        // script, so no test begins while setup is still going on.
        return Host.state() == 0 && HG.world != old && HG.world.slotCount == 4 && !HG.scripted;
      }
    });
    // Hints and panels that the new game opens are dismissed first, so the formation move below is
    // not swallowed by an open dialog.
    settle();
    put(new Runnable() { public void run() { HG.world.moveFormation(20, 16); } }); // the squad apart
  }

  /**
   * Slot index i is 0..3, since the setup waits for exactly four slots.
   */
  static GameState unit(int i) {
    return HG.world.slots[i];
  }

  /**
   * Throws if fewer than i + 1 monsters exist or element i is not a Monster, which fails the test
   * at that point.
   */
  static Monster monster(int i) {
    return (Monster) HG.objectMap.monsters.elementAt(i);
  }

  static ActionSlot ring() {
    // Null when no ring is open; the tests use null here to mean the ring has closed.
    return (ActionSlot) Host.get("prompt");
  }

  static void put(Runnable r) {
    // Two frames run after the call so the game loop has processed the change before the test
    // presses keys or reads fields.
    Host.call(r);
    Host.frames(2);
  }

  static void onActor(MapObject a) {
    // Aims six pixels above the actor's base, which is posY minus baseOffset. For example, posY
    // 300 with baseOffset 20 puts the cursor at y 274.
    Host.cursor(a.posX, a.posY - a.baseOffset - 6);
  }

  /** Lets queued hints and panels open and closes them with FIRE. */
  static void settle() {
    // Four frames let queued panels appear. FIRE is then pressed at most 20 times, two frames
    // apart, while party focus or a dialog remains. The cap means a panel that never closes ends
    // the loop instead of hanging the test.
    Host.frames(4);
    for (int i = 0; i < 20 && (HG.partyFocus || HG.dialogOpen); i++) {
      Host.press(Host.FIRE);
      Host.frames(2);
    }
  }

  static void fire() {
    Host.press(Host.FIRE);
    settle();
  }

  /** FIRE that opens a panel: the number of its buttons. */
  static int prompt() {
    Host.press(Host.FIRE);
    Host.frames(3);
    // Assumes FIRE did open a panel; the count comes from the selected party panel's items.
    return HG.party.panels[HG.party.selected].items.size();
  }

  static void waitFor(String what, Host.Check c) { // 20 s
    Host.waitUntil(what, c, 20000);
  }

  /** Selects unit i alone and opens its ring with FIRE on it (J30). */
  static void openRing(final int i) {
    put(new Runnable() {
      public void run() {
        // Exactly one of the four units stays selected, so the ring opens for unit i and no other.
        for (int j = 0; j < 4; j++) {
          unit(j).selected = j == i;
        }
      }
    });
    onActor(unit(i));
    Host.press(Host.FIRE);
    settle();
    assertNotNull(ring());
    // cutsceneActive is the flag the other tests read as "a ring is open".
    assertTrue(HG.cutsceneActive);
  }

  @Test
  public void ringOpensOnTheSelectedUnitAndClosesWithRskOrFire() {
    openRing(0);
    assertEquals(0, HG.world.selectedSlot);
    Host.press(Host.RSK);
    assertFalse(HG.cutsceneActive);
    // cutsceneActive drops at once on RSK, but the ring object is only cleared after some frames,
    // hence the wait before assertNull.
    Host.frames(8);
    assertNull(ring());
    openRing(0);
    Host.press(Host.FIRE); // closes it and selects the whole squad
    Host.frames(8);
    assertNull(ring());
    assertTrue(unit(1).selected && unit(2).selected && unit(3).selected);
  }

  @Test
  public void skillOnAnEnemyGivesOrder4Or5() {
    put(new Runnable() { public void run() { unit(2).slots[1] = ItemList.createItem(11, 1); } }); // skills use slot 1
    openRing(2);
    Host.press(Host.DOWN); // phase 2 skill: type 3, targets monsters of kind 1
    assertTrue(HG.selecting);
    assertEquals(1, HG.selectedSlot);
    onActor(monster(0));
    // Cursor type 5 over this monster goes with order 4 after FIRE. In the second half of the
    // test, cursor type 6 goes with order 5.
    assertEquals(5, HG.cursorType);
    Host.press(Host.FIRE);
    assertFalse(HG.selecting);
    assertEquals(4, unit(2).order);
    assertSame(monster(0), unit(2).actionTarget);
    // Health is sampled only after the order is set; the wait then passes on any later drop within
    // 20 s.
    final int hp = monster(0).health;
    waitFor("the skill hits", new Host.Check() { public boolean ok() { return monster(0).health < hp; } });
    openRing(3);
    Host.press(Host.LEFT); // phase 1 skill: type 2, monsters of kind 2
    assertEquals(2, HG.selectedSlot);
    onActor(monster(2));
    assertEquals(6, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(5, unit(3).order);
    assertSame(monster(2), unit(3).actionTarget);
  }

  @Test
  public void skillOnAnObjectGivesOrder10AndOnADeviceOrder5() {
    // Building 0 serves as the object target; the cursor type over it is 10, unlike the 5 and 6
    // seen over monsters.
    Actor box = (Actor) HG.objectMap.buildings.elementAt(0);
    openRing(3);
    Host.press(Host.LEFT);
    onActor(box);
    assertEquals(10, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(10, unit(3).order);
    assertSame(box, unit(3).actionTarget);
    // Built for unit 0 with id 1100 and placed at (456, 336), the same point the deploy test uses.
    // As a target it gets cursor type 6 and order 5, like a monster.
    final ItemPanel dev = new ItemPanel(0, 1100, unit(0));
    put(new Runnable() { public void run() { dev.setPosition(456, 336); HG.objectMap.register(dev); } });
    openRing(3);
    Host.press(Host.LEFT);
    onActor(dev);
    assertEquals(6, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(5, unit(3).order);
    assertSame(dev, unit(3).actionTarget);
    put(new Runnable() { public void run() { unit(3).slots[1] = ItemList.createItem(1100, 1); unit(3).checkTargets(); } }); // a device now in slot 1: no strike
  }

  @Test
  public void switchWeapon() {
    put(new Runnable() { public void run() { unit(3).slots[1] = ItemList.createItem(11, 1); } });
    openRing(3);
    assertEquals(0, unit(3).activeSlot);
    // LEFT makes slot 1 active and closes the ring at once, without the target selection the skill
    // tests go through.
    Host.press(Host.LEFT);
    assertEquals(1, unit(3).activeSlot);
    assertFalse(HG.cutsceneActive);
  }

  @Test
  public void toggleASkillOnAndOffAndForATime() {
    openRing(1);
    Host.press(Host.DOWN); // phase 22 in column 2: type 9
    // The skill in column 2 is a toggle: a second DOWN on the same ring turns unlocks[2] back off.
    assertTrue(unit(1).unlocks[2]);
    openRing(1);
    Host.press(Host.DOWN); // now 109: off
    assertFalse(unit(1).unlocks[2]);
    Host.frames(4);
    assertEquals(116, HG.world.activeSpell.chapterId); // its hint
    settle();
    // A module 10012 at level 1 in column 1 gives unit 0 the timed skill used below.
    put(new Runnable() { public void run() { unit(0).pieceSlots[1] = new Piece(10012); unit(0).pieceLevels[1] = 1; } });
    openRing(0);
    Host.press(Host.RIGHT); // phase 12 in column 1: type 7, for 3 s + 1 s a level
    assertTrue(unit(0).unlocks[1]);
    // At level 1 the timer starts at 3000 + 1000 = 4000 ms. The lower bound of 3000 allows for the
    // frames that already ran.
    assertTrue(unit(0).timer > 3000 && unit(0).timer <= 4000);
    waitFor("the skill times out", new Host.Check() { public boolean ok() { return !unit(0).unlocks[1]; } });
  }

  @Test
  public void itemOnASquadMateGivesOrder6AndHealsIt() {
    // The kit (1050, count 5) goes into slot 1. Unit 0 is set to half health so that any healing
    // shows up in the wait below.
    put(new Runnable() { public void run() { unit(2).slots[1] = ItemList.createItem(1050, 5); unit(0).health = unit(0).maxHealth / 2; } });
    openRing(2);
    Host.press(Host.LEFT); // a kit of phase 50: type 10
    assertEquals(3, HG.selectedSlot);
    onActor(unit(0));
    assertEquals(4, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(6, unit(2).order);
    assertSame(unit(0), unit(2).actionTarget);
    waitFor("the mate is healed", new Host.Check() { public boolean ok() { return unit(0).health > unit(0).maxHealth / 2; } });
  }

  @Test
  public void deployADeviceThatThenFights() {
    put(new Runnable() { public void run() { unit(0).slots[0] = ItemList.createItem(1100, 1); } });
    openRing(0);
    Host.press(Host.LEFT); // type 11
    // Deploying selects no slot (-1); the cursor places the device instead of picking a target.
    assertEquals(-1, HG.selectedSlot);
    // The unit's panel holds the device to be placed, and the wait below looks for this same
    // object among the pickups.
    final ReferenceLink dev = unit(0).panel;
    assertTrue(dev instanceof ItemPanel);
    Host.cursor(456, 336);
    assertEquals(7, HG.cursorType);
    Host.press(Host.FIRE);
    assertEquals(7, unit(0).order);
    waitFor("the device stands", new Host.Check() { public boolean ok() { return HG.objectMap.pickups.contains(dev); } });
    // Placing the device empties the slot that held it.
    assertNull(unit(0).slots[0]);
    final Monster m = monster(0);
    final int hp = m.health;
    // The monster is made aggressive and moved 48 pixels to the right of the device, so the device
    // has a foe next to it.
    put(new Runnable() { public void run() { m.aggro = true; m.setPosition(dev.posX + 48, dev.posY); } });
    waitFor("the device hits", new Host.Check() { public boolean ok() { return m.health < hp; } });
  }

  @Test
  public void secondRing() {
    // Modules in columns 1 and 2 of unit 2 make RIGHT open a second ring.
    put(new Runnable() { public void run() { unit(2).pieceSlots[1] = new Piece(10011); unit(2).pieceSlots[2] = new Piece(10021); } });
    openRing(2);
    Host.press(Host.RIGHT); // type 15
    assertNotNull(ring().child);
    Host.press(Host.FIRE); // folds the second ring only
    Host.frames(8);
    assertNull(ring().child);
    assertTrue(HG.cutsceneActive);
    Host.press(Host.RIGHT, Host.DOWN); // the second ring's type 8
    assertTrue(unit(2).unlocks[2]);
    assertFalse(HG.cutsceneActive);
  }

  static Commandable eq() {
    // The open equipment or shop screen is held in pendingSpawner; after the screen closes this is
    // null.
    return HG.world.pendingSpawner;
  }

  static Object of(String name) {
    // Fields of that screen are read by name through Host.field rather than accessed directly.
    return Host.field(eq(), name);
  }

  /** mode * 10 + cursorIndex: 0..4 the cells (0 upper, 1 lower), 5 the list, 6 the unit bar, 7 the grid. */
  static int cell() {
    // For example, mode 3 with cursorIndex 1 gives 31, the lower part of cell 3.
    return eq().mode * 10 + ((Integer) of("cursorIndex")).intValue();
  }

  static ItemList list() {
    return (ItemList) of("menuList");
  }

  static int flag(int cell, int sub) {
    // Only bit 0 is kept; the tests read 1 as "this cell is marked for the picked item".
    return ((int[][]) of("slotFlags"))[cell][sub] & 1;
  }

  static boolean has(ItemList l, int id) {
    boolean in = false;
    // Scans the whole list without stopping early and is true if any entry has the given typeId.
    for (int i = 0; i < l.items.size(); i++) {
      in |= ((Entity) l.items.elementAt(i)).typeId == id;
    }
    return in;
  }

  static void give(final int id) {
    // Item 9000 is given with a count of 100 and every other id with 1. settle then closes
    // whatever notice the new item raises.
    put(new Runnable() { public void run() { HG.world.frontRoute.add(ItemList.createItem(id, id == 9000 ? 100 : 1)); } });
    settle();
  }

  /** The ring's UP opens the squad's equipment over frontRoute (J31). */
  static void openEquipment(int i) {
    openRing(i);
    Host.press(Host.UP);
    settle();
    assertTrue(HG.buildingActive);
    // The equipment screen lists frontRoute, while the workbench catalogue lists backRoute.
    assertSame(HG.world.frontRoute, list());
    assertEquals(5, eq().mode);
  }

  /** Scrolls the item list to the row holding item id. */
  static void toRow(int id) {
    int r = 0;
    // Finds the first row holding id; if no row holds it, the walk runs off the list and throws.
    while (((Entity) list().items.elementAt(r)).typeId != id) {
      r++;
    }
    final int row = r;
    // Rows are 30 pixels apart, so row 2 needs scrollOffset 60. At most 20 RIGHT or LEFT presses
    // are made, then the test waits for the list to select that row.
    for (int i = 0; i < 20 && list().scrollOffset != row * 30; i++) {
      Host.press(list().scrollOffset < row * 30 ? Host.RIGHT : Host.LEFT);
    }
    waitFor("the list row", new Host.Check() { public boolean ok() { return list().selectedIndex == row; } });
  }

  static boolean panelSays(String text) {
    // Searches the text of the selected panel's entries field for the given string.
    return Host.field(HG.party.panels[HG.party.selected].content, "entries").toString().indexOf(text) >= 0;
  }

  @Test
  public void moveAmongCellsListAndUnitBar() {
    give(3000);
    openEquipment(2);
    assertEquals(0, eq().layout);
    Host.press(Host.UP); // back to the last cell: 3, lower
    assertEquals(31, cell());
    // Two more UP presses from the cells reach the unit bar (mode 6).
    Host.press(Host.UP, Host.UP);
    assertEquals(6, eq().mode);
    // DOWN from the unit bar and then RIGHT land on the lower part of cell 2.
    Host.press(Host.DOWN, Host.RIGHT);
    assertEquals(21, cell());
    Host.press(Host.DOWN, Host.DOWN, Host.DOWN);
    assertEquals(5, eq().mode);
    // Scrolling to the second row checks that the list can be reached and moved after the round
    // trip.
    toRow(((Entity) list().items.elementAt(1)).typeId);
  }

  @Test
  public void chooseTheSquadMember() {
    openEquipment(2);
    // Three UP presses from the list reach the unit bar. RIGHT there changes the world's selected
    // slot and the units' selected flags.
    Host.press(Host.UP, Host.UP, Host.UP, Host.RIGHT);
    assertEquals(3, HG.world.selectedSlot);
    assertTrue(unit(3).selected && !unit(2).selected);
    Host.press(Host.LEFT, Host.LEFT);
    assertEquals(1, HG.world.selectedSlot);
  }

  @Test
  public void pickAnItemEquipAndSwapWithThePrompt() {
    give(3000);
    give(3101);
    openEquipment(2);
    toRow(3000); // armour of phase 1: cell 3
    fire();
    assertEquals(3000, eq().selected.typeId);
    // Picking an item marks only the cell it fits: the upper part of cell 3 is flagged and cell 0
    // is not.
    assertEquals(1, flag(3, 0));
    assertEquals(0, flag(0, 0));
    Host.press(Host.UP); // straight to the flagged cell
    assertEquals(30, cell());
    int max = unit(2).maxHealth;
    fire(); // the cell is empty: equipped at once
    assertEquals(3000, unit(2).healthSlots[1].typeId);
    // Equipping armour raises the unit's maxHealth.
    assertTrue(unit(2).maxHealth > max);
    assertNull(eq().selected);
    Host.press(Host.DOWN, Host.DOWN);
    toRow(3101); // phase 0: cell 0 holds 3100
    fire();
    Host.press(Host.UP);
    assertEquals(0, cell());
    assertEquals(2, prompt()); // swap? yes / no
    assertEquals(3100, unit(2).healthSlots[0].typeId);
    // Confirming the swap puts 3101 in the cell and returns 3100 to the list.
    fire();
    assertEquals(3101, unit(2).healthSlots[0].typeId);
    assertTrue(has(list(), 3100));
  }

  @Test
  public void fireOnAnEmptyListPicksNothing() {
    openEquipment(2);
    put(new Runnable() { public void run() { list().items.removeAllElements(); eq().reset(); } }); // everything sold
    // showDetails on an emptied list must pick nothing and keep the list mode.
    put(new Runnable() { public void run() { eq().showDetails(); } });
    assertNull(eq().selected);
    assertEquals(5, eq().mode);
  }

  @Test
  public void unequipThroughTheDetailsPanel() {
    openEquipment(2);
    Host.press(Host.UP, Host.LEFT); // cell 1, upper: the weapon
    assertEquals(10, cell());
    int id = unit(2).slots[0].typeId;
    fire();
    assertEquals(2, prompt()); // again: details, then ok / remove
    // RIGHT moves to the second button, the one that removes the item; it goes back to the list.
    Host.press(Host.RIGHT);
    fire();
    assertNull(unit(2).slots[0]);
    assertTrue(has(list(), id));
  }

  @Test
  public void buyAndFitAModuleFromTheCatalogue() {
    assertEquals(-1, HG.world.selectedSlot); // the whole squad, as play leaves it
    onActor((Actor) HG.objectMap.buildings.elementAt(8)); // the workbench: script 1 opens dialog 990, whose answer opens it
    Host.press(Host.FIRE);
    waitFor("the workbench's dialog", new Host.Check() { public boolean ok() { return HG.dialogOpen && HG.partyFocus; } });
    // Up to ten FIRE presses step through the dialog until the catalogue opens.
    for (int i = 0; i < 10 && !HG.buildingActive; i++) {
      Host.press(Host.FIRE);
    }
    settle();
    assertSame(HG.world.backRoute, list());
    assertEquals(0, HG.world.selectedSlot); // it serves the first unit
    toRow(10012); // column 1: cell 3, lower; costs 20
    fire();
    assertEquals(1, flag(3, 1));
    Host.press(Host.UP);
    assertEquals(31, cell());
    assertEquals(1, prompt()); // 15 coins: too poor
    // Closes the "too poor" notice before money is given.
    fire();
    give(9000);
    int money = HG.world.frontRoute.totalValue;
    assertEquals(2, prompt());
    fire(); // buy
    assertEquals(10012, unit(0).pieceSlots[1].typeId);
    // The module's price of 20 is taken from frontRoute.totalValue.
    assertEquals(money - 20, HG.world.frontRoute.totalValue);
  }

  @Test
  public void levelAModuleUpTo3WithTheUnitsPoints() {
    put(new Runnable() { public void run() { HG.world.awardPoints(200, null); } });
    settle();
    openEquipment(3);
    Host.press(Host.UP, Host.UP, Host.LEFT); // cell 0, lower: the module of column 0
    assertEquals(1, cell());
    fire();
    // Four rounds of prompt then FIRE. Rounds 1 to 3 raise the level to lv. In round 4 the module
    // is at level 3, only an ok button shows, and the level stays at 3.
    for (int lv = 1; lv <= 4; lv++) {
      assertEquals(lv < 4 ? 2 : 1, prompt()); // details: upgrade? yes / no; at level 3 only ok
      fire();
      assertEquals(Math.min(lv, 3), unit(3).pieceLevels[0]);
    }
    // The three upgrades cost 30, 50 and 80 points, leaving 200 - 160 = 40.
    assertEquals(200 - 30 - 50 - 80, unit(3).gold);
  }

  @Test
  public void detailsOfTheUnitAndAnEmptyCell() {
    openEquipment(3);
    Host.press(Host.UP, Host.UP, Host.UP); // the unit bar
    // FIRE twice opens the details panel; the first asserts the unit's name and the second the
    // text of string 535.
    Host.press(Host.FIRE, Host.FIRE);
    assertTrue(panelSays(GameUtil.getString(unit(3).nameId)));
    fire();
    Host.press(Host.DOWN); // cell 3, upper: empty
    assertEquals(30, cell());
    Host.press(Host.FIRE, Host.FIRE);
    assertTrue(panelSays(GameUtil.getString(535)));
  }

  @Test
  public void clearTheSelectionThenClose() {
    openEquipment(3);
    Host.press(Host.UP, Host.UP, Host.LEFT);
    fire();
    assertNotNull(eq().selected);
    // The first RSK only clears the picked item; the second closes the screen, after which eq is
    // null.
    Host.press(Host.RSK);
    assertNull(eq().selected);
    assertTrue(HG.buildingActive);
    Host.press(Host.RSK);
    assertFalse(HG.buildingActive);
    assertNull(eq());
  }

  static Slot shop() {
    // The shop's itemBar: its id, its stock in owner and the card of the last sale in activeCard.
    return (Slot) of("itemBar");
  }

  @Test
  public void tradeBuyFromTheStockSellAtHalfAndBuyBack() {
    onActor(monster(1)); // the merchant: an option of its dialog runs script 15, which opens shop 1
    Host.press(Host.FIRE);
    waitFor("the merchant's dialog", new Host.Check() { public boolean ok() { return HG.dialogOpen && HG.partyFocus; } });
    for (int i = 0; i < 10 && !HG.buildingActive; i++) {
      Host.press(Host.FIRE);
    }
    assertEquals(1, shop().id);
    // Shop 1 starts with seven items in stock.
    assertEquals(7, shop().owner.items.size());
    Host.press(Host.UP); // into the 4x3 grid, cell 10
    assertEquals(70 + 10, cell());
    int money = HG.world.frontRoute.totalValue;
    Host.press(Host.UP, Host.UP, Host.RIGHT); // cell 3: armour 3200, price 10
    assertEquals(3200, ((Entity) shop().owner.items.elementAt(3)).typeId);
    fire();
    // The button count is not checked here; the FIRE that follows confirms the deal.
    prompt();
    fire(); // buy
    assertEquals(money - 10, HG.world.frontRoute.totalValue);
    assertTrue(has(HG.world.frontRoute, 3200));
    assertFalse(has(shop().owner, 3200));
    Host.press(Host.DOWN, Host.DOWN, Host.DOWN); // to the list
    toRow(3200);
    fire();
    prompt();
    fire(); // sell one at 50 %
    // Bought at 10 and sold at half, 5: money - 10 + 5 = money - 5.
    assertEquals(money - 5, HG.world.frontRoute.totalValue);
    assertFalse(has(HG.world.frontRoute, 3200));
    // The sold item is kept as activeCard so it can be bought back.
    assertEquals(3200, shop().activeCard.typeId);
    Host.press(Host.UP); // back to cell 11, where the cursor left the grid: buy back
    assertEquals(70 + 11, cell());
    fire();
    prompt();
    fire();
    // Buying back costs the 5 it was sold for, so money - 5 - 5 = money - 10, and activeCard is
    // cleared.
    assertEquals(money - 10, HG.world.frontRoute.totalValue);
    assertTrue(has(HG.world.frontRoute, 3200));
    assertNull(shop().activeCard);
  }
}

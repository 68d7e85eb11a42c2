package unnamed;

import org.junit.Test;
import app.game.*;
import javax.microedition.rms.RecordStore;

public class SaveProbeX {
  static void p(String s) { System.out.println("PROBE " + s); }
  static byte[] rec(int id) {
    try { RecordStore r = RecordStore.openRecordStore("r" + id, false); byte[] b = r.getRecord(1); r.closeRecordStore(); return b; }
    catch (Exception e) { throw new AssertionError(e); }
  }
  static void mutate(int k) {
    HG.cameraX += k; HG.targetX += k; HG.worldTime += 1000 * k; HG.levelId = k % 4; HG.difficulty = k;
    HG.pendingSpell = k; HG.pendingItem = 2 * k;
    HG.timerRunning = k % 2 == 1; HG.timeLeft = 5000 * k;
    HG.ending = new ScriptRunner(new int[] {k, -1, 2}, 1, k, 2 * k);
    HG.clock.entries.addElement(new KeyCount(k, 3 * k));
    HG.effects.items.addElement(new Task(EffectList.row(k), k * 7));
    HG.messages.bits[1] = k;
    for (int i = 0; i < HG.world.units.size(); i++) {
      GameState u = (GameState) HG.world.units.elementAt(i);
      u.posX += k; u.posY -= k; u.health -= 100 * k; u.mana -= 50 * k; u.gold = 10 * k; u.unlocks[k % 8] = true; u.pieceLevels[k % 8] = k;
    }
    HG.world.frontRoute.add(new UnitType(13 + k, 1));
    HG.sound.notifyGroup(40 + k, 4);
    HG.sprites.setOctalFlag(0, 3 + k, 1, true);
    HG.sprites.setQuadFlag(1, 2 + k, 2, true);
    if (HG.inventory.slots.size() > 0) ((Slot) HG.inventory.slots.elementAt(0)).flags[0] = k; else p("no inventory slots");
    GameState g = HG.world.slots[1]; g.route = new Route(); g.route.addPoint(10 * k, 20); g.route.addPoint(30, 40 * k); g.hasPath = true;
    HG.world.backRoute.add(new Piece(k % 2 == 1 ? 10033 : 10023));
    for (int i = 0; i < HG.objectMap.turrets.size(); i++) {
      Monster m = (Monster) HG.objectMap.turrets.elementAt(i);
      m.posX += k; m.health -= 10 * k; m.saveIndex = (byte) k; m.revived = k % 2 == 1;
    }
    Turret t = new Turret(0, 1200, null); t.posX = 100 + k; t.posY = 200; HG.objectMap.register(t);
    ItemPanel ip = new ItemPanel(0, 1100, null); ip.posX = 300; ip.posY = 10 * k; HG.objectMap.register(ip);
  }
  static String snap() {
    StringBuffer b = new StringBuffer();
    int[] h = {HG.worldId, HG.levelId, HG.worldTime, HG.difficulty, HG.cameraX, HG.cameraY, HG.targetX, HG.targetY, HG.viewX, HG.viewY, HG.timeLeft, HG.pendingSpell, HG.pendingItem, HG.world.selectedSlot, HG.world.slotCount};
    for (int i = 0; i < h.length; i++) b.append(h[i]).append(',');
    b.append(HG.timerRunning).append(HG.ending == null ? "-" : HG.ending.originX + "/" + HG.ending.originY + "/" + HG.ending.pc + "/" + HG.ending.code.length).append('\n');
    for (int i = 0; i < HG.world.units.size(); i++) {
      GameState u = (GameState) HG.world.units.elementAt(i);
      b.append("u" + u.typeId + " " + u.posX + "," + u.posY + " " + u.health + " " + u.mana + " " + u.gold + " " + u.unlocks[1] + u.unlocks[2] + u.pieceLevels[1] + u.pieceLevels[2]);
      for (int k = 0; k < 2; k++) b.append(u.slots[k] == null ? " -" : " " + u.slots[k].typeId + "x" + u.slots[k].charges);
      for (int k = 0; k < 4; k++) b.append(u.pieceSlots[k] == null ? " -" : " " + u.pieceSlots[k].typeId);
      b.append('\n');
    }
    ItemList[] r = {HG.world.frontRoute, HG.world.backRoute};
    for (int j = 0; j < 2; j++) for (int i = 0; i < r[j].items.size(); i++) { Entity e = (Entity) r[j].items.elementAt(i); b.append(" i" + e.typeId + "x" + e.charges); }
    for (int i = 0; i < HG.effects.items.size(); i++) { Task t = (Task) HG.effects.items.elementAt(i); b.append(" q" + t.questId + "/" + t.target + "/" + t.done); }
    for (int i = 0; i < HG.clock.entries.size(); i++) { KeyCount c = (KeyCount) HG.clock.entries.elementAt(i); b.append(" c" + c.key + "/" + c.count); }
    for (int i = 0; i < HG.objectMap.turrets.size(); i++) { Monster m = (Monster) HG.objectMap.turrets.elementAt(i); b.append("\nm" + m.variant + " " + m.posX + "," + m.posY + " " + m.health + " " + m.saveIndex + m.revived + m.dead); }
    for (int i = 0; i < HG.objectMap.pickups.size(); i++) { ReferenceLink l = (ReferenceLink) HG.objectMap.pickups.elementAt(i); b.append("\np" + l.getClass().getName() + " " + l.itemType + " " + l.posX + "," + l.posY + " " + l.health); }
    b.append("\nflags"); for (int i = 0; i < HG.messages.bits.length; i++) b.append(" " + HG.messages.bits[i]);
    return b.toString();
  }
  @Test
  public void probe() throws Exception {
    Host.newGame(1);
    for (int i = 0; i < HG.objectMap.turrets.size(); i++) p("variant " + ((Monster) HG.objectMap.turrets.elementAt(i)).variant);
    final java.lang.reflect.Method ip = HG.class.getDeclaredMethod("initPhase", new Class[] {int.class, int.class});
    final java.lang.reflect.Field si = HG.class.getDeclaredField("selectedIndex"); si.setAccessible(true);
    Host.call(new Runnable() { public void run() {
      mutate(1);
      SaveManager.state = 0; SaveManager.save(1); SaveManager.state = 3; p("saved " + SaveManager.save(1)); p("A " + snap());
      mutate(2);
      try { si.setInt(null, 1); p("loaded " + SaveManager.load(1)); p("B " + snap()); } catch (Exception e) { throw new RuntimeException(e); }
      SaveManager.state = 0; SaveManager.save(2); SaveManager.state = 3; p("saved2 " + SaveManager.save(2));
      HG.handleCommand(12288, 0);
    }});
    for (int r = 0; r < 3; r++) {
      byte[] a = rec(6 + r), b = rec(9 + r);
      int d = -1; for (int i = 0; i < Math.min(a.length, b.length); i++) if (a[i] != b[i]) { d = i; break; }
      p("rec " + r + " len " + a.length + "/" + b.length + " firstdiff " + d);
    }
    Host.frames(10);
    p("state " + Host.state());
  }
}

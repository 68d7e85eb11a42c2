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
    HG.world.backRoute.add(new Piece(k % 2 == 1 ? 10033 : 10023));
    for (int i = 0; i < HG.objectMap.turrets.size(); i++) {
      Monster m = (Monster) HG.objectMap.turrets.elementAt(i);
      m.posX += k; m.health -= 10 * k; m.saveIndex = (byte) k; m.revived = k % 2 == 1;
    }
    Turret t = new Turret(0, 1200, null); t.posX = 100 + k; t.posY = 200; HG.objectMap.register(t);
    ItemPanel ip = new ItemPanel(0, 1100, null); ip.posX = 300; ip.posY = 10 * k; HG.objectMap.register(ip);
  }
  @Test
  public void probe() throws Exception {
    Host.newGame(1);
    for (int i = 0; i < HG.objectMap.turrets.size(); i++) p("variant " + ((Monster) HG.objectMap.turrets.elementAt(i)).variant);
    final java.lang.reflect.Method ip = HG.class.getDeclaredMethod("initPhase", new Class[] {int.class, int.class});
    final java.lang.reflect.Field si = HG.class.getDeclaredField("selectedIndex"); si.setAccessible(true);
    Host.call(new Runnable() { public void run() {
      mutate(1);
      SaveManager.state = 0; SaveManager.save(1); SaveManager.state = 3; p("saved " + SaveManager.save(1));
      mutate(2);
      try { si.setInt(null, 1); p("loaded " + SaveManager.load(1)); } catch (Exception e) { throw new RuntimeException(e); }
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

package unnamed;

import org.junit.Test;
import app.game.*;

public class RingProbe {
  static void dump(String tag) {
    final StringBuffer sb = new StringBuffer(tag + ": ");
    Host.call(new Runnable() { public void run() {
      sb.append("state=" + Host.state() + " cut=" + HG.cutsceneActive + " prompt=" + Host.get("prompt") + " build=" + HG.buildingActive + " sel=" + HG.selecting + "/" + HG.selectedSlot + " wsel=" + HG.world.selectedSlot + " cursor=" + HG.cursorType + " nr=" + HG.needsRedraw + " dlg=" + HG.dialogOpen + " pf=" + HG.partyFocus + " msgs=" + HG.messages.ids + "\n");
      for (int i = 0; i < HG.world.slotCount; i++) {
        GameState a = HG.world.slots[i];
        sb.append(" slot" + i + " type=" + a.typeId + " pos=" + a.posX + "," + a.posY + " bo=" + a.baseOffset + " sel=" + a.selected + " order=" + a.order + " s0=" + a.slots[0] + " s1=" + a.slots[1]);
        for (int k = 0; k < 4; k++) sb.append(" p" + k + "=" + (a.pieceSlots[k] == null ? "-" : "" + a.pieceSlots[k].phase));
        sb.append("\n");
      }
      for (int i = 0; i < HG.objectMap.turrets.size(); i++) {
        Monster m = (Monster) HG.objectMap.turrets.elementAt(i);
        sb.append(" mon" + i + " pos=" + m.posX + "," + m.posY + " bo=" + m.baseOffset + " hp=" + m.health + " dead=" + m.dead + " active=" + m.active + " rar=" + m.rarity + "\n");
      }
      for (int i = 0; i < HG.objectMap.buildings.size(); i++) {
        Actor a = (Actor) HG.objectMap.buildings.elementAt(i);
        sb.append(" bld" + i + " pos=" + a.posX + "," + a.posY + " slots=" + a.slotCount + "\n");
      }
      for (int i = 0; i < HG.objectMap.pickups.size(); i++) sb.append(" pick" + i + HG.objectMap.pickups.elementAt(i) + "\n");
    }});
    System.out.println(sb);
  }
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
  @Test
  public void probe() {
    Host.newGame(1);
    Host.frames(10);
    dump("start");
    Host.call(new Runnable() { public void run() {
      for (int j = 0; j < HG.world.slotCount; j++) HG.world.slots[j].selected = j == 0;
      HG.world.selectedSlot = 0;
    }});
    GameState u = HG.world.slots[0];
    cursor(u.posX, u.posY - u.baseOffset - 6);
    dump("cursor");
    Host.press(Host.FIRE);
    Host.frames(5);
    dump("fire");
    for (int i = 0; i < 5 && HG.partyFocus; i++) Host.press(Host.FIRE);
    Host.frames(5);
    dump("dismiss");
    Host.press(Host.UP);
    Host.frames(5);
    dump("up");
    for (int i = 0; i < 5 && HG.partyFocus; i++) Host.press(Host.FIRE);
    Host.frames(5);
    dump("dismiss");
    System.out.println("spawner=" + HG.world.pendingSpawner + " mode=" + (HG.world.pendingSpawner == null ? -1 : HG.world.pendingSpawner.mode));
    Host.press(Host.UP); Host.press(Host.FIRE);
    dump("upfire");
  }
}

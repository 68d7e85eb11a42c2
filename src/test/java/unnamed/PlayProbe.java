package unnamed;

import org.junit.Test;
import app.game.*;

public class PlayProbe {
  static void dump(String tag) {
    final StringBuffer sb = new StringBuffer(tag + ": ");
    Host.call(new Runnable() { public void run() {
      sb.append("state=" + Host.state() + " screen=" + Host.screen() + " cam=" + HG.cameraX + "," + HG.cameraY + " view=" + HG.viewX + "," + HG.viewY
        + " cursor=" + HG.cursorType + " needsRedraw=" + HG.needsRedraw + " scripted=" + HG.scripted + " sel=" + HG.world.selectedSlot + " menuOpen=" + HG.menuOpen + " cut=" + HG.cutsceneActive + "\n");
      for (int i = 0; i < HG.world.slotCount; i++) {
        GameState a = HG.world.slots[i];
        sb.append(" slot" + i + " pos=" + a.posX + "," + a.posY + " sel=" + a.selected + " order=" + a.order + " hp=" + a.hp + "\n");
      }
      for (int i = 0; i < HG.objectMap.turrets.size(); i++) {
        Monster m = (Monster) HG.objectMap.turrets.elementAt(i);
        sb.append(" mon" + i + " pos=" + m.posX + "," + m.posY + " hp=" + m.hp + " dead=" + m.dead + " active=" + m.active + "\n");
      }
      for (int i = 0; i < HG.objectMap.buildings.size(); i++) {
        Object o = HG.objectMap.buildings.elementAt(i);
        Actor a = (Actor) o; sb.append(" bld" + i + " pos=" + a.posX + "," + a.posY + " slots=" + a.slotCount + (a.slotCount>0? " off0=" + a.slotCounts[0] + "," + a.slotItems[0]:"") + " area=" + a.isAreaEffect + " att=" + a.hasAttack + " lead=" + a.isGroupLeader + " team=" + a.teamId + " tid=" + a.targetId + " tgt=" + a.target + " kind=" + a.kind + " lvl=" + a.level + " tile=" + HG.map.tiles[a.posX/24][a.posY/24] + "\n");
      }
    }});
    System.out.println(sb);
  }
  @Test
  public void probe() {
    Host.newGame(1);
    dump("start");
    Host.frames(30);
    dump("later");
    final Object old = HG.world;
    Host.command(2, 1);
    Host.waitUntil("a new game", new Host.Check() {
      public boolean ok() {
        return Host.state() == 0 && HG.world != old && HG.world.slotCount > 0;
      }
    }, 20000);
    dump("second");
    Host.frames(30);
    dump("second later");
  }
}

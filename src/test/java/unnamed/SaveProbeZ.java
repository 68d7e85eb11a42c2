package unnamed;

import org.junit.Test;
import app.game.*;

public class SaveProbeZ {
  static void p(String s) { System.out.println("PROBE " + s); }
  static int focus() { return ((Integer) Host.field(HG.currentScreen(), "focusIndex")).intValue(); }
  static void go(int i) { for (int n = 0; n < 12 && focus() != i; n++) Host.press(focus() < i ? Host.DOWN : Host.UP); Host.press(Host.FIRE); }
  static void travel(final int w) {
    Host.call(new Runnable() { public void run() { HG.beginTransition(0x2003, w); } });
    Host.waitUntil("area " + w, new Host.Check() { public boolean ok() { return Host.state() == 0 && HG.worldId == w; } }, 20000);
  }
  @Test
  public void probe() throws Exception {
    Host.newGame(1);
    HG.setSaveByte(8, 1);
    travel(1); p("w1 saved=" + SaveManager.savedSlots);
    travel(0); Host.frames(15); p("w0 saved=" + SaveManager.savedSlots + " rec3=" + GameUtil.hasStream(3) + " busy=" + SaveManager.busy);
    Host.press(Host.RSK); go(7); p("quit: " + Host.screen());
    Host.press(Host.LSK); p("lsk: " + Host.screen());
    go(0); p("play: " + Host.screen() + " n=" + HG.currentScreen().itemCount + " focus=" + focus());
    go(1); p("load: " + Host.screen() + " n=" + HG.currentScreen().itemCount + " focus=" + focus());
    for (int i = 0; i < HG.currentScreen().itemCount; i++) { Base b = HG.currentScreen().items[i]; p(" item " + i + " " + (b instanceof Button ? ((Button) b).text + " en=" + b.enabled : b instanceof TextItem ? ((TextItem) b).text : "" + b)); }
    HG.world.slots[0].posX = 7;
    go(1);
    Host.waitUntil("play", new Host.Check() { public boolean ok() { return Host.state() == 0; } }, 20000);
    p("loaded: w=" + HG.worldId + " x=" + HG.world.slots[0].posX);
  }
}

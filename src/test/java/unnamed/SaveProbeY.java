package unnamed;

import org.junit.Test;
import app.game.*;

public class SaveProbeY {
  static void p(String s) { System.out.println("PROBE " + s); }
  static int focus() { return ((Integer) Host.field(HG.currentScreen(), "focusIndex")).intValue(); }
  static void go(int i) { for (int n = 0; n < 12 && focus() != i; n++) Host.press(focus() < i ? Host.DOWN : Host.UP); Host.press(Host.FIRE); }
  static String st() { if (!(HG.currentScreen() instanceof Menu) && HG.currentScreen() != null) return "top=" + HG.currentScreen(); return "state=" + Host.state() + " screen=" + Host.screen() + (HG.currentScreen() != null ? " focus=" + focus() + " n=" + HG.currentScreen().itemCount : ""); }
  @Test
  public void probe() throws Exception {
    Host.newGame(1);
    Host.press(Host.RSK); p("19: " + st());
    Host.press('0'); p("pause in menu: " + st() + " paused=" + HG.isPaused());
    Host.press('0'); p("resume: " + st());
    go(1); p("quests: " + st());
    Host.press(Host.RSK); p("back: " + st());
    go(2); p("diff: " + st());
    go(2); p("diff chosen: " + st() + " levelId=" + HG.levelId);
    if (Host.screen() != 19) Host.press(Host.RSK);
    go(4); p("load: " + st());
    Host.press(Host.RSK); p("back: " + st());
    go(5); p("settings: " + st());
    Host.press(Host.RSK); p("back: " + st());
    go(6); p("help: " + HG.currentScreen());
    Host.press(Host.RSK); p("back: " + st());
    go(7); p("quit: " + st());
    for (int i = 0; i < HG.currentScreen().itemCount; i++) p("item " + i + " " + HG.currentScreen().items[i] + " sel=" + HG.currentScreen().items[i].selectable + " en=" + HG.currentScreen().items[i].enabled + " hasFocus=" + Host.field(HG.currentScreen(), "hasFocus"));
    Host.press(Host.FIRE); p("yes: " + st());
    Host.press(Host.FIRE); p("yes2: " + st());
    Host.frames(5); p("later: " + st());
  }
}

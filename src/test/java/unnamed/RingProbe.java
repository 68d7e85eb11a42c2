package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;
import app.game.*;
import javax.microedition.lcdui.*;

public class RingProbe extends RingTest {
  static void paint(final String tag) {
    put(new Runnable() { public void run() {
      Graphics g = Image.createImage(240, 320).getGraphics();
      try { if (eq() != null) eq().paint(g); if (ring() != null) ring().draw(g, HG.cameraX, HG.cameraY); System.out.println("DBG paint ok " + tag); }
      catch (Throwable t) { System.out.println("DBG paint " + tag + " " + t); t.printStackTrace(System.out); }
    }});
  }
  @Test
  public void paints() {
    put(new Runnable() { public void run() { unit(2).pieceSlots[1] = new Piece(10011); unit(2).pieceSlots[2] = new Piece(10021); } });
    openRing(2);
    paint("ring");
    Host.press(Host.RIGHT);
    paint("ring2");
    Host.press(Host.RSK);
    Host.frames(10);
    openEquipment(2);
    paint("eq");
    Host.press(Host.UP);
    fire();
    paint("eq-sel");
    Host.press(Host.RSK, Host.RSK);
    put(new Runnable() { public void run() { HG.world.startWaveWith(3); } });
    settle();
    paint("shop");
    Host.press(Host.UP);
    fire();
    paint("shop-sel");
  }
}

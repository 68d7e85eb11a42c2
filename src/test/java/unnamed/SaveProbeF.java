package unnamed;

import org.junit.Test;
import app.game.*;

public class SaveProbeF {
  @Test
  public void probe() throws Exception {
    SaveTest.newGame();
    final String[] seen = new String[2];
    Host.call(new Runnable() {
      public void run() {
        SaveTest.change(1);
        SaveManager.state = 0; SaveManager.save(2); SaveManager.state = 3; SaveManager.save(2);
        seen[0] = SaveTest.state();
        HG.map = null; HG.tileLayer = null; HG.pathfinder = null; HG.world = null; HG.menu = null; HG.input = null; HG.objectMap = null;
        HG.director = null; HG.tracker = null; HG.spawner = null; HG.party = null; HG.sprites = null; HG.effects = null; HG.quests = null;
        HG.messages = null; HG.script = null; HG.lighting = null; HG.inventory = null; HG.clock = null; HG.sound = null; HG.ending = null;
        System.out.println("PROBE loaded " + SaveManager.load(2));
        seen[1] = SaveTest.state();
        HG.handleCommand(0x3000, 0);
      }
    });
    System.out.println("PROBE same " + seen[0].equals(seen[1]) + "\n" + seen[0] + "\n----\n" + seen[1]);
  }
}

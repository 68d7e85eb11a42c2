package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashThenFirstRunQuestionThenMainMenu() {
    Host.start();
    Host.waitUntil("the splash", new Host.Check() {
      public boolean ok() {
        return Host.state() == 8;
      }
    }, 10000);
    Host.toMainMenu();
    assertEquals(12, Host.screen());
  }
}

/*
 * Moves DOWN to the main menu row whose action is 5 and presses FIRE. The test then waits until
 * MicroEmulator returns no context for the MIDlet, which was non-null while it ran.
 */
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {
  @Test
  void theExitRowEndsTheMidlet() {
    Phone.openMenu();
    while (GameScreen.menuActions[GameScreen.menuSelected] != 5) {
      Phone.press(Phone.DOWN);
    }
    assertNotNull(MIDletBridge.getMIDletContext(LadyKillerMIDP.instance));
    Phone.press(Phone.FIRE);
    Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(LadyKillerMIDP.instance) == null);
  }
}

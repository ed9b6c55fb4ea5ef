/*
 * Reaches the ending with no score server started. After each access code the send fails to step
 * 11, LEFT_SOFT retries through the form, and RIGHT_SOFT leaves for the main menu.
 */
import org.junit.jupiter.api.Test;

class OfflineTest {
  @Test
  void withNoServerTheFailureOffersToTryAgainOrLeave() {
    EndingTest.reachEnding(9);
    Phone.press(Phone.LEFT_SOFT);
    OnlineTest.accessCode("romeo");
    Phone.waitFor("the failure", () -> GameScreen.step == 11);
    Phone.press(Phone.LEFT_SOFT);
    OnlineTest.accessCode("romeo");
    Phone.waitFor("the failure", () -> GameScreen.step == 11);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
  }
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EndingTest {
  /**
   * Plays a new game; from its saved game on day 1 of play, with one game started, at the highest level in the given
   * month, raises her affinity to 100 at the
   * date place and takes option 48: the ending, up to the question whether to send the result.
   */
  static void reachEnding(int month) {
    Phone.openMenu();
    Phone.newGame("Romeo");
    Phone.enter(9, 11, 0, 12, 1, 14, month, 16, 31, 17, 1, 18, 0, 22, 1, 36, 0, 61, 0, 62, 0, 63, 0, 64, 1);
    Phone.press(Phone.DOWN);
    DateTest.give(2, 71);
    for (int i = 0; i < 3; i++) {
      DateTest.talk(true, Phone.DOWN);
    }
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 46", () -> GameScreen.page == 46);
    Phone.press(Phone.FIRE);
    Phone.readText();
    Phone.waitFor("the date place", () -> GameScreen.page == 9);
    assertEquals(100, GameScreen.affinityBar);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the ending", () -> GameScreen.page == 48 && GameScreen.step == 3);
    assertEquals(140, GameScreen.dialogIndex);
    Phone.press(Phone.FIRE);
    Phone.readText();
    Phone.waitFor("the last text", () -> GameScreen.dialogIndex == (month == 12 ? 179 : 180));
    String text = Phone.text();
    Phone.readText();
    Phone.waitFor("the question", () -> GameScreen.step == 5);
    lastText = text;
  }

  static String lastText;

  @Test
  void theEndingInDecemberAndBackToTheMenu() {
    reachEnding(12);
    assertEquals(0, GameScreen.save[1]);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    assertEquals(1, GameScreen.menuActions[0]);
  }

  @Test
  void theEndingTextShowsTheResultCode() {
    reachEnding(9);
    // game id 7, the constant 3, day 1, no whole day of play, one game started
    assertEquals(0, GameScreen.playHours / 24);
    assertEquals(1, GameScreen.gamesStarted);
    assertTrue(lastText.endsWith(" F9QQQRQQ"), lastText);
  }
}

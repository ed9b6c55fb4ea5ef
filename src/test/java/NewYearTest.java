/*
 * Starts at home with byte 13 at 31, byte 14 at 12 and energy 50, then sleeps. The night leads to
 * page 16, section 162, with month 1, and reading it returns to the menu with save[1] at 0 and
 * action 1, new game, on the first row.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NewYearTest {
  @Test
  void theNightInto1JanuaryEndsTheGame() {
    Phone.openMenu();
    Phone.newGame("Sleeper");
    Phone.enter(3, 13, 31, 14, 12, 15, 50);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the night", () -> GameScreen.page == 12);
    Phone.waitFor("page 16", () -> GameScreen.page == 16);
    assertEquals(162, GameScreen.dialogIndex);
    assertEquals(1, GameScreen.month);
    Phone.readText();
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    assertEquals(0, GameScreen.save[1]);
    assertEquals(1, GameScreen.menuActions[0]);
  }
}

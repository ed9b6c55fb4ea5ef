/*
 * Tests the soft keys on one game shared by both tests, each of which sets its own place first.
 * The left soft key opens a profile overlay that keeps the page at 0 while shown and scrolls
 * through seven lines. The right soft key saves and leaves for the main menu, except in the
 * browser.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In game, the left soft key shows the profile and the right one saves and leaves. */
class SoftKeysTest {
  @BeforeAll
  static void start() {
    Phone.openMenu();
    Phone.newGame("karabasbimbas");
  }

  @Test
  void theProfileOverlayShowsTheStatsScrollsAndCloses() {
    Phone.toMap(3, 11, 0, 12, 7);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(GameScreen.profileShown);
    assertEquals(0, GameScreen.page);
    assertEquals(GameScreen.strings[54] + " (3101)", GameScreen.profileLines[0]);
    assertEquals(GameScreen.strings[42] + ": 100", GameScreen.profileLines[2]);
    assertEquals("9900$", GameScreen.profileLines[5]);
    assertEquals(7, GameScreen.menuCount);
    // Seven lines scroll to offset 5 at most: the sixth DOWN leaves it at 5, and UP goes back to
    // 4.
    for (int i = 1; i <= 5; i++) {
      Phone.press(Phone.DOWN);
      assertEquals(i, GameScreen.menuOffset);
    }
    Phone.press(Phone.DOWN);
    assertEquals(5, GameScreen.menuOffset);
    Phone.press(Phone.UP);
    assertEquals(4, GameScreen.menuOffset);
    Phone.press(Phone.FIRE);
    assertEquals(2, GameScreen.page);
    assertTrue(!GameScreen.profileShown);
    // A second press closes the overlay it opened, so the page is still 2.
    Phone.press(Phone.LEFT_SOFT);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(2, GameScreen.page);
    // not while a text is running
    Phone.press(Phone.LEFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the closed casino", () -> GameScreen.dialogIndex == 5);
    // While the closed-casino text is running, the soft key opens nothing.
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(!GameScreen.profileShown);
  }

  @Test
  void theRightSoftKeySavesAndLeavesExceptInTheBrowser() {
    Phone.enter(3);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the browser", () -> GameScreen.page == 19);
    Phone.press(Phone.RIGHT_SOFT);
    // In the browser (page 19) the right soft key only sets gameState 5; the left soft key then
    // returns to page 10.
    assertEquals(5, GameScreen.gameState);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    // Clearing page before continueGame shows that page 10 comes back from the save.
    GameScreen.page = 0;
    Phone.continueGame();
    assertEquals(10, GameScreen.page);
  }
}

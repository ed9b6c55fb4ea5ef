/*
 * Checks four places of the town by driving the game the way a player would. Phone presses keys
 * and waits on the static fields of GameScreen, and the asserts read those same fields. The game
 * is started once in start, so all four tests share it, and each test calls Phone.enter first to
 * set the page and state it needs. play is a helper for the casino test: the caller must first
 * place the cursor on a game.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shop, the club (page 8), the gym and the casino. */
class PlacesTest {
  @BeforeAll
  static void start() {
    // One game for the whole class, so nothing here may rely on an earlier test having run or not.
    Phone.openMenu();
    Phone.newGame("Spender");
  }

  @Test
  void theShopSellsThreeItemsWhileTheMoneyLasts() {
    // The money and counts asserted below follow from the state set here; change these arguments
    // and those numbers must be worked out again.
    Phone.enter(5, 9, 1, 10, 0);
    Phone.option(50);
    Phone.press(Phone.RIGHT);
    Phone.option(51);
    Phone.press(Phone.DOWN);
    Phone.option(52);
    // Three different items bought in a row leave 55 money and one each of items 4, 5 and 6.
    assertEquals(55, GameScreen.money);
    assertEquals(1, GameScreen.items[4]);
    assertEquals(1, GameScreen.items[5]);
    assertEquals(1, GameScreen.items[6]);
    // UP returns to item 5, which is bought twice more; with option 164 that takes the money from
    // 55 down to 15 and items[5] to 3.
    Phone.press(Phone.UP);
    Phone.option(51);
    Phone.option(51);
    Phone.option(164);
    assertEquals(15, GameScreen.money);
    assertEquals(3, GameScreen.items[5]);
  }

  @Test
  void theClubRaisesCharismaAndItsContestEndsOneOfTwoWays() {
    Phone.enter(8, 9, 1, 10, 0, 7, 20);
    Phone.option(53);
    // Option 53 adds one charisma, 20 to 21, and the energy reads 80 afterwards.
    assertEquals(21, GameScreen.charisma);
    assertEquals(80, GameScreen.energy);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    assertEquals(45, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    // The card game is random, so both results are accepted: section 56 means the money is 105,
    // section 57 means it is 90.
    Phone.waitFor("the card game", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex == 56 || GameScreen.dialogIndex == 57);
    assertEquals(GameScreen.dialogIndex == 56 ? 105 : 90, GameScreen.money);
    Phone.readText();
    Phone.waitFor("the club", () -> GameScreen.page == 8);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    assertEquals(44, GameScreen.menu_cursor);
    // The money is read before the contest so that the last assert checks a charge of exactly 10,
    // however the contest ends.
    int money = GameScreen.money;
    Phone.press(Phone.FIRE);
    Phone.waitFor("the contest", () -> GameScreen.page == 44 && GameScreen.dialogIndex == 54);
    Phone.readText();
    // Either the game returns to page 8 with charisma 24, or it shows section 55, which forces the
    // night and wakes the player at home on day 2.
    Phone.waitFor("its end", () -> GameScreen.page == 8 || GameScreen.dialogIndex == 55);
    if (GameScreen.page == 8) {
      assertEquals(24, GameScreen.charisma);
    } else {
      Phone.readText();
      Phone.waitFor("the forced night", () -> GameScreen.page == 12);
      Phone.waitFor("home", () -> GameScreen.page == 3);
      assertEquals(2, GameScreen.dayCount);
    }
    assertEquals(money - 10, GameScreen.money);
  }

  @Test
  void theGymTrainsAndOpensPage38OnlyOnceTheSpecialEventWasFound() {
    Phone.enter(6, 9, 1, 10, 0, 6, 35, 45, 0);
    // Option 59 raises strength from 35 to 36 and leaves 90 money; option 60 then leaves 65
    // energy.
    Phone.option(59);
    assertEquals(36, GameScreen.strength);
    assertEquals(90, GameScreen.money);
    Phone.press(Phone.RIGHT);
    Phone.option(60);
    assertEquals(65, GameScreen.energy);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.option(167);
    // The second enter changes the state so that the place left of the start opens page 38 rather
    // than a plain option.
    Phone.enter(6, 45, 1);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 38", () -> GameScreen.page == 38 && GameScreen.dialogIndex == 61);
    Phone.readText();
    Phone.waitFor("its outcome", () -> GameScreen.dialogIndex == 62 || GameScreen.dialogIndex == 63);
    // specialEventFound is true exactly when the outcome is section 63 rather than 62.
    assertEquals(GameScreen.dialogIndex == 63, GameScreen.specialEventFound);
    Phone.readText();
    Phone.waitFor("the gym", () -> GameScreen.page == 6);
    assertEquals(50, GameScreen.energy);
  }

  /** Plays the casino game under the cursor; the money changes by the gain that the text shows. */
  static void play() {
    int money = GameScreen.money;
    int energy = GameScreen.energy;
    Phone.press(Phone.FIRE);
    Phone.waitFor("the result", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex >= 159 && GameScreen.dialogIndex <= 161);
    assertEquals(money + GameScreen.lastGain, GameScreen.money);
    assertEquals(GameScreen.dialogIndex == 161 ? 0 : energy - 35, GameScreen.energy);
    if (GameScreen.dialogIndex == 159) {
      assertTrue(Phone.text().contains(" " + GameScreen.lastGain + "$"), Phone.text());
    }
    Phone.readText();
    Phone.waitFor("the casino", () -> GameScreen.page == 7);
  }

  @Test
  void theCasinoGamesSettleTheirGainsWhileThereIsEnergy() {
    // Four games are played; the cursor moves from the start to 41, then after the second enter to
    // 40, where two games run back to back.
    Phone.enter(7, 6, 40, 7, 40, 8, 40);
    play();
    Phone.press(Phone.UP);
    assertEquals(41, GameScreen.menu_cursor);
    play();
    Phone.enter(7, 45, 0);
    Phone.press(Phone.UP);
    Phone.press(Phone.LEFT);
    assertEquals(40, GameScreen.menu_cursor);
    play();
    play();
    // Option 163 runs before DOWN moves the cursor to 42.
    Phone.option(163);
    Phone.press(Phone.DOWN);
    assertEquals(42, GameScreen.menu_cursor);
    Phone.option(167);
    // As with the gym, this re-entry opens page 42, whose text ends in section 65 or 66 before
    // play returns to the casino.
    Phone.enter(7, 45, 1);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 42", () -> GameScreen.page == 42 && GameScreen.dialogIndex == 64);
    Phone.readText();
    Phone.waitFor("its outcome", () -> GameScreen.dialogIndex == 65 || GameScreen.dialogIndex == 66);
    Phone.readText();
    Phone.waitFor("the casino", () -> GameScreen.page == 7);
  }
}

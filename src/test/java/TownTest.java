/*
 * Walks the town map and then tests closing days through edited saves. The tests run in @Order,
 * because the second one saves from the town map where the first one leaves the game.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TownTest {
  @BeforeAll
  static void start() {
    Phone.openMenu();
    Phone.newGame("Walker");
  }

  @Test
  @Order(1)
  void theCursorMovesBetweenTheSevenPlacesAndComesBackOnTheOneLeft() {
    assertEquals(3, GameScreen.menu_cursor);
    int[] keys = {Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.UP};
    // Starting from 3, the keys move the cursor through 5, 7, 8, 9, 4, 6 and back to 3.
    int[] places = {5, 7, 8, 9, 4, 6, 3};
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
      assertEquals(places[i], GameScreen.menu_cursor);
    }
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the shop", () -> GameScreen.page == 5);
    Phone.press(Phone.DOWN);
    // Inside the shop DOWN reaches 36; firing it returns to the map with the cursor back on 5, the
    // place just left.
    assertEquals(36, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the town map", () -> GameScreen.page == 2);
    assertEquals(5, GameScreen.menu_cursor);
  }

  @Test
  @Order(2)
  void schoolClosesOnDaysSixAndZeroAndTheCasinoOnDayZero() {
    Phone.saveAndLeave();
    // editSave rewrites fields of the save before continueGame loads it. With these values the
    // school shows section 58 while the casino still opens.
    Phone.editSave(5, 4, 11, 0, 12, 6);
    Phone.continueGame();
    Phone.press(Phone.FIRE);
    Phone.waitFor("the closed school", () -> GameScreen.dialogIndex == 58);
    Phone.readText();
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.DOWN);
    assertEquals(7, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the casino", () -> GameScreen.page == 7);
    Phone.saveAndLeave();
    // With the second edit the casino shows section 5, and the school is shut too.
    Phone.editSave(3, 2, 5, 7, 11, 0, 12, 7);
    Phone.continueGame();
    Phone.press(Phone.FIRE);
    Phone.waitFor("the closed casino", () -> GameScreen.dialogIndex == 5);
    Phone.readText();
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    assertEquals(4, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the closed school", () -> GameScreen.dialogIndex == 58);
  }
}

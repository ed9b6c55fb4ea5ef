/*
 * Starts a fresh game in each test and walks to the school (page 4) and then to page 24. From
 * there the options are followed through the random sections they can show. date fires the option
 * under the cursor, checks the page and section, and reads the text. It doesn't wait for the
 * return, so each caller waits for page 24 itself before asserting.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SchoolTest {
  /** Runs a page 24 option whose text runs on its own page, then back on page 24. */
  static void date(int page, int section) {
    Phone.press(Phone.FIRE);
    Phone.waitFor("page " + page, () -> GameScreen.page == page);
    assertEquals(section, GameScreen.dialogIndex);
    Phone.readText();
  }

  @Test
  void studyAndTheWayToHerOpenOneAfterAnother() {
    Phone.openMenu();
    Phone.newGame("Pupil");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the school", () -> GameScreen.page == 4);
    Phone.press(Phone.FIRE);
    // Studying shows one of sections 135 to 137 and raises intelligence to 21.
    Phone.waitFor("studying", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex >= 135 && GameScreen.dialogIndex <= 137);
    assertEquals(21, GameScreen.intelligence);
    Phone.readText();
    Phone.waitFor("the school", () -> GameScreen.page == 4);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    Phone.press(Phone.DOWN);
    Phone.option(165);
    Phone.press(Phone.DOWN);
    Phone.option(166);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    // The first run of this option shows section 14, sets option25Done and brings experience to 6.
    date(25, 14);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    assertTrue(GameScreen.option25Done);
    assertEquals(6, GameScreen.experience);
    Phone.press(Phone.DOWN);
    // The first cafe visit shows section 26 and leaves 90 money; the second shows 27 and then
    // section 70, with experience reaching 21.
    date(23, 26);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    assertTrue(GameScreen.option23Done);
    assertEquals(90, GameScreen.money);
    date(23, 27);
    Phone.waitFor("nothing to give", () -> GameScreen.dialogIndex == 70);
    Phone.readText();
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    assertEquals(21, GameScreen.experience);
    Phone.press(Phone.DOWN);
    Phone.option(163);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    // This walk is random in both of its parts, sections 15 to 17 and then 18 to 20. It ends with
    // experience 24 and energy 0.
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 25", () -> GameScreen.page == 25);
    assertTrue(GameScreen.dialogIndex >= 15 && GameScreen.dialogIndex <= 17);
    Phone.readText();
    Phone.waitFor("the walk's second part", () -> GameScreen.dialogIndex >= 18 && GameScreen.dialogIndex <= 20);
    Phone.readText();
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    assertEquals(24, GameScreen.experience);
    assertEquals(0, GameScreen.energy);
  }

  @Test
  void aGiftAfterTheCafeAndAnOutingWithHer() {
    Phone.openMenu();
    Phone.newGame("karabasbimbas");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the school", () -> GameScreen.page == 4);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("a talk in the cafe", () -> GameScreen.page == 23);
    // With this name the cafe can show any of sections 27 to 49 and then opens the inventory, page
    // 27, with the cursor on 7.
    assertTrue(GameScreen.dialogIndex >= 27 && GameScreen.dialogIndex <= 49);
    Phone.readText();
    Phone.waitFor("the inventory", () -> GameScreen.page == 27);
    assertEquals(7, GameScreen.menu_cursor);
    // RIGHT skips index 3 and wraps from 7 to 0; two LEFT presses from 0 then give 7 and 6.
    int[] walk = {0, 1, 2, 4, 5, 6, 7, 0};
    for (int item : walk) {
      Phone.press(Phone.RIGHT);
      assertEquals(item, GameScreen.menu_cursor);
    }
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    assertEquals(6, GameScreen.menu_cursor);
    int experience = GameScreen.experience;
    Phone.press(Phone.FIRE);
    Phone.waitFor("her thanks", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex == 67 || GameScreen.dialogIndex == 68);
    // After giving item 6, items[6] reads 2 and experience has risen by itemValues[6].
    assertEquals(2, GameScreen.items[6]);
    assertEquals(experience + GameScreen.itemValues[6], GameScreen.experience);
    Phone.readText();
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    Phone.press(Phone.DOWN);
    date(26, 22);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    // The outing on page 26 shows section 22 and leaves 15 energy.
    assertEquals(15, GameScreen.energy);
  }
}

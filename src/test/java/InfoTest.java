/*
 * Opens main menu rows 1 and 2 in turn. Each enters gameState 4 at the first message of its
 * section, 173 and then 158, and reading it to the end returns to the menu. menuSelected persists
 * between rounds, so DOWN is pressed only until the next row.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfoTest {
  @Test
  void eachInfoRowPagesThroughItsSectionAndReturnsToTheMenu() {
    Phone.openMenu();
    int[] sections = {173, 158};
    for (int row = 1; row <= 2; row++) {
      while (GameScreen.menuSelected < row) {
        Phone.press(Phone.DOWN);
      }
      Phone.press(Phone.FIRE);
      Phone.waitFor("the info text", () -> GameScreen.gameState == 4);
      assertEquals(sections[row - 1], GameScreen.dialogIndex);
      assertEquals(GameScreen.dialogLineStarts[GameScreen.dialogIndex], GameScreen.currentDialogPosition);
      Phone.readText();
      Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    }
  }
}

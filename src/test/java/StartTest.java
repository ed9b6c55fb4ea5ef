/*
 * Starts the game once and checks the loading screen and the text tables it reads. Any key should
 * leave loading for the main menu, gameState 2, with four rows. The second test checks the sizes
 * of the text tables rather than its wording.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
  @BeforeAll
  static void start() {
    Phone.start();
  }

  @Test
  void loadsThenAnyKeyOpensTheMainMenu() {
    assertEquals("Loading", GameScreen.strings[2]);
    // Every image below must be loaded before the first key press.
    assertNotNull(GameScreen.backgroundImage, "title image");
    assertNotNull(GameScreen.skin.image);
    assertNotNull(GameScreen.itemSprite.image);
    assertNotNull(GameScreen.sleepSprite.image);
    assertNotNull(GameScreen.doneBmp);
    assertNotNull(GameScreen.energyBarImage);
    assertNotNull(GameScreen.meterImage);
    Phone.press(Phone.RIGHT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    assertEquals("Main menu", GameScreen.strings[74]);
    assertEquals(4, GameScreen.menuCount);
    // The four rows are strings 76, 79, 80 and 81, in that order.
    String[] rows = {GameScreen.strings[76], GameScreen.strings[79], GameScreen.strings[80], GameScreen.strings[81]};
    for (int i = 0; i < 4; i++) {
      assertEquals(rows[i], GameScreen.menuLabels[i]);
    }
  }

  @Test
  void theTextHasEverySectionTheGameReads() {
    for (int i = 0; i <= 147; i++) {
      assertTrue(GameScreen.strings[i] != null && GameScreen.strings[i].length() > 0, "string " + i);
    }
    // Each dialog section 0 to 180 must span at least one line, since ends may equal starts but
    // not precede them.
    for (int s = 0; s <= 180; s++) {
      assertTrue(GameScreen.dialogLineEnds[s] >= GameScreen.dialogLineStarts[s], "section " + s);
    }
    // Section 153 has exactly three lines.
    assertEquals(3, GameScreen.dialogLineEnds[153] - GameScreen.dialogLineStarts[153] + 1);
    for (int t = 0; t <= 20; t++) {
      // The answer sections are even, from 88 to 128; for t = 20 that is 88 + 40 = 128. Each must
      // have exactly one line of messageType 1.
      int answers = 88 + 2 * t;
      int right = 0;
      for (int m = GameScreen.dialogLineStarts[answers]; m <= GameScreen.dialogLineEnds[answers]; m++) {
        right += GameScreen.messageTypes[m] == 1 ? 1 : 0;
      }
      assertEquals(1, right, "answers " + answers);
    }
  }
}

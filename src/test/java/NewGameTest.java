/*
 * Walks the new-game path from one main menu shared in annotated order. The first test picks the
 * confirm list's second row, which goes back without starting. The second test picks the first row
 * and checks the section at each intro step. Unlike Phone.newGame, it cancels the nickname form
 * and picks the second tactic.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NewGameTest {
  @BeforeAll
  static void start() {
    Phone.openMenu();
  }

  @Test
  @Order(1)
  void theOtherLineOfTheConfirmListGoesBackToTheMenu() {
    Phone.press(Phone.FIRE);
    Phone.waitFor("the new-game list", () -> GameScreen.gameState == 6);
    // The confirm list is section 157, and the offset 1 names its second line.
    Phone.choose(GameScreen.messages[GameScreen.dialogLineStarts[157] + 1]);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
  }

  @Test
  @Order(2)
  void newGameRunsTheIntroAndReachesTheSavedTownMap() {
    Phone.press(Phone.FIRE);
    Phone.waitFor("the new-game list", () -> GameScreen.gameState == 6);
    Phone.choose(GameScreen.messages[GameScreen.dialogLineStarts[157]]);
    Phone.waitFor("the first intro text", () -> GameScreen.step == 1);
    assertEquals(0, GameScreen.dialogIndex);
    Phone.readText();
    Phone.waitFor("the second intro text", () -> GameScreen.step == 3);
    assertEquals(1, GameScreen.dialogIndex);
    Phone.readText();
    Phone.waitFor("the nickname form",
        () -> Display.getDisplay(LadyKillerMIDP.instance).getCurrent() == GameScreen.nicknameForm);
    GameScreen.nicknameInputField.setString("Typed");
    Phone.screen.commandAction(GameScreen.cancelCmd, GameScreen.nicknameForm);
    // Cancel drops the typed text, and the name becomes strings[66].
    assertEquals(GameScreen.strings[66], GameScreen.playerName);
    Phone.waitFor("the third intro text", () -> GameScreen.step == 5);
    assertEquals(2, GameScreen.dialogIndex);
    Phone.readText();
    Phone.waitFor("the tactic list", () -> GameScreen.step == 6);
    assertEquals(153, GameScreen.dialogIndex);
    Phone.press(Phone.DOWN);
    // DOWN picks the second tactic, which the game stores as 1.
    Phone.press(Phone.FIRE);
    Phone.waitFor("the last intro text", () -> GameScreen.step == 7);
    assertEquals(3, GameScreen.dialogIndex);
    Phone.readText();
    // the game is saved in the same frame, after the map is set up
    Phone.waitFor("the saved town map", () -> GameScreen.page == 2 && GameScreen.save[1] == 1);
    assertEquals(4, GameScreen.dialogIndex);
    assertEquals(1, GameScreen.tactic);
    Phone.readText();
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    // With a saved game, the first menu label becomes strings[75].
    assertEquals(GameScreen.strings[75], GameScreen.menuLabels[0]);
  }
}

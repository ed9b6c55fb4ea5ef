import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, as the phone would, and plays it through the canvas's own
 * key handlers. Each test class runs in a JVM of its own (see the surefire settings), since all of
 * the game's state is static.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static GameScreen screen;

  static void start() {
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "LadyKillerMIDP"});
    waitFor("the game screen", () -> LadyKillerMIDP.instance != null
        && Display.getDisplay(LadyKillerMIDP.instance).getCurrent() instanceof GameScreen);
    screen = (GameScreen) Display.getDisplay(LadyKillerMIDP.instance).getCurrent();
    waitFor("the title", () -> GameScreen.gameState == 0 && GameScreen.wipeSize == -1);
  }

  /** Opens the main menu: from the title on the phone's first use, else by saving and leaving. */
  static void openMenu() {
    if (screen == null) {
      start();
      press(FIRE);
    } else if (GameScreen.gameState == 5) {
      press(RIGHT_SOFT);
    }
    waitFor("the main menu", () -> GameScreen.gameState == 2);
  }

  /** Presses and releases a key, waiting for the game to take it. */
  static void press(int code) {
    screen.keyPressed(code);
    long end = System.currentTimeMillis() + 1500;
    while (GameScreen.pressedKeyCode != 0 && System.currentTimeMillis() < end) {
      sleep(20);
    }
    screen.keyReleased(code);
    sleep(120);
  }

  /** Presses FIRE until the running text section has been read to its end. */
  static void readText() {
    int section = GameScreen.dialogIndex;
    while (GameScreen.dialogIndex == section
        && GameScreen.currentDialogPosition >= GameScreen.dialogLineStarts[section]
        && GameScreen.currentDialogPosition <= GameScreen.dialogLineEnds[section]) {
      press(FIRE);
    }
  }

  /** The text box's lines, joined again. */
  static String text() {
    StringBuffer text = new StringBuffer(GameScreen.textLines[0]);
    for (int i = 1; i < GameScreen.totalLines; i++) {
      text.append(' ').append(GameScreen.textLines[i]);
    }
    return text.toString();
  }

  /** Picks the row of the current choice list that holds the given text. */
  static void choose(String row) {
    int start = GameScreen.dialogLineStarts[GameScreen.dialogIndex];
    while (!GameScreen.messages[start + GameScreen.menu_cursor].equals(row)) {
      press(DOWN);
    }
    press(FIRE);
  }

  /** Plays a new game from the main menu up to the town map, with the given nickname. */
  static void newGame(String nickname) {
    while (GameScreen.menuActions[GameScreen.menuSelected] != 1) {
      press(DOWN);
    }
    press(FIRE);
    waitFor("the new-game list", () -> GameScreen.gameState == 6);
    choose(GameScreen.messages[GameScreen.dialogLineStarts[157]]);
    waitFor("the intro", () -> GameScreen.gameState == 5 && GameScreen.step == 1);
    readText();
    waitFor("the second intro text", () -> GameScreen.step == 3);
    readText();
    waitFor("the nickname form", () -> Display.getDisplay(LadyKillerMIDP.instance).getCurrent() == GameScreen.nicknameForm);
    GameScreen.nicknameInputField.setString(nickname);
    screen.commandAction(GameScreen.okCmd, GameScreen.nicknameForm);
    waitFor("the third intro text", () -> GameScreen.step == 5);
    readText();
    waitFor("the tactic list", () -> GameScreen.step == 6);
    press(FIRE);
    waitFor("the last intro text", () -> GameScreen.step == 7);
    readText();
    waitFor("the town map", () -> GameScreen.page == 2 && GameScreen.dialogIndex == 4);
    readText();
  }

  /** Saves with the right soft key and returns to the main menu. */
  static void saveAndLeave() {
    press(RIGHT_SOFT);
    waitFor("the main menu", () -> GameScreen.gameState == 2);
  }

  /**
   * Sets bytes of the saved game in the record store, as an earlier session could have left it,
   * given as pairs of index and value in the layout of loadMyAppData.
   */
  static void editSave(int... pairs) {
    try {
      RecordStore store = RecordStore.openRecordStore("LK10605", false);
      byte[] save = store.getRecord(1);
      for (int i = 0; i < pairs.length; i += 2) {
        save[pairs[i]] = (byte) pairs[i + 1];
      }
      store.setRecord(1, save, 0, save.length);
      store.closeRecordStore();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Saves and leaves, sets the saved game on the town map with the cursor on the given place, full
   * energy and the other given bytes, and continues it.
   */
  static void toMap(int place, int... pairs) {
    saveAndLeave();
    editSave(3, 2, 5, place, 15, 100);
    editSave(pairs);
    continueGame();
    readText();
  }

  /** Continues on the town map as toMap does, and enters the place. */
  static void enter(int place, int... pairs) {
    toMap(place, pairs);
    press(FIRE);
    waitFor("place " + place, () -> GameScreen.page == place);
  }

  /** Runs an option whose text shows on page 50, and waits to be back on the page. */
  static void option(int section) {
    int page = GameScreen.page;
    press(FIRE);
    waitFor("section " + section, () -> GameScreen.dialogIndex == section && GameScreen.page == 50);
    readText();
    waitFor("page " + page, () -> GameScreen.page == page);
  }

  /** Picks Continue, the first row of the main menu. */
  static void continueGame() {
    waitFor("the main menu", () -> GameScreen.gameState == 2 && GameScreen.menuActions[0] == 0);
    while (GameScreen.menuSelected > 0) {
      press(UP);
    }
    press(FIRE);
    waitFor("the saved game", () -> GameScreen.gameState == 5);
  }

  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what + ": gameState " + GameScreen.gameState + ", page "
            + GameScreen.page + ", step " + GameScreen.step + ", section "
            + GameScreen.dialogIndex + ", message " + GameScreen.currentDialogPosition);
      }
      sleep(20);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}

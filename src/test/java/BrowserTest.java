/*
 * Plays a new game from home through page 10 into the browser on page 19, types addresses into its
 * form, and checks the replies, the three orders and the history. It then sleeps through the
 * nights until the first delivery arrives. Each call to visit follows a FIRE press that opens the
 * address form. All state is read from GameScreen statics, so the steps only hold in the order
 * written.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.jupiter.api.Test;

class BrowserTest {
  /** Types an address into the browser's form and sends it with OK. */
  static void visit(String address) {
    // The text is set only once the form is the current displayable, so it goes into the field
    // that OK reads.
    Phone.waitFor("the address form",
        () -> Display.getDisplay(LadyKillerMIDP.instance).getCurrent() == GameScreen.urlInputForm);
    GameScreen.urlTextField.setString(address);
    // The command is sent to the canvas with the form as its source, as the emulator does when OK
    // is pressed.
    Phone.screen.commandAction(GameScreen.okCmd, GameScreen.urlInputForm);
    // Waiting for the canvas again keeps the next key press from going to the form.
    Phone.waitFor("the browser", () -> Display.getDisplay(LadyKillerMIDP.instance).getCurrent() == Phone.screen);
  }

  @Test
  void ordersFromASiteKeepsItInTheHistoryAndDeliversItAfterTheNights() {
    Phone.openMenu();
    Phone.newGame("Surfer");
    Phone.press(Phone.FIRE);
    Phone.waitFor("home", () -> GameScreen.page == 3);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the browser", () -> GameScreen.page == 19);
    Phone.press(Phone.FIRE);
    // An empty address gets one of two replies, strings 9 or 10, so the test accepts either.
    visit("");
    assertTrue(Phone.text().equals(GameScreen.strings[9]) || Phone.text().equals(GameScreen.strings[10]), Phone.text());
    Phone.press(Phone.FIRE);
    visit("http://www." + GameScreen.strings[5]);
    assertEquals(GameScreen.strings[6], Phone.text());
    Phone.press(Phone.FIRE);
    visit("WWW." + GameScreen.strings[11].toUpperCase());
    assertEquals(2, GameScreen.step);
    Phone.press(Phone.LEFT_SOFT);
    // After the order is confirmed with the left soft key, money is 1 and delivery timer 0 counts
    // at least two nights.
    assertEquals(1, GameScreen.money);
    assertTrue(GameScreen.deliveryTimers[0] >= 2);
    assertEquals(GameScreen.strings[28], Phone.text());
    // with a history, FIRE opens the list, whose first row is a new address
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    visit(GameScreen.strings[14]);
    assertEquals(3, GameScreen.step);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(GameScreen.strings[30], Phone.text());
    assertEquals(1, GameScreen.money);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // The right soft key answers this third site, and its three visits leave save bytes 71 to 73
    // at 1, 2 and 3.
    visit(GameScreen.strings[17]);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(GameScreen.strings[31], Phone.text());
    assertEquals(5, GameScreen.gameState);
    assertEquals(1, GameScreen.save[71]);
    assertEquals(2, GameScreen.save[72]);
    assertEquals(3, GameScreen.save[73]);
    // the history's second row is the first site visited: its order is already running
    Phone.press(Phone.FIRE);
    assertTrue(GameScreen.historyOpen);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Reopening the first site shows strings[12] ahead of the running-order text strings[28].
    assertEquals(GameScreen.strings[12] + " " + GameScreen.strings[28], Phone.text());
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    assertEquals(85, GameScreen.energy);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("home", () -> GameScreen.page == 3);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.LEFT);
    // Cursor 12 is the home row that starts the night.
    assertEquals(12, GameScreen.menu_cursor);
    // The timer read here sets how many nights the loop sleeps.
    int nights = GameScreen.deliveryTimers[0];
    for (int night = 1; night <= nights; night++) {
      Phone.press(Phone.FIRE);
      Phone.waitFor("the night", () -> GameScreen.page == 12);
      // The last morning may stop at step 3, the delivery text, rather than on home.
      Phone.waitFor("the morning", () -> GameScreen.page == 3 || GameScreen.step == 3);
      if (night < nights) {
        assertEquals(0, GameScreen.items[0]);
        // Sleep is refused at full energy, so before each further night the row to the right runs
        // option 178 to spend some energy.
        Phone.press(Phone.RIGHT);
        Phone.option(178);
        Phone.press(Phone.LEFT);
      }
    }
    // Delivery shows section 131 and sets items[0] to 1.
    assertEquals(131, GameScreen.dialogIndex);
    assertEquals(1, GameScreen.items[0]);
    assertTrue(Phone.text().endsWith(" " + GameScreen.strings[91] + "."), Phone.text());
    Phone.readText();
    Phone.waitFor("home", () -> GameScreen.page == 3);
  }
}

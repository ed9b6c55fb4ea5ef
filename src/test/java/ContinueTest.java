/*
 * Checks that Continue restores the saved game. After a shop purchase and a save, the live statics
 * are overwritten, and loading must bring back the stored values. The second test deletes record 2
 * and expects the next save to leave both records in the store again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;

class ContinueTest {
  @Test
  void continueBringsBackTheSavedGame() {
    Phone.openMenu();
    Phone.newGame("Saver");
    // the shop, left of home on the map: buying changes the money
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the shop", () -> GameScreen.page == 5);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the purchase", () -> GameScreen.page == 50);
    Phone.readText();
    Phone.waitFor("the shop", () -> GameScreen.page == 5);
    // Money and strength are kept from before the save to compare with after the load.
    int money = GameScreen.money;
    int strength = GameScreen.strength;
    assertEquals(85, money);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    // These statics are scrambled so that only the load can restore them; dayCount 50 must come
    // back as 1.
    GameScreen.money = 0;
    GameScreen.strength = 0;
    GameScreen.dayCount = 50;
    GameScreen.page = 2;
    GameScreen.playerName = "";
    Phone.press(Phone.FIRE);
    Phone.waitFor("the game", () -> GameScreen.gameState == 5);
    assertEquals(5, GameScreen.page);
    assertEquals(money, GameScreen.money);
    assertEquals(strength, GameScreen.strength);
    assertEquals(1, GameScreen.dayCount);
    assertEquals("Saver", GameScreen.playerName);
    // The purchase shows as items[4] equal to 1 after loading.
    assertEquals(1, GameScreen.items[4]);
  }

  @Test
  void aSaveCutShortAfterTheStateRecordIsWholeAgainAtTheNextSave() throws Exception {
    Phone.openMenu();
    Phone.newGame("Saver");
    Phone.saveAndLeave();
    // the phone went off after the state record was written: the name record is missing
    RecordStore store = RecordStore.openRecordStore("LK10605", false);
    // Deleting record 2 leaves only record 1, the state record.
    store.deleteRecord(2);
    store.closeRecordStore();
    Phone.continueGame();
    Phone.saveAndLeave();
    store = RecordStore.openRecordStore("LK10605", false);
    // Two records again means the save wrote the missing one back.
    assertEquals(2, store.getNumRecords());
    store.closeRecordStore();
  }
}

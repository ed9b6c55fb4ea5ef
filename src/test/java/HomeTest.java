/*
 * Plays the home page of one game that all four tests share, so the Order annotations fix their
 * sequence and each test starts where the last left off. The first two check the energy that
 * options cost and the locked outing. The last two save, change bytes of record 1 through editSave
 * and continue, to test the night, the weekly save and the unlocked outing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HomeTest {
  @BeforeAll
  static void start() {
    Phone.openMenu();
    Phone.newGame("Sleeper");
    Phone.press(Phone.FIRE);
    Phone.waitFor("home", () -> GameScreen.page == 3);
  }

  @Test
  @Order(1)
  void sleepIsRefusedAtFullEnergyAndTheOptionsCostEnergy() {
    // Home opens on cursor 12, where option 177 refuses sleep at full energy.
    assertEquals(12, GameScreen.menu_cursor);
    Phone.option(177);
    Phone.press(Phone.RIGHT);
    Phone.option(178);
    // Option 178 costs 5 energy: 100 to 95.
    assertEquals(95, GameScreen.energy);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.UP);
    Phone.press(Phone.RIGHT);
    assertEquals(13, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("a home chat", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex >= 6 && GameScreen.dialogIndex <= 10);
    // A chat costs 10: 95 to 85.
    assertEquals(85, GameScreen.energy);
    Phone.readText();
    Phone.waitFor("home", () -> GameScreen.page == 3);
  }

  @Test
  @Order(2)
  void page11CallsAndPage10IsLockedUntilTheOutingIsUnlocked() {
    Phone.press(Phone.LEFT);
    assertEquals(11, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 11", () -> GameScreen.page == 11);
    Phone.press(Phone.FIRE);
    Phone.waitFor("section 170", () -> GameScreen.dialogIndex == 170);
    Phone.readText();
    Phone.waitFor("page 11", () -> GameScreen.page == 11);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("section 171", () -> GameScreen.dialogIndex == 171);
    Phone.readText();
    Phone.waitFor("page 11", () -> GameScreen.page == 11);
    // The two calls together bring energy from 85 to 70.
    assertEquals(70, GameScreen.energy);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.waitFor("home", () -> GameScreen.page == 3);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    assertEquals(10, GameScreen.menu_cursor);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the locked outing", () -> GameScreen.dialogIndex == 168);
    Phone.readText();
    Phone.waitFor("page 10", () -> GameScreen.page == 10);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("home", () -> GameScreen.page == 3);
  }

  @Test
  @Order(3)
  void sleepStartsTheNextDayWithFullEnergyAndSavesEverySeventhDay() {
    Phone.saveAndLeave();
    // Bytes 11 and 12 hold the day count as hundreds and remainder, here 6 (see savedDayCount).
    // Byte 13 is 6, and byte 15, the energy, is 50 so that sleep goes ahead.
    Phone.editSave(3, 3, 5, 12, 11, 0, 12, 6, 13, 6, 15, 50);
    Phone.continueGame();
    Phone.press(Phone.FIRE);
    Phone.waitFor("the night", () -> GameScreen.page == 12);
    Phone.waitFor("home", () -> GameScreen.page == 3);
    assertEquals(7, GameScreen.dayCount);
    assertEquals(7, GameScreen.dayOfMonth);
    assertEquals(100, GameScreen.energy);
    assertEquals(GameScreen.strings[73] + " 7.9.", GameScreen.statusText);
    // Day 7 falls on the seventh day, so the night wrote record 1, read here straight from the
    // store.
    assertEquals(7, savedDayCount());
  }

  /**
   * Reads byte 11 times 100 plus byte 12 from record 1; bytes 0 and 7 give 7.
   */
  static int savedDayCount() {
    try {
      RecordStore store = RecordStore.openRecordStore("LK10605", false);
      byte[] save = store.getRecord(1);
      store.closeRecordStore();
      return save[11] * 100 + save[12];
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Test
  @Order(4)
  void theOutingOnceUnlocked() {
    Phone.saveAndLeave();
    // Byte 46 at 1 unlocks the outing, and with energy 100 in byte 15 it leaves 60.
    Phone.editSave(3, 10, 5, 18, 15, 100, 46, 1);
    Phone.continueGame();
    Phone.press(Phone.FIRE);
    Phone.waitFor("the outing", () -> GameScreen.page == 50);
    assertTrue(GameScreen.dialogIndex >= 11 && GameScreen.dialogIndex <= 13);
    assertEquals(60, GameScreen.energy);
  }
}

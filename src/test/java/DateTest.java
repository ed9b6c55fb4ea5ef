/*
 * Plays dates from one game started in BeforeAll and shared by both tests. Each test sets the save
 * bytes it needs through Phone.enter or Phone.toMap, then reads affinityBar after each gift, talk
 * and option. The helpers option, options, give and talk each note the page they start on and wait
 * to be back on it, so they can be chained. startDate repeats the booking until page 15 opens.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DateTest {
  @BeforeAll
  static void start() {
    Phone.openMenu();
    Phone.newGame("karabasbimbas");
  }

  /** On the booked day, page 26 takes her out, and nine times in ten the date (page 15) follows. */
  static void startDate() {
    // Each round goes through enter, which resets the save bytes, so the booked day holds again
    // after a refusal.
    do {
      Phone.enter(4, 31, 0, 32, 1, 18, 0, 19, 0);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      Phone.waitFor("page 24", () -> GameScreen.page == 24);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.waitFor("the booked day", () -> GameScreen.page == 26 && GameScreen.dialogIndex == 23);
      Phone.readText();
      Phone.waitFor("her answer", () -> GameScreen.dialogIndex == 24 || GameScreen.dialogIndex == 25);
      Phone.readText();
      Phone.waitFor("the date or page 24", () -> GameScreen.page == 15 || GameScreen.page == 24);
    } while (GameScreen.page != 15);
    // Every date starts at affinity 0 with the cursor on 27.
    assertEquals(0, GameScreen.affinityBar);
    assertEquals(27, GameScreen.menu_cursor);
  }

  /** Moves the date menu's cursor with the given keys and runs the option, back on the page. */
  static void option(int section, int... keys) {
    options(section, section, keys);
  }

  /** As option, for an option whose text is one of the sections first to last. */
  static void options(int first, int last, int... keys) {
    // The page is noted before any key moves away from it.
    int page = GameScreen.page;
    for (int key : keys) {
      Phone.press(key);
    }
    Phone.press(Phone.FIRE);
    // Any section in the range is accepted, since the text varies among them.
    Phone.waitFor("sections " + first + " to " + last,
        () -> GameScreen.dialogIndex >= first && GameScreen.dialogIndex <= last);
    Phone.readText();
    Phone.waitFor("page " + page, () -> GameScreen.page == page);
  }

  /** Gives the given item from the inventory, which opens on its cancel slot. */
  static void give(int item, int section) {
    int page = GameScreen.page;
    Phone.press(Phone.FIRE);
    Phone.waitFor("the inventory", () -> GameScreen.page == 27);
    // menu_cursor holds the item index, so RIGHT is pressed until it matches.
    while (GameScreen.menu_cursor != item) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.FIRE);
    Phone.waitFor("section " + section, () -> GameScreen.dialogIndex == section);
    Phone.readText();
    Phone.waitFor("page " + page, () -> GameScreen.page == page);
  }

  /** Talks on page 28 or 47: the question, then the right or a wrong answer from the list. */
  static void talk(boolean right, int... keys) {
    int page = GameScreen.page;
    for (int key : keys) {
      Phone.press(key);
    }
    Phone.press(Phone.FIRE);
    Phone.waitFor("the question", () -> GameScreen.page == 28 || GameScreen.page == 47);
    int question = GameScreen.dialogIndex;
    // Questions are odd sections from 87 to 127, and each answer list is the section after its
    // question.
    assertTrue(question >= 87 && question <= 127 && question % 2 == 1, "question " + question);
    Phone.readText();
    Phone.waitFor("the answers", () -> GameScreen.step == 1);
    assertEquals(question + 1, GameScreen.dialogIndex);
    int start = GameScreen.dialogLineStarts[GameScreen.dialogIndex];
    // A messageTypes entry of 1 marks the right answer. DOWN moves until the row's type matches
    // the answer wanted, so a wrong answer stops on the first row whose type is not 1.
    while ((GameScreen.messageTypes[start + GameScreen.menu_cursor] == 1) != right) {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
    Phone.waitFor("her reply", () -> GameScreen.step == 2);
    // Right replies are sections 81 to 83 and wrong ones 84 to 86.
    assertTrue(right ? GameScreen.dialogIndex >= 81 && GameScreen.dialogIndex <= 83
        : GameScreen.dialogIndex >= 84 && GameScreen.dialogIndex <= 86);
    Phone.readText();
    // On page 9, the date place, a right answer adds one of sections 154 to 156 before the return.
    if (page == 9 && right) {
      Phone.waitFor("what she tells", () -> GameScreen.dialogIndex >= 154 && GameScreen.dialogIndex <= 156);
      Phone.readText();
    }
    Phone.waitFor("page " + page, () -> GameScreen.page == page);
  }

  @Test
  void theDateRaisesAffinityToItsHighPointAndEnds() {
    startDate();
    assertNotNull(GameScreen.backgroundImage);
    // the generated background reloads the item icons with their 14-pixel frames
    assertEquals(14, GameScreen.itemSprite.width);
    // idle, the options hide; the first key only shows them again
    Phone.waitFor("the options to hide", () -> GameScreen.animationCounter > 62);
    Phone.press(Phone.DOWN);
    assertEquals(27, GameScreen.menu_cursor);
    give(2, 71);
    // Item 2 adds 20, taking affinity from 0 to 20. Item 0 leaves it unchanged, since the first
    // right talk reads 30.
    assertEquals(20, GameScreen.affinityBar);
    give(0, 73);
    talk(true, Phone.DOWN);
    assertEquals(30, GameScreen.affinityBar);
    talk(false);
    // A wrong answer takes 10 off: 30 to 20. Three right answers then give 50.
    assertEquals(20, GameScreen.affinityBar);
    for (int i = 0; i < 3; i++) {
      talk(true);
    }
    assertEquals(50, GameScreen.affinityBar);
    option(132);
    options(76, 78, Phone.DOWN, Phone.DOWN);
    for (int i = 0; i < 4; i++) {
      options(76, 78);
    }
    option(132);
    // Option 132, five of sections 76 to 78 and option 132 again take affinity from 50 to 75.
    assertEquals(75, GameScreen.affinityBar);
    option(75, Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT);
    option(79, Phone.DOWN);
    assertEquals(100, GameScreen.affinityBar);
    Phone.press(Phone.UP);
    Phone.press(Phone.LEFT);
    give(4, 72);
    // Item 4 takes 5 off: 100 to 95.
    assertEquals(95, GameScreen.affinityBar);
    option(75, Phone.RIGHT);
    assertEquals(100, GameScreen.affinityBar);
    int experience = GameScreen.experience;
    Phone.press(Phone.LEFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 29", () -> GameScreen.page == 29 && GameScreen.dialogIndex == 80);
    Phone.press(Phone.FIRE);
    Phone.readText();
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    // Ending the date at 100 through page 29 adds 100 experience and sets items[3] to 1.
    assertEquals(experience + 100, GameScreen.experience);
    assertEquals(1, GameScreen.items[3]);
    startDate();
    option(74, Phone.DOWN);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 24", () -> GameScreen.page == 24);
    // Leaving the second date through page 24 after option 74 raises items[3] to 2.
    assertEquals(2, GameScreen.items[3]);
  }

  @Test
  void theDatePlaceOpensAtTheHighestLevelAndClosesAfterNeglect() {
    // With byte 16 at 30 and byte 17 at 0 the place answers too early, section 138.
    Phone.toMap(9, 16, 30, 17, 0);
    Phone.press(Phone.FIRE);
    Phone.waitFor("too early", () -> GameScreen.dialogIndex == 138);
    Phone.readText();
    // Bytes 16 at 31, 17 at 1 and 18 at 8 bring the neglect refusal, section 134.
    Phone.toMap(9, 16, 31, 17, 1, 18, 8);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the neglect refusal", () -> GameScreen.dialogIndex == 134);
    Phone.readText();
    Phone.enter(9, 18, 0);
    // With byte 18 back at 0 the place opens at affinity 30 with the cursor on 46.
    assertEquals(30, GameScreen.affinityBar);
    assertEquals(46, GameScreen.menu_cursor);
    Phone.press(Phone.DOWN);
    give(2, 71);
    // Here item 2 adds 10: 30 to 40. The three right talks that follow bring affinity to 70.
    assertEquals(40, GameScreen.affinityBar);
    talk(true, Phone.DOWN);
    talk(true);
    talk(true);
    assertEquals(70, GameScreen.affinityBar);
    option(132);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("page 46", () -> GameScreen.page == 46 && GameScreen.dialogIndex == 139);
    Phone.press(Phone.FIRE);
    Phone.readText();
    Phone.waitFor("the date place", () -> GameScreen.page == 9);
    // Page 46, section 139, raises affinity from 70 to 100.
    assertEquals(100, GameScreen.affinityBar);
    option(132);
    Phone.press(Phone.DOWN);
    give(4, 72);
    // Here item 4 takes 10 off: 100 to 90.
    assertEquals(90, GameScreen.affinityBar);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the town map", () -> GameScreen.page == 2);
  }
}

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {

  public static Command okCommand = new Command("", Command.OK, 1);
  public static Command backCommand = new Command("", Command.BACK, 1);
  public static SpriteSheet cursorSprite;
  public static Image backdropArt;
  public static Image backgroundImage;
  public static Random random = new Random();
  public static String[] messages = new String[400];
  public static int[] lineStarts = new int[184];
  public static int[] lineEnds = new int[184];
  public static int currentPage = 0;
  public static int currentLine = 0;
  public static int cursor = 0;
  public static int frameCount = 0;
  public static int hintCount = 0;
  /**
   * In the MIDP Font constants, 64, 1 and 0 select a proportional, bold, medium font.
   */
  public static final Font font = Font.getFont(64, 1, 0);
  public static String[] strings = new String[150];
  public static int bonus = 0;
  public static int level = 0;
  public static int animTicks = 0;
  public static boolean inputLocked = false;
  public static int tick = 0;
  public static int lastKey = 0;
  public static int action = 0;
  public static int dialogTimer = 0;
  public static int layoutTop = 17;
  public static int loadStep = 1;
  public static int difficulty2 = 3;
  public static int returnState = 1;
  public static int phase = 0;
  public static int selection = 0;
  public static boolean caught = false;
  public static boolean armorBroken = false;
  public static int strength = 0;
  public static int bravery = 0;
  public static int difficulty = 0;
  public static int gold = 0;
  public static int energy = 0;
  public static int[] itemCounts = new int[7];
  public static int pressOffset;
  public static int age = 0;
  public static int bulletCount = 0;
  public static int leftBoxState = 0;
  public static int groundY = 111;
  public static int camX = 0;
  public static int camY = 0;
  public static SpriteSheet coinSprite;
  public static Image boxImage2;
  public static boolean[] enemyAlive = new boolean[12];
  public static int[] enemyX = new int[12];
  public static int[] enemyY = new int[12];
  public static int[] enemyHp = new int[12];
  public static int[] enemyType = new int[12];
  public static int[] frameTimers = new int[]{0, 0, 0};

  public static SpriteSheet backdropSprite;
  public static SpriteSheet bulletSprite;
  public static SpriteSheet cachedSpriteA;
  public static SpriteSheet cachedSpriteB;

  private static void updateMenuOne(Graphics g) {
    // The game actions are 2 LEFT, 5 RIGHT, 1 UP, 6 DOWN and 8 FIRE. The items form a 2x2 grid: 33
    // top left, 34 top right, 35 bottom right and 36 bottom left, which is back. Every direction
    // press is consumed, even one that moves nothing.
    if (!inputLocked && action == 2) {
      if (selection == 34) {
        selection = 33;
      } else if (selection == 35) {
        selection = 36;
      }

      consumeKey();
    }

    if (!inputLocked && action == 5) {
      if (selection == 33) {
        selection = 34;
      } else if (selection == 36) {
        selection = 35;
      }

      consumeKey();
    }

    if (!inputLocked && action == 1) {
      if (selection == 36) {
        selection = 33;
      } else if (selection == 35) {
        selection = 34;
      }

      consumeKey();
    }

    if (!inputLocked && action == 6) {
      if (selection == 34) {
        selection = 35;
      } else if (selection == 33) {
        selection = 36;
      }

      consumeKey();
    }

    drawBackdrop(g);
    drawToast(g);
    // Selection ids only have meaning within the active menu. Here 36 is the back item, but in
    // updateMenuThree it is a paid choice.
    switch (selection) {
      case 33:
        cursorSprite.drawFrame(g, 6 - pressOffset, 42 + pressOffset, isUnlocked(33) ? 0 : 1);
        drawTooltip(g, 6, 42, strings[110], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(33)) {
            gold -= 15;
            ++itemCounts[4];
            currentPage = 50;
          } else {
            currentPage = 164;
          }

          // currentLine must be set to the page's first line before layout. lineStarts and
          // lineEnds hold the line range in messages for each of the 184 pages.
          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 34:
        cursorSprite.drawFrame(g, 98 - pressOffset, 28 + pressOffset, isUnlocked(34) ? 0 : 1);
        drawTooltip(g, 98, 28, strings[111], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(34)) {
            gold -= 20;
            ++itemCounts[5];
            currentPage = 51;
          } else {
            currentPage = 164;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 35:
        cursorSprite.drawFrame(g, 98 - pressOffset, 98 + pressOffset, isUnlocked(35) ? 0 : 1);
        drawTooltip(g, 98, 98, strings[112], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(35)) {
            gold -= 10;
            ++itemCounts[6];
            currentPage = 52;
          } else {
            currentPage = 164;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 36:
        cursorSprite.drawFrame(g, 6 - pressOffset, 96 + pressOffset, 0);
        drawTooltip(g, 6, 96, strings[141], true);
        if (!inputLocked && action == 8) {
          selection = returnState;
          changeScene(2, true);
          consumeKey();
        }
    }

  }

  private static void updateMenuTwo(Graphics g) {
    if (!inputLocked && action == 2) {
      if (selection == 44) {
        selection = 43;
      } else if (selection == 43) {
        selection = 46;
      } else if (selection == 46) {
        selection = 45;
      }

      consumeKey();
    }

    if (!inputLocked && action == 5) {
      if (selection == 45) {
        selection = 46;
      } else if (selection == 46) {
        selection = 43;
      } else if (selection == 43) {
        selection = 44;
      }

      consumeKey();
    }

    drawBackdrop(g);
    drawToast(g);
    switch (selection) {
      case 43:
        cursorSprite.drawFrame(g, 90 - pressOffset, 56 + pressOffset, isUnlocked(43) ? 0 : 1);
        drawTooltip(g, 90, 56, strings[117], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(43)) {
            currentPage = 53;
            gold -= 5;
            energy -= 20;
            if (bravery < 127) {
              ++bravery;
            }

            addExperience(1);
          } else if (gold < 5) {
            currentPage = 164;
          } else {
            currentPage = 163;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 44:
        cursorSprite.drawFrame(g, 118 - pressOffset, 60 + pressOffset, isUnlocked(44) ? 0 : 1);
        drawTooltip(g, 118, 60, strings[118], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(44)) {
            currentPage = 54;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(44, true);
          } else {
            if (gold < 10) {
              currentPage = 164;
            } else {
              currentPage = 163;
            }

            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 45:
        cursorSprite.drawFrame(g, 20 - pressOffset, 50 + pressOffset, isUnlocked(45) ? 0 : 1);
        drawTooltip(g, 20, 50, strings[119], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(45)) {
            // Page 56 refunds 15 gold, so the net gold change is +10 there and -5 on page 57.
            currentPage = 56 + randomInt(2);
            gold -= 5;
            energy -= 25;
            addExperience(1);
            if (currentPage == 56) {
              gold += 15;
            }
          } else if (gold < 5) {
            currentPage = 164;
          } else {
            currentPage = 163;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 46:
        cursorSprite.drawFrame(g, 76 - pressOffset, 46 + pressOffset, 0);
        drawTooltip(g, 76, 46, strings[141], true);
        if (!inputLocked && action == 8) {
          selection = returnState;
          changeScene(2, true);
          consumeKey();
        }
    }

  }

  private static void updateRollChoice(Graphics g) {
    drawBackdrop(g);
    switch (phase) {
      case 0:
        drawTextScene(g, 2);
        if (currentLine > lineEnds[currentPage]) {
          if (randomInt(2) == 0) {
            gold -= 10;
            energy -= 20;
            bravery += 3;
            // Bravery is capped at 127, the same cap every other increment of bravery and strength
            // keeps.
            if (bravery > 127) {
              bravery = 127;
            }

            addExperience(2);
            selection = returnState;
            changeScene(8, true);
          } else {
            currentPage = 55;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            phase = 1;
          }
        }
        break;
      case 1:
        drawTextScene(g, 2);
        if (currentLine > lineEnds[currentPage]) {
          gold -= 10;
          energy = 0;
          changeScene(3, false);
          changeScene(12, true);
          tick = 0;
          phase = 1;
          layoutTop = 17;
        }
    }

  }

  private static void updateMenuThree(Graphics g) {
    if (!inputLocked && action == 2) {
      if (selection == 37) {
        selection = 36;
      } else if (selection == 36) {
        selection = 38;
      }

      consumeKey();
    }

    if (!inputLocked && action == 5) {
      if (selection == 38) {
        selection = 36;
      } else if (selection == 36) {
        selection = 37;
      }

      consumeKey();
    }

    if (!inputLocked && action == 1) {
      if (selection == 39) {
        selection = 36;
      }

      consumeKey();
    }

    if (!inputLocked && action == 6) {
      if (selection == 38) {
        selection = 39;
      } else if (selection == 36) {
        selection = 39;
      } else if (selection == 37) {
        selection = 39;
      }

      consumeKey();
    }

    drawBackdrop(g);
    drawToast(g);
    switch (selection) {
      case 36:
        cursorSprite.drawFrame(g, 84 - pressOffset, 52 + pressOffset, isUnlocked(36) ? 0 : 1);
        drawTooltip(g, 84, 52, strings[120], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(36)) {
            energy -= 25;
            gold -= 10;
            if (strength < 127) {
              ++strength;
            }

            addExperience(1);
            currentPage = 59;
          } else if (gold < 10) {
            currentPage = 164;
          } else {
            currentPage = 163;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 37:
        cursorSprite.drawFrame(g, 114 - pressOffset, 56 + pressOffset, isUnlocked(37) ? 0 : 1);
        drawTooltip(g, 114, 56, strings[121], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(37)) {
            energy -= 10;
            currentPage = 60;
          } else {
            currentPage = 163;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 38:
        cursorSprite.drawFrame(g, 18 - pressOffset, 48 + pressOffset, isUnlocked(38) ? 0 : 1);
        drawTooltip(g, 18, 48, strings[122], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(38)) {
            currentPage = 61;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(38, true);
          } else {
            // A locked choice shows page 167 while the armor is intact, and page 163 once
            // armorBroken is set.
            if (!armorBroken) {
              currentPage = 167;
            } else {
              currentPage = 163;
            }

            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 39:
        cursorSprite.drawFrame(g, 68 - pressOffset, 108 + pressOffset, 0);
        drawTooltip(g, 68, 108, strings[141], true);
        if (!inputLocked && action == 8) {
          selection = returnState;
          changeScene(2, true);
          consumeKey();
        }
    }

  }

  private static void updateDecisionScreen(Graphics g) {
    drawBackdrop(g);
    switch (phase) {
      case 0:
        drawTextScene(g, 2);
        if (currentLine > lineEnds[currentPage]) {
          // More strength shrinks the bound, so a draw under 10 becomes likelier. Strength 40
          // gives a bound of 40. Success shows page 62 and clears both caught and armorBroken.
          if (randomInt(60 - (strength >> 1)) < 10) {
            currentPage = 62;
            caught = false;
            armorBroken = false;
          } else {
            currentPage = 63;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          phase = 1;
        }
        break;
      case 1:
        drawTextScene(g, 2);
        if (currentLine > lineEnds[currentPage]) {
          energy -= 50;
          selection = returnState;
          changeScene(6, true);
        }
    }

  }

  private static void updateMenuFour(Graphics g) {
    if (!inputLocked && action == 2) {
      if (selection == 41) {
        selection = 40;
      } else if (selection == 39) {
        selection = 42;
      } else if (selection == 40) {
        selection = 43;
      } else if (selection == 42) {
        selection = 43;
      }

      consumeKey();
    }

    if (!inputLocked && action == 5) {
      if (selection == 43) {
        selection = 40;
      } else if (selection == 40) {
        selection = 41;
      } else if (selection == 42) {
        selection = 39;
      }

      consumeKey();
    }

    if (!inputLocked && action == 1) {
      if (selection == 43) {
        selection = 40;
      } else if (selection == 42) {
        selection = 40;
      } else if (selection == 39) {
        selection = 41;
      }

      consumeKey();
    }

    if (!inputLocked && action == 6) {
      if (selection == 43) {
        selection = 42;
      } else if (selection == 41) {
        selection = 39;
      } else if (selection == 40) {
        selection = 42;
      }

      consumeKey();
    }

    drawBackdrop(g);
    drawToast(g);
    // Here 39 is a paid choice and 43 is back, unlike updateMenuTwo and updateMenuThree, where
    // those ids mean other items.
    switch (selection) {
      case 39:
        cursorSprite.drawFrame(g, 98 - pressOffset, 78 + pressOffset, isUnlocked(39) ? 0 : 1);
        drawTooltip(g, 98, 78, strings[123], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(39)) {
            changeScene(39, true);
            currentPage = 174;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            loadChildAssets();
          } else {
            currentPage = 163;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 40:
        cursorSprite.drawFrame(g, 46 - pressOffset, 36 + pressOffset, isUnlocked(40) ? 0 : 1);
        drawTooltip(g, 46, 36, strings[124], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(40)) {
            changeScene(40, true);
            currentPage = 175;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            loadPotAssets();
          } else {
            currentPage = 163;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 41:
        cursorSprite.drawFrame(g, 90 - pressOffset, 34 + pressOffset, isUnlocked(41) ? 0 : 1);
        drawTooltip(g, 90, 34, strings[125], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(41)) {
            changeScene(41, true);
            currentPage = 176;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            resetRound();
          } else {
            currentPage = 163;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 42:
        cursorSprite.drawFrame(g, 46 - pressOffset, 76 + pressOffset, isUnlocked(42) ? 0 : 1);
        drawTooltip(g, 46, 76, strings[126], true);
        if (!inputLocked && action == 8) {
          if (isUnlocked(42)) {
            currentPage = 64;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(42, true);
          } else {
            if (!armorBroken) {
              currentPage = 167;
            } else {
              currentPage = 163;
            }

            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(50, false);
          }

          consumeKey();
        }
        break;
      case 43:
        cursorSprite.drawFrame(g, 18 - pressOffset, 54 + pressOffset, 0);
        drawTooltip(g, 18, 54, strings[141], true);
        if (!inputLocked && action == 8) {
          selection = returnState;
          changeScene(2, true);
          consumeKey();
        }
    }

  }

  private static void loadChildAssets() {
    stopMusic();
    leftBoxState = 3;
    bulletCount = 100;
    // This is the time limit per column, in frames. Difficulty 0 gives 1000 / 80 = 12 and
    // difficulty 100 gives 800 / 80 = 10. The first column gets 6 extra frames. A hit stays lit
    // until the timer falls below camY - 5, which is 7 at difficulty 0.
    camY = (1000 - difficulty * 2) / 80;
    camX = camY + 6;
    groundY = camY - 5;
    frameTimers[0] = -1;
    frameTimers[1] = -1;
    frameTimers[2] = -1;
    bulletSprite = null;
    backdropSprite = null;
    coinSprite = null;
    boxImage2 = null;
    cachedSpriteA = null;
    cachedSpriteB = null;
    // Every sheet is unreferenced before the collection, so their memory can be reclaimed before
    // the new sheets are allocated.
    System.gc();
    backdropSprite = new SpriteSheet("/deti.png", 32, 60);
    bulletSprite = new SpriteSheet("/1.png", 25, 30);
  }

  // Keys 1-3 must match the highlighted column before the timer runs out; a miss costs one of the lives.
  private static void paintReelGame(Graphics g) {
    g.setColor(167, 197, 160);
    g.fillRect(0, 0, 128, 127);
    g.setColor(144, 176, 140);
    g.fillRect(16, 16, 96, 111);
    g.setColor(81, 125, 72);
    g.fillRect(0, 93, 128, 34);
    // 100 means the game has not started yet; loadChildAssets sets it. Any other positive value is
    // the number of columns left to play.
    if (bulletCount == 100) {
      g.setColor(0, 0, 0);
      // The start prompt, and FIRE as a way to start, only apply once currentLine has left the
      // page range, that is, once the intro text is finished.
      if (currentLine < lineStarts[currentPage] || currentLine > lineEnds[currentPage]) {
        // (128 - width) >> 1 centres the string on the 128-pixel screen, because the shift binds
        // looser than the minus. A 60-pixel string starts at x 34.
        g.drawString(strings[82], 128 - font.stringWidth(strings[82]) >> 1, 39, 0);
        if (!inputLocked && action == 8) {
          // This is the number of columns to play. For example, difficulty 30 gives 10 + 5 = 15.
          bulletCount = 10 + difficulty / 6;
          frameTimers[0] = randomInt(3);
          frameTimers[1] = randomInt(2);
          // The next column must differ from the current one. A draw that repeats it is replaced
          // by column 2, which works as long as the draw itself is 0 or 1.
          if (frameTimers[1] == frameTimers[0]) {
            frameTimers[1] = 2;
          }
        }
      }
    } else if (bulletCount > 0) {
      if (camX == 0 || !inputLocked && (lastKey == 49 || lastKey == 50 || lastKey == 51)) {
        --bulletCount;
        // A miss is either a timeout (camX at 0) or a press of 1, 2 or 3 that does not match the
        // highlighted column. Key codes 49 to 51 are the Canvas codes for those digits.
        if (camX == 0 || !inputLocked && lastKey == 49 && frameTimers[0] != 0 || !inputLocked && lastKey == 50 && frameTimers[0] != 1 || !inputLocked && lastKey == 51 && frameTimers[0] != 2) {
          playMusic(1);
          // leftBoxState holds the lives and starts at 3. Losing the last one ends the game at
          // once by zeroing the column count.
          --leftBoxState;
          if (leftBoxState == 0) {
            bulletCount = 0;
          }

          frameTimers[2] = -1;
        } else {
          playMusic(0);
          frameTimers[2] = frameTimers[0];
        }

        frameTimers[0] = frameTimers[1];
        frameTimers[1] = randomInt(2);
        if (frameTimers[1] == frameTimers[0]) {
          frameTimers[1] = 2;
        }

        // Restart the timer for the new column. camX is decremented again below in this same
        // frame.
        camX = camY;
        consumeKey();
      }

      --camX;
      // Running out of lives pays nothing and shows page 160. Finishing with lives left pays
      // difficulty * 2 gold and shows page 159. The gold is credited only after the result page
      // has been read.
      if (bulletCount == 0) {
        camX = 0;
        frameTimers[0] = -1;
        frameTimers[1] = -1;
        if (leftBoxState == 0) {
          age = 0;
          currentPage = 160;
        } else {
          age = difficulty * 2;
          currentPage = 159;
        }

        currentLine = lineStarts[currentPage];
        layoutText(messages[currentLine]);
      }
    }

    // Clear the hit highlight about six frames after a correct press.
    if (camX < groundY) {
      frameTimers[2] = -1;
    }

    bulletSprite.drawFrame(g, 50, 4, frameTimers[0]);

    // The columns sit at x 16, 48 and 80. Frame 1 marks the target, frame 2 the last hit and frame
    // 0 an idle column.
    for (int i = 0; i < 3; ++i) {
      if (frameTimers[0] == i) {
        backdropSprite.drawFrame(g, 16 + i * 32, 55, 1);
      } else if (frameTimers[2] == i) {
        backdropSprite.drawFrame(g, 16 + i * 32, 55, 2);
      } else {
        backdropSprite.drawFrame(g, 16 + i * 32, 55, 0);
      }
    }

    if (currentLine >= lineStarts[currentPage] && currentLine <= lineEnds[currentPage]) {
      drawTextScene(g, 2);
      if (currentLine > lineEnds[currentPage]) {
        // A value of 100 means the page just finished was the intro, not the result, so nothing is
        // paid and the game waits for FIRE.
        if (bulletCount == 100) {
          consumeKey();
          return;
        }

        // The result page is done, so pay out and leave. The energy cost is charged whether the
        // player won or lost.
        energy -= 35;
        gold += age;
        selection = returnState;
        changeScene(7, true);
        consumeKey();
        playMusic(4);
      }
    }

  }

  private static void loadPotAssets() {
    stopMusic();
    bulletCount = 0;
    leftBoxState = 64;
    groundY = 111;

    for (int i = 0; i < 12; ++i) {
      enemyAlive[i] = false;
    }

    // Both values are bravery scaled down with a floor of 1. For example, bravery 127 gives 15
    // here and 7 below.
    frameTimers[0] = bravery >> 3;
    if (frameTimers[0] == 0) {
      frameTimers[0] = 1;
    }

    frameTimers[1] = bravery >> 4;
    if (frameTimers[1] == 0) {
      frameTimers[1] = 1;
    }

    age = 0;
    bulletCount = -1;
    // The time budget grows with bravery. Bravery 0 gives 20 * 1000 / 80 = 250, and bravery 127
    // gives 35 * 1000 / 80 = 437. camY then becomes 250 * 16 / 121 = 33, or 57 for the larger
    // budget.
    camX = (20 + (bravery >> 3)) * 1000 / 80;
    camY = (camX << 4) / 121;
    bulletSprite = null;
    backdropSprite = null;
    coinSprite = null;
    boxImage2 = null;
    cachedSpriteA = null;
    cachedSpriteB = null;
    System.gc();
    coinSprite = new SpriteSheet("/penize.png", 18, 12);
    boxImage2 = loadImage("/hrnek.png");
  }

  // Activates the first free slot at a random x above the screen; does nothing when all slots are busy.
  private static void queueSlot(int hp, int type) {
    int slot;

    // The loop stops at slot 11 rather than reading past the end, so when every slot is taken it
    // lands on a busy slot 11; the check below then leaves it alone.
    for (slot = 0; enemyAlive[slot] && slot < 11; ++slot) {
    }

    if (!enemyAlive[slot]) {
      enemyAlive[slot] = true;
      enemyX[slot] = randomInt(110);
      enemyY[slot] = -12;
      enemyHp[slot] = hp;
      enemyType[slot] = type;
    }

  }

  private static boolean hasSlotsActive() {
    boolean found = false;

    for (int i = 0; !found && i < 12; ++i) {
      if (enemyAlive[i]) {
        found = true;
      }
    }

    return found;
  }
}

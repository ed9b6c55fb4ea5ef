import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * All state is static and shared by every scene, and several fields change meaning per minigame.
 * In the coin scene leftBoxState is the basket x and groundY its y. In the fight round they are
 * the player's and the opponent's pose frames. camX is a countdown in both, and bulletCount is a
 * phase flag whose values differ between the two.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {
    public static Command okCommand = new Command("", Command.OK, 1);
    public static Command backCommand = new Command("", Command.BACK, 1);
    public static SpriteSheet cursorSprite;
    public static Image bufferImage;
    public static Image backgroundImage;
    public static Random random = new Random();
    public static String[] messages = new String[400];
    public static int[] branchFlags = new int[400];
    public static int[] lineStarts = new int[184];
    public static int[] lineEnds = new int[184];
    public static int currentPage = 0;
    public static int currentLine = 0;
    public static int energy2 = 0;
    public static int auxCounter = 0;
    public static int auxState = 0;
    /**
     * Proportional face, bold style, medium size.
     */
    public static final Font font = Font.getFont(64, 1, 0);
    public static String[] strings = new String[150];
    public static int listIndex = 0;
    public static int listCount = 0;
    public static boolean isActive = false;
    public static int tick = 0;
    public static int keyCode = 0;
    public static int action = 0;
    public static int returnState = 1;
    public static int secondaryState = 1;
    public static int tertiaryState = 1;
    public static int phase = 0;
    public static int selection = 0;
    public static boolean healthFlag = false;
    public static boolean codeFlag = false;
    public static int eventCount = 0;
    public static int rank = 0;
    public static int attempts = 0;
    public static int attemptCount = 0;
    public static boolean bonusTaken2 = false;
    public static int morale = 0;
    /**
     * The last four quiz picks, newest first.
     */
    public static int[] recentChoices = new int[4];
    public static int pageOffset = 8 + randomInt(85);
    public static int pusaY = 8 + randomInt(96);
    public static int strength = 0;
    public static int bravery = 0;
    public static int difficulty = 0;
    public static int score = 0;
    public static int energy = 0;
    public static int[] itemCounts = new int[7];
    public static int pressOffset;
    public static int age = 0;
    public static int bulletCount = 0;
    public static int leftBoxState = 0;
    public static int groundY = 111;
    public static int leftLives = 0;
    public static int rightLives = 0;
    public static int camX = 0;
    public static int camY = 0;
    public static SpriteSheet coinSprite;
    public static Image boxImage2;
    public static boolean[] enemyAlive = new boolean[12];
    public static int[] enemyX = new int[12];
    public static int[] enemyY = new int[12];
    public static int[] enemyHp = new int[12];
    public static int[] enemyType = new int[12];
    /**
     * Index 0 is the player's pose timer and index 1 the opponent's in the fight round. The coin
     * scene reads entries as payouts indexed by coin frame.
     */
    public static int[] frameTimers = {0, 0, 0};
    public static SpriteSheet backdropSprite;
    public static SpriteSheet bulletSprite;
    public static SpriteSheet cachedSpriteA;
    public static SpriteSheet cachedSpriteB;

    private static void drawMeterScene(Graphics g) {
        // Game actions LEFT (2) and RIGHT (5) slide the basket 4 pixels per frame. Starting from 0
        // it stays within 0..112.
        if (action == 5 && leftBoxState < 110) {
            leftBoxState += 4;
        }
        if (action == 2 && leftBoxState > 0) {
            leftBoxState -= 4;
        }
        g.setColor(166, 230, 230);
        g.fillRect(0, 0, 128, 128 - 1);
        g.setColor(152, 208, 208);
        g.fillRect(16, 16, 128 - 32, 127 - 16);
        g.setColor(0, 0, 0);
        g.drawRect(1, 1, 128 - 3, 10);
        // Integer division by camY, so camY must be nonzero here. The bar shrinks as camX counts
        // down and is clamped to 122 pixels.
        if ((camX << 4) / camY > 128 - 6) {
            g.fillRect(3, 3, 128 - 6, 10 - 3);
        } else {
            g.fillRect(3, 3, (camX << 4) / camY, 10 - 3);
        }
        g.drawString("$ " + age, 2, 13, 0);

        // In this scene bulletCount -1 means waiting to start: the prompt shows once the intro
        // text is done, and FIRE sets it to 0. 0 means coins are falling, and 1 means the closing
        // text on page 159 is up.
        if (bulletCount == -1) {
            if (currentLine < lineStarts[currentPage] || currentLine > lineEnds[currentPage]) {
                // (128 - width) >> 1 centres the prompt, because minus binds tighter than >>.
                g.drawString(strings[82], 128 - font.stringWidth(strings[82]) >> 1, 19, 0);
                if (!isActive && action == 8) {
                    bulletCount = 0;
                }
            }
        } else {
            if (camX > 0) {
                camX--;
            }
            // Every tenth tick, while time remains, a slot is queued when randomInt(10) returns
            // less than 8.
            if (camX > 0 && tick % 10 == 0 && randomInt(10) < 8) {
                queueSlot(randomInt(2), 2 + randomInt(3));
            }
            for (int i = 0; i < 12; i++) {
                if (enemyAlive[i]) {
                    // enemyType is the fall speed in pixels per frame; coins that pass the bottom
                    // edge are dropped.
                    enemyY[i] += enemyType[i];
                    if (enemyY[i] > 128 - 1) {
                        enemyAlive[i] = false;
                    }
                    // A coin is caught when its centre (x + 9) lies strictly inside the 18-pixel
                    // basket and its 12-pixel height, less 2 pixels at each end, straddles the
                    // basket's y. The coin's frame enemyHp indexes frameTimers for the payout, so
                    // it must be 0..2.
                    if (enemyX[i] + 9 > leftBoxState && enemyX[i] + 9 < leftBoxState + 18 && enemyY[i] + 12 - 2 > groundY && enemyY[i] + 2 < groundY) {
                        playMusic(0);
                        age += frameTimers[enemyHp[i]];
                        enemyAlive[i] = false;
                    }
                    coinSprite.drawFrame(g, enemyX[i], enemyY[i], enemyHp[i]);
                }
            }
            // The scene ends only when the timer is out and hasSlotsActive reports nothing
            // pending, so queued coins still fall after time runs out.
            if (bulletCount == 0 && camX == 0 && !hasSlotsActive()) {
                bulletCount = 1;
                currentPage = 159;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
            }
        }
        g.drawImage(boxImage2, leftBoxState, groundY, 0);

        if (currentLine >= lineStarts[currentPage] && currentLine <= lineEnds[currentPage]) {
            drawTextScene(g, 2);
            // This is seen only on the frame drawTextScene pushed currentLine past the page end;
            // the outer test excludes it after that.
            if (currentLine > lineEnds[currentPage]) {
                if (bulletCount == -1) {
                    consumeKey();
                    return;
                }
                energy -= 35;
                score += age;
                selection = returnState;
                changeScene(7, true);
                consumeKey();
                playMusic(4);
            }
        }
    }

    private static void resetRound() {
        stopMusic();
        bulletCount = 0;
        leftBoxState = 0;
        frameTimers[0] = 0;
        leftLives = 12;
        groundY = 0;
        frameTimers[1] = 0;
        rightLives = 12;
        // Round timer. camY is chosen so that (camX << 4) / camY starts near the full bar width.
        // With strength 0, camX = 30 * 1000 / 80 = 375 and camY = 6000 / 121 = 49, so the first
        // bar is 6000 / 49 = 122 and is clamped.
        camX = (30 - (strength >> 4)) * 1000 / 80;
        camY = (camX << 4) / (128 - 7);

        // References are dropped before System.gc so the old sheets can be reclaimed before the
        // two 35x58 box sheets are loaded.
        bulletSprite = null;
        backdropSprite = null;
        coinSprite = null;
        boxImage2 = null;
        cachedSpriteA = null;
        cachedSpriteB = null;
        System.gc();
        cachedSpriteA = new SpriteSheet("/box.png", 35, 58);
        cachedSpriteB = new SpriteSheet("/box2.png", 35, 58);
    }

    private static void drawMainRound(Graphics g) {
        if (bulletCount > 0 && camX > 0 && leftLives > 0 && rightLives > 0) {
            // key codes 51, 54 and 57 are the keys '3', '6' and '9'
            if (!isActive && keyCode == 51 && frameTimers[0] == 0) {
                leftBoxState = 2;
                frameTimers[0] = 9;

                // This is the opponent's reaction to a player attack. If it is not blocking, it
                // starts a block (pose 4, 18 frames) when randomInt(3) returns 0. If it is already
                // blocking, it answers with an attack in pose 1 to 3 for 9 frames.
                if (groundY != 4) {
                    if (randomInt(3) == 0) {
                        groundY = 4;
                        frameTimers[1] = 18;
                    }
                } else {
                    groundY = 1 + randomInt(3);
                    frameTimers[1] = 9;
                }
                isActive = true;
            }

            if (!isActive && keyCode == 54 && frameTimers[0] == 0) {
                leftBoxState = 1;
                frameTimers[0] = 9;

                if (groundY != 4) {
                    if (randomInt(3) == 0) {
                        groundY = 4;
                        frameTimers[1] = 18;
                    }
                } else {
                    groundY = 1 + randomInt(3);
                    frameTimers[1] = 9;
                }
                isActive = true;
            }

            if (!isActive && keyCode == 57 && frameTimers[0] == 0) {
                leftBoxState = 3;
                frameTimers[0] = 9;

                if (groundY != 4) {
                    if (randomInt(3) == 0) {
                        groundY = 4;
                        frameTimers[1] = 18;
                    }
                } else {
                    groundY = 1 + randomInt(3);
                    frameTimers[1] = 9;
                }
                isActive = true;
            }

            // bulletCount, set to 16 - (strength >> 4) at the start, is the randomInt bound here,
            // so a larger value makes the opponent act less often. Strength 64 gives 12. The
            // frameTimers[1] test keeps it from cutting its own move short.
            if (randomInt(bulletCount) == 0 && frameTimers[1] == 0) {
                groundY = 1 + randomInt(5);
                // A roll of 5 folds into 4, so the block comes up on two of the five values.
                if (groundY > 4) {
                    groundY = 4;
                }

                if (groundY == 4)
                    frameTimers[1] = 18;
                else {
                    frameTimers[1] = 9;
                }
                // When the opponent attacks, the player is put into guard pose 4 when randomInt(3)
                // returns 0, and the hit test below then misses.
                if (groundY != 4 && randomInt(3) == 0) {
                    leftBoxState = 4;
                    frameTimers[0] = 9;
                }
            }

            if (camX > 0 && leftLives > 0 && rightLives > 0) {
                camX--;
            }
        } else {
            // This is the first frame after the round stops; -1 marks it finished so this block
            // runs once. Page 161 comes up when randomInt(5) returns 0, whatever the lives.
            // Otherwise a tie on lives counts as a loss on page 160, and a win pays strength * 3,
            // e.g. 60 for strength 20.
            if (bulletCount > 0) {
                bulletCount = -1;
                if (randomInt(5) == 0) {
                    age = 0;
                    currentPage = 161;
                } else {
                    if (leftLives <= rightLives) {
                        leftBoxState = 5;
                        age = 0;
                        currentPage = 160;
                    } else {
                        groundY = 5;
                        age = strength * 3;
                        currentPage = 159;
                    }
                }
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
            }
        }

        g.setColor(128, 96, 64);
        g.fillRect(0, 0, 128, 128 - 1);
        g.setColor(144, 116, 82);
        g.fillRect(16, 16, 128 - 32, 127 - 16);
        g.setColor(96, 48, 32);
        g.fillRect(0, 107, 128, 20);
        g.setColor(255, 255, 128);
        g.drawRect(1, 1, 128 - 3, 10);
        // Same timer bar as the coin scene, clamped to 121 pixels here.
        if ((camX << 4) / camY > 128 - 7) {
            g.fillRect(3, 3, 128 - 7, 10 - 3);
        } else {
            g.fillRect(3, 3, (camX << 4) / camY, 10 - 3);
        }
        g.setColor(0, 128, 0);
        // Each life is 4 pixels, so 12 lives fill the 48-pixel frame. The right bar grows leftward
        // from x 125.
        g.fillRect(2, 111, leftLives << 2, 9 - 1);
        g.fillRect(128 - 3 - (rightLives << 2), 111, rightLives << 2, 9 - 1);
        g.setColor(0, 192, 0);
        g.drawRect(2, 111, 48, 9 - 1);
        g.drawRect(77, 111, 48, 9 - 1);
        cachedSpriteA.drawFrame(g, 39, 16 + 1 * 32 + 1, leftBoxState);
        cachedSpriteB.drawFrame(g, 53, 16 + 1 * 32 + 1, groundY);

        if (bulletCount == 0) {
            g.setColor(0, 0, 0);
            if (currentLine < lineStarts[currentPage] || currentLine > lineEnds[currentPage]) {
                g.drawString(strings[82], 128 - font.stringWidth(strings[82]) >> 1, 19, 0);
                if (!isActive && action == 8) {
                    bulletCount = 16 - (strength >> 4);
                }
            }
        }

        // This runs before the player's hit check. When both sides start an attack on the same
        // frame, the opponent's lands first: the player switches to pose 5 and no longer passes
        // the 1..3 test below. frameTimers[1] is 9 only on an attack's first frame, and setting it
        // to 8 makes the hit count once.
        if (groundY > 0 && groundY < 4 && leftBoxState != 4 && frameTimers[1] == 9) {
            leftBoxState = 5;
            frameTimers[0] = 9;
            playMusic(0);
            frameTimers[1] = 8;
            if (leftLives > 0) {
                leftLives--;
            }
        }

        if (leftBoxState > 0 && leftBoxState < 4 && groundY != 4 && frameTimers[0] == 9) {
            groundY = 5;
            frameTimers[1] = 9;
            playMusic(0);
            frameTimers[0] = 8;
            if (rightLives > 0) {
                rightLives--;
            }
        }

        // Timers run while the round is live. After it ends they stop only on pose 5, so the
        // losing side's hit pose stays on screen. At 4 the pose returns to 0, so an attack shows
        // for 5 frames and a block for 14.
        if (frameTimers[0] > 0 && (camX > 0 && leftLives > 0 && rightLives > 0 || leftBoxState != 5)) {
            frameTimers[0]--;
            if (frameTimers[0] == 4) {
                leftBoxState = 0;
            }
        }

        if (frameTimers[1] > 0 && (camX > 0 && leftLives > 0 && rightLives > 0 || groundY != 5)) {
            frameTimers[1]--;
            if (frameTimers[1] == 4) {
                groundY = 0;
            }
        }

        if (currentLine >= lineStarts[currentPage] && currentLine <= lineEnds[currentPage]) {
            drawTextScene(g, 2);
            if (currentLine > lineEnds[currentPage]) {
                // bulletCount 0 here means the intro text before the round has finished; it closes
                // without leaving the scene.
                if (bulletCount == 0) {
                    consumeKey();
                    return;
                }
                // Page 161 empties energy entirely instead of taking the usual 35.
                if (currentPage == 161) {
                    energy = 0;
                } else {
                    energy -= 35;
                }
                score += age;
                selection = returnState;
                changeScene(7, true);
                consumeKey();
                playMusic(4);
            }
        }
    }

    private static void drawResult(Graphics g) {
        drawBackdrop(g);
        switch (phase) {
            case 0:
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    // Precedence makes this (bravery + difficulty) >> 2. A roll under 20 succeeds;
                    // with a sum of 80 the bound is 60 - 20 = 40.
                    if (randomInt(60 - (bravery + difficulty >> 2)) < 20) {
                        currentPage = 65;
                        healthFlag = false;
                        codeFlag = false;
                    } else {
                        currentPage = 66;
                        score -= 20;
                        if (score < 0) {
                            score = 0;
                        }
                        // Energy is not clamped here. Phase 1 takes another 50 and clamps at 0, so
                        // failure costs 100 energy in all and success 50.
                        energy -= 50;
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
                    if (energy < 0) {
                        energy = 0;
                    }
                    selection = returnState;
                    changeScene(7, true);
                }
                break;
        }
    }

    private static void drawMenu(Graphics g) {
        // Input and the option labels are handled only while tick < 62.
        if (tick < 62) {
            // There are two columns: 27..30 on the left and 31..33 on the right. LEFT and RIGHT
            // swap columns by row, and 30 has no right-hand partner so it goes to 33. UP and DOWN
            // stay within a column and stop at its ends.
            if (!isActive && action == 2) {
                if (selection == 31) {
                    selection = 27;
                } else if (selection == 32) {
                    selection = 28;
                } else if (selection == 33) {
                    selection = 29;
                }
                consumeKey();
            }

            if (!isActive && action == 5) {
                if (selection == 27) {
                    selection = 31;
                } else if (selection == 28) {
                    selection = 32;
                } else if (selection == 29) {
                    selection = 33;
                } else if (selection == 30) {
                    selection = 33;
                }
                consumeKey();
            }

            if (!isActive && action == 1) {
                if (selection == 28) {
                    selection = 27;
                } else if (selection == 29) {
                    selection = 28;
                } else if (selection == 30) {
                    selection = 29;
                } else if (selection == 32) {
                    selection = 31;
                } else if (selection == 33) {
                    selection = 32;
                }
                consumeKey();
            }

            if (!isActive && action == 6) {
                if (selection == 27) {
                    selection = 28;
                } else if (selection == 28) {
                    selection = 29;
                } else if (selection == 29) {
                    selection = 30;
                } else if (selection == 31) {
                    selection = 32;
                } else if (selection == 32) {
                    selection = 33;
                }
                consumeKey();
            }
        }

        drawBackdrop(g);
        if (tick < 62) {
            drawTooltip(g, 24, 5 + 13, strings[132], selection == 27);
            drawTooltip(g, 24, 5 + 13 + 20, strings[135], selection == 28);
            drawTooltip(g, 24, 5 + 13 + 20 * 2, strings[131], selection == 29);
            drawTooltip(g, 24, 5 + 13 + 20 * 3, strings[136], selection == 30);

            drawTooltip(g, 108, 5 + 13, strings[137], selection == 31);
            drawTooltip(g, 108, 5 + 13 + 20, strings[138], selection == 32);
            drawTooltip(g, 108, 5 + 13 + 20 * 2, strings[140], selection == 33);
        }
        drawSideBar(g);
        switch (selection) {
            case 27:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 32 - pressOffset, -10 + pressOffset, isUnlocked(27) ? 0 : 1);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (isUnlocked(27)) {
                        selection = 7;
                        changeScene(27, true);
                    } else {
                        currentPage = 169;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;

            case 28:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 32 - pressOffset, 10 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (isUnlocked(28)) {
                        if (rank < 5) {
                            int i;
                            int k;
                            do {
                                // This picks an entry not among the last four, and values of 21 or
                                // more collapse to 10. k is even because each entry owns two
                                // pages, with drawSequence moving to currentPage + 1 for the
                                // answers. recentChoices starts as zeros, so k = 0 is excluded
                                // until four picks have been made. The loop needs at least five
                                // distinct k values to end. Example: i = 3 gives k = 6, page 93,
                                // with answers on page 94.
                                i = pickRandomTile() - 27;
                                if (i >= 21) {
                                    i = 10;
                                }
                                k = i * 2;
                            } while (k == recentChoices[0] || k == recentChoices[1] || k == recentChoices[2] || k == recentChoices[3]);
                            recentChoices[3] = recentChoices[2];
                            recentChoices[2] = recentChoices[1];
                            recentChoices[1] = recentChoices[0];
                            recentChoices[0] = k;
                            currentPage = 87 + k;
                            // Quizzes are capped at five; further selections go to page 132.
                            rank++;
                        } else {
                            currentPage = 132;
                        }
                    } else {
                        morale -= 10;
                        if (morale < 0) {
                            morale = 0;
                        }
                        currentPage = 74;
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(28, true);
                    consumeKey();
                    return;
                }
                break;

            case 29:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 32 - pressOffset, 30 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (tick < 62) {
                        if (isUnlocked(29)) {
                            playMusic(2);
                            currentPage = 80;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            // The image is shown by drawTitle and released there when that scene
                            // ends.
                            backgroundImage = loadImage("/pusa.png");
                            changeScene(29, true);
                        } else {
                            morale -= 15;
                            if (morale < 0) {
                                morale = 0;
                            }
                            currentPage = 74;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            changeScene(49, false);
                        }
                        consumeKey();
                        return;
                    }
                }
                break;

            case 30:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 32 - pressOffset, 50 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (isUnlocked(30)) {
                        if (attempts < 5) {
                            morale += 5;
                            if (morale > 100) {
                                morale = 100;
                            }
                            currentPage = 76 + randomInt(3);
                            attempts++;
                        } else {
                            currentPage = 132;
                        }
                    } else {
                        morale -= 5;
                        if (morale < 0) {
                            morale = 0;
                        }
                        currentPage = 74;
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(49, true);
                    consumeKey();
                    return;
                }
                break;

            case 31:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 116 - pressOffset, -10 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (attemptCount < 5) {
                        morale += 5;
                        if (morale > 100) {
                            morale = 100;
                        }
                        currentPage = 75;
                        attemptCount++;
                    } else {
                        currentPage = 132;
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(49, true);
                    consumeKey();
                    return;
                }
                break;

            case 32:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 116 - pressOffset, 10 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    if (isUnlocked(32)) {
                        if (!bonusTaken2) {
                            morale += 20;
                            if (morale > 100) {
                                morale = 100;
                            }
                            currentPage = 79;
                            bonusTaken2 = true;
                        } else {
                            currentPage = 132;
                        }
                    } else {
                        morale -= 10;
                        if (morale < 0) {
                            morale = 0;
                        }
                        currentPage = 74;
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(49, true);
                    consumeKey();
                    return;
                }
                break;

            case 33:
                if (tick < 62) {
                    cursorSprite.drawFrame(g, 116 - pressOffset, 30 + pressOffset, 0);
                }
                if (!isActive && action == 8 && tick < 62) {
                    // Experience scales morale by itemCounts[3]. Morale 60 with itemCounts[3] = 2
                    // gives 60 + (120 >> 2) = 90. The count caps at 4, so the bonus tops out at
                    // double morale.
                    int j1 = morale + (itemCounts[3] * morale >> 2);
                    addExperience(j1);
                    selection = 26;
                    if (itemCounts[3] < 4) {
                        itemCounts[3]++;
                    }
                    changeScene(24, true);
                    consumeKey();
                    return;
                }
                break;
        }
    }

    private static void drawSequence(Graphics g) {
        drawBackdrop(g);
        switch (phase) {
            case 0:
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    consumeKey();
                    // Pages 74 and 132 have no answer page after them and return to scene 15
                    // directly.
                    if (currentPage == 74 || currentPage == 132) {
                        selection = returnState;
                        changeScene(15, true);
                        return;
                    }
                    currentPage++;
                    currentLine = lineStarts[currentPage];
                    shuffleEntries();
                    layoutPage(false);
                    phase = 1;
                    return;
                }
                break;

            case 1:
                if (drawScrollableMenu(g, 2, null)) {
                    // The flag is read at the page's first line plus the selected row, so the
                    // order shown after shuffleEntries and layoutPage must match branchFlags.
                    if (branchFlags[lineStarts[currentPage] + selection] == 1) {
                        morale += 10;
                        if (morale > 100) {
                            morale = 100;
                        }
                        currentPage = 81 + randomInt(3);
                    } else {
                        morale -= 10;
                        if (morale < 0) {
                            morale = 0;
                        }
                        currentPage = 84 + randomInt(3);
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    phase = 2;
                    return;
                }
                break;

            case 2:
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    consumeKey();
                    selection = returnState;
                    changeScene(15, true);
                }
                break;
        }
    }

    private static void drawTitle(Graphics g) {
        drawBackdrop(g);
        g.drawImage(backgroundImage, pageOffset, pusaY, 0);
        // The image jumps every fourth tick.
        if (tick % 4 == 0) {
            pageOffset = 8 + randomInt(85);
            pusaY = 16 + 8 + randomInt(80);
        }
        switch (phase) {
            case 0:
                if (!isActive && action == 8) {
                    phase = 1;
                    consumeKey();
                    return;
                }
                break;

            case 1:
                drawTextScene(g, 2);
                // While text is shown, the image's y is kept at energy2 * 14 or more.
                if (pusaY < energy2 * 14) {
                    pusaY = energy2 * 14;
                }
                if (currentLine > lineEnds[currentPage]) {
                    int k1 = morale + (itemCounts[3] * morale >> 2);
                    // This adds 20 per itemCounts[3] on top of the menu formula: morale 60 with 2
                    // items gives 90 + 40 = 130.
                    addExperience(k1 + itemCounts[3] * 5 * 4);
                    selection = 26;
                    if (itemCounts[3] < 4) {
                        itemCounts[3]++;
                    }
                    // Drops the image loaded on entry from the menu so it can be collected.
                    backgroundImage = null;
                    changeScene(24, true);
                }
                break;
        }
    }
}

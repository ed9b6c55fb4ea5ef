import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * All state is static and shared between scenes. Each draw method both paints one frame and
 * advances its state. Key input is read from cmdDialogType. Every branch that acts on a key calls
 * consumeKey(), and new branches should do the same. Keys are ignored while dialogActive is set.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {
    public static Command okCommand = new Command("", 4, 1);
    public static Command backCommand = new Command("", 2, 1);
    public static SpriteSheet cursorSprite;
    public static SpriteSheet extraSprite;
    public static SpriteSheet logoSprite;
    public static Image backgroundImage;
    public static Image overlayImage;
    public static Image panelImage;
    public static Random random = new Random();
    /**
     * A text page p covers messages[lineStarts[p]] through messages[lineEnds[p]], inclusive. The
     * page is finished once currentLine is past lineEnds[p]. Page numbers used in this class go up
     * to 178, within the 184 entries.
     */
    public static String[] messages = new String[400];
    public static int[] messageOffsets = new int[400];
    public static int[] lineStarts = new int[184];
    public static int[] lineEnds = new int[184];
    public static int currentPage = 0;
    public static int currentLine = 0;
    public static int energy2 = 0;
    public static int cursor = 0;
    public static int tickCount = 0;
    public static int animationStep = 0;
    public static int adState = 0;
    public static String[] strings = new String[150];
    public static int scrollOffset = 0;
    public static Image backgroundImage2;
    public static int itemIndex = 0;
    public static int itemCount = 0;
    public static int newGameCount = 0;
    public static Form gameForm;
    public static boolean dialogActive = false;
    public static int frameCount = 0;
    public static int cmdDialogType = 0;
    public static String statusText;
    /**
     * Starts at 16 or above, so the opening background scrolls and frameCount advances from the
     * first frame.
     */
    public static int slideX = 17;
    public static int returnState = 1;
    public static int phase = 0;
    public static int selection = 0;
    public static boolean caught = false;
    public static boolean bronzeMedal = false;
    public static boolean adsOn = false;
    public static boolean bonusUnlocked = false;
    public static int specialDay = 0;
    public static boolean markLines = false;
    public static int pauseActive = 0;
    public static boolean doorSeen = false;
    public static int sx = 0;
    public static int combos = 0;
    public static int[] recentChoices = new int[4];
    public static int marker = 0;
    public static int invMask = 0;
    public static int day = 0;
    public static int dayOfMonth = 0;
    public static int month = 0;
    public static int luck = 0;
    public static int scoreTotal = 0;
    public static int plotStage = 0;
    public static int bonusState = 0;
    public static int[] weaponCounts = new int[7];
    public static int[] cooldowns = new int[4];
    public static byte[] branchFlags = new byte[75];
    public static int pressOffset;
    public static Image prizeImage;

    /**
     * Opening sequence, drawn once per frame. Phases 0 to 3 show pages 0 and 1, and then the
     * display switches to gameForm. Phases 4 to 8 show page 2, the choice page 153 and page 3,
     * then a slide-in, and finally the game starts. The timed phases wait until frameCount passes
     * 37, which is 38 frames.
     */
    private static void drawOpening(Graphics g) {
        // Scroll the tiled background while the slide position is 16 or more.
        g.setClip(0, 0, 128, 127);
        if (slideX >= 16) frameCount++;
        // Tiles are 50 pixels wide and the first starts at -(frameCount % 50), so the 128-pixel
        // width is always covered. For example, frameCount 73 draws tiles at -23, 27, 77 and 127.
        for (int x = -(frameCount % 50); x < 128; x += 50)
            g.drawImage(prizeImage, x, 0, 0);
        if (phase == 8) {
            int x = slideX;
            if (x < 0) x = 0;
            g.setClip(0, 0, 128, 127);
            g.drawImage(backgroundImage2, x, 0, 0);
            // All drawing after this point in the frame is limited to the strip left of the slide
            // edge.
            g.setClip(0, 0, slideX, 127);
        }
        g.drawImage(overlayImage, 58, 47, 0);
        int top = 5;
        if (energy2 < top) top = energy2;
        // The y passed to drawTextScene: energy2 of 0 gives 123, and 5 or more gives 53 (123 - 14
        // * 5).
        int ry = 123 - 14 * top;

        if (phase == 0) {
            // Wait for the timer, then show the first text page.
            if (frameCount > 37) {
                currentPage = 0;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                phase = 1;
            }
            return;
        }

        if (phase == 1) {
            drawTextScene(g, ry);
            if (currentLine > lineEnds[currentPage]) {
                // The remainder keeps the tile offset (frameCount % 50) the same, so the
                // background does not jump. It also restarts the wait for phase 2. For example,
                // 130 becomes 30, so phase 2 waits 8 more frames before it passes 37.
                frameCount %= 50;
                phase = 2;
            }
            return;
        }

        if (phase == 2) {
            if (frameCount > 37) {
                currentPage = 1;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                phase = 3;
            }
            return;
        }

        if (phase == 3) {
            drawTextScene(g, ry);
            if (currentLine > lineEnds[currentPage]) {
                // This is the only exit from phases 0 to 3. The music and the loop are stopped
                // before gameForm replaces the canvas, and phase stays at 3.
                stopMusic();
                stopThread();
                Display.getDisplay(LadyKillerMIDP.instance)
                       .setCurrent(gameForm);
                return;
            }
            return;
        }

        if (phase == 4) {
            // Wait for the timer, then show the next text page.
            if (frameCount > 37) {
                currentPage = 2;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                phase = 5;
            }
            return;
        }

        if (phase == 5) {
            drawTextScene(g, ry);
            if (currentLine > lineEnds[currentPage]) {
                // Show the choice page.
                currentPage = 153;
                currentLine = lineStarts[currentPage];
                // Unlike the other pages, the choice page is set up with layoutPage(true) rather
                // than layoutText.
                layoutPage(true);
                phase = 6;
            }
            return;
        }

        if (phase == 6) {
            // Wait for the player to make a selection,
            //  then show the next text page.
            if (drawScrollableMenu(g, ry, strings[55])) {
                combos = selection;
                currentPage = 3;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                phase = 7;
            }
            return;
        }

        if (phase == 7) {
            drawTextScene(g, ry);
            if (currentLine > lineEnds[currentPage]) {
                // Keep the frame counter across the scene change,
                //  and start the slide-in.
                int savedFrameCount = frameCount;
                changeScene(1, true);
                frameCount = savedFrameCount;
                // Moving 2 per step from 178 reaches 14 after 82 frames. Below 16 it moves 1 per
                // step and reaches -1 after 15 more frames. While slideX is below 16 frameCount
                // stops, so the background stops scrolling during the slow part.
                slideX = 178;
                phase = 8;
            }
            return;
        }

        if (phase == 8) {
            // Once the slide-in is done, start the game;
            //  otherwise keep sliding, slower near the end.
            if (slideX <= -1) {
                // Read from selection again just before resetGame, which receives whatever
                // selection holds at this point.
                combos = selection;
                resetGame(combos);
                // Puts the menu cursor on entry 3, the first entry handled by drawMenuA.
                selection = 3;
                changeScene(2, true);
                currentPage = 4;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                // Set before saveGame() so the flag is included in this save.
                branchFlags[1] = 1;
                saveGame();
                newGameCount++;
                return;
            }

            if (slideX < 16)
                slideX--;
            else
                slideX -= 2;
            return;
        }
    }

    /**
     * Menu with entries 3 to 9. Key moves are handled before the switch, so the cursor and the
     * fire action use the new selection in the same frame. A direction with no listed move leaves
     * selection as it is but still consumes the key.
     */
    private static void drawMenuA(Graphics g) {
        // Move the cursor on joypad input.
        if (! dialogActive) {
            if (cmdDialogType == 2) { // left
                if (selection == 3) selection = 5;
                else if (selection == 6) selection = 8;
                else if (selection == 8) selection = 7;
                else if (selection == 4) selection = 9;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 5) { // right
                if (selection == 5) selection = 3;
                else if (selection == 7) selection = 8;
                else if (selection == 8) selection = 6;
                else if (selection == 9) selection = 4;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 1) { // up
                if (selection == 7) selection = 5;
                else if (selection == 8) selection = 5;
                else if (selection == 6) selection = 3;
                else if (selection == 4) selection = 6;
                else if (selection == 9) selection = 7;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 6) { // down
                if (selection == 7) selection = 9;
                else if (selection == 8) selection = 9;
                else if (selection == 6) selection = 4;
                else if (selection == 5) selection = 7;
                else if (selection == 3) selection = 6;
                consumeKey();
            }

        }

        // Draw the menu scene.
        drawBackdrop(g);
        // The meter is drawn only when returnState is 2.
        if (returnState == 2) drawMeterScene(g);
        drawToast(g);
        switch (selection) {
            case 3: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 110 - pressOffset, -2 + pressOffset, 0);
                drawTooltip(g, 110, -2, strings[98], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 12;
                        changeScene(3, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 4: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 98 - pressOffset, 94 + pressOffset, 0);
                drawTooltip(g, 98, 94, strings[99], true);

                // Switch scene on fire key press, except on
                //  the last two days of each week.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        // day % 7 == 0 is also the day on which drawMainLoop saves. The page is
                        // laid out without changing scene.
                        if ((day % 7 == 6) || (day % 7 == 0)) {
                            currentPage = 58;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                        } else {
                            selection = 22;
                            changeScene(4, true);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 5: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 31 - pressOffset, 0 + pressOffset, 0);
                drawTooltip(g, 31, 0, strings[100], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 33;
                        changeScene(5, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 6: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 117 - pressOffset, 50 + pressOffset, 0);
                drawTooltip(g, 117, 50, strings[101], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 36;
                        changeScene(6, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 7: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 10 - pressOffset, 44 + pressOffset, 0);
                drawTooltip(g, 10, 44, strings[102], true);

                // Switch scene on fire key press, except on
                //  the last day of each week.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (day % 7 == 0) {
                            currentPage = 5;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                        } else {
                            selection = 39;
                            changeScene(7, true);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 8: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 40 - pressOffset, 44 + pressOffset, 0);
                drawTooltip(g, 40, 44, strings[103], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 43;
                        changeScene(8, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 9: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 18 - pressOffset, 94 + pressOffset, 0);
                drawTooltip(g, 18, 94, strings[104], true);

                // On fire key press, reset the outing state, then
                //  either show a text page or switch scene.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        // These resets happen before the checks, so they apply even when the
                        // outing is refused.
                        markLines = false;

                        pauseActive = 0;
                        sx = 30;
                        doorSeen = false;

                        // Refusals are checked in this order: a score below 3101, then plotStage
                        // of 8 or more, then caught. Only when all three pass does scene 9 start.
                        if (scoreTotal < 3101) {
                            currentPage = 138;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                        } else {
                            if (plotStage >= 8) {
                                currentPage = 134;
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                            } else {
                                if (caught) {
                                    currentPage = 149 + randomInt(3);
                                    // Queues page 152 to be shown after the next new-day fade-out.
                                    adState = 152;
                                    currentLine = lineStarts[currentPage];
                                    layoutText(messages[currentLine]);
                                    changeScene(50, false);
                                } else {
                                    luck = 0;
                                    selection = 46;
                                    // Every slot of recentChoices starts at 99 for a new outing.
                                    for (int i = 0; i < 4; i++)
                                        recentChoices[i] = 99;
                                    changeScene(9, true);
                                }
                            }
                        }
                        consumeKey();
                    }
                }
                break;
            }
        }
    }

    /**
     * Menu with entries 10 to 15. Entry 15 returns to scene 2 with the cursor on returnState.
     * Entries 12 to 14 draw cursor frame 1 while locked.
     */
    private static void drawMenuB(Graphics g) {
        // Move the cursor on joypad input.
        if (! dialogActive) {
            if (cmdDialogType == 2) { // left
                if (selection == 13) selection = 11;
                else if (selection == 15) selection = 13;
                else if (selection == 14) selection = 12;
                else if (selection == 10) selection = 15;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 5) { // right
                if (selection == 13) selection = 15;
                else if (selection == 11) selection = 13;
                else if (selection == 12) selection = 14;
                else if (selection == 15) selection = 10;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 1) { // up
                if (selection == 12) selection = 11;
                else if (selection == 14) selection = 10;
                else if (selection == 10) selection = 15;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 6) { // down
                if (selection == 10) selection = 14;
                else if (selection == 13) selection = 12;
                else if (selection == 11) selection = 12;
                else if (selection == 15) selection = 10;
                consumeKey();
            }

        }

        // Draw the menu scene.
        drawBackdrop(g);
        drawToast(g);
        switch (selection) {
            case 10: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 108 - pressOffset, 70 + pressOffset, 0);
                drawTooltip(g, 108, 70, strings[105], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 19;
                        changeScene(10, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 11: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 28 - pressOffset, 44 + pressOffset, 0);
                drawTooltip(g, 28, 44, strings[106], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = 20;
                        changeScene(11, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 12: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 12 - pressOffset, 90 + pressOffset, ((isUnlocked(12) == true) ? 0 : 1));
                drawTooltip(g, 12, 90, strings[107], true);

                // Switch scene on fire key press, if
                //  available; otherwise show a text page.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(12) == true)
                            changeScene(12, true);
                        else {
                            currentPage = 177;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            changeScene(50, false);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 13: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 58 - pressOffset, 50 + pressOffset, ((isUnlocked(13) == true) ? 0 : 1));
                drawTooltip(g, 58, 50, strings[108], true);

                // On fire key press, pick a text page whose range
                //  grows with the score, if available.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(13) == true) {
                            // The range grows with the score, from 1 up to 5 pages, and each
                            // threshold must be strictly exceeded. For example, a score of 900
                            // gives i = 3, so the page is 6 + randomInt(3), while a score of
                            // exactly 501 keeps i at 1.
                            int i = 1;
                            if (scoreTotal > 501) i++;
                            if (scoreTotal > 851) i++;
                            if (scoreTotal > 1201) i++;
                            if (scoreTotal > 1601) i++;
                            currentPage = 6 + randomInt(i);
                            // Luck is not clamped here and can go below zero. The new-day step
                            // sets it back to 100.
                            luck -= 10;
                        } else {
                            currentPage = 163;
                        }
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(50, false);
                        consumeKey();
                    }
                }
                break;
            }

            case 14: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 108 - pressOffset, 100 + pressOffset, ((isUnlocked(14) == true) ? 0 : 1));
                drawTooltip(g, 108, 100, strings[109], true);

                // Show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(14) == true) {
                            currentPage = 178;
                            luck -= 5;
                        } else {
                            currentPage = 163;
                        }
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(50, false);
                        consumeKey();
                    }
                }
                break;
            }

            case 15: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 84 - pressOffset, 48 + pressOffset, 0);
                drawTooltip(g, 84, 48, strings[141], true);

                // Go back on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = returnState;
                        changeScene(2, true);
                        consumeKey();
                    }
                }
                break;
            }
        }
    }

    /**
     * Menu with entries 22, 24 and 25 on a single row, moving left and right only.
     */
    private static void drawMenuC(Graphics g) {
        // Move the cursor on joypad input.
        if (! dialogActive) {
            if (cmdDialogType == 2) { // left
                if (selection == 25) selection = 22;
                else if (selection == 24) selection = 25;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 5) { // right
                if (selection == 22) selection = 25;
                else if (selection == 25) selection = 24;
                consumeKey();
            }

        }

        // Draw the menu scene.
        drawBackdrop(g);
        drawToast(g);
        switch (selection) {
            case 22: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 42 - pressOffset, 42 + pressOffset, ((isUnlocked(22) == true) ? 0 : 1));
                drawTooltip(g, 42, 42, strings[113], true);

                // Show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(22) == true) {
                            // marker stops at 127.
                            if (marker < 127) marker++;
                            luck -= 30;
                            addExperience(1);
                            currentPage = 135 + randomInt(3);
                        } else {
                            currentPage = 163;
                        }
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(50, false);
                        consumeKey();
                    }
                }
                break;
            }

            case 24: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 114 - pressOffset, 28 + pressOffset, 0);
                drawTooltip(g, 114, 28, strings[139], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        // Starts drawMenuD's cursor on its top entry.
                        selection = 25;
                        changeScene(24, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 25: {
                // Draw the cursor and its tooltip.
                cursorSprite.drawFrame(g, 82 - pressOffset, 38 + pressOffset, 0);
                drawTooltip(g, 82, 38, strings[141], true);

                // Go back on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = returnState;
                        changeScene(2, true);
                        consumeKey();
                    }
                }
                break;
            }
        }
    }

    /**
     * Vertical menu ordered 25, 23, 26, 27 from top to bottom, with no wrap at either end. Each
     * cursor is drawn 28 pixels above its tooltip, and the tooltip of the selected entry gets
     * true.
     */
    private static void drawMenuD(Graphics g) {
        // Move the cursor on joypad input.
        if (! dialogActive) {
            if (cmdDialogType == 1) { // up
                if (selection == 23) selection = 25;
                else if (selection == 26) selection = 23;
                else if (selection == 27) selection = 26;
                consumeKey();
            }

        }

        if (! dialogActive) {
            if (cmdDialogType == 6) { // down
                if (selection == 25) selection = 23;
                else if (selection == 23) selection = 26;
                else if (selection == 26) selection = 27;
                consumeKey();
            }

        }

        // Draw the menu scene.
        drawBackdrop(g);
        drawToast(g);
        drawTooltip(g, 24, 40, strings[114], selection == 25);
        drawTooltip(g, 24, 64, strings[115], selection == 23);
        drawTooltip(g, 24, 88, strings[116], selection == 26);
        drawTooltip(g, 24, 112, strings[140], selection == 27);
        switch (selection) {
            case 23: {
                // Draw the cursor.
                cursorSprite.drawFrame(g, 32 - pressOffset, 36 + pressOffset, ((isUnlocked(23) == true) ? 0 : 1));

                // Switch scene or show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        // The reason page is chosen by priority: plotStage of 8 or more gives 134,
                        // then invMask below 10 gives 164, then adsOn gives 163, and otherwise
                        // 165.
                        if ((isUnlocked(23) == true) && (plotStage < 8)) {
                            if (caught) {
                                currentPage = 149 + randomInt(3);
                                adState = 152;
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(50, false);
                            } else {
                                if (bonusUnlocked == false) {
                                    currentPage = 26;
                                } else {
                                    // pickRandomTile() is used here as a page number.
                                    currentPage = pickRandomTile();
                                }
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(23, true);
                            }
                        } else {
                            if (plotStage >= 8) {
                                currentPage = 134;
                            } else if (invMask < 10) {
                                currentPage = 164;
                            } else if (adsOn == true) {
                                currentPage = 163;
                            } else {
                                currentPage = 165;
                            }
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            changeScene(50, false);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 25: {
                // Draw the cursor.
                cursorSprite.drawFrame(g, 32 - pressOffset, 12 + pressOffset, ((isUnlocked(25) == true) ? 0 : 1));

                // Switch scene or show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if ((isUnlocked(25) == true) && (plotStage < 8)) {
                            if (caught) {
                                currentPage = 149 + randomInt(3);
                                adState = 152;
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(50, false);
                            } else {
                                if (adsOn == true) {
                                    currentPage = 15 + randomInt(3);
                                } else {
                                    currentPage = 14;
                                }
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(25, true);
                                if (adsOn == true)
                                    adState = 18 + randomInt(3);
                            }
                        } else {
                            if (plotStage >= 8)
                                currentPage = 134;
                            else
                                currentPage = 163;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            changeScene(50, false);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 26: {
                // Draw the cursor.
                cursorSprite.drawFrame(g, 32 - pressOffset, 60 + pressOffset, ((isUnlocked(26) == true) ? 0 : 1));

                // Switch scene or show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(26) == true) {
                            if (caught) {
                                currentPage = 149 + randomInt(3);
                                adState = 152;
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(50, false);
                            } else {
                                // A score below 1201 gives page 21. On the special day the page is
                                // 134 or 133 depending on plotStage and bonusState, and 23
                                // otherwise. On any other day it is 22.
                                if (scoreTotal < 1201) {
                                    currentPage = 21;
                                } else if (day == specialDay) {
                                    if (plotStage > 1)
                                        currentPage = 134;
                                    else if (bonusState > 1)
                                        currentPage = 133;
                                    else
                                        currentPage = 23;
                                } else {
                                    currentPage = 22;
                                }
                                currentLine = lineStarts[currentPage];
                                layoutText(messages[currentLine]);
                                changeScene(26, true);
                            }
                        } else {
                            if (bonusUnlocked == true) {
                                currentPage = 163;
                            } else {
                                currentPage = 166;
                            }
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
                            changeScene(50, false);
                        }
                        consumeKey();
                    }
                }
                break;
            }

            case 27: {
                // Draw the cursor.
                cursorSprite.drawFrame(g, 32 - pressOffset, 84 + pressOffset, 0);

                // Go back on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = returnState;
                        // Unlike the other back entries, this one returns to scene 4.
                        changeScene(4, true);
                        consumeKey();
                    }
                }
                break;
            }
        }
    }

    /**
     * Daily cycle. Phase 0 fades in, phase 1 plays the new-day animation and advances the date,
     * and phase 2 fades out and picks a page. Phase 3 shows that page, and phase 10 returns to the
     * menu.
     */
    private static void drawMainLoop(Graphics g) {
        switch (phase) {
            case 0: {
                // Fade in over the backdrop, then start the
                //  new day animation.
                drawBackdrop(g);
                drawToast(g);
                if (drawFadeIn(g)) {
                    frameCount = 0;
                    phase = 1;
                }
                break;
            }

            case 1: {
                // Paint the background black, play the new day
                //  animation and refill the luck meter.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 128, 127);
                // The logo frame alternates every 4 frames: frames 0 to 3 use frame 0 and frames 4
                // to 7 use frame 1.
                logoSprite.drawFrame(g, 56, 55, (frameCount >>2) % 2);
                luck += 4;
                if (luck > 100) luck = 100;
                // The animation runs until frameCount passes 23, which is 24 frames. The date then
                // advances once and phase moves on, so this block runs once per day.
                if (frameCount > 23) {
                    // Advance the date, rolling over at the end
                    //  of each month and year.
                    day++;
                    dayOfMonth++;
                    // Parenthesised as three alternatives joined by ||, since && binds tighter.
                    // Months 1, 3, 5, 7, 8, 10 and 12 roll over when the day reaches 32, months 4,
                    // 6, 9 and 11 at 31, and month 2 at 29. There are no leap years, so 28.2 is
                    // followed by 1.3.
                    if ((dayOfMonth == 32)
                        && ((month == 1)
                            || (month == 3)
                            || (month == 5)
                            || (month == 7)
                            || (month == 8)
                            || (month == 10)
                            || (month == 12))
                        || (dayOfMonth == 31)
                            && ((month == 4) || (month == 6) || (month == 9) || (month == 11))
                        || (dayOfMonth == 29) && (month == 2)) {
                        dayOfMonth = 1;
                        month++;
                        if (month > 12) month = 1;
                    }
                    // Day has just been incremented, so it is at least 1 here and (day - 1) % 7
                    // stays within 0..6. Day 1 uses strings[67], day 7 uses strings[73] and day 8
                    // wraps back to strings[67]. A day of 0 would give -1 in Java and read
                    // strings[66]. The text is built as weekday, space, then day.month. with
                    // trailing dots, e.g. "<weekday> 5.3.".
                    statusText = "" + strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month + ".";
                    luck = 100;
                    plotStage++;
                    bonusState++;
                    // Once set, caught is never cleared in this class. It needs day 20 or later,
                    // bronzeMedal and a day other than specialDay, and then randomInt(40) must
                    // return 0.
                    if ((day >= 20) && (bronzeMedal == true) && (specialDay != day) && (randomInt(40) == 0)) caught = true;
                    // Count down the cooldowns; an expired one
                    //  raises its counter and queues a text page.
                    for (int i = 0; i < 3; i++) {
                        if (cooldowns[i] > 0) {
                            cooldowns[i]--;
                            if (cooldowns[i] == 0) {
                                cooldowns[i] = -1;
                                weaponCounts[i]++;
                                adState = 131;
                            }
                        }
                    }
                    // Cooldown 3 never counts down or fires. It is cleared once the day passes
                    // specialDay.
                    if (cooldowns[3] > 0)
                        if (day > specialDay)
                            cooldowns[3] = 0;
                    // Advance to the next phase, and save the
                    //  game every seventh day.
                    phase = 2;
                    // phase is already 2 when saveGame() runs.
                    if (day % 7 == 0) {
                        saveGame();
                        return;
                    }
                }
                break;
            }

            case 2: {
                // Fade out to the backdrop, then show any
                //  pending text page.
                drawBackdrop(g);
                drawToast(g);
                if (drawFadeOut(g)) {
                    // Checked first, so New Year takes priority over both the special-day page and
                    // a queued adState page.
                    if ((dayOfMonth == 1) && (month == 1)) {
                        playMusic(3);
                        currentPage = 162;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(16, true);
                        consumeKey();
                    } else if (specialDay == day) {
                        currentPage = 69;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        phase = 3;
                    } else if (adState > 0) {
                        // adState holds a page number, and 0 means nothing is queued. It is
                        // cleared before the page is shown, so each queued page appears once. The
                        // New Year and special-day branches above leave it untouched, so it waits
                        // for a later day.
                        currentPage = adState;
                        adState = 0;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        phase = 3;
                    } else {
                        phase = 10;
                    }
                    consumeKey();
                }
                break;
            }

            case 3: {
                // Show the text page until all its lines are read.
                drawBackdrop(g);
                drawToast(g);
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    phase = 10;
                    return;
                }
                break;
            }

            case 10: {
                // Restore the last used menu.
                selection = returnState;
                changeScene(3, true);
                consumeKey();
                break;
            }
        }
    }
}

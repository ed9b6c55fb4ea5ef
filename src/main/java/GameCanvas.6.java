import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * All state is static and shared between screens. Each draw method reads the pending action, may
 * change scene, and paints one frame.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {

    public static Command okCommand = new Command("", Command.OK, 1);
    public static Command backCommand = new Command("", Command.BACK, 1);
    public static SpriteSheet cursorSprite, iconSprite;
    public static Image titleImage, backgroundImage;
    public static Random random = new Random();
    public static String[] messages = new String[400];
    public static int[] lineStarts = new int[184], lineEnds = new int[184];
    public static int currentPage = 0, currentLine = 0, menuScroll = 0;
    public static String[] labels = new String[60];
    public static int energy2 = 0, menuCount = 0, frameCount = 0, menuSpacing = 0, textOffset = 0;
    public static final Font font = Font.getFont(64, 1, 0);
    public static Image boxImage;
    public static Graphics screenGraphics;
    public static boolean needsRedraw = true;
    public static String[] strings = new String[150];
    public static int stringCount = 0;
    public static Form inputForm;
    public static String inputText = "http://";
    public static int charScreenPos = 0, charX = 0, charY = 0, charLastDirection = 0, charXVelocity = 0, charYVelocity = 0;
    public static boolean inputLocked = false;
    public static int tick = 0;
    public static int lastKey = 0;
    public static int action = 0;
    public static boolean loaded = false;
    public static int menuSelected = 0;
    public static int returnState = 1;
    public static int defaultChoice = 1;
    public static int phase = 0;
    public static int selection = 0;
    public static boolean caught = false, armorBroken = false, bronzeMedal = false, adsOn = false, bonusUnlocked = false;
    public static int menuRemainder = 0;
    public static boolean itemUsed = false;
    public static int rank = 0;
    public static boolean bonusTaken = false;
    public static int attempts = 0, attemptCount = 0;
    public static boolean bonusTaken2 = false;
    public static int morale = 0;
    public static int[] recentChoices = new int[4];
    /**
     * This is indexed by phase - 2 in drawSaveSlots.
     */
    public static final int[] costs = {99, 200, 400};
    /**
     * This is indexed by itemCounts[3], so that count must stay below 5.
     */
    public static final int[] expeditionCosts = {400, 800, 1200, 1700, 2500};
    public static int coins = 0, day = 0, energy = 0, shield = 0, boost = 0;
    public static int[] itemCounts = new int[7], cooldowns = new int[4];
    /**
     * This gives the experience or morale value per item slot; slot 3 has none.
     */
    public static int[] itemValues = {40, 60, 80, 0, 15, 20, 10};
    /**
     * Bytes 70 to 74 hold entry types 1 to 4 for the slot list, and a 0 ends the list.
     */
    public static byte[] saveData = new byte[75];
    public static int pressOffset;

    private static void drawOptionsMenu2(Graphics g) {

        // Entries 20 to 22 sit in a row. LEFT and RIGHT stop at the ends without wrapping.
        if (!inputLocked && action == LEFT) {
            if (selection == 21) {
                selection = 20;
            } else if (selection == 22) {
                selection = 21;
            }
            consumeKey();
        }
        if (!inputLocked && action == RIGHT) {
            if (selection == 20) {
                selection = 21;
            } else if (selection == 21) {
                selection = 22;
            }
            consumeKey();
        }

        drawBackdrop(g);

        switch (selection) {
            case 20:
                cursorSprite.drawFrame(g, 34 - pressOffset, 36 + pressOffset, isUnlocked(20) ? 0 : 1);

                drawTooltip(g, 34, 36, strings[129], true);

                if (!inputLocked && action == FIRE) {
                    if (isUnlocked(20)) {
                        shield = 0;
                        energy -= 10;
                        currentPage = 170;
                    } else {
                        currentPage = 163;
                    }

                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(50, false);
                    consumeKey();
                    // Return at once so nothing more is drawn with the old selection this frame.
                    return;
                }
                break;

            case 21:
                cursorSprite.drawFrame(g, 84 - pressOffset, 36 + pressOffset, isUnlocked(21) ? 0 : 1);
                drawTooltip(g, 84, 36, strings[130], true);
                if (!inputLocked && action == FIRE) {
                    if (isUnlocked(21)) {
                        boost = 0;
                        energy -= 5;
                        currentPage = 171;
                    } else {
                        currentPage = 163;
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(50, false);
                    consumeKey();
                    return;
                }
                break;

            case 22:
                cursorSprite.drawFrame(g, 120 - pressOffset, 40 + pressOffset, 0);
                drawTooltip(g, 120, 40, strings[140], true);
                if (!inputLocked && action == FIRE) {
                    selection = returnState;
                    changeScene(3, true);
                    consumeKey();
                    return;
                }
                break;
        }
    }   
        
        
    private static void drawMainMenu(Graphics g) {

        // Entries 18 to 20 are stacked vertically. UP and DOWN stop at the ends without wrapping.
        if (!inputLocked && action == UP) {
            if (selection == 19) {
                selection = 18;
            } else if (selection == 20) {
                selection = 19;
            }
            consumeKey();
        }
        if (!inputLocked && action == DOWN) {
            if (selection == 18) {
                selection = 19;
            } else if (selection == 19) {
                selection = 20;
            }
            consumeKey();
        }

        drawBackdrop(g);
        drawToast(g);

        drawTooltip(g, 24, 40, strings[127], selection == 18);
        drawTooltip(g, 24, 72, strings[128], selection == 19);
        drawTooltip(g, 24, 104, strings[140], selection == 20);

        switch (selection) {
            case 18:
                cursorSprite.drawFrame(g, 32 - pressOffset, 12 + pressOffset, isUnlocked(18) ? 0 : 1);
                if (!inputLocked && action == FIRE) {
                    if (isUnlocked(18)) {
                        // The 40 energy is charged whichever page randomInt picks. Page 13 and
                        // armorBroken apply only while caught is set.
                        if (randomInt(2) == 0) {
                            currentPage = 11;
                        } else {
                            if (caught) {
                                currentPage = 13;
                                armorBroken = true;
                            } else {
                                currentPage = 12;
                            }
                        }
                        energy -= 40;
                    } else {
                        // Until bronzeMedal is set, a locked entry shows page 168 instead of page
                        // 163.
                        if (!bronzeMedal) {
                            currentPage = 168;
                        } else {
                            currentPage = 163;
                        }
                    }
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(50, false);
                    consumeKey();
                    return;
                }
                break;

            case 19:
                cursorSprite.drawFrame(g, 32 - pressOffset, 44 + pressOffset, isUnlocked(19) ? 0 : 1);
                if (!inputLocked && action == FIRE) {
                    if (isUnlocked(19)) {
                        selection = 0;
                        currentLine = 0;
                        inputText = "http://";
                        layoutText(" ");
                        changeScene(19, true);
                    } else {
                        currentPage = 163;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        changeScene(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;

            case 20:
                cursorSprite.drawFrame(g, 32 - pressOffset, 76 + pressOffset, 0);
                if (!inputLocked && action == FIRE) {
                    selection = returnState;
                    changeScene(3, true);
                    consumeKey();
                    return;
                }
                break;
        }
    }

    private static void drawRewardScreen(Graphics g) {
        drawBackdrop(g);
        drawTextScene(g, 2);
        // This runs once the last line of the current page has been shown.
        if (currentLine > lineEnds[currentPage]) {
            if (!adsOn) {
                addExperience(5);
                adsOn = true;
            } else {
            	int i;
                // + binds tighter than >>, so this is 3 + 2 * itemCounts[3] - ((shield + boost) >>
                // 3), floored at 1. With itemCounts[3] = 1 and shield + boost = 40 it gives 3 + 2
                // - 5 = 0, which is raised to 1.
                if ((i = 3 + itemCounts[3] * 2 - (shield + boost >> 3)) < 1) {
                    i = 1;
                }
                addExperience(i);
            }      	
        	
            energy -= 10;
            selection = returnState;
            changeScene(24, true);
        }
    }

    private static void drawBattleScreen(Graphics g) {
    	
    	drawBackdrop(g);
    	
        switch (phase) {
            case 0:
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    if (currentPage == 21) {
                        energy -= 60;
                        phase = 10;
                        addExperience(1);
                    } else if (currentPage == 22) {
                        energy -= 60;
                        phase = 10;
                        addExperience(5);
                    } else if (currentPage == 133 || currentPage == 134) {
                        phase = 10;
                    } else {
                        energy -= 60;
                        // When randomInt(10) returns 0, page 24 follows instead of page 25.
                        if (randomInt(10) == 0) {
                            currentPage = 24;
                        } else {
                            currentPage = 25;
                        }
                        cooldowns[3] = 0;
                        currentLine = lineStarts[currentPage];
                        layoutText(messages[currentLine]);
                        phase = 1;
                    }
                    return;
                }
                return;

            case 1:
                drawTextScene(g, 2);
                if (currentLine > lineEnds[currentPage]) {
                    if (currentPage == 25) {
                    	int i;
                    	// Page 25 starts a fresh round: the counters and morale are reset and
                    	// recentChoices is filled with 99 before scene 15 opens.
                    	itemUsed = false;
                        rank = 0;
                        bonusTaken = false;
                        attempts = 0;
                        attemptCount = 0;
                        bonusTaken2 = false;
                        morale = 0;
                        for (i = 0; i < 4; ++i) {
                            recentChoices[i] = 99;
                        }
                        selection = 27;
                        changeScene(15, true);
                        return;
                    } else {
                        phase = 10;
                        addExperience(itemCounts[3] * 20);                        
                    }
                    return;
                }
                return;

            // Phase 10 is reached on a later frame, since every case returns at once after setting
            // it.
            case 10:
                selection = returnState;
                changeScene(24, true);
                return;
        }
    }

    private static void drawCombatResult(Graphics g) {
        int i;
        drawBackdrop(g);
        drawTextScene(g, 2);
        if (currentLine > lineEnds[currentPage]) {

            energy -= 25;
            coins -= 10;
            
            if (currentPage == 26) {
                i = 5;
            } else {

                if (currentPage == 28) {
                    bronzeMedal = true;
                }

                // This has the same shape with larger weights: 10 + 5 * itemCounts[3] - ((shield +
                // boost) >> 3), at least 1. With itemCounts[3] = 2 and shield + boost = 24 it
                // gives 10 + 10 - 3 = 17.
                if ((i = 10 + itemCounts[3] * 5 - (shield + boost >> 3)) < 1) {
                    i = 1;
                }

            }

            addExperience(i);
            
            // The first result only sets bonusUnlocked and returns to scene 24. Later results go
            // to page 70 while entry 27 is locked, otherwise to scene 27.
            if (!bonusUnlocked) {
            	bonusUnlocked = true;
                selection = returnState;
                changeScene(24, true);
            } else {
            	if (!isUnlocked(27)) {
                    currentPage = 70;
                    currentLine = lineStarts[currentPage];
                    layoutText(messages[currentLine]);
                    changeScene(50, false);
                    selection = 23;
                    defaultChoice = 24;
                    return;
                }
                selection = 7;
                changeScene(27, false);
            }
            return;
        }
    }

    private static void drawInventoryScreen(Graphics g) {
        int i, j;
        
        drawBackdrop(g);
        
        // skip empty item slots; slot 3 is never selectable, 7 is the exit entry
        if (!inputLocked && action == RIGHT) {
        	++selection;
            if (selection > 7) {
                selection = 0;
            }
            i = 0;
            // The loop always ends, because slot 7 is never skipped. Slot 3 and empty slots are
            // passed over, wrapping from 7 back to 0.
            while (selection != 7 && (itemCounts[selection] == 0 || selection == 3)) {
                ++selection;
                if (selection > 7) {
                    selection = 0;
                }
            }
            consumeKey();
        }
        if (!inputLocked && action == LEFT) {
        	--selection;
            if (selection < 0) {
                selection = 7;
            }
            // This mirrors the RIGHT scan, wrapping from 0 to 7.
            while (selection != 7 && (itemCounts[selection] == 0 || selection == 3)) {
                --selection;
                if (selection < 0) {
                    selection = 7;
                }
            }
            consumeKey();
        }
        
        drawTooltip(g, 1, 16, strings[34], false);
        
        i = 0;
        // Shown items are packed left to right, so column i differs from slot j once a slot is
        // skipped. A second icon drawn one pixel up and right marks a count above 1.
        for (j = 0; j <= 6; j++) {
            if (itemCounts[j] > 0 && j != 3) {
                if (itemCounts[j] > 1) {
                    iconSprite.drawFrame(g, 3 + i * 18, 23, j);
                }
                iconSprite.drawFrame(g, 2 + i * 18, 24, j);
                if (selection == j) {
                    cursorSprite.drawFrame(g, 8 + i * 18 - pressOffset, 10 + pressOffset, 0);
                    drawTooltip(g, i * 18, 58, strings[91 + j], false);
                }
                i++;
            }
        }
        // The exit entry takes the column after the last shown item and reuses icon frame 3.
        iconSprite.drawFrame(g, 2 + i * 18, 24, 3);
        if (selection == 7) {
            cursorSprite.drawFrame(g, 8 + i * 18 - pressOffset, 10 + pressOffset, 0);
            drawTooltip(g, i * 18, 58, strings[4], false);
        }

        // defaultChoice picks the behaviour. With 23 the item is spent for experience and exit
        // goes to scene 24; with 15 and 9 it is spent for morale and exit goes to scene 15 or 9.
        if (defaultChoice == 23) {
            if (!inputLocked && action == FIRE && selection == 7) {
                consumeKey();
                selection = 23;
                changeScene(24, true);
            }
            if (!inputLocked && action == FIRE && selection != 7) {
                itemCounts[selection]--;
                consumeKey();
                addExperience(itemValues[selection]);
                currentPage = 67 + randomInt(2);
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                changeScene(50, false);
                defaultChoice = 24;
                selection = 23;
                return;
            }
            return;
        }

        if (defaultChoice == 15) {
            if (!inputLocked && action == FIRE && selection == 7) {
                consumeKey();
                selection = 27;
                changeScene(15, true);
            }
            if (!inputLocked && action == FIRE && selection != 7) {
                consumeKey();
                if (selection < 0 || selection > 2) {
                    morale -= 5;
                    if (morale < 0) {
                        morale = 0;
                    }
                    currentPage = 72;
                } else {
                    // itemUsed is cleared only when page 25 finishes in drawBattleScreen.
                    if (itemUsed) {
                        currentPage = 73;
                    } else {
                        // Only slots 0 to 2 are spent here, and only once until itemUsed is
                        // cleared. Their itemValues of 40, 60 and 80 add 10, 15 and 20 morale,
                        // capped at 100. Other slots lower morale and are not used up.
                        morale += itemValues[selection] >> 2;
                        if (morale > 100) {
                            morale = 100;
                        }
                        itemUsed = true;
                        itemCounts[selection]--;
                        currentPage = 71;
                    }
                }

                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                changeScene(49, false);
                defaultChoice = 15;
                selection = 27;
                return;
            }
            
            return;
        }
                
        if (defaultChoice == 9) {
            if (!inputLocked && action == FIRE && selection == 7) {
                consumeKey();
                selection = 27;
                changeScene(9, true);
            }
            if (!inputLocked && action == FIRE && selection != 7) {
                consumeKey();
                if (selection < 0 || selection > 2) {
                    morale -= 10;
                    if (morale < 0) {
                        morale = 0;
                    }
                    currentPage = 72;
                } else {
                    if (itemUsed) {
                        currentPage = 73;
                    } else {
                        morale += 10;
                        if (morale > 100) {
                            morale = 100;
                        }
                        itemUsed = true;
                        itemCounts[selection]--;
                        currentPage = 71;
                    }
                }
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
                changeScene(49, false);
                defaultChoice = 9;
                selection = 27;
                return;
            }
            return;
        }
    }

    private static void drawSaveSlots(Graphics g) {

        int i;

        if (loaded) {
            if (!inputLocked && action == UP && menuSelected > 0) {
                --menuSelected;
                consumeKey();
            }
            // The menuSelected < 4 test keeps 70 + menuSelected + 1 at most 74, the last index of
            // saveData. The cursor only moves onto a non-zero entry.
            if (!inputLocked && action == DOWN && menuSelected < 4 && saveData[70 + menuSelected + 1] != 0) {
                ++menuSelected;
                consumeKey();
            }
        } else {
            if (!inputLocked && action == UP && menuScroll > 0) {
                --menuScroll;
                needsRedraw = true;
                consumeKey();
            }
            if (!inputLocked && action == DOWN && menuScroll < energy2 - 5) {
                ++menuScroll;
                needsRedraw = true;
                consumeKey();
            }
        }

        // This key leaves the screen only outside phases 2 to 5. Inside them it reaches the
        // purchase cases below instead.
        if (!inputLocked && !loaded && (phase < 2 || phase > 5) && lastKey == -6) {
            phase = 10;
            consumeKey();
        }

        if (!inputLocked && loaded && lastKey == -6) {
            loaded = false;
            consumeKey();
        }

        switch (phase) {

            case 2:
            case 3:
            case 4:
                if (!loaded && !inputLocked && lastKey == -6) {
                    // costs is indexed by phase - 2, so phases 2, 3 and 4 cost 99, 200 and 400
                    // coins and set cooldowns[0], [1] and [2].
                    if (coins >= costs[phase - 2]) {
                        coins -= costs[phase - 2];
                        cooldowns[phase - 2] = 2 + randomInt(2);
                        layoutText(strings[28]);
                    } else {
                        layoutText(strings[30]);
                    }
                    consumeKey();
                    phase = 1;
                    break;
                }
                break;

            case 5:
                if (!loaded && !inputLocked && lastKey == -6) {
                    consumeKey();
                    phase = 1;
                    // expeditionCosts has five entries, so itemCounts[3] must stay between 0 and 4
                    // here. The same count picks strings[23] to strings[27] in the entry text.
                    if (coins >= expeditionCosts[itemCounts[3]]) {
                        coins -= expeditionCosts[itemCounts[3]];
                        cooldowns[3] = 1;
                        layoutText(strings[28]);
                    } else {
                        menuRemainder = 0;
                        layoutText(strings[30]);
                    }
                    break;
                }
                break;

            case 10:
                energy -= 15;
                selection = returnState;
                changeScene(10, true);
                break;
        }

        drawBackdrop(g);

        g.setColor(255, 255, 255);
        g.fillRect(3, 16, 121, 15);
        if (!inputLocked && !loaded && action == FIRE) {
            consumeKey();
            // When saveData[71] is 0 the list would hold only the first row, so the input form is
            // shown directly. Music and the thread are stopped before the display is handed over.
            if (saveData[71] == (byte) 0) {
                stopMusic();
                stopThread();
                Display.getDisplay(LadyKillerMIDP.midlet).setCurrent(inputForm);
            } else {
                loaded = true;
                menuSelected = 0;
            }
        }
        if (!inputLocked && loaded && action == FIRE) {
            loaded = false;
            consumeKey();
            if (menuSelected == 0) {
                stopMusic();
                stopThread();
                Display.getDisplay(LadyKillerMIDP.midlet).setCurrent(inputForm);
            } else {
                String s = "";
                if (saveData[70 + menuSelected] == 1) {
                    s = strings[12];
                    if (cooldowns[0] > 0) {
                        s = new StringBuffer().append(s).append(" ").append(strings[28]).toString();
                        phase = 1;
                    } else {
                        s = new StringBuffer().append(s).append(" ").append(strings[13]).toString();
                        selection = 2;
                        phase = 2;

                    }
                } else if (saveData[70 + menuSelected] == 2) {
                    s = strings[15];
                    if (cooldowns[1] > 0) {
                        s = new StringBuffer().append(s).append(" ").append(strings[28]).toString();
                        phase = 1;
                    } else {
                        s = new StringBuffer().append(s).append(" ").append(strings[16]).toString();
                        selection = 2;
                        phase = 3;
                    }
                } else if (saveData[70 + menuSelected] == 3) {
                    s = strings[18];
                    if (cooldowns[2] > 0) {
                        s = new StringBuffer().append(s).append(" ").append(strings[28]).toString();
                        phase = 1;
                    } else {
                        s = new StringBuffer().append(s).append(" ").append(strings[19]).toString();
                        selection = 2;
                        phase = 4;
                    }
                } else if (saveData[70 + menuSelected] == 4) {
                    s = strings[21];
                    if (cooldowns[3] > 0) {
                        s = new StringBuffer().append(s).append(" ").append(strings[23 + itemCounts[3]]).append(". ").append(strings[29]).toString();
                        phase = 1;
                    } else {
                        // Worked values: day 13 (13 % 7 == 6) gives 19, day 14 (remainder 0) gives
                        // 19, and day 15 gives 22.
                        menuRemainder = day + 7;
                        if (day % 7 == 6) {
                            menuRemainder--;
                        } else if (day % 7 == 0) {
                            menuRemainder -= 2;
                        }
                        s = new StringBuffer().append(s).append(" ").append(strings[23 + itemCounts[3]]).append(". ").append(strings[22]).toString();
                        selection = 2;
                        phase = 5;
                    }
                }
                layoutText(s);
            }
        }

        // Labels are rendered into the off-screen buffer only when needsRedraw is set, as
        // scrolling does, not every frame.
        if (needsRedraw) {
            clearScreen();
            screenGraphics.setColor(0, 0, 0);
            for (i = 0; i < menuCount; i++) {
                screenGraphics.drawString(labels[i + menuScroll], 1, 0 + i * 14, 0);
            }
            // The scroll bar appears only when energy2 exceeds 5, the same bound that keeps
            // menuScroll between 0 and energy2 - 5.
            if (energy2 > 5) {
                screenGraphics.setColor(192, 192, 255);
                screenGraphics.fillRect(119, 0, 3, 70);
                screenGraphics.setColor(64, 64, 255);
                screenGraphics.fillRect(119, menuScroll * menuSpacing, 3, 5 * menuSpacing + frameCount);
            }
            needsRedraw = false;
        }
        
        g.drawImage(boxImage, 3, 36, 0);
        g.setColor(0, 0, 0);
        g.drawRect(3, 16, 121, 15);

        if (loaded) {
            // Row 0 is always drawn, even when saveData[70] is 0. Rows 1 to 4 follow while their
            // byte is non-zero. The i < 5 test runs before the array read, so reads stop at
            // saveData[74]. The final i is the row count used for the frame height below: 3 rows
            // give 1 + 3 * 14 = 43 pixels.
            for (i = 0; (i < 5 && saveData[70 + i] != 0) || i == 0; i++) {
                if (i == menuSelected) {
                    g.setColor(196, 196, 196);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.fillRect(3, 17 + i * 14, 121, 15);
                g.setColor(0, 0, 0);
                if (i == 0) {
                    g.drawString("http://", 6, 17 + i * 14, 0);
                } else if (saveData[70 + i] == 1) {
                    g.drawString(strings[11], 6, 17 + i * 14, 0);
                } else if (saveData[70 + i] == 2) {
                    g.drawString(strings[14], 6, 17 + i * 14, 0);
                } else if (saveData[70 + i] == 3) {
                    g.drawString(strings[17], 6, 17 + i * 14, 0);
                } else if (saveData[70 + i] == 4) {
                    g.drawString(strings[20], 6, 17 + i * 14, 0);
                }
            }
            g.drawRect(3, 16, 121, 1 + i * 14);
        } else {
            // The text alternates black and grey every two ticks.
            if (tick % 4 < 2) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(160, 160, 160);
            }
            g.drawString(inputText, 6, 17, 0);
        }
        g.setColor(0, 0, 0);
        if ((!loaded) && (phase >= 2) && (phase <= 5)) {
            // In phases 2 to 5 this key drops the pending offer without charging coins.
            if (!inputLocked && lastKey == -7) {
                consumeKey();
                menuRemainder = 0;
                selection = 0;
                phase = 1;
                layoutText(strings[31]);
            }
            g.drawString(strings[32], 2, 112, 0);
            g.drawString(strings[33], 127 - font.stringWidth(strings[33]), 112, 0);
        } else {
            g.drawString(strings[4], 2, 112, 0);
        }
    }
    
}

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.PlayerListener;

/**
 * Game screen. run() drives ticks and repaints while this canvas is shown, and paint advances the
 * state machine selected by phase.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {

	/**
	 * Types 4 and 2 are the MIDP Command.OK and Command.BACK values. commandAction turns them into
	 * key codes -6 and -7.
	 */
	public static Command okCommand = new Command("", 4, 1);
	public static Command backCommand = new Command("", 2, 1);
	public static SpriteSheet cursorSprite;
	public static SpriteSheet iconSprite;
	public static SpriteSheet statusSprite;
	public static Image backdropArt;
	public static Image backgroundImage;
	public static Image sideBarImage;
	public static Random random = new Random();
	/**
	 * Volatile, so run sees a replacement or null and ends its loop.
	 */
	public static volatile Thread gameThread = null;
	// Story text lines and their branch flags, as read from the text resource
	public static String[] messages = new String[400];
	public static int[] branchFlags = new int[400];
	// First and last line index of each text section
	public static int[] lineStarts = new int[184];
	public static int[] lineEnds = new int[184];
	public static int currentPage = 0;
	public static int currentLine = 0;
	public static int energy2 = 0;
	public static int bonus = 0;
	public static int armor = 0;
	public static int matchValue = 0;
	/**
	 * Proportional face, bold style and medium size in MIDP constants.
	 */
	public static final Font font = Font.getFont(64, 1, 0);
	public static Graphics screenGraphics;
	public static boolean needsRedraw = true;
	public static String[] strings = new String[150];
	public static final String[] imagePaths = { "/s.png", "/m.png",
			"/pok.png", "/sk.png", "/k.png", "/d.png", "/o.png", "/po.png",
			"/pr.png", "/b.png", "/ul.png", "/se.png", "/b1.png", "/b2.png",
			"/b3.png", "/b4.png", "/b5.png" };
	public static int counter = 0;
	public static Image backgroundImage2;
	public static int distance = 0;
	public static int frameCount = 0;
	public static Form inputForm;
	public static TextField inputField;
	public static Command backCommand2;
	public static Command acceptCommand;
	public static String inputText = "http://";
	public static Form gameForm;
	public static TextField nickField;
	public static Form codeForm;
	public static TextField codeField;
	public static int menuCount = 0;
	public static String[] menuLabels = new String[8];
	public static int[] menuActions = new int[8];
	public static int menuRemainder = 0;
	public static int menuSpacing = 0;
	public static int menuScroll = 0;
	public static int menuSelected = 0;
	public static int fame = 0;
	public static boolean inputLocked = false;
	public static int tick = 0;
	public static int lastKey = 0;
	public static int action = 0;
	public static int layoutTop = 17;
	public static int phase = 3;
	public static int returnState = 1;
	public static int defaultChoice = 1;
	public static int defaultScene = 1;
	public static int nextScene = 0;
	public static int selection = 0;
	public static boolean menuOpen = false;
	public static int day = 0;
	public static String inputText2;
	public static String playerName;
	public static int difficulty2 = 0;
	public static int energy = 0;
	public static int[] itemCounts = new int[7];
	public static int[] cooldowns = new int[4];
	/**
	 * Bytes 71 to 74 hold item ids written by addItem, and zero marks a free slot.
	 */
	public static byte[] saveData = new byte[75];
	public static InputStream inputStream = null;
	public static int gameTime;
	public static int gameTimeMs;
	public static StringBuffer lineBuffer;
	public static int sectionCount;
	public static boolean paintPending;
	public static boolean inputPending;
	/**
	 * Set to 1 or 2 to sync with the server, or to 10 to exit. run acts on it on the game thread
	 * and resets it to 0.
	 */
	public static int commandRequest = 0;
	public static boolean musicStarted = false;
	public static int pendingSelection = -1;
	public static boolean musicEnabled = true;

	public final void run() {
		// The loop ends once gameThread refers to another thread or to null.
		for (Thread thread = Thread.currentThread(); thread == gameThread;) {
			long currentTimeMs = System.currentTimeMillis();
			Displayable displayable;
			if ((displayable = Display.getDisplay(LadyKillerMIDP.instance).getCurrent()) == this
					&& displayable.isShown()) {
				// Distance advances only in phase 5 outside return states 39 to 41, by one for
				// every 126 counted frames.
				if (phase == 5 && returnState != 39
						&& returnState != 40
						&& returnState != 41)
					frameCount++;
				if (frameCount > 125) {
					frameCount = 0;
					distance++;
				}
				tick++;
				// Wraps so tick stays small, since phases compare it only with thresholds such as
				// 37 and 75.
				if (tick > 30000) {
					tick = 0;
				}
				if (commandRequest == 1) {
					commandRequest = 0;
					syncWithServer(0);
				} else {
					if (commandRequest == 2) {
						commandRequest = 0;
						syncWithServer(1);
					} else if (commandRequest == 10) {
						commandRequest = 0;
						LadyKillerMIDP.instance.exitRequested();
					}
				}
				repaint();
				serviceRepaints();
			} else {
				// While hidden, return states 39 to 41 are resolved through scene 7, with
				// selection set to that state.
				if (returnState == 39 || returnState == 40
						|| returnState == 41) {
					selection = returnState;
					changeScene(7, true);
					consumeKey();
				}
				try {
					synchronized (this) {
						wait(500L);
					}
				} catch (InterruptedException interruptedexception) {
				}
			}
			// Keep a frame time of at least 80 ms
			if ((currentTimeMs = System.currentTimeMillis() - currentTimeMs) < 80L)
				try {
					// A 30 ms frame waits 50 ms more, while a frame of 80 ms or more only yields.
					synchronized (this) {
						wait(80L - currentTimeMs);
					}
				} catch (InterruptedException interruptedexception1) {
				}
			else
				Thread.yield();
		}
	}

	/**
	 * Stores id i once, in the first free slot of saveData 71 to 74. Ids must be nonzero because
	 * zero marks a free slot.
	 */
	private static void addItem(int i) {
		boolean flag = false;
		for (int j = 1; j < 5; j++)
			if (saveData[70 + j] == i)
				flag = true;

		if (!flag) {
			int k;
			for (k = 1; k < 5 && saveData[70 + k] != 0;) k++;

			saveData[70 + k] = (byte) i;
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Soft-key commands are replayed as key presses so that paint's key checks handle them.
		if (command == okCommand)
			keyPressed(-6);
		if (command == backCommand)
			keyPressed(-7);
		// Every form returns to this canvas and clears lastKey, action and inputLocked, so the key
		// that closed the form does not act again.
		if (displayable == codeForm) {
			if (command == acceptCommand) {
				playerName = codeField.getString().toUpperCase();
			}
			Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
			nextScene = 7;
			lastKey = 0;
			action = 0;
			inputLocked = false;
			startThread();
			playMusic(pendingSelection);
		}
		if (displayable == gameForm) {
			if (command == acceptCommand) {
				inputText2 = nickField.getString();
			}
			currentPage = 1;
			currentLine = lineStarts[currentPage];
			layoutText(messages[currentLine]);
			nextScene = 4;
			Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
			startThread();
			playMusic(pendingSelection);
			lastKey = 0;
			action = 0;
			inputLocked = false;
		}
		if (displayable == inputForm) {
			if (command == backCommand2) {
				Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
				startThread();
				playMusic(pendingSelection);
				lastKey = 0;
				action = 0;
				inputLocked = false;
			}
			if (command == acceptCommand) {
				String s = null;
				// The entry is lowercased before the suffix test, so these keywords match only if
				// they are lower case. The first match wins.
				if (inputField.getString().toLowerCase().endsWith(strings[11])) {
					addItem(1);
					String s1 = strings[12];
					// A positive cooldown gives the strings[28] reply and scene 1 instead of
					// advancing.
					if (cooldowns[0] > 0) {
						s = (new StringBuffer()).append(s1).append(" ")
								.append(strings[28]).toString();
						nextScene = 1;
					} else {
						s = (new StringBuffer()).append(s1).append(" ")
								.append(strings[13]).toString();
						selection = 2;
						nextScene = 2;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[14])) {
					addItem(2);
					String s2 = strings[15];
					if (cooldowns[1] > 0) {
						s = (new StringBuffer()).append(s2).append(" ")
								.append(strings[28]).toString();
						nextScene = 1;
					} else {
						s = (new StringBuffer()).append(s2).append(" ")
								.append(strings[16]).toString();
						selection = 2;
						nextScene = 3;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[17])) {
					addItem(3);
					String s3 = strings[18];
					if (cooldowns[2] > 0) {
						s = (new StringBuffer()).append(s3).append(" ")
								.append(strings[28]).toString();
						nextScene = 1;
					} else {
						s = (new StringBuffer()).append(s3).append(" ")
								.append(strings[19]).toString();
						selection = 2;
						nextScene = 4;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[20])) {
					addItem(4);
					String s4 = strings[21];
					if (cooldowns[3] > 0) {
						s = (new StringBuffer()).append(s4).append(" ")
								.append(strings[23 + itemCounts[3]])
								.append(". ").append(strings[29]).toString();
						nextScene = 1;
					} else {
						// One week ahead, moved back off the weekend
						day = difficulty2 + 7;
						// With difficulty2 at 13 (13 % 7 = 6) or 14 (14 % 7 = 0), day becomes 19.
						// With 10 it becomes 17.
						if (difficulty2 % 7 == 6)
							day--;
						else if (difficulty2 % 7 == 0)
							day -= 2;
						s = (new StringBuffer()).append(s4).append(" ")
								.append(strings[23 + itemCounts[3]])
								.append(". ").append(strings[22]).toString();
						selection = 2;
						nextScene = 5;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[5])) {
					layoutText(strings[6]);
					nextScene = 1;
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[7])) {
					layoutText(strings[8]);
					nextScene = 1;
				} else {
					layoutText(strings[9 + randomInt(2)]);
					nextScene = 1;
				}
				Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
				// Shorten the entered text to fit the display width
				int i = inputField.getString().length();
				StringBuffer stringbuffer = new StringBuffer();
				for (int k = 0; k < i; k++) {
					stringbuffer.append(inputField.getString().charAt(k));
					// The stored text stops at the first prefix that reaches 102 px and then gets
					// "...", so it can be wider than 102 px. screenGraphics must already be set.
					if (screenGraphics.getFont().stringWidth(
							stringbuffer.toString()) >= 102) {
						stringbuffer.append("...");
						k = i;
					}
				}

				inputText = new String(stringbuffer.toString());
				startThread();
				playMusic(pendingSelection);
				lastKey = 0;
				action = 0;
				inputLocked = false;
			}
		}
	}

	private static void drawEnergyBar(Graphics g) {
		// When barFill is over 100, 55 + 2 * barFill passes 255 and setColor throws
		// IllegalArgumentException, so energy must stay at or below 110.
		int barFill = energy - 10;
		if (barFill < 0) {
			barFill = 0;
		}
		g.setClip(1, 117, 30, 11);
		g.drawImage(backdropArt, 1, 117, 0);
		// The clip widens with energy. At energy 50 it shows x 1 to 14, with fill colour (175, 63,
		// 135), and the 24 px bar is wholly visible from energy 96.
		g.setClip(1, 117, 2 + (energy >> 2), 11);
		g.setColor(255 - (barFill << 1), 63, 55 + (barFill << 1));
		g.fillRect(3, 120, 24, 3);
		g.setColor(255 - (barFill << 1), 170, 55 + (barFill << 1));
		g.drawLine(3, 119, 26, 119);
		g.drawLine(23, 121, 25, 121);
		g.drawLine(24, 120, 24, 122);
		g.setColor(127 - barFill, 27, 27 + barFill);
		g.drawLine(3, 123, 26, 123);
		g.drawLine(4, 121, 6, 121);
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, 128, 127);
	}

	public final void paint(Graphics g) {
		// Acts as a reentrancy guard: a paint that arrives while one is running does nothing.
		if (!musicStarted) {
			musicStarted = true;
			g.setFont(font);
			if (lastKey == 0 && action == 0)
				inputLocked = false;
			switch (phase) {
			case 0:
				drawBackdrop(g);
				if (layoutTop > -1) {
					drawFadeOut(g);
					break;
				}
				// Phase 0 runs the fade out first, and then any key or action opens the menu in
				// phase 2.
				if (lastKey == 0 && action == 0)
					break;
				phase = 2;
				tick = 0;
				consumeKey();
				break;
			case 1:
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, 128, 127);
				g.drawImage(backgroundImage2, 15, 50, 0);
				if (tick < 10 && layoutTop > -1) {
					drawFadeOut(g);
					tick = 0;
					break;
				}
				// After 37 ticks the fade covers the splash. The splash image is dropped and
				// collected before imagePaths[0] loads, so both are never held at once.
				if (tick > 37 && drawFadeIn(g)) {
					backgroundImage2 = null;
					System.gc();
					backgroundImage2 = loadImage(imagePaths[0]);
					phase = 0;
					tick = 0;
					consumeKey();
					playMusic(4);
				}
				break;
			case 2:
				drawBackdrop(g);
				drawMenu(g, 53);
				if (tick > 75) {
					phase = 0;
					lastKey = 0;
					action = 0;
				}
				break;
			case 3:
				// loadingStep returning true ends loading and starts the splash in phase 1.
				if (loadingStep(g)) {
					phase = 1;
					tick = 0;
				}
				break;
			case 4:
				drawBackdrop(g);
				drawTextScene(g, 53);
				// A text page ends when currentLine runs past the last line of its section.
				if (currentLine > lineEnds[currentPage]) {
					phase = 2;
					needsRedraw = true;
					tick = 0;
					consumeKey();
				}
				break;
			case 5:
				// Back is ignored in return states 19 and 48. States 39 to 41 leave through scene
				// 7 at a cost of 35 energy, and all other states save and return to the menu.
				if (!inputLocked && lastKey == -7 && returnState != 19 &&
				returnState != 48) {
					if (returnState != 39 && returnState != 40 &&
					returnState != 41) {
						if (returnState == 49) {
							currentLine = lineEnds[currentPage] + 1;
							changeScene(defaultChoice, true);
						}
						// Closing the overlay undoes the shift that was made when it opened.
						if (menuOpen) {
							menuOpen = false;
							returnState = defaultChoice;
							defaultChoice = defaultScene;
						}
						saveGame();
						backgroundImage2 = null;
						System.gc();
						backgroundImage2 = loadImage(imagePaths[0]);
						buildMenu();
						tick = 0;
						phase = 2;
						break;
					}
					currentLine = lineEnds[currentPage] + 1;
					energy -= 35;
					selection = returnState;
					changeScene(7, true);
					consumeKey();
					playMusic(4);
				}
				// OK after the section's text opens the stats overlay. It shifts returnState into
				// defaultChoice and defaultChoice into defaultScene, so back can restore them.
				if (!inputLocked && (currentLine < lineStarts[currentPage] ||
				currentLine > lineEnds[currentPage]) && !menuOpen &&
				returnState != 19 && returnState != 48 && lastKey ==
				-6) {
					consumeKey();
					buildStatLines();
					defaultScene = defaultChoice;
					defaultChoice = returnState;
					returnState = 0;
					needsRedraw = true;
					menuOpen = true;
				}
				paintScreen(g);
				if (menuOpen) {
					paintStats(g, 2);
					break;
				}
				break;
			case 6:
				drawBackdrop(g);
				if (drawScrollableMenu(g, 53, null)) {
					// The chosen line's branch flag picks the path. A flag of 1 starts play in
					// phase 5 with return state 1, and any other value goes back to the menu.
					if (branchFlags[lineStarts[currentPage] + selection] == 1) {
						returnState = 1;
						layoutTop = 128;
						nextScene = 0;
						phase = 5;
						menuOpen = false;
						counter = 0;
						tick = 0;
					} else {
						phase = 2;
						energy2 = 60;
					}
					needsRedraw = true;
					consumeKey();
				}
				break;
			default:
				break;
			}
			musicStarted = false;
		}
	}

	private static void drawMenu(Graphics g, int bgColor) {
		// 1 and 6 are the Canvas UP and DOWN game actions. menuScroll is the highlighted entry and
		// menuSelected is the first of four visible rows.
		if (!inputLocked && action == 1 && menuScroll > 0) {
			needsRedraw = true;
			menuScroll--;
			if (menuScroll < menuSelected)
				menuSelected--;
			consumeKey();
		}
		if (!inputLocked && action == 6 && menuScroll < menuCount - 1) {
			needsRedraw = true;
			menuScroll++;
			if (menuScroll >= menuSelected + 4)
				menuSelected++;
			consumeKey();
		}
		if (needsRedraw) {
			clearScreen();
			screenGraphics.setColor(192, 64, 0);
			screenGraphics.fillRect(0, 0, 122, 14);
			screenGraphics.setColor(255, 255, 255);
			// Subtraction binds tighter than the shift, so this is (122 - width) / 2, which
			// centres the title.
			screenGraphics.drawString(strings[74], 122 -
					screenGraphics.getFont().stringWidth(strings[74]) >> 1, 0,
					0);
			for (int i = 0; i < fame; i++) {
				if (menuScroll == i + menuSelected) {
					screenGraphics.setColor(0, 64, 192);
					// With a scroll bar shown, the highlight stops at 118 px and leaves x 119 to
					// 121 for the bar.
					if (menuCount > 4)
						screenGraphics.fillRect(0, 14 + i * 14, 118, 14);
					else
						screenGraphics.fillRect(0, 14 + i * 14, 122, 14);
					screenGraphics.setColor(255, 255, 255);
				} else {
					screenGraphics.setColor(0, 64, 192);
				}
				screenGraphics.drawString(menuLabels[i + menuSelected], 1, 14 +
						i * 14, 0);
			}
			// Scroll bar when not all entries fit
			if (menuCount > 4) {
				// The 56 px track matches four 14 px rows, and the thumb starts at menuSelected *
				// menuSpacing.
				screenGraphics.setColor(192, 192, 255);
				screenGraphics.fillRect(119, 14, 3, 56);
				screenGraphics.setColor(64, 64, 255);
				screenGraphics.fillRect(119, 14 + menuSelected * menuSpacing, 3,
						4 * menuSpacing + menuRemainder);
			}
			needsRedraw = false;
		}
		int i = 5;
		drawTextBox(g, bgColor, false, i);
		// 8 is the FIRE game action. Entry action 0 resumes the saved game.
		if (!inputLocked && (action == 8 || lastKey == -6) &&
				menuActions[menuScroll] ==
				0) {
			menuOpen = false;
			loadGame(true);
			int j = counter;
			counter = 0;
			prepareScene(j);
			// returnState and defaultChoice are saved around changeScene and put back afterwards.
			j = returnState;
			int k = defaultChoice;
			changeScene(returnState, false);
			returnState = j;
			defaultChoice = k;
			phase = 5;
			needsRedraw = true;
			tick = 0;
			consumeKey();
		} else if (!inputLocked && (action == 8 || lastKey == -6) &&
		menuActions[menuScroll] == 1) {
			currentPage = 157;
			currentLine = lineStarts[currentPage];
			loadMusic(false);
			needsRedraw = true;
			phase = 6;
			consumeKey();
		} else if (!inputLocked && (action == 8 || lastKey == -6 || action ==
		2 || action == 5) &&
		menuActions[menuScroll] == 2) {
			if (musicEnabled) {
				menuLabels[menuScroll] = strings[78];
				stopMusic();
				musicEnabled = false;
			} else {
				menuLabels[menuScroll] = strings[77];
				musicEnabled = true;
				playMusic(4);
			}
			saveGame();
			needsRedraw = true;
			consumeKey();
		} else if (!inputLocked && (action == 8 || lastKey == -6) &&
		menuActions[menuScroll] == 3) {
			currentPage = 173;
			currentLine = lineStarts[currentPage];
			layoutText(messages[currentLine]);
			phase = 4;
			needsRedraw = true;
			consumeKey();
		} else if (!inputLocked && (action == 8 || lastKey == -6) &&
		menuActions[menuScroll] == 4) {
			currentPage = 158;
			currentLine = lineStarts[currentPage];
			layoutText(messages[currentLine]);
			phase = 4;
			needsRedraw = true;
			consumeKey();
		} else if (!inputLocked && (action == 8 || lastKey == -6) &&
		menuActions[menuScroll] == 5) {
			// Exit is deferred to run through commandRequest 10.
			commandRequest = 10;
		}
	}

	private static boolean drawFadeIn(Graphics g) {
		// Draws a 4 by 4 grid of black squares centred at 16 + 32 * cell with side 2 * layoutTop.
		// At 18 the 36 px squares overlap their 32 px cells and cover the screen.
		int i = 4;
		g.setClip(0, 0, 128, 127);
		g.setColor(0, 0, 0);
		for (int j = 0; j < i; j++) {
			for (int k = 0; k < i; k++)
				g.fillRect((16 << 1) * j + 16 - layoutTop - 0, (16 << 1) * k +
						16 - layoutTop - 0, layoutTop << 1, layoutTop << 1);
		}
		if (layoutTop < 18)
			layoutTop++;
		if (layoutTop > 17)
			return true;
		return false;
	}

	private static boolean drawFadeOut(Graphics g) {
		// The same squares shrink by one each frame until layoutTop reaches -1.
		int i = 4;
		g.setClip(0, 0, 128, 127);
		g.setColor(0, 0, 0);
		for (int j = 0; j < i; j++) {
			for (int k = 0; k < i; k++)
				g.fillRect((16 << 1) * j + 16 - layoutTop - 0, (16 << 1) * k +
						16 - layoutTop - 0, layoutTop << 1, layoutTop << 1);
		}
		if (layoutTop > -1)
			layoutTop--;
		if (layoutTop == -1) {
			return true;
		}
		return false;
	}

	// Reads story lines until the given line count; '#' starts a new section
	private static void readLines(int limit) {
		try {
			while (gameTimeMs < limit && (gameTime =
			inputStream.read()) != -1) {
				// A digit that opens a line sets that line's branch flag, and inputPending limits
				// this to the first character.
				if (!paintPending && !inputPending && (char) gameTime >= '0' &&
				(char) gameTime <= '9' && lineBuffer.length() == 0) {
					branchFlags[gameTimeMs] = gameTime - 48;
					inputPending = true;
					continue;
				}
				// '#' closes the previous section and opens a new one, and paintPending skips the
				// rest of that header line. The last section's end is written only if another '#'
				// follows it.
				if ((char) gameTime == '#') {
					if (sectionCount > 0)
						lineEnds[sectionCount - 1] = gameTimeMs - 1;
					lineStarts[sectionCount] = gameTimeMs;
					sectionCount++;
					paintPending = true;
					continue;
				}
				if ((char) gameTime == '\n') {
					inputPending = false;
					if (paintPending) {
						paintPending = false;
						continue;
					}
					// Bytes are gathered as chars and decoded as UTF-8 here. The next line's flag
					// starts at -1 until a digit sets it.
					messages[gameTimeMs] = new String(decodeUtf8(lineBuffer.toString()));
					lineBuffer = null;
					lineBuffer = new StringBuffer();
					gameTimeMs++;
					branchFlags[gameTimeMs] = -1;
					continue;
				}
				if (!paintPending)
					lineBuffer.append((char) gameTime);
			}
		} catch (IOException ioexception) {
		}
	}

	/**
	 * Loads the text resource in stages. The stream and counters are static, so each call resumes
	 * where the last one stopped, and the indexes must be called in order.
	 */
	private static void loadResource(int index) {
		try {
			switch (index) {
			case 0:
				inputStream = LadyKillerMIDP.instance.getClass().getResourceAsStream("/t.t");
				if (inputStream != null) {
					gameTimeMs = 0;
					lineBuffer = new StringBuffer();
					while (gameTimeMs < 1 && (gameTime =
					inputStream.read()) != -1) {
						if ((char) gameTime == '\n') {
							strings[gameTimeMs] = new String(decodeUtf8(lineBuffer.toString()));
							lineBuffer = null;
							lineBuffer = new StringBuffer();
							gameTimeMs++;
						} else {
							lineBuffer.append((char) gameTime);
						}
					}
				}
				break;

			case 1:
				if (inputStream != null) {
					while ((gameTime = inputStream.read()) != -1) {
						// 35 is '#'. The strings block ends at the first '#' or after 150 strings,
						// and that '#' is consumed here.
						if (gameTime == 35 || gameTimeMs >= 150)
							break;
						if ((char) gameTime == '\n') {
							strings[gameTimeMs] = new String(decodeUtf8(lineBuffer.toString()));
							lineBuffer = null;
							lineBuffer = new StringBuffer();
							gameTimeMs++;
						} else {
							lineBuffer.append((char) gameTime);
						}
					}
				}
				break;

			case 2:
				gameTimeMs = 0;
				sectionCount = 0;
				// Starts inside a header because stage 1 already consumed the first '#'. Section 0
				// starts at line 0 through the array default.
				paintPending = true;
				inputPending = false;
				lineBuffer = new StringBuffer();
				readLines(50);
				break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Gives limits of 150, 200, 250, 300 and 350 for indexes 3 to 7. Stage 8 reads up
				// to 400 and closes the stream.
				int j = 100 + (index - 2) * 50;
				readLines(j);
				break;

			case 8:
				readLines(400);
				try {
					inputStream.close();
				} catch (IOException ioexception) {
				}
				break;
			}
		} catch (IOException ioexception) {
		}
	}

}

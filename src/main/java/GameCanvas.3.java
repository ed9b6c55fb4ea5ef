import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {

	public static Command okCommand = new Command("", 4, 1);
	public static Command backCommand = new Command("", 2, 1);
	public static GameMidlet midlet;
	public static Image sceneImage;
	public static Random random = new Random();
	public static volatile Thread gameThread = null;
	public static String[] messages = new String[400];
	/**
	 * Parallel to messages. Values above 1 pick the speaker name and frame colour, and 1 marks the
	 * entry that shuffleEntries moves.
	 */
	public static int[] branchFlags = new int[400];
	/**
	 * lineStarts and lineEnds give each page's inclusive range of indexes into messages.
	 */
	public static int[] lineStarts = new int[184];
	public static int[] lineEnds = new int[184];
	public static int currentPage = 0;
	public static int currentLine = 0;
	public static int scrollOffset2 = 0;
	/**
	 * Wrapped display lines for the current screen. energy2 counts them, cursor is how many are
	 * visible, and frameCount and armor size the scrollbar.
	 */
	public static String[] labels = new String[60];
	public static int energy2 = 0;
	public static int cursor = 0;
	public static int armor = 0;
	public static int frameCount = 0;
	public static int hintCount = 0;
	public static Image boxImage;
	public static Graphics screenGraphics;
	public static boolean needsRedraw = true;
	public static String[] strings = new String[150];
	public static int counter = 0;
	public static int distance = 0;
	public static int level = 0;
	public static boolean inputLocked = false;
	public static int tick = 0;
	public static int lastKey = 0;
	public static int action = 0;
	public static String statusText;
	public static int gameMode = 3;
	public static int returnState = 1;
	public static int defaultChoice = 1;
	public static int phase = 0;
	public static int selection = 0;
	public static boolean caught = false;
	public static boolean armorBroken = false;
	public static boolean bronzeMedal = false;
	public static boolean adsOn = false;
	public static boolean bonusUnlocked = false;
	public static int dayCount = 0;
	public static int morale = 0;
	public static String inputText2;
	public static int combos = 0;
	public static String[] names = new String[5];
	public static int[] profileScores = new int[5];
	public static int score = 0;
	public static int strength = 0;
	public static int bravery = 0;
	public static int difficulty = 0;
	public static int coins = 0;
	public static int day = 0;
	public static int dayOfMonth = 0;
	public static int month = 0;
	public static int energy = 0;
	public static int coinsTotal = 0;
	public static int shield = 0;
	public static int boost = 0;
	public static int[] itemCounts = new int[7];
	public static int[] cooldowns = new int[4];
	public static int pendingInput = 0;
	public static int age = 0;

	// Decodes a string whose characters hold UTF-8 encoded bytes.
	private static String decodeUtf8(String s1) {
		int length = s1.length();
		StringBuffer buffer = new StringBuffer(length);
		int i = 0;
		byte[] bytes = s1.getBytes();
		while (i < length) {
			int c;
			switch ((c = bytes[i] & 0xff) >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				i++;
				buffer.append((char) c);
				break;
			case 12:
			case 13:
				i += 2;
				buffer.append((char) ((c & 0x1f) << 6 | bytes[i - 1] & 0x3f));
				break;
			case 14:
				i += 3;
				buffer.append((char) ((c & 0xf) << 12 | (bytes[i - 2] & 0x3f) << 6 | (bytes[i - 1] & 0x3f)));
				break;
			default:
				i++;
				break;
			}
		}
		return buffer.toString();
	}

	/* -- key handling ------------------------------------------------------ */

	public final void keyPressed(int i) {
		lastKey = i;
		try {
			// getGameAction may throw for codes the device does not map, so a failure means no
			// action.
			action = getGameAction(i);
		} catch (Exception e) {
			action = 0;
		}

		// map keypad and raw key codes onto game actions
		if (i == 52)
			action = LEFT;
		if (i == 54)
			action = RIGHT;
		if (i == 50)
			action = UP;
		if (i == 56)
			action = DOWN;
		if (i == 2)
			action = LEFT;
		if (i == 5)
			action = RIGHT;
		if (i == 1)
			action = UP;
		if (i == 6)
			action = DOWN;
		if (i == -5)
			action = FIRE;
		// Codes -6 and -7 give no action. They act only through lastKey.
		if (i == -6 || i == -7)
			action = 0;
		if (i == 53)
			action = FIRE;

		// A direction press lifts the lock set by consumeKey. Because keyRepeated calls
		// keyPressed, holding a direction keeps scrolling.
		if (action == LEFT || action == RIGHT || action == UP || action == DOWN)
			inputLocked = false;
		if (gameMode == 2)
			tick = 0;
		// In states 9 and 15, a press after more than 62 quiet ticks is swallowed. Every press
		// restarts the count.
		if (returnState == 9 || returnState == 15) {
			if (tick > 62)
				consumeKey();
			tick = 0;
		}
		pendingInput = 0;
	}

	public final void keyRepeated(int i) {
		keyPressed(i);
	}

	public final void keyReleased(int i) {
		// Releasing lifts the lock, and lastKey -6 or -7 is cleared so drawTextScene does not keep
		// advancing on a released key.
		inputLocked = false;
		if (lastKey == -6 || lastKey == -7)
			lastKey = 0;
		// In states 40 and 41, input only counts while the key is held.
		if (returnState == 40 || returnState == 41) {
			lastKey = 0;
			action = 0;
		}
	}

	private static void consumeKey() {
		// The lock stops the handlers from acting on the same press again until a direction press
		// or a release.
		inputLocked = true;
		lastKey = 0;
		action = 0;
	}

	/* -- start a new game / switch screen state --------------------------- */

	private static void resetGame(int level) {
		// Only levels 0 to 2 set the three stats. Any other value keeps the previous ones.
		switch (level) {
		case 0:
			strength = 35;
			bravery = 25;
			difficulty = 20;
			break;
		case 1:
			strength = 5;
			bravery = 20;
			difficulty = 35;
			break;
		case 2:
			strength = 20;
			bravery = 35;
			difficulty = 25;
			break;
		}
		coins = 100;
		day = 1;
		dayOfMonth = 1;
		month = 9;
		energy = 100;
		coinsTotal = 0;
		shield = 0;
		boost = 0;
		morale = 0;
		caught = false;
		armorBroken = false;
		bronzeMedal = false;
		adsOn = false;
		bonusUnlocked = false;
		dayCount = 0;
		hintCount = 0;
		for (int k = 0; k < 7; k++)
			itemCounts[k] = 0;
		for (int k = 0; k < 4; k++)
			cooldowns[k] = 0;
		// cheat name: maxed stats, money and items
		if (inputText2 != null && inputText2.compareTo("karabasbimbas") == 0) {
			strength = 100;
			bravery = 100;
			difficulty = 100;
			coins = 9900;
			coinsTotal = 3101;
			bronzeMedal = true;
			adsOn = true;
			bonusUnlocked = true;
			// itemCounts[3] stays 0, because it indexes strings[35 + n] and picks queueSlot(12 +
			// n).
			for (int k = 0; k < 7; k++) {
				if (k != 3)
					itemCounts[k] = 3;
			}
		}
	}

	private static void changeScene(int state, boolean setState) {
		// The old state is kept in defaultChoice, and returnState is 0 while the slot is queued.
		defaultChoice = returnState;
		returnState = 0;
		switch (state) {
		case 1:
		case 2:
			// The weekday name cycles every 7 days. For example, day 9 uses strings[68].
			statusText = new StringBuffer().append(strings[67 + (day - 1) % 7]).append(" ").append(dayOfMonth).append(".").append(month).append(".").toString();
			queueSlot(1);
			break;
		case 3:
		case 10:
			statusText = new StringBuffer().append(strings[67 + (day - 1) % 7]).append(" ").append(dayOfMonth).append(".").append(month).append(".").toString();
			queueSlot(2);
			break;
		case 4:
		case 24:
			statusText = new StringBuffer().append(strings[43]).append(": ").append(difficulty).toString();
			queueSlot(3);
			break;
		case 5:
			statusText = new StringBuffer().append("$ ").append(coins).toString();
			queueSlot(6);
			break;
		case 6:
			statusText = new StringBuffer().append(strings[41]).append(": ").append(strength).toString();
			queueSlot(7);
			break;
		case 7:
			statusText = new StringBuffer().append("$ ").append(coins).toString();
			queueSlot(8);
			break;
		case 8:
			statusText = new StringBuffer().append(strings[42]).append(": ").append(bravery).toString();
			queueSlot(5);
			break;
		case 9:
			queueSlot(10);
			break;
		case 11:
			queueSlot(4);
			break;
		case 19:
			queueSlot(9);
			break;
		case 15:
			System.out.println(new StringBuffer().append("RANDE: ").append(itemCounts[3]).toString());
			queueSlot(12 + itemCounts[3]);
			break;
		}
		returnState = state;
		if (setState) {
			// If the current page has been read past its end and a follow-up page is queued, the
			// next page starts at once.
			if (currentLine > lineEnds[currentPage] && hintCount > 0) {
				currentPage = hintCount;
				hintCount = 0;
				// Pages 141 to 148 start music track 2.
				if (currentPage >= 141 && currentPage <= 148)
					playMusic(2);
				currentLine = lineStarts[currentPage];
				layoutText(messages[currentLine]);
			}
			needsRedraw = true;
			phase = 0;
			tick = 0;
		}
	}

	private static void clearScreen() {
		screenGraphics.setColor(0xFFFFFF);
		screenGraphics.fillRect(0, 0, 122, 70);
	}

	/* -- text box ---------------------------------------------------------- */

	private static void drawTextBox(Graphics graphics, int baseY, boolean hasName, int numLines) {
		// Each line is 14 px and at most 5 fit. A shorter box clips the background image, then
		// restores the full clip.
		if (numLines > 5)
			numLines = 5;
		else if (numLines < 5)
			graphics.setClip(0, baseY + 1, 128, numLines * 14);
		graphics.drawImage(boxImage, 3, baseY + 1, 0);
		if (numLines < 5)
			graphics.setClip(0, 0, 128, 127);
		graphics.setColor(0xFFCB54);
		graphics.drawRect(2, baseY, 123, numLines * 14 + 1);
		if (hasName) {
			switch (branchFlags[currentLine]) // frame colour follows the speaker of the current line
			{
			default:
				graphics.setColor(0xD3340A);
				break;
			case 2:
				graphics.setColor(0x00C000);
				break;
			case 3:
			case 6:
				graphics.setColor(0xC000C0);
				break;
			case 7:
				graphics.setColor(0x2020C0);
				break;
			case 4:
				graphics.setColor(0x008080);
				break;
			case 5:
				graphics.setColor(0xA47000);
				break;
			case 8:
				graphics.setColor(0x606060);
				break;
			}
		} else
			graphics.setColor(0xD3340A);
		graphics.drawLine(3, baseY - 1, 124, baseY - 1);
		graphics.drawLine(3, baseY + numLines * 14 + 2, 124, baseY + numLines * 14 + 2);
		graphics.drawLine(1, baseY + 1, 1, baseY + numLines * 14);
		graphics.drawLine(126, baseY + 1, 126, baseY + numLines * 14);
		// Single pixels at the inner corners round off the frame.
		graphics.drawLine(2, baseY, 2, baseY);
		graphics.drawLine(125, baseY, 125, baseY);
		graphics.drawLine(2, baseY + numLines * 14 + 1, 2, baseY + numLines * 14 + 1);
		graphics.drawLine(125, baseY + numLines * 14 + 1, 125, baseY + numLines * 14 + 1);
	}

	private static void layoutText(String s1) {
		StringBuffer buffer = new StringBuffer();
		int len = s1.length();
		for (int i = 0; i < len; i++) {
			if (s1.charAt(i) == '^') {
				// Each '^' must be followed by a code character 0 to 7, which is replaced by a
				// runtime value.
				if (s1.charAt(++i) == '0')
					buffer.append(inputText2);
				else if (s1.charAt(i) == '1')
					buffer.append(strings[56 + combos]);
				else if (s1.charAt(i) == '2')
					buffer.append(strings[35 + itemCounts[3]]);
				else if (s1.charAt(i) == '3') {
					// This counts dayCount days forward from day 0 of month 9. February always has
					// 28 days and month 12 wraps to 1. For example, dayCount 31 gives "1.10.".
					int j1 = 0;
					int k1 = 9;
					for (int i2 = 0; i2 < dayCount; i2++) {
						if (++j1 == 32 && (k1 == 1 || k1 == 3 || k1 == 5 || k1 == 7 || k1 == 8 || k1 == 10 || k1 == 12)
								|| j1 == 31 && (k1 == 4 || k1 == 6 || k1 == 9 || k1 == 11)
								|| j1 == 29 && k1 == 2) {
							j1 = 1;
							if (++k1 > 12)
								k1 = 1;
						}
					}
					buffer.append(new StringBuffer().append(j1).append(".").append(k1).append(".").toString());
				} else if (s1.charAt(i) == '4')
					buffer.append(age);
				else if (s1.charAt(i) == '5') {
					String s2 = null;
					for (int l1 = 0; l1 < 3; l1++) {
						// A -1 flag is reported once and then reset to 0.
						if (cooldowns[l1] == -1) {
							cooldowns[l1] = 0;
							if (s2 == null)
								s2 = strings[91 + l1];
							else
								s2 = new StringBuffer().append(s2).append(", ").append(strings[91 + l1]).toString();
						}
					}
					buffer.append(s2);
				} else if (s1.charAt(i) == '6') {
					// Being caught takes precedence over the coinsTotal ranking bands.
					if (caught)
						buffer.append(strings[143]);
					else if (coinsTotal >= 1601)
						buffer.append(strings[147]);
					else if (coinsTotal >= 1201)
						buffer.append(strings[146]);
					else if (coinsTotal >= 851)
						buffer.append(strings[145]);
					else if (coinsTotal >= 501)
						buffer.append(strings[144]);
					else
						buffer.append(strings[142]);
				} else if (s1.charAt(i) == '7')
				{
					int j2[] = new int[5];
					j2[0] = Integer.parseInt(strings[0]);
					j2[1] = 8;
					j2[2] = day;
					j2[3] = distance / 24;
					j2[4] = level;
					buffer.append(buildCode(j2));
				}
			} else
				buffer.append(s1.charAt(i));
		}
		s1 = buffer.toString();
		scrollOffset2 = 0;
		String as[] = new String[200];
		StringBuffer stringbuffer1 = new StringBuffer();
		int k2 = 0;
		// The speaker name goes first as its own word, so it takes the first line when the text
		// wraps.
		if (branchFlags[currentLine] > 1) {
			as[0] = new String(new StringBuffer().append(strings[82 + branchFlags[currentLine]]).append(":").toString());
			k2++;
		}
		int l2 = s1.length();
		for (int i3 = 0; i3 < l2; i3++) {
			if (s1.charAt(i3) == ' ') {
				as[k2] = new String(stringbuffer1.toString());
				stringbuffer1 = new StringBuffer();
				// At most 200 words. Extra words overwrite the last slot.
				if (k2 < 199)
					k2++;
			} else
				stringbuffer1.append(s1.charAt(i3));
		}
		as[k2] = new String(stringbuffer1.toString());
		k2++;
		energy2 = 0;
		StringBuffer stringbuffer2 = new StringBuffer();
		for (int j3 = 0; j3 < k2; j3++) {
			// A lone "|" word forces a line break.
			if (as[j3].compareTo("|") == 0) {
				labels[energy2] = new String(stringbuffer2.toString());
				stringbuffer2 = new StringBuffer();
				energy2++;
			} else if (screenGraphics.getFont().stringWidth(new StringBuffer().append(stringbuffer2.toString()).append(as[j3]).toString()) >= 114 && stringbuffer2.length() > 0) {
				labels[energy2] = new String(stringbuffer2.toString());
				stringbuffer2 = new StringBuffer();
				energy2++;
				j3--;
			} else {
				if (stringbuffer2.toString().length() > 0)
					stringbuffer2.append(' ');
				stringbuffer2.append(as[j3]);
				if (j3 == k2 - 1) {
					labels[energy2] = new String(stringbuffer2.toString());
					energy2++;
				}
			}
		}
		cursor = energy2;
		if (returnState == 19) {
			if (energy2 > 5)
				cursor = 5;
			// The scrollbar is 70 px, with frameCount px per line and the remainder added to the
			// thumb. For example, 8 lines give 8 px each and a thumb of 5*8+6 = 46.
			frameCount = 70 / energy2;
			armor = 70 % energy2;
		} else {
			if (energy2 > 5)
				cursor = 5;
			frameCount = 70 / energy2;
			armor = 70 % energy2;
		}
		needsRedraw = true;
	}

	private static void drawTextScene(Graphics graphics, int i) {
		if (!inputLocked && action == UP && scrollOffset2 > 0) {
			needsRedraw = true;
			scrollOffset2--;
			consumeKey();
		}
		// Scrolling is kept within 0 to energy2 - 5, so the 5 visible lines never run past the
		// end.
		if (!inputLocked && action == DOWN && scrollOffset2 < energy2 - 5) {
			needsRedraw = true;
			scrollOffset2++;
			consumeKey();
		}
		if (needsRedraw) {
			clearScreen();
			screenGraphics.setColor(0x000000);
			for (int j = 0; j < cursor; j++)
				screenGraphics.drawString(labels[j + scrollOffset2], 1, 0 + j * 14, 0);
			if (energy2 > 5) {
				screenGraphics.setColor(0xC0C0FF);
				screenGraphics.fillRect(119, 0, 3, 70);
				screenGraphics.setColor(0x4040FF);
				screenGraphics.fillRect(119, scrollOffset2 * frameCount, 3, 5 * frameCount + armor);
			}
			needsRedraw = false;
		}
		drawTextBox(graphics, i, true, cursor);
		// Confirm moves to the next line of the page. Past the last line, it jumps only if a
		// follow-up page is queued. Otherwise currentLine stays past the end, which changeScene
		// checks.
		if (!inputLocked && (action == FIRE || lastKey == -6)) {
			consumeKey();
			currentLine++;
			if (currentLine <= lineEnds[currentPage]) {
				layoutText(messages[currentLine]);
				return;
			}
			if (hintCount > 0) {
				currentPage = hintCount;
				if (currentPage >= 141 && currentPage <= 148)
					playMusic(2);
				hintCount = 0;
				currentLine = lineStarts[currentPage];
				layoutText(messages[currentLine]);
			}
		}
	}

	private static void resetScroll() {
		selection = 0;
		scrollOffset2 = 0;
		// Menu scrollbar metrics: an 11 px step and a 4*11+1 = 45 px thumb on the 56 px track
		// below the header.
		frameCount = 11;
		armor = 1;
		needsRedraw = true;
	}

	private static boolean drawMenuScene(Graphics graphics, int i) {
		if (!inputLocked && action == UP && scrollOffset2 > 0) {
			needsRedraw = true;
			scrollOffset2--;
			consumeKey();
		}
		// Four of the five profiles are visible, so scrolling stops at 1.
		if (!inputLocked && action == DOWN && scrollOffset2 < 1) {
			needsRedraw = true;
			scrollOffset2++;
			consumeKey();
		}
		if (needsRedraw) {
			clearScreen();
			screenGraphics.setColor(0x008000);
			screenGraphics.fillRect(0, 0, 122, 14);
			screenGraphics.setColor(0xFFFFFF);
			// The header is centred in the 122 px text area.
			screenGraphics.drawString(new StringBuffer().append(strings[83]).append(": ").append(score).toString(), 122 - screenGraphics.getFont().stringWidth(new StringBuffer().append(strings[83]).append(": ").append(score).toString()) >> 1, 0, 0);
			screenGraphics.setColor(0x000000);
			for (int j = 0; j < 4; j++) {
				if (j + scrollOffset2 < 5) {
					screenGraphics.drawString(new StringBuffer().append("").append(profileScores[j + scrollOffset2]).toString(), 1, 14 + j * 14, 0);
					screenGraphics.drawString(names[j + scrollOffset2], 119 - screenGraphics.getFont().stringWidth(names[j + scrollOffset2]) - 1 + 0, 14 + j * 14, 0);
				}
			}
			screenGraphics.setColor(0xC0C0FF);
			screenGraphics.fillRect(119, 14, 3, 56);
			screenGraphics.setColor(0x4040FF);
			screenGraphics.fillRect(119, 14 + scrollOffset2 * frameCount, 3, 4 * frameCount + armor);
			needsRedraw = false;
		}
		drawTextBox(graphics, i, true, 5);
		// Returns true once per confirm press. The lock stops the same press from repeating.
		if (!inputLocked && (action == FIRE || lastKey == -6)) {
			consumeKey();
			return true;
		}
		return false;
	}

	private static void layoutPage(boolean hasFrame) {
		selection = 0;
		scrollOffset2 = 0;
		energy2 = lineEnds[currentPage] - lineStarts[currentPage] + 1;
		if (hasFrame) {
			// The framed layout counts one extra row and shows 4 rows under a 14 px header. Its
			// scrollbar spans 56 px over energy2 - 1 rows.
			energy2++;
			cursor = energy2;
			if (energy2 > 4)
				cursor = 4;
			frameCount = 56 / (energy2 - 1);
			armor = 56 % (energy2 - 1);
		} else {
			cursor = energy2;
			if (energy2 > 5)
				cursor = 5;
			frameCount = 70 / energy2;
			armor = 70 % energy2;
		}
		needsRedraw = true;
		for (int j = 0; j < energy2; j++) {
			int k = messages[lineStarts[currentPage] + j].length();
			StringBuffer stringbuffer = new StringBuffer();
			for (int l = 0; l < k; l++) {
				stringbuffer.append(messages[lineStarts[currentPage] + j].charAt(l));
				// Entries are cut at 106 px and marked with "...".
				if (screenGraphics.getFont().stringWidth(stringbuffer.toString()) >= 106) {
					stringbuffer.append("...");
					l = k;
				}
			}
			labels[j] = new String(stringbuffer.toString());
		}
	}

	private static void shuffleEntries() {
		energy2 = lineEnds[currentPage] - lineStarts[currentPage] + 1;
		int i = 0;
		// Picks the last entry flagged 1, or entry 0 if none is flagged.
		for (int j = 0; j < energy2; j++) {
			if (branchFlags[lineStarts[currentPage] + j] == 1)
				i = j;
		}
		int k = randomInt(energy2);
		// The text and its flag are swapped together so the two arrays stay aligned.
		String s1 = messages[lineStarts[currentPage] + i];
		messages[lineStarts[currentPage] + i] = messages[lineStarts[currentPage] + k];
		messages[lineStarts[currentPage] + k] = s1;
		int l = branchFlags[lineStarts[currentPage] + i];
		branchFlags[lineStarts[currentPage] + i] = branchFlags[lineStarts[currentPage] + k];
		branchFlags[lineStarts[currentPage] + k] = l;
	}

}

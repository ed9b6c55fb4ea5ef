import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{
	public static Command okCommand = new Command("", 4, 1);
	public static Command backCommand = new Command("", 2, 1);
	public static SpriteSheet cursorSprite;
	public static SpriteSheet iconSprite;
	public static SpriteSheet logoSprite;
	public static Image backdropArt;
	public static Image backgroundImage;
	public static Random random = new Random();
	public static volatile Thread gameThread = null;
	public static String[] messages = new String[400];
	public static int[] branchFlags = new int[400];
	public static int[] lineStarts = new int[184];
	public static int[] lineEnds = new int[184];
	public static int currentPage = 0;
	public static int currentLine = 0;
	public static int energy2 = 0;
	public static int state = 0;
	public static int counter = 0;
	public static int hintCount = 0;
	public static final Font font = Font.getFont(64, 1, 0);
	public static String[] strings = new String[150];
	public static final String[] imagePaths = { "/s.png", "/m.png", "/pok.png", "/sk.png", "/k.png", "/d.png", "/o.png", "/po.png", "/pr.png", "/b.png", "/ul.png", "/se.png", "/b1.png", "/b2.png", "/b3.png", "/b4.png", "/b5.png" };
	public static int savedTick = 0;
	public static Image backgroundImage2;
	public static int distance = 0;
	public static int level = 0;
	public static int animTicks = 0;
	public static Form codeForm;
	public static boolean inputLocked = false;
	public static int tick = 0;
	public static int lastKey = 0;
	public static int action = 0;
	public static int difficulty2 = 3;
	public static int defaultChoice = 1;
	public static int returnState = 1;
	public static int phase = 0;
	public static int selection = 0;
	public static int rank = 0;
	public static boolean bonusTaken = false;
	public static int attempts = 0;
	public static int attemptCount = 0;
	public static int morale = 0;
	public static String inputText2;
	public static String playerName;
	public static int combos = 0;
	public static int[] recentChoices = new int[4];
	public static int pusaX2 = 8 + randomInt(85);
	public static int pusaY2 = 8 + randomInt(96);
	public static String[] names = new String[5];
	public static int[] profileScores = new int[5];
	public static int score = 0;
	public static int day = 0;
	public static int month = 0;
	public static int coinsTotal = 0;
	public static byte[] saveData = new byte[75];
	public static InputStream inputStream = null;
	public static int pressOffset;
	public static int commandRequest = 0;

	private static void drawOptionsMenu(Graphics g)
	{
		// Keys move the cursor only while tick is below 62. From then on the items, the cursor and
		// FIRE handling are all skipped.
		if (tick < 62)
		{
			if (!inputLocked && action == Canvas.LEFT)
			{
				// The grid is 46, 27, 47 down the left column and 48, 49 on the right. A move with
				// no target leaves selection unchanged.
				if (selection == 48)
					selection = 46;
				else if (selection == 49)
					selection = 27;
				consumeKey();
			}
			if (!inputLocked && action == Canvas.RIGHT)
			{
				if (selection == 46)
					selection = 48;
				else if (selection == 27)
					selection = 49;
				else if (selection == 47)
					selection = 49;
				consumeKey();
			}
			if (!inputLocked && action == Canvas.UP)
			{
				if (selection == 27)
					selection = 46;
				else if (selection == 47)
					selection = 27;
				else if (selection == 49)
					selection = 48;
				consumeKey();
			}
			if (!inputLocked && action == Canvas.DOWN)
			{
				if (selection == 46)
					selection = 27;
				else if (selection == 27)
					selection = 47;
				else if (selection == 48)
					selection = 49;
				consumeKey();
			}
		}
		drawBackdrop(g);
		if (tick >= 62)
		{}
		else
		{
			drawTooltip(g, 24, 18, strings[131], selection == 46);
			drawTooltip(g, 24, 38, strings[132], selection == 27);
			drawTooltip(g, 24, 58, strings[133], selection == 47);
			drawTooltip(g, 108, 18, strings[134], selection == 48);
			drawTooltip(g, 108, 38, strings[141], selection == 49);
		}
		drawSideBar(g);
		switch (selection)
		{
		case 49:
			if (tick >= 62)
			{}
			else
				cursorSprite.drawFrame(g, 116 - pressOffset, 10 + pressOffset, 0);
			if (!inputLocked && action == Canvas.FIRE && tick < 62)
			{
				selection = defaultChoice;
				changeScene(2, true);
				consumeKey();
			}
			break;
		case 48:
			if (tick >= 62)
			{}
			else
				cursorSprite.drawFrame(g, 116 - pressOffset, -10 + pressOffset, 0);
			if (!inputLocked && action == Canvas.FIRE && tick < 62)
			{
				if (!isUnlocked(48))
				{
					morale -= 20;
					// Morale is clamped to 0..100 wherever it changes.
					if (morale < 0)
						morale = 0;
					currentPage = 74;
					currentLine = lineStarts[currentPage];
					layoutText(messages[currentLine]);
					changeScene(49, false);
				}
				else
				{
					if (inputText2.compareTo("karabasbimbas") == 0)
						currentPage = 172;
					else
					{
						playMusic(2);
						currentPage = 140;
						if (month == 12)
							hintCount = 179;
						else
							hintCount = 180;
					}
					currentLine = lineStarts[currentPage];
					layoutText(messages[currentLine]);
					changeScene(48, true);
				}
				consumeKey();
			}
			break;
		case 27:
			if (tick >= 62)
			{}
			else
				cursorSprite.drawFrame(g, 32 - pressOffset, 10 + pressOffset, (!isUnlocked(27)) ? 1 : 0);
			if (!inputLocked && action == Canvas.FIRE && tick < 62)
			{
				if (isUnlocked(27))
				{
					selection = 7;
					changeScene(27, true);
				}
				else
				{
					currentPage = 169;
					currentLine = lineStarts[currentPage];
					layoutText(messages[currentLine]);
					changeScene(49, false);
				}
				consumeKey();
			}
			break;
		case 47:
			if (tick >= 62)
			{}
			else
				cursorSprite.drawFrame(g, 32 - pressOffset, 30 + pressOffset, 0);
			if (!inputLocked && action == Canvas.FIRE && tick < 62)
			{
				if (isUnlocked(47))
				{
					// After three picks, every further choice shows page 132.
					if (rank < 3)
					{
						int temp;
						// pick a page that differs from the last two shown
						do
						{
							// Results of 21 or more fold to 10 before doubling, so temp is always
							// even. The loop only ends if at least three distinct values can come
							// out.
							temp = pickRandomTile() - 27;
							if (temp >= 21)
								temp = 10;
							temp *= 2;
						} while (temp == recentChoices[0] || temp == recentChoices[1]);
						recentChoices[1] = recentChoices[0];
						recentChoices[0] = temp;
						currentPage = 87 + recentChoices[0];
						rank++;
					}
					else
						currentPage = 132;
				}
				else
					currentPage = 74;
				currentLine = lineStarts[currentPage];
				layoutText(messages[currentLine]);
				changeScene(47, true);
				consumeKey();
			}
			break;
		case 46:
			if (tick >= 62)
			{}
			else
				cursorSprite.drawFrame(g, 32 - pressOffset, -10 + pressOffset, 0);
			if (!inputLocked && action == Canvas.FIRE && tick < 62)
			{
				if (isUnlocked(46))
				{
					// The 30 morale bonus is granted only once; later choices show page 132.
					if (!bonusTaken)
					{
						morale += 30;
						if (morale > 100)
							morale = 100;
						currentPage = 139;
						bonusTaken = true;
						currentLine = lineStarts[currentPage];
						layoutText(messages[currentLine]);
						backgroundImage = loadImage("/pusa.png");
						changeScene(46, true);
					}
					else
					{
						currentPage = 132;
						currentLine = lineStarts[currentPage];
						layoutText(messages[currentLine]);
						changeScene(49, false);
					}
				}
				else
				{
					morale -= 10;
					if (morale < 0)
						morale = 0;
					currentPage = 74;
					currentLine = lineStarts[currentPage];
					layoutText(messages[currentLine]);
					changeScene(49, false);
				}
				consumeKey();
			}
		}
	}

	private static void drawFloatingImage(Graphics g)
	{
		drawBackdrop(g);
		g.drawImage(backgroundImage, pusaX2, pusaY2, 0);
		// The image jumps to a new spot every fourth tick.
		if (tick % 4 == 0)
		{
			pusaX2 = 8 + randomInt(85);
			pusaY2 = 24 + randomInt(80);
		}
		switch (phase)
		{
		case 0:
			if (!inputLocked && action == Canvas.FIRE)
			{
				phase = 1;
				consumeKey();
			}
			break;
		case 1:
			drawTextScene(g, 2);
			int temp = energy2 * 14;
			// Applied after drawing, so the limit takes effect on the next frame.
			if (pusaY2 < temp)
				pusaY2 = temp;
			if (currentLine > lineEnds[currentPage])
			{
				consumeKey();
				selection = defaultChoice;
				backgroundImage = null;
				changeScene(9, true);
			}
			break;
		}
	}

	private static void drawChoiceScene(Graphics g)
	{
		drawBackdrop(g);

		switch (phase)
		{
		case 0:
			drawTextScene(g, 2);

			if (currentLine > lineEnds[currentPage])
			{
				consumeKey();
				// Pages 74 and 132 end without a choice menu. Any other page is followed by the
				// next page, which holds the choices.
				if (currentPage != 74 && currentPage != 132)
				{
					++currentPage;
					currentLine = lineStarts[currentPage];
					shuffleEntries();
					layoutPage(false);
					phase = 1;
				}
				else
				{
					selection = defaultChoice;
					changeScene(9, true);
				}
			}
			break;
		case 1: // menu
			if (drawScrollableMenu(g, 2, null))
			{
				// branchFlags is indexed by the page's first line plus the chosen entry. A flag of
				// 1 adds 10 morale and picks from pages starting at 81; otherwise from pages
				// starting at 84.
				if (branchFlags[lineStarts[currentPage] + selection] == 1)
				{
					morale += 10;
					if (morale > 100)
						morale = 100;
					currentPage = 81 + randomInt(3);
					hintCount = 154 + randomInt(3);
				}
				else
				{
					currentPage = 84 + randomInt(3);
				}
				currentLine = lineStarts[currentPage];
				layoutText(messages[currentLine]);
				phase = 2;
			}
			break;
		case 2:
			drawTextScene(g, 2);
			if (currentLine > lineEnds[currentPage])
			{
				consumeKey();
				selection = defaultChoice;
				changeScene(9, true);
			}
			break;
		}
	}

	private static void updateTitleScene(Graphics g)
	{
		drawBackdrop(g);

		switch (phase)
		{
		case 0:
			drawTooltip(g, 24, 18, strings[131], false);
			drawTooltip(g, 24, 38, strings[132], false);
			drawTooltip(g, 24, 58, strings[133], false);
			drawTooltip(g, 108, 18, strings[134], false);
			drawTooltip(g, 108, 38, strings[141], false);
			drawSideBar(g);
			if (drawFadeIn(g))
			{
				if (inputText2.compareTo("karabasbimbas") == 0)
					phase = 100;
				else
					phase = 1;
			}
			break;
		case 1:
			g.setColor(0, 0, 0);
			// Clears the 128 x 127 area and collects garbage before scene 11 is loaded.
			g.fillRect(0, 0, 128, 127);
			System.gc();
			loadScene(11);
			phase = 2;
			break;
		case 2:
			if (drawFadeOut(g))
				phase = 3;
			break;
		case 3:
			if (!inputLocked && action == Canvas.FIRE)
			{
				phase = 4;
				consumeKey();
			}
			break;
		case 4:
			drawTextScene(g, 2);
			if (currentLine > lineEnds[currentPage])
			{
				consumeKey();
				saveData[1] = 0;
				phase = 5;
			}
			break;
		case 5:
			drawTooltip(g, 0, 20, strings[60], true);
			drawTooltip(g, 0, 127, strings[32], false);
			drawTooltip(g, 128, 127, strings[33], false);
			if (!inputLocked && lastKey == -7)
			{
				phase = 14;
				return;
			}
			else if (!inputLocked && lastKey == -6)
			{
				phase = 6;
			}
			break;
		case 6:
			drawTooltip(g, 0, 4, strings[61], false);
			// With animTicks 0 the thread and music stop and codeForm takes the display. Otherwise
			// the scene steps through phases 9 and 10, one per frame, into phase 21 with
			// commandRequest 2.
			if (animTicks == 0)
			{
				stopMusic();
				stopThread();
				Display.getDisplay(LadyKillerMIDP.instance).setCurrent(codeForm);
			}
			else
			{
				consumeKey();
				phase = 9;
			}
			break;
		case 7:
			drawTooltip(g, 0, 4, strings[61], false);
			phase = 8;
			break;
		case 8:
			drawTooltip(g, 0, 4, strings[61], false);
			phase = 21;
			commandRequest = 1;
			break;
		case 9:
			drawTooltip(g, 0, 4, strings[61], false);
			phase = 10;
			break;
		case 10:
			drawTooltip(g, 0, 4, strings[61], false);
			phase = 21;
			commandRequest = 2;
			break;
		case 11:
			drawTooltip(g, 0, 20, strings[62], false);
			drawTooltip(g, 0, 4, strings[64], true);
			drawTooltip(g, 0, 127, strings[32], false);
			drawTooltip(g, 128, 127, strings[33], false);
			if (!inputLocked && lastKey == -7)
			{
				phase = 14;
				return;
			}
			else if (!inputLocked && lastKey == -6)
			{
				phase = 6;
			}
			break;
		case 12:
			resetScroll();
			phase = 13;
			break;
		case 13:
			if (drawMenuScene(g, 2))
				phase = 14;
			break;
		case 14:
			backgroundImage2 = null;
			System.gc();
			backgroundImage2 = loadImage(imagePaths[0]);
			buildMenu();
			difficulty2 = 2;
			saveGame();

			tick = 0;
			consumeKey();
			break;
		case 20:
			drawTooltip(g, 0, 20, strings[63], false);
			drawTooltip(g, 0, 4, strings[64], true);
			drawTooltip(g, 0, 127, strings[32], false);
			drawTooltip(g, 128, 127, strings[33], false);
			if (!inputLocked && lastKey == -7)
			{
				phase = 12;
				return;
			}
			else if (!inputLocked && lastKey == -6)
			{
				phase = 6;
			}
			break;
		case 21:
			// Phase 21 only redraws this tooltip, so the scene waits here until phase is changed
			// from outside this method.
			drawTooltip(g, 0, 4, strings[61], false);
			break;
		case 100:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 127);
			drawTextScene(g, 2);
			if (currentLine > lineEnds[currentPage])
			{
				// The old image reference is cleared before gc so its memory can be reclaimed
				// before the replacement loads. The same order is used in phase 14 and in
				// drawResetScene.
				backgroundImage2 = null;
				System.gc();
				backgroundImage2 = loadImage(imagePaths[0]);
				saveData[1] = 0;
				currentLine = lineStarts[currentPage];

				buildMenu();
				difficulty2 = 2;
				saveGame();

				tick = 0;
				consumeKey();
			}
			break;
		}
	}

	private static void drawTimedScene(Graphics g)
	{
		drawBackdrop(g);
		drawTextScene(g, 2);
		if (currentLine > lineEnds[currentPage])
		{
			consumeKey();
			changeScene(returnState, true);
		}
	}

	private static void drawResetScene(Graphics g)
	{
		drawBackdrop(g);
		drawTextScene(g, 2);
		if (currentLine > lineEnds[currentPage])
		{
			backgroundImage2 = null;
			System.gc();
			backgroundImage2 = loadImage(imagePaths[0]);
			saveData[1] = 0;
			buildMenu();
			consumeKey();
			difficulty2 = 2;
			saveGame();

			tick = 0;
			consumeKey();
		}
	}

	private static Image loadImage(final String file)
	{
		Image image = null;
		try
		{
			image = Image.createImage(file);
		} catch (java.io.IOException e)
		{

		}
		// Null when the file cannot be read.
		return image;
	}

	private static void syncWithServer(final int mode)
	{
		String s = "";

		if (mode == 0)
		{
			try
			{
				s = fetchUrl(strings[1] + "?a=" + encodeUserId(playerName) + "," + strings[0] + "," + 8 + "," + ((MIDlet)LadyKillerMIDP.instance).getAppProperty("MIDlet-Version"));
			} catch (Exception e)
			{}
			// A reply starting with '~' or '!' leads to phase 20. A number becomes animTicks and
			// leads to phase 6. A non-number sets animTicks to 0, and no reply leaves it
			// unchanged; both lead to phase 11.
			if (s != null)
				if (s.charAt(0) == '~' || s.charAt(0) == '!')
				{
					phase = 20;
				}
				else
				{
					try
					{
						animTicks = Integer.parseInt(s);
						phase = 6;
					} catch (Exception e)
					{
						animTicks = 0;
						phase = 11;
					}
				}
			else
			{
				phase = 11;
			}
		}
		else if (mode > 0)
		{
			try
			{
				s = fetchUrl(strings[1] + "?b=" + animTicks + "," + strings[0] + "," + day + "," + distance + "," + coinsTotal + "," + 8 + "," + ((MIDlet)LadyKillerMIDP.instance).getAppProperty("MIDlet-Version") + "," + level);
			} catch (Exception e)
			{}
			int strPos1 = 0;
			int strPos2 = 0;
			String temp = null;
			if (s != null)
			{
				// the score is the third '|'-separated field, followed by five name/score pairs
				strPos1 = s.indexOf("|", 0);
				strPos2 = s.indexOf("|", strPos1 + 1);
				strPos1 = s.indexOf("|", strPos2 + 1);

				temp = s.substring(strPos2 + 1, strPos1);
				score = Integer.parseInt(temp);

				for (int i = 0; i < 5; i++)
				{
					strPos2 = s.indexOf("|", strPos1 + 1);
					names[i] = s.substring(strPos1 + 1, strPos2);
					strPos1 = strPos2;
					strPos2 = s.indexOf("|", strPos1 + 1);

					temp = s.substring(strPos1 + 1, strPos2);
					try
					{
						profileScores[i] = Integer.parseInt(temp);
					} catch (Exception e)
					{
						// A score that is not a number is stored as -1, so the entry keeps its
						// slot.
						profileScores[i] = -1;
					}
					strPos1 = strPos2;
				}
				phase = 12;
			}
			else
			{
				phase = 11;
			}
		}
		// Saved in every mode, including when the request failed.
		saveGame();
	}

	private static synchronized String fetchUrl(final String url) throws IOException
	{
		// Any failure while opening or reading leaves this null.
		String result = null;

		try
		{
			InputConnection c = (InputConnection)Connector.open(url);
			inputStream = c.openInputStream();

			int b;
			StringBuffer buffer = new StringBuffer();
			// Each byte becomes one char, so multi-byte text is not decoded as such.
			while ((b = inputStream.read()) != -1)
			{
				buffer.append((char)b);
			}
			result = buffer.toString();
			inputStream.close();
			c.close();

		} catch (Exception e)
		{}

		return result;
	}

	// keeps A-Z and 0-9, other characters become two letters a-p from their low byte
	private static String encodeUserId(String text)
	{
		if (text == null)
			return "";
		// At most 20 input characters are kept, so the result is at most 40 characters.
		if (text.length() > 20)
			text = text.substring(0, 20);

		String upper = text.toUpperCase();
		StringBuffer result = new StringBuffer();
		int len = upper.length();

		for (int i = 0; i < len; i++)
		{
			char ch = upper.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
			{
				result.append((char)ch);
			}
			else
			{
				// Upper-casing first leaves only A-Z and 0-9 as kept characters, so the lowercase
				// a-p pairs never mix with them. A space (0x20) becomes "ca". Only the low byte of
				// each char is used.
				result.append((char) ('a' + ((ch >> 4) & 0X0F)));
				result.append((char) ('a' + (ch & 0X0F)));
			}
		}

		return result.toString();
	}

	private static String buildCode(final int fields[])
	{
		int[] bits = { 4, 5, 8, 8, 5 };
		// The five widths total 30 bits, matching the bitCount passed below. Any other array
		// length yields "".
		if (fields.length == bits.length)
		{
			try
			{
				for (int i = 0; i < bits.length; i++)
				{
					// A value that does not fit its width, including any negative value, is
					// replaced by all ones. For example, 300 in an 8-bit field becomes 255. This
					// writes into the caller's array.
					int mask = ((1 << bits[i]) - 1);
					if ((fields[i] & mask) != fields[i])
						fields[i] = mask;
				}
			} catch (Exception e)
			{
				return "";
			}

			return encodeBits(fields, bits, 30);
		}
		return "";
	}

	// packs the fields five bits per character, shifted by a checksum that is appended at the end
	private static String encodeBits(final int inFields[], final int fieldSizes[], final int bitCount)
	{
		// The 32 symbols give one character per 5-bit group, and offset is also below 32, so the
		// single subtraction below keeps the index in range.
		char outChars[] = "ABCDEFGHJKLMNPQRSTUVXZO123456789".toCharArray();
		StringBuffer sb = new StringBuffer((bitCount / 5) + 2);

		// The checksum starts at 0xEA and XORs every field. For fields {1,0,0,0,0} it is 0xEB, so
		// offset is 235 % 32 = 11 and the first symbol is outChars[1 + 11] = 'N'.
		int chk = 0xEA;
		for (int i = 0; i < inFields.length; i++)
		{
			chk ^= inFields[i];
		}
		int offset = chk & 0xFF;
		offset = offset % outChars.length;
		int fieldIndex = 0;
		int bitIndex = 0;

		for (int bit = 0; bit < bitCount; bit += 5)
		{
			int value = 0;

			for (int i = 0; i < 5; i++)
			{
				// Bits are taken lowest first, and one 5-bit group may span two fields. The field
				// sizes must total at least bitCount or fieldIndex passes the end of the array.
				int field = ((inFields[fieldIndex] >> (bitIndex)) & 1);
				value |= (field << i);
				bitIndex++;
				if (bitIndex >= fieldSizes[fieldIndex])
				{
					bitIndex = 0;
					fieldIndex++;
				}
			}
			value += offset;
			if (value > (outChars.length - 1))
				value -= outChars.length;
			sb.append(outChars[value]);
		}

		// Only one nibble goes into each index, so these two characters always come from the first
		// 16 symbols. A 30-bit code is therefore 6 + 2 = 8 characters.
		sb.append(outChars[chk & 0xF]);
		sb.append(outChars[(chk >> 4) & 0xF]);

		return sb.toString();
	}
}

/*
 * Runs a whole simulation game on a 96x65 FullCanvas. A thread started by the constructor repaints
 * about every 80 ms; paint dispatches on gameState, play dispatches on page in drawScene, and each
 * page keeps its sub-state in step. Key events only record pressedKeyCode and pressedAction;
 * handlers read them during paint, act only while keyLock is clear, and call consumeKey so each
 * press is used once. Text comes from a resource split into sections: showDialog wraps one
 * message, drawTextBox advances currentDialogPosition, and callers move on once it passes
 * dialogLineEnds[dialogIndex]. saveMyAppData packs the static game state into save and a record
 * store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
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
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * All game state is static, so the one instance is needed only for Canvas calls (repaint,
 * serviceRepaints, getGameAction), as the thread target and as the form command listener. Methods
 * that use those calls or this are instance methods; everything else is static, and the instance
 * methods reach the static state directly.
 */
public final class GameScreen extends FullCanvas implements Runnable, CommandListener {
    /**
     * Cursor sprite with 16x16 frames, drawn at the selected hotspot and moved by cursorBob.
     * Callers pass frame 0 when the action behind the hotspot is available and frame 1 when
     * prerequisiteCond fails, so the cursor itself shows whether a choice will work.
     */
    public static Sprite skin;
    /**
     * Item icons in 14x14 frames indexed by item number 0 to 6. Frame 3 is drawn for the cancel
     * slot at the end of the inventory, because index 3 is never listed as an item.
     */
    public static Sprite itemSprite;
    /**
     * Two 16x16 frames that drawSleep alternates every four frames on the black night screen.
     */
    public static Sprite sleepSprite;
    public static Image energyBarImage;
    /**
     * Overlay drawn at (43, 1) over background 1 while playing and at (42, 25) in the intro road
     * scene.
     */
    public static Image doneBmp;
    /**
     * Affinity meter strip used by drawAffinityMeter. renderFractal also uses this field for a
     * moment to hold a scene overlay, then reloads the strip into it, so its content is the strip
     * again once renderFractal returns.
     */
    public static Image meterImage;
    /**
     * Loaded only when pages 29 and 46 start, jiggled over the scene there, and set to null again
     * when those pages end.
     */
    public static Image floatingImage;
    public static Random random = new Random();
    /**
     * The run loop continues only while this field still refers to its own thread, so writing null
     * ends it. It is volatile so that the write becomes visible to the loop thread.
     */
    public static volatile Thread gameLoopThread = null;
    /**
     * Dialog lines of every section, filled by readResourceLines during loading.
     * shuffleCorrectAnswer reorders entries in place, so a section's order can differ between
     * visits.
     */
    public static String[] messages = new String[400];
    /**
     * Parallel to messages: the digit that began the line, or -1. Type 1 marks the right answer in
     * a choice section, and types above 1 select the speaker label strings[82 + type] and the
     * colour of the text frame.
     */
    public static int[] messageTypes = new int[400];
    /**
     * Per section, the index in messages of its first line; dialogLineEnds holds the last.
     * readResourceLines fills both at each '#' header, and dialogIndex chooses which pair is
     * current.
     */
    public static int[] dialogLineStarts = new int[184];
    public static int[] dialogLineEnds = new int[184];
    /**
     * Current section index into dialogLineStarts and dialogLineEnds. Code selects sections by
     * fixed numbers, so the order of sections in the resource must match those numbers.
     */
    public static int dialogIndex = 0;
    /**
     * Index into messages of the line on screen. It runs from dialogLineStarts[dialogIndex] to one
     * past dialogLineEnds[dialogIndex], and that one-past value is how every page tells that the
     * reader has finished a section.
     */
    public static int currentDialogPosition = 0;
    /**
     * First visible row of textLines in the text box and choice lists; the score list reuses it as
     * its first visible entry.
     */
    public static int textScrollOffset = 0;
    /**
     * Rows produced by showDialog and fillChoiceLines, one string per screen line, at most 80.
     */
    public static String[] textLines = new String[80];
    public static int totalLines = 0;
    /**
     * Rows actually drawn: totalLines capped at 3, or at 2 when a header row takes the top of the
     * box.
     */
    public static int visibleTextLines = 0;
    /**
     * Scroll thumb geometry: the unit is the track height divided by the line count and the
     * remainder is added to the thumb, so at the last scroll position the thumb ends exactly at
     * the bottom of the track.
     */
    public static int textThumbRemainder = 0;
    public static int textThumbUnit = 0;
    /**
     * Section to start when the current one ends; 0 means none, so section 0 can never be queued.
     * drawTextBox, startSituation and drawSleep each take it and reset it to 0.
     */
    public static int nextDialogIndex = 0;
    public static final Font myFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Off-screen 90x33 image holding three 11-pixel text rows. Panels draw into it through
     * uiGraphics only when needRedraw is set, and copy it to the screen every frame.
     */
    public static Image uiBuffer;
    public static Graphics uiGraphics;
    /**
     * Set whenever text, cursor or scroll position changes and cleared once the panel has been
     * drawn into uiBuffer, so unchanged frames only copy the buffer.
     */
    public static boolean needRedraw = true;
    /**
     * Interface texts from the first part of the text resource, addressed by fixed indices
     * everywhere. strings[0] is parsed as a number for the result code and online requests, and
     * strings[1] is the base address of those requests.
     */
    public static String[] strings = new String[150];
    /**
     * Six profile texts built by fillProfileLines and placed on rows by drawProfile.
     */
    public static String[] profileLines = new String[6];
    /**
     * Resource names indexed by loadBackground. Indices 12 to 16 are never loaded as backgrounds:
     * those scenes are rendered by renderFractal, which draws entries 11 to 16 as overlays on top
     * of the fractal.
     */
    public static final String[] backgroundImages = {
        "/s.png", "/m.png", "/pok.png", "/sk.png", "/k.png", "/d.png", "/o.png",
        "/po.png", "/pr.png", "/b.png", "/ul.png", "/se.png",
        "/b1.png", "/b2.png", "/b3.png", "/b4.png", "/b5.png"
    };
    /**
     * Index of the image currently in backgroundImage, letting loadBackground skip a reload; it is
     * saved in save[42].
     */
    public static int bgImgIndex = 0;
    public static Image backgroundImage;
    /**
     * Increased once per 126 counted frames of play. With frames of at least 80 ms that is at
     * least about 10 seconds of real time per unit, and the result code counts 24 units as one
     * day.
     */
    public static int playHours = 0;
    public static int playTicks = 0;
    /**
     * Number of games started, raised at the end of the intro and sent with results; saved as one
     * byte.
     */
    public static int gamesStarted = 0;
    /**
     * Identifier returned by the server when the access code is registered. 0 means not
     * registered, which makes drawEnding ask for a code before submitting.
     */
    public static int onlineId = 0;
    public static Form urlInputForm;
    public static TextField urlTextField;
    public static Command cancelCmd;
    public static Command okCmd;
    /**
     * Address shown in the browser bar; commandAction stores it cut to about 74 pixels wide with
     * dots appended.
     */
    public static String urlText = "http://";
    public static Form nicknameForm;
    public static TextField nicknameInputField;
    public static Form accessCodeForm;
    public static TextField accessCodeInputField;
    /**
     * Menu state shared by the main menu and the profile overlay: row count, labels, action codes,
     * selection, first visible row and scrollbar geometry for a 22-pixel track under an 11-pixel
     * title row.
     */
    public static int menuCount = 0;
    public static String[] menuLabels = new String[8];
    public static int[] menuActions = new int[8];
    public static int menuThumbRemainder = 0;
    public static int menuThumbUnit = 0;
    public static int menuSelected = 0;
    public static int menuOffset = 0;
    public static int menuVisibleRows = 0;
    /**
     * Set by consumeKey so a handled press is not acted on again in later frames. It is cleared by
     * keyReleased, by any direction press, and at the start of paint when no press is pending.
     */
    public static boolean keyLock = false;
    /**
     * Frame counter incremented once per loop pass and reset by pages to time waits and
     * animations; it wraps to 0 after 30000.
     */
    public static int animationCounter = 0;
    /**
     * Raw code of the last key press. The codes -6 and -7 carry no game action and are tested
     * directly: -6 confirms or opens the profile, -7 leaves to the menu or cancels an order.
     */
    public static int pressedKeyCode = 0;
    public static int pressedAction = 0;
    /**
     * Text of the status box in the top-left corner, set by startSituation and drawSleep.
     */
    public static String statusText;
    /**
     * Whether the browser's history list is open, and which of its rows is selected; row 0 stands
     * for typing a new address.
     */
    public static boolean historyOpen = false;
    public static int historyIndex = 0;
    /**
     * Half the side of the nine black squares of the wipe transitions, which are centred 32 pixels
     * apart: 16 or more covers the screen and -1 means the wipe is gone. The intro also uses it as
     * the x position of a sliding image.
     */
    public static int wipeSize = 17;
    /**
     * Loading step 1 to 26, one per frame, drawn as the progress bar.
     */
    public static int loadingStep = 1;
    /**
     * Top-level screen: 0 title, 1 splash, 2 main menu, 3 loading, 4 text opened from the menu, 5
     * play, 6 the question asked before a new game.
     */
    public static int gameState = 3;
    /**
     * Scene shown while playing, chosen by startSituation. lastPage is the scene to return to, and
     * previousLastPage keeps the earlier lastPage while the profile overlay borrows both.
     */
    public static int page = 1;
    public static int lastPage = 1;
    public static int previousLastPage = 1;
    /**
     * Sub-state of the current page; startSituation with reset puts it back to 0.
     */
    public static int step = 0;
    /**
     * Selected hotspot id on location pages and selected row in choice lists. Hotspot ids on the
     * town map and home screen equal the page numbers they open, so leaving a page with
     * menu_cursor = page puts the cursor back on the place just left.
     */
    public static int menu_cursor = 0;
    /**
     * True while the profile overlay covers play; page is 0 for that time.
     */
    public static boolean profileShown = false;
    /**
     * Set at night with a 1 in 40 chance from day 20 once option18Unlocked is true. While it
     * holds, the date place and options 23, 25 and 26 play one of sections 149 to 151 instead.
     * Winning on page 38 or 42 clears it.
     */
    public static boolean specialEvent = false;
    /**
     * Set by the computer action when specialEvent is on; actions 38 and 42 require it.
     */
    public static boolean specialEventFound = false;
    /**
     * Unlocked by section 28 on page 23; enables the computer action 18 and the night roll for
     * specialEvent.
     */
    public static boolean option18Unlocked = false;
    /**
     * Set after the first use of option 25 and the first use of option 23; 23 needs 25 done, and
     * 26 needs both.
     */
    public static boolean option25Done = false;
    public static boolean option23Done = false;
    /**
     * Day count of the booked meeting, or 0 for none. The browser sets it when its booking screen
     * opens, and drawSleep and page 24 compare it with dayCount.
     */
    public static int bookedDay = 0;
    /**
     * One gift per date: set by a gift in drawInventory and reset when a date starts.
     */
    public static boolean giftGivenToday = false;
    /**
     * Conversation topics used on the current date; page 15 allows 5 and page 9 allows 3.
     */
    public static int topicCount = 0;
    public static boolean option46Used = false;
    /**
     * Per-date uses of options 30 and 31 (up to 5 each) and whether option 32 was used; reset when
     * a date starts on page 15.
     */
    public static int option30Count = 0;
    public static int option31Count = 0;
    public static boolean option32Used = false;
    /**
     * 0 to 100; every change clamps to that range. The meter, several prerequisites and the
     * experience gained on leaving a date depend on it.
     */
    public static int affinityBar = 0;
    public static String playerName;
    public static String access_code;
    /**
     * Starting profile chosen in the intro, 0 to 2; startNew takes the base stats from it and ^1
     * shows strings[56 + tactic].
     */
    public static int tactic = 0;
    /**
     * Keys (topic * 2) of the most recent conversation topics, newest first. Keys are even numbers
     * up to 40, so filling the array with 99 forgets every topic.
     */
    public static int[] moods = new int[4];
    /**
     * Position of floatingImage, re-rolled every four frames on pages 29 and 46.
     */
    public static int floatX = 8 + randomInt(53);
    public static int floatY = 8 + randomInt(34);
    /**
     * Five name and value pairs plus the player's rank, parsed from the server reply by
     * onlineRequest and shown by drawScoreList.
     */
    public static String[] scoreNames = new String[5];
    public static int[] scoreValues = new int[5];
    public static int playerRank = 0;
    /**
     * Experience needed for each level; levelOf returns the highest index whose base is reached.
     */
    public static final int[] levelBase = {0, 181, 501, 851, 1201, 1601, 2051, 2551, 3101};
    /**
     * Prices of the three browser orders, indexed by step - 2 and matching deliveryTimers and
     * items 0 to 2.
     */
    public static final int[] orderPrices = {99, 200, 400};
    /**
     * Price of a booking, indexed by items[3], which stays within 0 to 4.
     */
    public static final int[] bookingCosts = {400, 800, 1200, 1700, 2500};
    /**
     * Stats are stored as single bytes, which is why every increase stops at 127.
     */
    public static int strength = 0;
    public static int charisma = 0;
    public static int intelligence = 0;
    /**
     * Money, dayCount, experience, bookedDay and the dialog indices are saved as hundreds and
     * remainder in two signed bytes, so they round-trip only while value / 100 stays within the
     * byte range.
     */
    public static int money = 0;
    /**
     * Days since the start, from 1. dayCount % 7 is the weekday: 6 and 0 close the place on page
     * 4, 0 closes the casino, and strings[67 + (dayCount - 1) % 7] names it.
     */
    public static int dayCount = 0;
    public static int dayOfMonth = 0;
    public static int month = 0;
    /**
     * 0 to 100 in normal play. Actions check it through prerequisiteCond before subtracting their
     * cost, and each night refills it.
     */
    public static int energy = 0;
    public static int experience = 0;
    /**
     * Nights since actions 20 and 21 were last used; each night adds one to both. Their sum >> 3
     * lowers the gains on pages 23 and 25, and 8 or more nights of the first blocks dates.
     */
    public static int daysWithoutOption20 = 0;
    public static int daysWithoutOption21 = 0;
    /**
     * Counts per item. Items 0 to 2 arrive by browser orders and 4 to 6 are bought in the shop;
     * index 3 is not an item but date progress (see drawDateMenu).
     */
    public static int[] items = new int[7];
    /**
     * For items 0 to 2, nights left until delivery, 0 for none and -1 for delivered but not yet
     * announced by ^5. Entry 3 is 1 while a meeting is booked.
     */
    public static int[] deliveryTimers = new int[4];
    /**
     * Experience gained per item given on page 23; on page 15 gifts 0 to 2 add a quarter of this
     * value to affinity.
     */
    public static int[] itemValues = {40, 60, 80, 0, 15, 20, 10};
    /**
     * Persistent block: [0] sound, [1] 1 while a game can be continued, [2..70] the state written
     * by saveMyAppData, [71..74] browser history kinds. The whole array is stored, so bytes set
     * elsewhere are kept too.
     */
    public static byte[] save = new byte[75];
    public static RecordStore storeAppData = null;
    /**
     * Shared stream: the text resource while loading is spread over several frames, and the HTTP
     * response inside httpGet.
     */
    public static InputStream is = null;
    /**
     * Parser state kept between loadStrings calls so that each loading frame can continue reading
     * where the last one stopped.
     */
    public static int charCode;
    public static int messageCount;
    public static StringBuffer sb;
    public static int sectionCounter;
    public static boolean skippingHeader;
    public static boolean lineTypeRead;
    /**
     * Vertical and horizontal offset of the cursor sprite this frame, computed at the top of
     * drawScene.
     */
    public static int cursorBob;
    /**
     * Work requested during paint and carried out by the loop thread after painting: 1 registers
     * the access code, 2 submits the result, 10 exits.
     */
    public static int pendingAction = 0;
    /**
     * Scroll position of a selected label wider than the screen; keyPressed resets it so the
     * scroll restarts on each press.
     */
    public static int marqueeOffset = 0;
    /**
     * Makes any paint call that starts while another is still running return without drawing.
     */
    public static boolean isPainting = false;
    public static boolean soundEnabled;
    /**
     * Winnings of the last casino game, shown by the ^4 placeholder and added to money.
     */
    public static int lastGain;
    public static DirectGraphics dg;
    /**
     * One screen row of 96 pixels in the 4-4-4 format of drawPixels type 444: red in bits 8 to 11,
     * green in 4 to 7, blue in 0 to 3.
     */
    public static short[] rgbData;
    /**
     * Fixed-point Mandelbrot state with 12 fractional bits, so 4096 stands for 1.0.
     */
    public static int centerRe;
    public static int centerIm;
    public static int cRe;
    public static int cIm;
    public static int zRe;
    public static int zIm;
    public static int zReSquared;
    public static int zImSquared;
    public static int iterations;

    static {
        soundEnabled = true;
        lastGain = 0;
        rgbData = new short[96];
    }

    // Renders a Mandelbrot background (fixed point, 12 fractional bits) with one of several palettes.
    private static void renderFractal(int palette) {
        // Centres are given in hundredths and converted below. Palettes 1 and 6 share a centre and
        // a colour formula; any other unknown palette leaves the centre at (0, 0) and clears
        // meterImage.
        int centerX = 0;
        int centerY = 0;
        if (palette == 0) {
            centerX = 197;
            centerY = 280;
        } else if (palette != 1 && palette != 6) {
            if (palette == 2) {
                centerX = 66;
                centerY = 206;
            } else if (palette == 3) {
                centerX = 178;
                centerY = 117;
            } else if (palette == 4) {
                centerX = 189;
                centerY = 107;
            } else if (palette == 5) {
                centerX = 98;
                centerY = 228;
            } else {
                meterImage = null;
            }
        } else {
            centerX = 175;
            centerY = 275;
        }
        // Every large image is dropped and garbage is collected first so the heap has room for the
        // new 96x65 image; all of them are loaded again at the end of this method.
        dg = null;
        backgroundImage = null;
        skin = null;
        itemSprite = null;
        sleepSprite = null;
        doneBmp = null;
        energyBarImage = null;
        uiBuffer = null;
        uiGraphics = null;
        System.gc();
        backgroundImage = Image.createImage(96, 65);
        dg = DirectUtils.getDirectGraphics(backgroundImage.getGraphics());
        // Converts hundredths to fixed point: 197 gives (197 << 12) / 100 = 8069, about 1.97.
        centerRe = (centerX << 12) / 100;
        centerIm = (centerY << 12) / 100;
        // 48x32 samples each fill a 2x2 block: the value is written to two adjacent pixels and the
        // row is drawn twice, covering 96x64; row 64 keeps the colour it was created with.
        for (int row = 0; row < 32; row++) {
            int y = row << 1;
            for (int col = 0; col < 48; col++) {
                int x = col << 1;
                // Subtracting 8192 (2.0) puts the window 2.0 to the left of and below the centre,
                // and each column or row adds only 1/4096. With centre 1.97, cRe runs from
                // -123/4096 (about -0.030) to -76/4096 (about -0.019).
                cRe = centerRe - 8192 + col;
                cIm = centerIm - 8192 + row;
                iterations = 0;
                zRe = 0;
                zIm = 0;
                // Iterates z = z * z + c: the squares are shifted back by 12 bits, and zRe * zIm
                // by 11 bits, which doubles it. It stops after 63 iterations or when |z|^2 exceeds
                // 16384, that is 4.0.
                do {
                    zReSquared = zRe * zRe >> 12;
                    zImSquared = zIm * zIm >> 12;
                    zIm = (zRe * zIm >> 11) + cIm;
                    zRe = zReSquared - zImSquared + cRe;
                    iterations++;
                } while (iterations != 63 && zReSquared + zImSquared <= 16384);
                // The iteration count is scaled into the three 4-bit channels. For palette 0, 40
                // iterations give blue 40 >> 3 = 5, green 40 >> 4 = 2 and red 40 >> 2 = 10.
                if (palette == 0) {
                    rgbData[x] = (short) ((iterations >> 3) + (iterations >> 4 << 4) + (iterations >> 2 << 8));
                } else if (palette != 1 && palette != 6) {
                    if (palette == 2) {
                        rgbData[x] = (short) ((iterations >> 2) + (iterations >> 3 << 4) + 1152 + (iterations >> 3 << 8));
                    } else if (palette == 3) {
                        rgbData[x] = (short) (143 + (iterations >> 3 << 4) + (iterations >> 2 << 8));
                    } else if (palette == 4) {
                        rgbData[x] = (short) ((iterations >> 2) + (iterations >> 3 << 4) + (iterations >> 2 << 8));
                    } else if (palette == 5) {
                        rgbData[x] = (short) ((iterations >> 4) + 128 + (iterations >> 3 << 4) + (iterations >> 2 << 8));
                    }
                } else {
                    rgbData[x] = (short) ((iterations >> 4) + (iterations >> 2 << 4) + 3840);
                }
                rgbData[x + 1] = rgbData[x];
            }
            // Type 444 is DirectGraphics' 16-bit 4-4-4 RGB format; the same row goes to y and y +
            // 1 to double the height.
            dg.drawPixels(rgbData, false, 0, 96, 0, y, 96, 1, 0, 444);
            dg.drawPixels(rgbData, false, 0, 96, 0, y + 1, 96, 1, 0, 444);
        }
        // The overlay comes from backgroundImages[11 + palette]; palette 6 uses entry 11 and draws
        // it 36 pixels lower.
        if (palette == 6) {
            meterImage = loadImage(backgroundImages[11]);
        } else {
            meterImage = loadImage(backgroundImages[11 + palette]);
        }
        if (palette == 6) {
            dg.drawImage(meterImage, 0, 36, 0, 0);
        } else {
            dg.drawImage(meterImage, 0, 0, 0, 0);
        }
        meterImage = null;
        System.gc();
        // Reloads the images freed above, the same resources loading steps 11 to 16 use. uiBuffer
        // is created blank, so panels appear again only when they next redraw into it.
        meterImage = loadImage("/t.p");
        skin = new Sprite("/c.p", 16, 16);
        itemSprite = new Sprite("/p.p", 14, 14);
        sleepSprite = new Sprite("/z.p", 16, 16);
        doneBmp = loadImage("/a.p");
        energyBarImage = loadImage("/u.p");
        uiBuffer = Image.createImage(90, 33);
        uiGraphics = uiBuffer.getGraphics();
        uiGraphics.setFont(myFont);
    }

    /**
     * Makes this canvas current and starts the loop; because gameState starts at 3, the first
     * frames run the loading screen.
     */
    public GameScreen() {
        Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
        startThread();
    }

    /**
     * Reloads only when the index changes or no image is held. Scenes 12 to 16 are rendered with
     * palette 1 + items[3], matching startSituation, which asks for 12 + items[3]: with items[3] =
     * 2 that is scene 14, palette 3 and overlay backgroundImages[14].
     */
    private static void loadBackground(int index) {
        if (index != bgImgIndex || backgroundImage == null) {
            if (index != 12 && index != 13 && index != 14 && index != 15 && index != 16) {
                // The DirectGraphics object wraps the old image, so it is dropped together with it
                // before garbage is collected.
                dg = null;
                backgroundImage = null;
                System.gc();
                backgroundImage = loadImage(backgroundImages[index]);
            } else {
                renderFractal(1 + items[3]);
            }
            bgImgIndex = index;
        }
    }

    /**
     * Continue appears only while save[1] is 1. Two rows are visible; with five rows the thumb
     * unit is 22 / 5 = 4, remainder 2, so the 10-pixel thumb at the last offset 3 ends at 11 + 12
     * + 10 = 33, the end of the track.
     */
    private static void initMainMenu() {
        menuCount = 0;
        if (save[1] == 1) {
            menuLabels[menuCount] = strings[75];
            menuActions[menuCount] = 0;
            menuCount++;
        }
        menuLabels[menuCount] = strings[76];
        menuActions[menuCount] = 1;
        menuCount++;
        menuLabels[menuCount] = strings[79];
        menuActions[menuCount] = 3;
        menuCount++;
        menuLabels[menuCount] = strings[80];
        menuActions[menuCount] = 4;
        menuCount++;
        menuLabels[menuCount] = strings[81];
        menuActions[menuCount] = 5;
        menuCount++;
        menuSelected = 0;
        menuOffset = 0;
        menuVisibleRows = menuCount;
        if (menuCount > 2) {
            menuVisibleRows = 2;
        }
        menuThumbUnit = 22 / menuCount;
        menuThumbRemainder = 22 % menuCount;
        needRedraw = true;
    }

    // Loads one resource per frame; returns true once everything is loaded.
    private boolean drawLoadingScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 96, 65);
        g.setColor(0, 192, 255);
        if (strings[2] != null) {
            g.drawString(strings[2], (96 - myFont.stringWidth(strings[2])) >> 1, 13, 0);
        }
        for (int i = 0; i < 26; i++) {
            if (i < loadingStep) {
                g.setColor(0, 192, 255);
            } else {
                g.setColor(0, 0, 96);
            }
            g.fillRect(9 + i * 3, 34, 2, 4);
        }
        g.setColor(0, 64, 160);
        g.drawRect(7, 32, 80, 7);
        // Steps 2 to 10 read the text resource in parts 0 to 8. Step 20 reads the saved game and
        // builds the menu, which needs the strings loaded by then. Steps without a case only
        // advance the bar.
        switch (loadingStep) {
            case 1:
                uiBuffer = Image.createImage(90, 33);
                uiGraphics = uiBuffer.getGraphics();
                uiGraphics.setFont(myFont);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                loadStrings(loadingStep - 2);
                break;
            case 11:
                // Empty names let the score list measure and draw its entries before any online
                // reply has filled them.
                skin = new Sprite("/c.p", 16, 16);
                for (int i = 0; i < 5; i++) {
                    scoreNames[i] = "";
                }
                System.gc();
                break;
            case 12:
                itemSprite = new Sprite("/p.p", 14, 14);
                System.gc();
                break;
            case 13:
                sleepSprite = new Sprite("/z.p", 16, 16);
                System.gc();
                break;
            case 14:
                doneBmp = loadImage("/a.p");
                System.gc();
                break;
            case 15:
                energyBarImage = loadImage("/u.p");
                System.gc();
                break;
            case 16:
                meterImage = loadImage("/t.p");
                System.gc();
                break;
            case 17:
                // Image shown by the splash screen, gameState 1.
                backgroundImage = loadImage("/n.png");
                break;
            case 18:
                // The address, nickname and access code forms are built once here. All share okCmd
                // and cancelCmd, and commandAction tells them apart by the Displayable it
                // receives.
                cancelCmd = new Command(strings[4], Command.BACK, 1);
                okCmd = new Command(strings[3], Command.OK, 1);
                urlInputForm = new Form("");
                urlTextField = new TextField(null, urlText, 28, TextField.ANY);
                urlInputForm.append(urlTextField);
                urlInputForm.addCommand(okCmd);
                urlInputForm.addCommand(cancelCmd);
                urlInputForm.setCommandListener(this);
                System.gc();
                nicknameForm = new Form("");
                nicknameInputField = new TextField(null, strings[66], 14, TextField.ANY);
                nicknameForm.append(strings[65]);
                nicknameForm.append(nicknameInputField);
                nicknameForm.addCommand(okCmd);
                nicknameForm.addCommand(cancelCmd);
                nicknameForm.setCommandListener(this);
                // strings[66] is the default nickname; it stays the player name if the nickname
                // form is cancelled.
                playerName = strings[66];
                System.gc();
                accessCodeForm = new Form("");
                accessCodeInputField = new TextField(null, "", 14, TextField.ANY);
                accessCodeForm.append(strings[59]);
                accessCodeForm.append(accessCodeInputField);
                accessCodeForm.addCommand(okCmd);
                accessCodeForm.addCommand(cancelCmd);
                accessCodeForm.setCommandListener(this);
                access_code = "";
                System.gc();
                break;
            case 20:
                // Loads without rebuilding the text box; gameState is left at 3 so the remaining
                // steps still run before the splash.
                loadMyAppData(false);
                initMainMenu();
                wipeSize = 17;
                gameState = 3;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
                System.gc();
                break;
            default:
                break;
        }
        loadingStep++;
        if (loadingStep > 26) {
            return true;
        }
        return false;
    }

    /**
     * Clears the sign bit so the result lies in 0 to limit - 1. limit must be positive, since % by
     * 0 throws.
     */
    private static int randomInt(int limit) {
        return (random.nextInt() & Integer.MAX_VALUE) % limit;
    }

    /**
     * Starts a loop thread only when none is registered; form commands call it to resume after
     * stopThread.
     */
    private synchronized void startThread() {
        if (gameLoopThread == null) {
            gameLoopThread = new Thread(this);
            gameLoopThread.start();
        }
    }

    /**
     * Ends the loop before another Displayable takes the screen, and saves the game first.
     */
    private static synchronized void stopThread() {
        gameLoopThread = null;
        saveMyAppData();
    }

    // Closes the store until it reports it is no longer open.
    private static void closeDB(RecordStore recordStore) {
        if (recordStore == null) {
            return;
        }
        boolean closed = false;
        while (!closed) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                closed = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Record 1 holds the save bytes and record 2 the UTF-encoded player name; saveMyAppData
     * recreates the store so these ids hold. With willWeShowDialog the text that was on screen
     * when the game was saved is rebuilt.
     */
    private static void loadMyAppData(boolean willWeShowDialog) {
        try {
            storeAppData = RecordStore.openRecordStore("LK10605", true);
            // A new store gets a default save with sound on and a placeholder name record, and the
            // stats are set up as tactic 0.
            if (storeAppData.getNumRecords() == 0) {
                save[0] = 1;
                playHours = 0;
                gamesStarted = 0;
                storeAppData.addRecord(save, 0, save.length);
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bas);
                out.writeUTF("a");
                byte[] bytes = bas.toByteArray();
                storeAppData.addRecord(bytes, 0, bytes.length);
                out.close();
                startNew(0);
            } else {
                byte[] nameRecord = storeAppData.getRecord(2);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(nameRecord));
                playerName = in.readUTF();
                in.close();
                // The stored array replaces save, so the continue flag and the history slots come
                // back with it.
                save = storeAppData.getRecord(1);
                soundEnabled = save[0] == 1;
                gameState = save[2];
                page = save[3];
                step = save[4];
                menu_cursor = save[5];
                strength = save[6];
                charisma = save[7];
                intelligence = save[8];
                // Two-byte fields are hundreds and remainder: money 1234 is stored as 12 and 34
                // and comes back as 12 * 100 + 34.
                money = save[9] * 100 + save[10];
                dayCount = save[11] * 100 + save[12];
                dayOfMonth = save[13];
                month = save[14];
                energy = save[15];
                experience = save[16] * 100 + save[17];
                daysWithoutOption20 = save[18];
                daysWithoutOption21 = save[19];
                for (int i = 0; i < 7; i++) {
                    items[i] = save[20 + i];
                }
                for (int i = 0; i < 4; i++) {
                    deliveryTimers[i] = save[27 + i];
                }
                bookedDay = save[31] * 100 + save[32];
                lastPage = save[33];
                nextDialogIndex = save[34] * 100 + save[35];
                topicCount = save[36];
                option46Used = save[37] == 1;
                option30Count = save[38];
                option31Count = save[39];
                option32Used = save[40] == 1;
                tactic = save[41];
                bgImgIndex = save[42];
                specialEvent = save[44] == 1;
                specialEventFound = save[45] == 1;
                option18Unlocked = save[46] == 1;
                option25Done = save[47] == 1;
                option23Done = save[48] == 1;
                affinityBar = save[49];
                giftGivenToday = save[50] == 1;
                dialogIndex = save[51] * 100 + save[52];
                textScrollOffset = save[53];
                totalLines = save[54];
                visibleTextLines = save[55];
                textThumbRemainder = save[56];
                textThumbUnit = save[57];
                currentDialogPosition = save[58] * 100 + save[59];
                wipeSize = save[60];
                // Inverse of the three base-100 digits that saveMyAppData writes for playHours.
                playHours = save[61] * 10000 + save[62] * 100 + save[63];
                gamesStarted = save[64];
                onlineId = save[65] * 100 + save[66];
                for (int i = 0; i < 4; i++) {
                    moods[i] = save[67 + i];
                }
                if (willWeShowDialog) {
                    // Pages 28 and 47 at step 1 were showing an answer list, which is rebuilt; the
                    // browser (page 19) restarts empty at step 0; any other page re-wraps the
                    // saved current line.
                    if (page != 28 && page != 47 || step != 1) {
                        if (page == 19) {
                            step = 0;
                            showDialog(" ");
                        } else {
                            showDialog(messages[currentDialogPosition]);
                        }
                    } else {
                        fillChoiceLines(false);
                    }
                }
            }
            closeDB(storeAppData);
        } catch (Exception e) {
            closeDB(storeAppData);
        }
        // Page 0 means the profile overlay was open; the scene it covered, kept in lastPage, is
        // entered again.
        if (page == 0) {
            startSituation(lastPage, true);
        }
        // On the sleep page the status line shows weekday and date; elsewhere it is left empty
        // here.
        if (page == 12) {
            statusText = strings[67 + (dayCount - 1) % 7] + " " + dayOfMonth + "." + month + ".";
            return;
        }
        statusText = "";
    }

    /**
     * Packs the state into save with the layout loadMyAppData reads, then deletes and recreates
     * the store so the save bytes are record 1 and the name record 2 again. save[1] and
     * save[71..74] are not touched here and keep whatever was last set. Failures are ignored.
     */
    private static void saveMyAppData() {
        save[0] = (byte) (soundEnabled ? 1 : 0);
        save[2] = (byte) gameState;
        save[3] = (byte) page;
        save[4] = (byte) step;
        save[5] = (byte) menu_cursor;
        save[6] = (byte) strength;
        save[7] = (byte) charisma;
        save[8] = (byte) intelligence;
        save[9] = (byte) (money / 100);
        // The remainder is taken with the byte just written, so both bytes come from the same
        // quotient.
        save[10] = (byte) (money - save[9] * 100);
        save[11] = (byte) (dayCount / 100);
        save[12] = (byte) (dayCount - save[11] * 100);
        save[13] = (byte) dayOfMonth;
        save[14] = (byte) month;
        save[15] = (byte) energy;
        save[16] = (byte) (experience / 100);
        save[17] = (byte) (experience - save[16] * 100);
        save[18] = (byte) daysWithoutOption20;
        save[19] = (byte) daysWithoutOption21;
        for (int i = 0; i < 7; i++) {
            save[20 + i] = (byte) items[i];
        }
        for (int i = 0; i < 4; i++) {
            save[27 + i] = (byte) deliveryTimers[i];
        }
        save[31] = (byte) (bookedDay / 100);
        save[32] = (byte) (bookedDay - save[31] * 100);
        save[33] = (byte) lastPage;
        save[34] = (byte) (nextDialogIndex / 100);
        save[35] = (byte) (nextDialogIndex - save[34] * 100);
        save[36] = (byte) topicCount;
        save[37] = (byte) (option46Used ? 1 : 0);
        save[38] = (byte) option30Count;
        save[39] = (byte) option31Count;
        save[40] = (byte) (option32Used ? 1 : 0);
        save[41] = (byte) tactic;
        save[42] = (byte) bgImgIndex;
        save[44] = (byte) (specialEvent ? 1 : 0);
        save[45] = (byte) (specialEventFound ? 1 : 0);
        save[46] = (byte) (option18Unlocked ? 1 : 0);
        save[47] = (byte) (option25Done ? 1 : 0);
        save[48] = (byte) (option23Done ? 1 : 0);
        save[49] = (byte) affinityBar;
        save[50] = (byte) (giftGivenToday ? 1 : 0);
        save[51] = (byte) (dialogIndex / 100);
        save[52] = (byte) (dialogIndex - save[51] * 100);
        save[53] = (byte) textScrollOffset;
        save[54] = (byte) totalLines;
        save[55] = (byte) visibleTextLines;
        save[56] = (byte) textThumbRemainder;
        save[57] = (byte) textThumbUnit;
        save[58] = (byte) (currentDialogPosition / 100);
        save[59] = (byte) (currentDialogPosition - save[58] * 100);
        save[60] = (byte) wipeSize;
        // Splits playHours into three base-100 digits: 12345 is written as 1, 23 and 45.
        save[61] = (byte) (playHours / 10000);
        save[62] = (byte) ((playHours - save[61] * 10000) / 100);
        save[63] = (byte) (playHours - save[61] * 10000 - save[62] * 100);
        save[64] = (byte) gamesStarted;
        save[65] = (byte) (onlineId / 100);
        save[66] = (byte) (onlineId - save[65] * 100);
        for (int i = 0; i < 4; i++) {
            save[67 + i] = (byte) moods[i];
        }
        try {
            // Deleting first removes the old records, so the two addRecord calls below get ids 1
            // and 2 again.
            RecordStore.deleteRecordStore("LK10605");
            storeAppData = RecordStore.openRecordStore("LK10605", true);
            storeAppData.addRecord(save, 0, save.length);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bas);
            out.writeUTF(playerName);
            byte[] bytes = bas.toByteArray();
            storeAppData.addRecord(bytes, 0, bytes.length);
            out.close();
            closeDB(storeAppData);
        } catch (Exception e) {
            closeDB(storeAppData);
        }
    }

    /**
     * Each pass lasts at least 80 ms. While this canvas is shown it counts play time, runs
     * pendingAction outside paint and repaints synchronously; otherwise it waits 500 ms between
     * checks.
     */
    public final void run() {
        Thread myThread = Thread.currentThread();
        // Clearing gameLoopThread ends this loop. startThread then creates a new thread, so at
        // most one loop runs.
        while (myThread == gameLoopThread) {
            long curTime = System.currentTimeMillis();
            Displayable cur = Display.getDisplay(LadyKillerMIDP.instance).getCurrent();
            if (cur == this && cur.isShown()) {
                // Play time counts only in gameState 5 and not on pages 39 to 41.
                if (gameState == 5 && page != 39 && page != 40 && page != 41) {
                    playTicks++;
                }
                // 126 counted frames make one playHours unit.
                if (playTicks > 125) {
                    playTicks = 0;
                    playHours++;
                }
                animationCounter++;
                if (animationCounter > 30000) {
                    animationCounter = 0;
                }
                // Network requests and exiting run here rather than in paint. onlineRequest blocks
                // this thread until the reply arrives, so no frames are drawn meanwhile; the
                // waiting label drawn in an earlier frame stays on screen.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    onlineRequest(0);
                } else if (pendingAction == 2) {
                    pendingAction = 0;
                    onlineRequest(1);
                } else if (pendingAction == 10) {
                    pendingAction = 0;
                    // Exiting goes through exitRequested on the MIDlet instance.
                    LadyKillerMIDP.instance.exitRequested();
                }
                // serviceRepaints waits for paint to finish, so the frame time measured below
                // includes drawing.
                repaint();
                serviceRepaints();
            } else {
                // Leaving a casino game while hidden sends the player back to the casino menu.
                if (page == 39 || page == 40 || page == 41) {
                    menu_cursor = page;
                    // Sends the player back to page 7 with the cursor on the hotspot matching the
                    // page left, and drops any pending key.
                    startSituation(7, true);
                    consumeKey();
                }
                try {
                    synchronized (this) {
                        wait(500L);
                    }
                } catch (InterruptedException e) {
                }
            }
            // Waits out the rest of the 80 ms frame; a frame that took longer only yields.
            long elapsed = System.currentTimeMillis() - curTime;
            if (elapsed < 80L) {
                try {
                    synchronized (this) {
                        wait(80L - elapsed);
                    }
                } catch (InterruptedException e) {
                }
                continue;
            }
            Thread.yield();
        }
    }

    // Remembers a visited address kind in the browser history slots save[71..74].
    private static void addHistory(int kind) {
        boolean known = false;
        for (int i = 1; i < 5; i++) {
            if (save[70 + i] == kind) {
                known = true;
            }
        }
        if (!known) {
            int i;
            // Finds the first empty slot, so entries keep the order of first visit.
            for (i = 1; i < 5 && save[70 + i] != 0; i++) {
            }
            save[70 + i] = (byte) kind;
        }
    }

    /**
     * Each form was shown after stopThread. Every branch returns to the canvas, restarts the loop
     * and clears the input state so the key that closed the form is not acted on again.
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == accessCodeForm) {
            if (c == okCmd) {
                // OK keeps the code upper-cased and moves the ending to step 7, which asks the
                // server for an id; Back returns to the question at step 5.
                access_code = accessCodeInputField.getString().toUpperCase();
            }
            Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
            step = c == okCmd ? 7 : 5;
            pressedKeyCode = 0;
            pressedAction = 0;
            keyLock = false;
            startThread();
        }
        if (d == nicknameForm) {
            if (c == okCmd) {
                // OK takes the typed name; Back keeps the default set while loading. Either way
                // section 1 is loaded again and the intro continues at step 4.
                playerName = nicknameInputField.getString();
            }
            dialogIndex = 1;
            currentDialogPosition = dialogLineStarts[dialogIndex];
            showDialog(messages[currentDialogPosition]);
            step = 4;
            Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
            startThread();
            pressedKeyCode = 0;
            pressedAction = 0;
            keyLock = false;
        }
        if (d == urlInputForm) {
            if (c == cancelCmd) {
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
                startThread();
                pressedKeyCode = 0;
                pressedAction = 0;
                keyLock = false;
            }
            if (c == okCmd) {
                // The typed address is matched by its ending against four site addresses in
                // strings, and a match records the site in history. If that site's order is still
                // pending only a notice is shown with step 1; otherwise the order screen opens in
                // one of steps 2 to 5, which drawBrowser handles.
                if (urlTextField.getString().toLowerCase().endsWith(strings[11])) {
                    addHistory(1);
                    String site = strings[12];
                    String text;
                    if (deliveryTimers[0] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[13];
                        menu_cursor = 2;
                        step = 2;
                    }
                    showDialog(text);
                } else if (urlTextField.getString().toLowerCase().endsWith(strings[14])) {
                    addHistory(2);
                    String site = strings[15];
                    String text;
                    if (deliveryTimers[1] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[16];
                        menu_cursor = 2;
                        step = 3;
                    }
                    showDialog(text);
                } else if (urlTextField.getString().toLowerCase().endsWith(strings[17])) {
                    addHistory(3);
                    String site = strings[18];
                    String text;
                    if (deliveryTimers[2] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[19];
                        menu_cursor = 2;
                        step = 4;
                    }
                    showDialog(text);
                } else if (urlTextField.getString().toLowerCase().endsWith(strings[20])) {
                    addHistory(4);
                    String site = strings[21];
                    String text;
                    if (deliveryTimers[3] > 0) {
                        // The booking site names the current date stage through strings[23 +
                        // items[3]].
                        text = site + " " + strings[23 + items[3]] + ". " + strings[29];
                        step = 1;
                    } else {
                        // The booked day is a week ahead, moved back one or two days so it
                        // never falls on day 6 or 0 of the week (the weekend days used elsewhere).
                        // Either way it lands on day 5.
                        bookedDay = dayCount + 7;
                        if (dayCount % 7 == 6) {
                            bookedDay--;
                        } else if (dayCount % 7 == 0) {
                            bookedDay -= 2;
                        }
                        text = site + " " + strings[23 + items[3]] + ". " + strings[22];
                        menu_cursor = 2;
                        step = 5;
                    }
                    showDialog(text);
                } else if (urlTextField.getString().toLowerCase().endsWith(strings[5])) {
                    showDialog(strings[6]);
                    step = 1;
                } else if (urlTextField.getString().toLowerCase().endsWith(strings[7])) {
                    showDialog(strings[8]);
                    step = 1;
                } else {
                    showDialog(strings[9 + randomInt(2)]);
                    step = 1;
                }
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
                // Copies the address until it is 74 pixels wide; the character that reaches that
                // width is kept, dots are appended, and setting i to length ends the loop.
                int length = urlTextField.getString().length();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    buffer.append(urlTextField.getString().charAt(i));
                    if (uiGraphics.getFont().stringWidth(buffer.toString()) >= 74) {
                        buffer.append("...");
                        i = length;
                    }
                }
                urlText = buffer.toString();
                startThread();
                pressedKeyCode = 0;
                pressedAction = 0;
                keyLock = false;
            }
        }
    }

    /**
     * Clips the fill to 2 + energy / 4 pixels, 27 at full energy, and shifts the colour with shade
     * = energy - 10: at 100 red is 255 - 180 = 75 and blue 235, at 10 or less red 255 and blue 55.
     */
    private static void drawEnergyBar(Graphics g) {
        int shade = energy - 10;
        if (shade < 0) {
            shade = 0;
        }
        g.setClip(1, 55, 30, 11);
        g.drawImage(energyBarImage, 1, 55, 0);
        g.setClip(1, 55, 2 + (energy >> 2), 11);
        g.setColor(255 - (shade << 1), 63, 55 + (shade << 1));
        g.fillRect(3, 58, 24, 3);
        g.setColor(255 - (shade << 1), 170, 55 + (shade << 1));
        g.drawLine(3, 57, 26, 57);
        g.drawLine(23, 59, 25, 59);
        g.drawLine(24, 58, 24, 60);
        g.setColor(127 - shade, 27, 27 + shade);
        g.drawLine(3, 61, 26, 61);
        g.drawLine(4, 59, 6, 59);
        // Restores the full-screen clip, which every other drawing expects.
        g.setClip(0, 0, 96, 65);
    }

    /**
     * Each case draws its screen and switches gameState when it is done; the isPainting guard
     * keeps a second paint from running during this one.
     */
    public final void paint(Graphics g) {
        if (!isPainting) {
            isPainting = true;
            g.setFont(myFont);
            // With no press pending the lock is released, so a new press is accepted even if no
            // release event arrived.
            if (pressedKeyCode == 0 && pressedAction == 0) {
                keyLock = false;
            }
            switch (gameState) {
                // Title: the wipe clears first, then any key opens the main menu.
                case 0:
                    drawBackground(g);
                    if (wipeSize > -1) {
                        drawSquareWipeOut(g);
                        break;
                    }
                    if (pressedKeyCode == 0 && pressedAction == 0) {
                        break;
                    }
                    gameState = 2;
                    animationCounter = 0;
                    consumeKey();
                    break;
                // Splash on white: the counter is held at 0 while the wipe clears, then after 37
                // more frames the squares grow back and, once the screen is covered, the title
                // image replaces the splash.
                case 1:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 96, 65);
                    g.drawImage(backgroundImage, 7, 22, 0);
                    if (animationCounter < 10 && wipeSize > -1) {
                        drawSquareWipeOut(g);
                        animationCounter = 0;
                        break;
                    }
                    if (animationCounter > 37 && drawSquareWipeIn(g)) {
                        backgroundImage = null;
                        System.gc();
                        backgroundImage = loadImage(backgroundImages[0]);
                        gameState = 0;
                        animationCounter = 0;
                        consumeKey();
                    }
                    break;
                // The main menu returns to the title after 75 idle frames; keyPressed resets the
                // counter while this state is showing.
                case 2:
                    drawBackground(g);
                    drawMainMenu(g, 28);
                    if (animationCounter > 75) {
                        gameState = 0;
                        pressedKeyCode = 0;
                        pressedAction = 0;
                    }
                    break;
                case 3:
                    if (drawLoadingScreen(g)) {
                        gameState = 1;
                        animationCounter = 0;
                    }
                    break;
                // Text opened from the main menu; once its section ends, the menu returns.
                case 4:
                    drawBackground(g);
                    drawTextBox(g, 28);
                    if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                        gameState = 2;
                        needRedraw = true;
                        animationCounter = 0;
                        consumeKey();
                    }
                    break;
                case 5:
                    // -7 saves and returns to the main menu, except in the browser and the ending,
                    // which use -7 themselves. A message waiting on page 49 is finished first and
                    // an open profile is closed, so the saved page is a real scene.
                    if (!keyLock && pressedKeyCode == -7 && page != 19 && page != 48) {
                        if (page == 49) {
                            currentDialogPosition = dialogLineEnds[dialogIndex] + 1;
                            startSituation(lastPage, true);
                        }
                        if (profileShown) {
                            profileShown = false;
                            page = lastPage;
                            lastPage = previousLastPage;
                        }
                        saveMyAppData();
                        dg = null;
                        backgroundImage = null;
                        System.gc();
                        backgroundImage = loadImage(backgroundImages[0]);
                        initMainMenu();
                        animationCounter = 0;
                        gameState = 2;
                        break;
                    }
                    // -6 opens the profile only when no section is being read, because -6 also
                    // advances text.
                    if (!keyLock
                            && (currentDialogPosition < dialogLineStarts[dialogIndex]
                            || currentDialogPosition > dialogLineEnds[dialogIndex])
                            && !profileShown && page != 19 && page != 48 && pressedKeyCode == -6) {
                        consumeKey();
                        fillProfileLines();
                        // page becomes 0 while the profile shows, and drawScene draws nothing for
                        // page 0; lastPage and previousLastPage keep the way back.
                        previousLastPage = lastPage;
                        lastPage = page;
                        page = 0;
                        needRedraw = true;
                        profileShown = true;
                    }
                    drawScene(g);
                    if (profileShown) {
                        drawProfile(g, 2);
                    }
                    break;
                // The answer to the new-game question: type 1 starts the intro on page 1, with
                // bgImgIndex cleared so the next background is loaded; any other answer returns to
                // the menu.
                case 6:
                    drawBackground(g);
                    if (drawChoiceList(g, 28, null)) {
                        if (messageTypes[dialogLineStarts[dialogIndex] + menu_cursor] == 1) {
                            page = 1;
                            wipeSize = 96;
                            step = 0;
                            gameState = 5;
                            profileShown = false;
                            bgImgIndex = 0;
                            animationCounter = 0;
                        } else {
                            gameState = 2;
                            totalLines = 80;
                        }
                        needRedraw = true;
                        consumeKey();
                    }
                    break;
                default:
                    break;
            }
            isPainting = false;
        }
    }

    /**
     * Moves the selection over two visible rows, redraws the panel into uiBuffer when needed, then
     * runs the chosen row's action.
     */
    private void drawMainMenu(Graphics g, int y) {
        if (!keyLock && pressedAction == Canvas.UP && menuSelected > 0) {
            needRedraw = true;
            menuSelected--;
            if (menuSelected < menuOffset) {
                menuOffset--;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN && menuSelected < menuCount - 1) {
            needRedraw = true;
            menuSelected++;
            // Scrolls once the selection moves past the second visible row.
            if (menuSelected >= menuOffset + 2) {
                menuOffset++;
            }
            consumeKey();
        }
        if (needRedraw) {
            clearUiGraphics();
            uiGraphics.setColor(192, 64, 0);
            uiGraphics.fillRect(0, 0, 90, 11);
            uiGraphics.setColor(255, 255, 255);
            uiGraphics.drawString(strings[74], (90 - uiGraphics.getFont().stringWidth(strings[74])) >> 1, 1, 0);
            for (int i = 0; i < menuVisibleRows; i++) {
                if (menuSelected == i + menuOffset) {
                    uiGraphics.setColor(0, 64, 192);
                    if (menuCount > 2) {
                        uiGraphics.fillRect(0, 11 + i * 11, 86, 11);
                    } else {
                        uiGraphics.fillRect(0, 11 + i * 11, 90, 11);
                    }
                    uiGraphics.setColor(255, 255, 255);
                } else {
                    uiGraphics.setColor(0, 64, 192);
                }
                uiGraphics.drawString(menuLabels[i + menuOffset], 1, 12 + i * 11, 0);
            }
            if (menuCount > 2) {
                uiGraphics.setColor(192, 192, 255);
                uiGraphics.fillRect(87, 11, 3, 22);
                uiGraphics.setColor(64, 64, 255);
                uiGraphics.fillRect(87, 11 + menuOffset * menuThumbUnit, 3,
                        2 * menuThumbUnit + menuThumbRemainder);
            }
            needRedraw = false;
        }
        drawTextFrame(g, y, false, 3);
        // menuActions holds an action code per visible row: 0 continue, 1 new game, 3 and 4 info
        // texts, 5 exit.
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)
                && menuActions[menuSelected] == 0) {
            profileShown = false;
            // Continue loads the save with the text box rebuilt; for saved backgrounds 10, 11 and
            // 12 the loading text is drawn and pushed to the screen before the background is
            // loaded.
            loadMyAppData(true);
            if (bgImgIndex == 10 || bgImgIndex == 12 || bgImgIndex == 11) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 96, 65);
                g.setColor(0, 192, 255);
                g.drawString(strings[2], (96 - myFont.stringWidth(strings[2])) >> 1, 32, 0);
                serviceRepaints();
            }
            // bgImgIndex is zeroed so loadBackground replaces the menu image with the saved scene;
            // a saved index of 0 needs no reload, since that is the menu image.
            int savedBackground = bgImgIndex;
            bgImgIndex = 0;
            loadBackground(savedBackground);
            // startSituation is used only for its background and status text. It overwrites page
            // and lastPage, so both are put back, and reset is false so step and the dialog keep
            // their saved values.
            int savedPage = page;
            int savedLastPage = lastPage;
            startSituation(page, false);
            page = savedPage;
            lastPage = savedLastPage;
            gameState = 5;
            needRedraw = true;
            animationCounter = 0;
            consumeKey();
            return;
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)
                && menuActions[menuSelected] == 1) {
            // A new game first asks section 157 as a choice list in gameState 6.
            dialogIndex = 157;
            currentDialogPosition = dialogLineStarts[dialogIndex];
            fillChoiceLines(false);
            needRedraw = true;
            gameState = 6;
            consumeKey();
            return;
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6
                || pressedAction == Canvas.LEFT || pressedAction == Canvas.RIGHT)
                && menuActions[menuSelected] == 2) {
            // Toggles sound and saves at once; the label switches between strings[77] and
            // strings[78].
            if (soundEnabled) {
                menuLabels[menuSelected] = strings[78];
                soundEnabled = false;
            } else {
                menuLabels[menuSelected] = strings[77];
                soundEnabled = true;
            }
            saveMyAppData();
            needRedraw = true;
            consumeKey();
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)
                && menuActions[menuSelected] == 3) {
            // Sections 173 and 158 are the two texts shown in gameState 4.
            dialogIndex = 173;
            currentDialogPosition = dialogLineStarts[dialogIndex];
            showDialog(messages[currentDialogPosition]);
            gameState = 4;
            needRedraw = true;
            consumeKey();
            return;
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)
                && menuActions[menuSelected] == 4) {
            dialogIndex = 158;
            currentDialogPosition = dialogLineStarts[dialogIndex];
            showDialog(messages[currentDialogPosition]);
            gameState = 4;
            needRedraw = true;
            consumeKey();
            return;
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)
                && menuActions[menuSelected] == 5) {
            // The exit is carried out by the run loop.
            pendingAction = 10;
        }
    }

    // Grows black squares over the screen; true once fully covered.
    private static boolean drawSquareWipeIn(Graphics g) {
        g.setClip(0, 0, 96, 65);
        g.setColor(0, 0, 0);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                g.fillRect((i << 5) + 16 - wipeSize, (j << 5) + 16 - wipeSize - 16, wipeSize << 1, wipeSize << 1);
            }
        }
        if (wipeSize < 18) {
            wipeSize++;
        }
        if (wipeSize > 17) {
            return true;
        }
        return false;
    }

    // Shrinks the black squares; true once they are gone.
    private static boolean drawSquareWipeOut(Graphics g) {
        g.setClip(0, 0, 96, 65);
        g.setColor(0, 0, 0);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                g.fillRect((i << 5) + 16 - wipeSize, (j << 5) + 16 - wipeSize - 16, wipeSize << 1, wipeSize << 1);
            }
        }
        if (wipeSize > -1) {
            wipeSize--;
        }
        if (wipeSize == -1) {
            return true;
        }
        return false;
    }

    // Reads dialog lines until the given count: '#' starts a section, a leading digit is the line's type.
    private static void readResourceLines(int limit) {
        try {
            while (messageCount < limit && (charCode = is.read()) != -1) {
                if (!skippingHeader && !lineTypeRead && charCode >= '0' && charCode <= '9'
                        && sb.length() == 0) {
                    messageTypes[messageCount] = charCode - 48;
                    lineTypeRead = true;
                } else if (charCode == '#') {
                    if (sectionCounter > 0) {
                        dialogLineEnds[sectionCounter - 1] = messageCount - 1;
                    }
                    dialogLineStarts[sectionCounter] = messageCount;
                    sectionCounter++;
                    skippingHeader = true;
                } else if (charCode == '\n') {
                    lineTypeRead = false;
                    if (skippingHeader) {
                        skippingHeader = false;
                    } else {
                        messages[messageCount] = decodeUtf8(sb.toString());
                        sb = new StringBuffer();
                        messageCount++;
                        // Presets the next line's type to -1; a leading digit on that line
                        // overwrites it.
                        messageTypes[messageCount] = -1;
                    }
                } else if (!skippingHeader) {
                    sb.append((char) charCode);
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Part 0 opens the resource and reads strings[0]; part 1 reads the other interface strings up
     * to the first '#'; parts 2 to 8 read dialog lines up to 50, 150, 200, 250, 300, 350 and 400
     * messages, one part per loading frame. Part 8 closes the stream.
     */
    private static void loadStrings(int part) {
        switch (part) {
            case 0:
                try {
                    is = LadyKillerMIDP.instance.getClass().getResourceAsStream("/t.t");
                    if (is != null) {
                        messageCount = 0;
                        sb = new StringBuffer();
                        while (messageCount < 1 && (charCode = is.read()) != -1) {
                            if (charCode == '\n') {
                                strings[messageCount] = decodeUtf8(sb.toString());
                                sb = new StringBuffer();
                                messageCount++;
                                continue;
                            }
                            sb.append((char) charCode);
                        }
                    }
                } catch (IOException e) {
                }
                return;
            case 1:
                try {
                    if (is != null) {
                        // The '#' that ends this loop is consumed here, which is why part 2 starts
                        // with skippingHeader already set.
                        while ((charCode = is.read()) != -1 && charCode != '#' && messageCount < 150) {
                            if (charCode == '\n') {
                                strings[messageCount] = decodeUtf8(sb.toString());
                                sb = new StringBuffer();
                                messageCount++;
                                continue;
                            }
                            sb.append((char) charCode);
                        }
                    }
                } catch (IOException e) {
                }
                return;
            case 2:
                // Resets the parser for the dialog part; sections are counted from 0.
                messageCount = 0;
                sectionCounter = 0;
                skippingHeader = true;
                lineTypeRead = false;
                sb = new StringBuffer();
                readResourceLines(50);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                readResourceLines(100 + (part - 2) * 50);
                return;
            case 8:
                readResourceLines(400);
                try {
                    is.close();
                } catch (IOException e) {
                }
                return;
            default:
                break;
        }
    }

    /**
     * Each char of the input holds one raw byte as read from the stream, so getBytes must return
     * those bytes. One-, two- and three-byte sequences are decoded: C3 A9 gives (0x03 << 6) | 0x29
     * = 0xE9. Stray continuation bytes and four-byte leads are skipped one byte at a time.
     */
    private static String decodeUtf8(String string) {
        int length = string.length();
        StringBuffer s = new StringBuffer(length);
        int i = 0;
        byte[] byteArr = string.getBytes();
        while (i < length) {
            int c = byteArr[i] & 0xff;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    i++;
                    s.append((char) c);
                    break;
                case 12:
                case 13:
                    i += 2;
                    s.append((char) ((c & 0x1f) << 6 | byteArr[i - 1] & 0x3f));
                    break;
                case 14:
                    i += 3;
                    s.append((char) ((c & 0xf) << 12 | (byteArr[i - 2] & 0x3f) << 6 | (byteArr[i - 1] & 0x3f)));
                    break;
                default:
                    i++;
                    break;
            }
        }
        return s.toString();
    }

    /**
     * Only records the press; handlers act on it during the next paint.
     */
    public final void keyPressed(int aCode) {
        pressedKeyCode = aCode;
        try {
            // getGameAction can throw for codes without an action; such codes count as no action.
            pressedAction = getGameAction(aCode);
        } catch (Exception e) {
            pressedAction = 0;
        }
        // The number keys 2, 4, 6, 8 and 5 act as directions and fire, whatever
        // getGameAction reports for them.
        if (aCode == Canvas.KEY_NUM4) {
            pressedAction = Canvas.LEFT;
        }
        if (aCode == Canvas.KEY_NUM6) {
            pressedAction = Canvas.RIGHT;
        }
        if (aCode == Canvas.KEY_NUM2) {
            pressedAction = Canvas.UP;
        }
        if (aCode == Canvas.KEY_NUM8) {
            pressedAction = Canvas.DOWN;
        }
        if (aCode == -3) {
            pressedAction = Canvas.LEFT;
        }
        if (aCode == -4) {
            pressedAction = Canvas.RIGHT;
        }
        if (aCode == -1) {
            pressedAction = Canvas.UP;
        }
        if (aCode == -2) {
            pressedAction = Canvas.DOWN;
        }
        if (aCode == -5) {
            pressedAction = Canvas.FIRE;
        }
        // The codes -6 and -7 get no action, so they never count as FIRE or a direction.
        if (aCode == -6 || aCode == -7) {
            pressedAction = 0;
        }
        if (aCode == Canvas.KEY_NUM5) {
            pressedAction = Canvas.FIRE;
        }
        // Direction presses clear the lock, so repeated direction keys keep moving a cursor, while
        // FIRE and the raw codes act once per press until release.
        if (pressedAction == Canvas.LEFT || pressedAction == Canvas.RIGHT
                || pressedAction == Canvas.UP || pressedAction == Canvas.DOWN) {
            keyLock = false;
        }
        // Keeps the main menu from timing out while keys are being pressed.
        if (gameState == 2) {
            animationCounter = 0;
        }
        // On the date pages the options hide after 62 idle frames. A press after that is consumed
        // and only brings them back; any press restarts the timer.
        if (page == 9 || page == 15) {
            if (animationCounter > 62) {
                consumeKey();
            }
            animationCounter = 0;
        }
        marqueeOffset = 0;
    }

    public final void keyRepeated(int aCode) {
        keyPressed(aCode);
    }

    public final void keyReleased(int aCode) {
        keyLock = false;
    }

    /**
     * Marks the current press as handled: later handlers in the same frame see no key, and the
     * lock blocks the same press in later frames.
     */
    private static void consumeKey() {
        keyLock = true;
        pressedKeyCode = 0;
        pressedAction = 0;
    }

    /**
     * Sets the starting stats for the tactic and resets the calendar to day 1 on 1.9., money to
     * 100, energy to 100 and all progress and items to zero.
     */
    private static void startNew(int chosenTactic) {
        switch (chosenTactic) {
            case 0:
                strength = 35;
                charisma = 25;
                intelligence = 20;
                break;
            case 1:
                strength = 5;
                charisma = 20;
                intelligence = 35;
                break;
            case 2:
                strength = 20;
                charisma = 35;
                intelligence = 25;
                break;
            default:
                break;
        }
        money = 100;
        dayCount = 1;
        dayOfMonth = 1;
        month = 9;
        energy = 100;
        experience = 0;
        daysWithoutOption20 = 0;
        daysWithoutOption21 = 0;
        affinityBar = 0;
        specialEvent = false;
        specialEventFound = false;
        option18Unlocked = false;
        option25Done = false;
        option23Done = false;
        bookedDay = 0;
        nextDialogIndex = 0;
        for (int i = 0; i < 7; i++) {
            items[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            deliveryTimers[i] = 0;
        }
        // The name compared here starts with stats of 100, money 9900, experience at the top level
        // base, all unlocks and three of each item except index 3.
        if (playerName != null && playerName.compareTo("karabasbimbas") == 0) {
            strength = 100;
            charisma = 100;
            intelligence = 100;
            money = 9900;
            experience = 3101;
            option18Unlocked = true;
            option25Done = true;
            option23Done = true;
            for (int i = 0; i < 7; i++) {
                if (i != 3) {
                    items[i] = 3;
                }
            }
        }
    }

    /**
     * Switches to newPage: the current page goes to lastPage, the new scene's background and
     * status text are loaded and, with reset, a queued section is started and step and the frame
     * timer are cleared. Pages 49 and 50 show a message and then return to lastPage, so callers
     * show a section and call startSituation(50, false).
     */
    private static void startSituation(int newPage, boolean reset) {
        lastPage = page;
        // page stays 0 while the background loads and is set to newPage afterwards.
        page = 0;
        switch (newPage) {
            case 1:
            case 2:
                statusText = strings[67 + (dayCount - 1) % 7] + " " + dayOfMonth + "." + month + ".";
                loadBackground(1);
                break;
            case 3:
            case 10:
                statusText = strings[67 + (dayCount - 1) % 7] + " " + dayOfMonth + "." + month + ".";
                loadBackground(2);
                break;
            case 4:
            case 24:
                statusText = strings[43] + ": " + intelligence;
                loadBackground(3);
                break;
            case 5:
                statusText = "$ " + money;
                loadBackground(6);
                break;
            case 6:
                statusText = strings[41] + ": " + strength;
                loadBackground(7);
                break;
            case 7:
                statusText = "$ " + money;
                loadBackground(8);
                break;
            case 8:
                statusText = strings[42] + ": " + charisma;
                loadBackground(5);
                break;
            case 9:
                loadBackground(10);
                break;
            case 11:
                loadBackground(4);
                break;
            case 15:
                // Prints items[3] to standard output before the matching fractal scene is
                // rendered.
                System.out.println("RANDE: " + items[3]);
                loadBackground(12 + items[3]);
                break;
            case 19:
                loadBackground(9);
                break;
            default:
                break;
        }
        page = newPage;
        if (reset) {
            // A queued section starts only once the current one is finished, so text being read is
            // not cut off.
            if (currentDialogPosition > dialogLineEnds[dialogIndex] && nextDialogIndex > 0) {
                dialogIndex = nextDialogIndex;
                nextDialogIndex = 0;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
            }
            needRedraw = true;
            step = 0;
            animationCounter = 0;
        }
    }

    private static void clearUiGraphics() {
        uiGraphics.setColor(255, 255, 255);
        uiGraphics.fillRect(0, 0, 90, 33);
    }

    // Draws the text buffer in a rounded frame; the frame color follows the speaker of the current line.
    private static void drawTextFrame(Graphics g, int y, boolean speakerColor, int rows) {
        if (rows > 3) {
            rows = 3;
        } else if (rows < 3) {
            g.setClip(0, y + 1, 96, rows * 11);
        }
        g.drawImage(uiBuffer, 3, y + 1, 0);
        if (rows < 3) {
            g.setClip(0, 0, 96, 65);
        }
        g.setColor(255, 203, 84);
        g.drawRect(2, y, 91, rows * 11 + 1);
        if (speakerColor) {
            switch (messageTypes[currentDialogPosition]) {
                // Types 3 and 6 share a colour; types 0, 1 and -1 fall to the default.
                case 2:
                    g.setColor(0, 192, 0);
                    break;
                case 3:
                    g.setColor(192, 0, 192);
                    break;
                case 4:
                    g.setColor(0, 128, 128);
                    break;
                case 5:
                    g.setColor(164, 112, 0);
                    break;
                case 6:
                    g.setColor(192, 0, 192);
                    break;
                case 7:
                    g.setColor(32, 32, 192);
                    break;
                case 8:
                    g.setColor(96, 96, 96);
                    break;
                default:
                    g.setColor(211, 52, 10);
                    break;
            }
        } else {
            g.setColor(211, 52, 10);
        }
        g.drawLine(3, y - 1, 92, y - 1);
        g.drawLine(3, y + rows * 11 + 2, 92, y + rows * 11 + 2);
        g.drawLine(1, y + 1, 1, y + rows * 11);
        g.drawLine(94, y + 1, 94, y + rows * 11);
        g.drawLine(2, y, 2, y);
        g.drawLine(93, y, 93, y);
        g.drawLine(2, y + rows * 11 + 1, 2, y + rows * 11 + 1);
        g.drawLine(93, y + rows * 11 + 1, 93, y + rows * 11 + 1);
    }

    // Expands ^-placeholders and word-wraps the text into textLines.
    private static void showDialog(String txtToShow) {
        StringBuffer expanded = new StringBuffer();
        int strLen = txtToShow.length();
        for (int i = 0; i < strLen; i++) {
            // '^' plus a digit is a placeholder: 0 name, 1 tactic, 2 level word, 3 booked day
            // date, 4 last gain, 5 newly delivered items, 6 rank word, 7 result code. The digit
            // must follow the '^'.
            if (txtToShow.charAt(i) == '^') {
                i++;
                if (txtToShow.charAt(i) == '0') {
                    expanded.append(playerName);
                } else if (txtToShow.charAt(i) == '1') {
                    expanded.append(strings[56 + tactic]);
                } else if (txtToShow.charAt(i) == '2') {
                    expanded.append(strings[35 + items[3]]);
                } else if (txtToShow.charAt(i) == '3') {
                    // Counts bookedDay days forward from day 0 in September, using fixed month
                    // lengths (February has 28 days). For example, 30 gives 30.9. and 31 gives
                    // 1.10.
                    int day = 0;
                    int mon = 9;
                    for (int k = 0; k < bookedDay; k++) {
                        day++;
                        if (day == 32 && (mon == 1 || mon == 3 || mon == 5 || mon == 7 || mon == 8 || mon == 10 || mon == 12)
                                || day == 31 && (mon == 4 || mon == 6 || mon == 9 || mon == 11) || day == 29 && mon == 2) {
                            day = 1;
                            mon++;
                            if (mon > 12) {
                                mon = 1;
                            }
                        }
                    }
                    expanded.append(day + "." + mon + ".");
                } else if (txtToShow.charAt(i) == '4') {
                    expanded.append(lastGain);
                } else if (txtToShow.charAt(i) == '5') {
                    String delivered = null;
                    for (int k = 0; k < 3; k++) {
                        if (deliveryTimers[k] == -1) {
                            deliveryTimers[k] = 0;
                            if (delivered == null) {
                                // Lists each item whose timer is -1 and resets it to 0, so every
                                // delivery is announced once.
                                delivered = strings[91 + k];
                            } else {
                                delivered = delivered + ", " + strings[91 + k];
                            }
                        }
                    }
                    expanded.append(delivered);
                } else if (txtToShow.charAt(i) == '6') {
                    // The rank word follows the experience thresholds 501, 851, 1201 and 1601, or
                    // the special text while specialEvent holds.
                    if (specialEvent) {
                        expanded.append(strings[143]);
                    } else if (experience >= 1601) {
                        expanded.append(strings[147]);
                    } else if (experience >= 1201) {
                        expanded.append(strings[146]);
                    } else if (experience >= 851) {
                        expanded.append(strings[145]);
                    } else if (experience >= 501) {
                        expanded.append(strings[144]);
                    } else {
                        expanded.append(strings[142]);
                    }
                } else if (txtToShow.charAt(i) == '7') {
                    int[] codeValues = new int[5];
                    // The five code fields are the number in strings[0], a constant 3, the day
                    // count, whole days of play (playHours / 24) and the number of games started.
                    // Each is clamped to its width in resultCode.
                    codeValues[0] = Integer.parseInt(strings[0]);
                    codeValues[1] = 3;
                    codeValues[2] = dayCount;
                    codeValues[3] = playHours / 24;
                    codeValues[4] = gamesStarted;
                    expanded.append(resultCode(codeValues));
                }
            } else {
                expanded.append(txtToShow.charAt(i));
            }
        }
        String text = expanded.toString();
        // Splits the expanded text at spaces into words, prefixing a speaker label for line types
        // above 1; a word that is exactly '|' forces a line break.
        textScrollOffset = 0;
        String[] messageParts = new String[200];
        StringBuffer wordBuffer = new StringBuffer();
        int messagePartCount = 0;
        // The label comes from the type of the line at currentDialogPosition, so callers set that
        // position before calling; text shown without a section uses whatever line it points at.
        if (messageTypes[currentDialogPosition] > 1) {
            messageParts[0] = strings[82 + messageTypes[currentDialogPosition]] + ":";
            messagePartCount++;
        }
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            if (text.charAt(i) == ' ') {
                messageParts[messagePartCount] = wordBuffer.toString();
                wordBuffer = new StringBuffer();
                // Words after the 199th all land in the last slot, replacing one another.
                if (messagePartCount < 199) {
                    messagePartCount++;
                }
            } else {
                wordBuffer.append(text.charAt(i));
            }
        }
        messageParts[messagePartCount] = wordBuffer.toString();
        messagePartCount++;
        totalLines = 0;
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < messagePartCount; i++) {
            if (messageParts[i].compareTo("|") == 0) {
                textLines[totalLines] = line.toString();
                line = new StringBuffer();
                totalLines++;
            } else if (uiGraphics.getFont().stringWidth(line.toString() + messageParts[i]) >= 82 && line.length() > 0) {
                textLines[totalLines] = line.toString();
                line = new StringBuffer();
                totalLines++;
                i--;
            } else {
                if (line.toString().length() > 0) {
                    line.append(' ');
                }
                line.append(messageParts[i]);
                if (i == messagePartCount - 1) {
                    textLines[totalLines] = line.toString();
                    totalLines++;
                }
            }
        }
        // At most three rows show. With 5 lines the thumb unit is 33 / 5 = 6, remainder 3, so the
        // 21-pixel thumb at the last offset 2 runs from 12 to 33. There is always at least one
        // line, so the division never sees 0.
        visibleTextLines = totalLines;
        if (page == 19) {
            if (totalLines > 3) {
                visibleTextLines = 3;
            }
            textThumbUnit = 33 / totalLines;
            textThumbRemainder = 33 % totalLines;
        } else {
            if (totalLines > 3) {
                visibleTextLines = 3;
            }
            textThumbUnit = 33 / totalLines;
            textThumbRemainder = 33 % totalLines;
        }
        needRedraw = true;
    }

    /**
     * Scrolls with up and down, redraws when needed, and on FIRE or -6 moves to the next line of
     * the section. After the last line the position stays one past the end, which callers test,
     * unless a queued section is started.
     */
    private static void drawTextBox(Graphics g, int y) {
        if (!keyLock && pressedAction == Canvas.UP && textScrollOffset > 0) {
            needRedraw = true;
            textScrollOffset--;
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN && textScrollOffset < totalLines - 3) {
            needRedraw = true;
            textScrollOffset++;
            consumeKey();
        }
        if (needRedraw) {
            clearUiGraphics();
            uiGraphics.setColor(0, 0, 0);
            for (int i = 0; i < visibleTextLines; i++) {
                uiGraphics.drawString(textLines[i + textScrollOffset], 1, 1 + i * 11, 0);
            }
            // The scrollbar appears only when there are more lines than rows.
            if (totalLines > 3) {
                uiGraphics.setColor(192, 192, 255);
                uiGraphics.fillRect(87, 0, 3, 33);
                uiGraphics.setColor(64, 64, 255);
                uiGraphics.fillRect(87, textScrollOffset * textThumbUnit, 3,
                        3 * textThumbUnit + textThumbRemainder);
            }
            needRedraw = false;
        }
        drawTextFrame(g, y, true, visibleTextLines);
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)) {
            consumeKey();
            currentDialogPosition++;
            if (currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                showDialog(messages[currentDialogPosition]);
                return;
            }
            if (nextDialogIndex > 0) {
                dialogIndex = nextDialogIndex;
                nextDialogIndex = 0;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
            }
        }
    }

    /**
     * Five entries in two rows: unit 4 and remainder 2 make a 10-pixel thumb that ends at the
     * bottom of the 22-pixel track at offset 3.
     */
    private static void initScoreList() {
        menu_cursor = 0;
        textScrollOffset = 0;
        textThumbUnit = 4;
        textThumbRemainder = 2;
        needRedraw = true;
    }

    /**
     * Shows the rank in the title and two of the five entries, value left and name right-aligned,
     * and returns true on FIRE or -6.
     */
    private static boolean drawScoreList(Graphics g, int y) {
        if (!keyLock && pressedAction == Canvas.UP && textScrollOffset > 0) {
            needRedraw = true;
            textScrollOffset--;
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN && textScrollOffset < 3) {
            needRedraw = true;
            textScrollOffset++;
            consumeKey();
        }
        if (needRedraw) {
            clearUiGraphics();
            uiGraphics.setColor(0, 128, 0);
            uiGraphics.fillRect(0, 0, 90, 11);
            uiGraphics.setColor(255, 255, 255);
            uiGraphics.drawString(strings[83] + ": " + playerRank,
                    (90 - uiGraphics.getFont().stringWidth(strings[83] + ": " + playerRank)) >> 1, 1, 0);
            uiGraphics.setColor(0, 0, 0);
            for (int i = 0; i < 2; i++) {
                if (i + textScrollOffset < 5) {
                    uiGraphics.drawString("" + scoreValues[i + textScrollOffset], 1, 12 + i * 11, 0);
                    uiGraphics.drawString(scoreNames[i + textScrollOffset],
                            87 - uiGraphics.getFont().stringWidth(scoreNames[i + textScrollOffset]) - 1, 12 + i * 11, 0);
                }
            }
            uiGraphics.setColor(192, 192, 255);
            uiGraphics.fillRect(87, 11, 3, 22);
            uiGraphics.setColor(64, 64, 255);
            uiGraphics.fillRect(87, 11 + textScrollOffset * textThumbUnit, 3,
                    2 * textThumbUnit + textThumbRemainder);
            needRedraw = false;
        }
        drawTextFrame(g, y, true, 3);
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)) {
            consumeKey();
            return true;
        }
        return false;
    }

    // Fills textLines with the current section's answers, truncated to fit the box.
    private static void fillChoiceLines(boolean withTitle) {
        menu_cursor = 0;
        textScrollOffset = 0;
        totalLines = dialogLineEnds[dialogIndex] - dialogLineStarts[dialogIndex] + 1;
        if (withTitle) {
            totalLines++;
            visibleTextLines = totalLines;
            if (totalLines > 2) {
                visibleTextLines = 2;
            }
            // The thumb uses the answer count only, matching the 22-pixel track below the header.
            textThumbUnit = 22 / (totalLines - 1);
            textThumbRemainder = 22 % (totalLines - 1);
        } else {
            visibleTextLines = totalLines;
            if (totalLines > 3) {
                visibleTextLines = 3;
            }
            textThumbUnit = 33 / totalLines;
            textThumbRemainder = 33 % totalLines;
        }
        needRedraw = true;
        for (int i = 0; i < totalLines; i++) {
            int length = messages[dialogLineStarts[dialogIndex] + i].length();
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < length; k++) {
                buffer.append(messages[dialogLineStarts[dialogIndex] + i].charAt(k));
                if (uiGraphics.getFont().stringWidth(buffer.toString()) >= 78) {
                    buffer.append("...");
                    k = length;
                }
            }
            textLines[i] = buffer.toString();
        }
    }

    // Moves the correct answer (type 1) of the current section to a random position.
    private static void shuffleCorrectAnswer() {
        totalLines = dialogLineEnds[dialogIndex] - dialogLineStarts[dialogIndex] + 1;
        int correct = 0;
        for (int i = 0; i < totalLines; i++) {
            if (messageTypes[dialogLineStarts[dialogIndex] + i] == 1) {
                correct = i;
            }
        }
        int target = randomInt(totalLines);
        String text = messages[dialogLineStarts[dialogIndex] + correct];
        messages[dialogLineStarts[dialogIndex] + correct] = messages[dialogLineStarts[dialogIndex] + target];
        messages[dialogLineStarts[dialogIndex] + target] = text;
        int type = messageTypes[dialogLineStarts[dialogIndex] + correct];
        messageTypes[dialogLineStarts[dialogIndex] + correct] = messageTypes[dialogLineStarts[dialogIndex] + target];
        messageTypes[dialogLineStarts[dialogIndex] + target] = type;
    }

    /**
     * Moves menu_cursor over the answers, scrolling when it leaves the visible rows, and returns
     * true on FIRE or -6; callers then read messageTypes at dialogLineStarts[dialogIndex] +
     * menu_cursor. A header takes the top row and one answer row.
     */
    private static boolean drawChoiceList(Graphics g, int y, String header) {
        if (!keyLock && pressedAction == Canvas.UP && menu_cursor > 0) {
            needRedraw = true;
            menu_cursor--;
            if (menu_cursor < textScrollOffset) {
                textScrollOffset--;
            }
            consumeKey();
        }
        // With a header totalLines includes it, so the last answer is totalLines - 2.
        if (!keyLock && pressedAction == Canvas.DOWN && menu_cursor < totalLines - (header == null ? 1 : 2)) {
            needRedraw = true;
            menu_cursor++;
            if (menu_cursor >= textScrollOffset + 3 - (header == null ? 0 : 1)) {
                textScrollOffset++;
            }
            consumeKey();
        }
        if (needRedraw) {
            clearUiGraphics();
            int top = 0;
            int rows = 3;
            if (header != null) {
                top = 11;
                rows = 2;
                uiGraphics.setColor(0, 128, 0);
                uiGraphics.fillRect(0, 0, 90, 11);
                uiGraphics.setColor(255, 255, 255);
                uiGraphics.drawString(header, (90 - uiGraphics.getFont().stringWidth(header)) >> 1, 1, 0);
            }
            for (int i = 0; i < visibleTextLines; i++) {
                if (menu_cursor == i + textScrollOffset) {
                    uiGraphics.setColor(0, 64, 192);
                    if (totalLines > rows) {
                        uiGraphics.fillRect(0, top + i * 11, 86, 11);
                    } else {
                        uiGraphics.fillRect(0, top + i * 11, 90, 11);
                    }
                    uiGraphics.setColor(255, 255, 255);
                } else {
                    uiGraphics.setColor(0, 64, 192);
                }
                uiGraphics.drawString(textLines[i + textScrollOffset], 1, top + 1 + i * 11, 0);
            }
            if (totalLines > rows) {
                uiGraphics.setColor(192, 192, 255);
                uiGraphics.fillRect(87, top, 3, rows * 11);
                uiGraphics.setColor(64, 64, 255);
                uiGraphics.fillRect(87, top + textScrollOffset * textThumbUnit, 3,
                        rows * textThumbUnit + textThumbRemainder);
            }
            needRedraw = false;
        }
        // With a header, the frame grows by the header row once the answers need scrolling.
        if (header != null && totalLines > visibleTextLines) {
            drawTextFrame(g, y, false, visibleTextLines + 1);
        } else {
            drawTextFrame(g, y, false, visibleTextLines);
        }
        if (!keyLock && (pressedAction == Canvas.FIRE || pressedKeyCode == -6)) {
            consumeKey();
            return true;
        }
        return false;
    }

    /**
     * Builds the six profile texts. The overlay scrolls over 4 rows, or 7 when any real item is
     * owned so the item rows can be reached.
     */
    private static void fillProfileLines() {
        profileLines[0] = strings[46 + levelOf(experience)] + " (" + experience + ")";
        profileLines[1] = strings[41] + ": " + strength;
        profileLines[2] = strings[42] + ": " + charisma;
        profileLines[3] = strings[43] + ": " + intelligence;
        profileLines[4] = strings[67 + (dayCount - 1) % 7] + " " + dayOfMonth + "." + month + ".";
        profileLines[5] = money + "$";
        menuCount = 4;
        for (int i = 0; i <= 6; i++) {
            if (items[i] > 0 && i != 3) {
                menuCount = 7;
            }
        }
        menuSelected = 0;
        menuOffset = 0;
        menuVisibleRows = menuCount;
        if (menuCount > 2) {
            menuVisibleRows = 2;
        }
        menuThumbUnit = 22 / menuCount;
        menuThumbRemainder = 22 % menuCount;
        needRedraw = true;
    }

    /**
     * Rows are not selectable, so up and down only scroll. FIRE or -6 closes the overlay and
     * restores page and lastPage. Row 1 pairs date and money, row 3 strength and intelligence,
     * rows 4 and 5 the item icons and their counts.
     */
    private static void drawProfile(Graphics g, int y) {
        if (!keyLock && pressedAction == Canvas.UP && menuOffset > 0) {
            needRedraw = true;
            menuOffset--;
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN && menuOffset < menuCount - 2) {
            needRedraw = true;
            menuOffset++;
            consumeKey();
        }
        if (!keyLock && (pressedKeyCode == -6 || pressedAction == Canvas.FIRE)) {
            profileShown = false;
            page = lastPage;
            lastPage = previousLastPage;
            needRedraw = true;
            consumeKey();
        } else if (needRedraw) {
            clearUiGraphics();
            uiGraphics.setColor(0, 64, 192);
            for (int i = 0; i < menuVisibleRows; i++) {
                switch (i + menuOffset) {
                    case 0:
                        uiGraphics.drawString(profileLines[0], 1, 12 + i * 11, 0);
                        break;
                    case 1:
                        uiGraphics.drawString(profileLines[4], 1, 12 + i * 11, 0);
                        uiGraphics.drawString(profileLines[5], 87 - uiGraphics.getFont().stringWidth(profileLines[5]) - 1,
                                12 + i * 11, 0);
                        break;
                    case 2:
                        uiGraphics.drawString(profileLines[2], 1, 12 + i * 11, 0);
                        break;
                    case 3:
                        uiGraphics.drawString(profileLines[1], 1, 12 + i * 11, 0);
                        uiGraphics.drawString(profileLines[3], 87 - uiGraphics.getFont().stringWidth(profileLines[3]) - 1,
                                12 + i * 11, 0);
                        break;
                    case 4: {
                        int slot = 0;
                        for (int k = 0; k <= 6; k++) {
                            if (items[k] > 0 && k != 3) {
                                // A second icon one pixel off marks an item owned more than once.
                                if (items[k] > 1) {
                                    itemSprite.draw(uiGraphics, 1 + slot * 14 + 1, 11 + i * 11, k);
                                }
                                itemSprite.draw(uiGraphics, 1 + slot * 14, 12 + i * 11, k);
                                slot++;
                            }
                        }
                        break;
                    }
                    case 5: {
                        int slot = 0;
                        for (int k = 0; k <= 6; k++) {
                            if (items[k] > 0 && k != 3) {
                                uiGraphics.drawString("" + items[k], 5 + slot * 14, 1 + i * 11 + 17, 0);
                                if (i == 0) {
                                    if (items[k] > 1) {
                                        itemSprite.draw(uiGraphics, 1 + slot * 14 + 1, 0, k);
                                    }
                                    itemSprite.draw(uiGraphics, 1 + slot * 14, 1, k);
                                }
                                slot++;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            uiGraphics.fillRect(0, 0, 90, 11);
            uiGraphics.setColor(255, 255, 255);
            uiGraphics.drawString(strings[45], (90 - uiGraphics.getFont().stringWidth(strings[45])) >> 1, 1, 0);
            if (menuCount > 2) {
                uiGraphics.setColor(192, 192, 255);
                uiGraphics.fillRect(87, 11, 3, 22);
                uiGraphics.setColor(64, 64, 255);
                uiGraphics.fillRect(87, 11 + menuOffset * menuThumbUnit, 3,
                        2 * menuThumbUnit + menuThumbRemainder);
            }
            needRedraw = false;
        }
        drawTextFrame(g, y, false, 3);
    }

    /**
     * 600 experience reaches levelBase[2] = 501 but not 851, so the level is 2; below 181 it is 0
     * and from 3101 it is 8.
     */
    private static int levelOf(int points) {
        int level = 0;
        for (int i = 0; i < 9; i++) {
            if (points >= levelBase[i]) {
                level = i;
            }
        }
        return level;
    }

    /**
     * Tells whether action id cond, the same number as its hotspot, can be used now, from energy,
     * money, affinity and unlock flags; unknown ids are never available. Callers use it both for
     * the cursor frame and to choose between the action and a refusal section.
     */
    private static boolean prerequisiteCond(int cond) {
        switch (cond) {
            case 12:
                return energy < 100;
            case 13:
            case 20:
            case 25:
            case 37:
                return energy >= 10;
            case 14:
            case 21:
                return energy >= 5;
            case 18:
                return energy >= 40 && option18Unlocked;
            case 19:
                return energy >= 15;
            case 22:
                return energy >= 30;
            case 23:
                return option25Done && energy >= 25 && money >= 10;
            case 26:
                return option23Done && option25Done && energy >= 60;
            case 27: {
                // Action 27 (giving a gift) needs any owned item other than index 3.
                boolean hasItem = false;
                for (int i = 0; i <= 6; i++) {
                    if (items[i] > 0 && i != 3) {
                        hasItem = true;
                    }
                }
                return hasItem;
            }
            case 28:
                return affinityBar >= 20;
            case 29:
            case 48:
                return affinityBar >= 100;
            case 30:
                return affinityBar >= 10;
            case 32:
                return affinityBar >= 80;
            case 33:
                return money >= 15;
            case 34:
                return money >= 20;
            case 35:
                return money >= 10;
            case 36:
                return energy >= 25 && money >= 10;
            case 38:
            case 42:
                return energy >= 50 && specialEventFound;
            case 39:
            case 40:
            case 41:
                return energy >= 35;
            case 43:
                return energy >= 20 && money >= 5;
            case 44:
                return energy >= 20 && money >= 10;
            case 45:
                return energy >= 25 && money >= 5;
            case 46:
                return affinityBar >= 70;
            case 47:
                return affinityBar >= 40;
            default:
                return false;
        }
    }

    // Picks a random conversation section among those unlocked by the day count and experience.
    private static int randomTopic() {
        int count = 0;
        int[] topics = new int[23];
        topics[0] = 0;
        count++;
        if (dayCount > 14) {
            topics[1] = 1;
            count++;
        }
        if (experience >= 501) {
            topics[count] = 2;
            count++;
        }
        if (experience > 50) {
            topics[count] = 3;
            count++;
        }
        if (experience >= 1201) {
            topics[count] = 4;
            count++;
        }
        if (experience >= 1601) {
            topics[count] = 5;
            count++;
        }
        if (experience >= 501) {
            topics[count] = 6;
            count++;
        }
        if (experience >= 851) {
            topics[count] = 7;
            count++;
        }
        if (experience >= 2551) {
            topics[count] = 8;
            count++;
        }
        if (experience >= 2551) {
            topics[count] = 9;
            count++;
        }
        if (experience >= 2051) {
            topics[count] = 10;
            count++;
        }
        if (experience >= 181) {
            topics[count] = 11;
            count++;
        }
        if (experience >= 181) {
            topics[count] = 12;
            count++;
        }
        if (experience >= 2051) {
            topics[count] = 13;
            count++;
        }
        if (experience >= 851) {
            topics[count] = 14;
            count++;
        }
        if (experience >= 1201) {
            topics[count] = 15;
            count++;
        }
        if (experience >= 1601) {
            topics[count] = 16;
            count++;
        }
        if (experience >= 1601) {
            topics[count] = 17;
            count++;
        }
        if (experience >= 1201) {
            topics[count] = 18;
            count++;
        }
        if (experience >= 851) {
            topics[count] = 19;
            count++;
        }
        if (experience >= 181) {
            topics[count] = 20;
            count++;
        }
        if (experience >= 501) {
            topics[count] = 21;
            count++;
        }
        if (experience >= 501) {
            topics[count] = 22;
            count++;
        }
        return 27 + topics[randomInt(count)];
    }

    private void drawScene(Graphics g) {
        // animationCounter % 6 gives 0 to 5, and the corrections turn it into 0, 1, 2, 3, 2, 1,
        // the bobbing offset of the cursor.
        cursorBob = animationCounter % 6;
        int correction = 0;
        if (cursorBob == 4) {
            correction = 2;
        }
        if (cursorBob == 5) {
            correction = 4;
        }
        cursorBob -= correction;
        // Some location pages show a running section in the text box instead of the location, so
        // one page shows both its menu and the results of its actions.
        switch (page) {
            case 1:
                drawIntroStory(g);
                return;
            case 2:
                if (currentDialogPosition >= dialogLineStarts[dialogIndex] && currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                    drawBackground(g);
                    drawTextBox(g, 2);
                } else {
                    drawTownMap(g);
                }
                drawEnergyBar(g);
                return;
            case 3:
                drawHome(g);
                drawEnergyBar(g);
                return;
            case 4:
                if (currentDialogPosition >= dialogLineStarts[dialogIndex] && currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                    drawBackground(g);
                    drawTextBox(g, 2);
                } else {
                    drawPage4(g);
                }
                drawEnergyBar(g);
                return;
            case 5:
                drawShop(g);
                drawEnergyBar(g);
                return;
            case 6:
                if (currentDialogPosition >= dialogLineStarts[dialogIndex] && currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                    drawBackground(g);
                    drawTextBox(g, 2);
                } else {
                    drawPage6(g);
                }
                drawEnergyBar(g);
                return;
            case 7:
                drawCasinoMenu(g);
                drawEnergyBar(g);
                return;
            case 8:
                if (currentDialogPosition >= dialogLineStarts[dialogIndex] && currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                    drawBackground(g);
                    drawTextBox(g, 2);
                } else {
                    drawPage8(g);
                }
                drawEnergyBar(g);
                return;
            case 9:
                drawDatePlace(g);
                return;
            case 10:
                drawComputer(g);
                drawEnergyBar(g);
                return;
            case 11:
                drawPage11(g);
                drawEnergyBar(g);
                return;
            case 12:
                drawSleep(g);
                drawEnergyBar(g);
                return;
            case 15:
                drawDateMenu(g);
                return;
            case 16:
                drawPage16(g);
                return;
            case 19:
                drawBrowser(g);
                return;
            case 23:
                drawPage23(g);
                drawEnergyBar(g);
                return;
            case 24:
                if (currentDialogPosition >= dialogLineStarts[dialogIndex] && currentDialogPosition <= dialogLineEnds[dialogIndex]) {
                    drawBackground(g);
                    drawTextBox(g, 2);
                } else {
                    drawPage24(g);
                }
                drawEnergyBar(g);
                return;
            case 25:
                drawPage25(g);
                drawEnergyBar(g);
                return;
            case 26:
                drawPage26(g);
                drawEnergyBar(g);
                return;
            case 27:
                drawInventory(g);
                // The energy bar shows only when the inventory was opened from pages 23 or 24.
                if (lastPage != 23 && lastPage != 24) {
                    break;
                }
                drawEnergyBar(g);
                return;
            case 28:
                drawConversation(g);
                return;
            case 29:
                drawPage29(g);
                return;
            case 38:
                drawPage38(g);
                return;
            case 42:
                drawPage42(g);
                drawEnergyBar(g);
                return;
            case 44:
                drawPage44(g);
                drawEnergyBar(g);
                return;
            case 46:
                drawPage46(g);
                return;
            case 47:
                drawPage47(g);
                return;
            case 48:
                drawEnding(g);
                return;
            case 49:
                drawPendingMessage(g);
                return;
            // Page 50 is the message page for places with an energy bar, 49 the one for date
            // scenes.
            case 50:
                drawPendingMessage(g);
                drawEnergyBar(g);
                break;
            default:
                break;
        }
    }

    private static void drawBackground(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        if (gameState == 5 && bgImgIndex == 1) {
            g.drawImage(doneBmp, 43, 1, 0);
        }
    }

    // Adds experience and queues the level-up section when a new level is reached.
    private static void addExperience(int amount) {
        if (levelOf(experience) != levelOf(experience + amount)) {
            nextDialogIndex = 141 + levelOf(experience + amount) - 1;
        }
        experience += amount;
    }

    // Draws a framed label near (x, y); too wide selected labels scroll back and forth.
    private static void drawLabel(Graphics g, int x, int y, String text, boolean selected) {
        int textWidth = myFont.stringWidth(text) + 2;
        int boxWidth = textWidth;
        boolean clipped = false;
        if (boxWidth > 93) {
            boxWidth = 93;
            clipped = true;
            if (selected) {
                marqueeOffset++;
                if (marqueeOffset > 2 * (textWidth - 93)) {
                    marqueeOffset = 0;
                }
            }
        } else if (selected) {
            marqueeOffset = 0;
        }
        x -= 4;
        y -= 12;
        if (y < 1) {
            y += 31;
        }
        if (y + 11 > 62) {
            y = 51;
        }
        if (x + boxWidth > 94) {
            x = 94 - boxWidth;
        }
        if (x < 1) {
            x = 1;
        }
        g.setColor(255, 255, 255);
        g.fillRect(x + 1, y + 1, boxWidth - 1, 11);
        g.setColor(211, 52, 0);
        g.drawLine(x + 1, y, x + boxWidth - 1, y);
        g.drawLine(x + 1, y + 11 + 1, x + boxWidth - 1, y + 11 + 1);
        g.drawLine(x, y + 1, x, y + 11);
        g.drawLine(x + boxWidth, y + 1, x + boxWidth, y + 11);
        if (clipped) {
            g.setClip(x + 2, y + 2, boxWidth - 3, 9);
        }
        g.setColor(0, 0, 0);
        if (selected) {
            if (marqueeOffset < textWidth - boxWidth) {
                g.drawString(text, x + 2 - marqueeOffset, y + 2, 0);
            } else {
                g.drawString(text, x + 2 - 2 * (textWidth - boxWidth) + marqueeOffset, y + 2, 0);
            }
        } else {
            g.drawString(text, x + 2, y + 2, 0);
        }
        if (clipped) {
            g.setClip(0, 0, 96, 65);
        }
    }

    /**
     * Draws statusText in a box sized to its width, with a border on the right and bottom.
     */
    private static void drawStatusLine(Graphics g) {
        int width = myFont.stringWidth(statusText) + 2;
        g.setColor(223, 223, 192);
        g.fillRect(0, 0, width - 1, 11);
        g.setColor(0, 0, 0);
        g.drawString(statusText, 1, 1, 0);
        g.setColor(211, 52, 0);
        g.drawLine(0, 11, width - 2, 11);
        g.drawLine(width - 1, 0, width - 1, 10);
    }

    /**
     * Draws the empty strip from the left 12 pixels of meterImage, then an 8-pixel fill frame
     * clipped to start at 1 + (100 - affinity) / 5 * 3: 100 fills from 1, 50 from 31, 0 from 61.
     * The fill frame moves right above 20 and again above 65.
     */
    private static void drawAffinityMeter(Graphics g) {
        g.setClip(0, 0, 12, 72);
        g.drawImage(meterImage, 0, 0, 0);
        int top = 1 + (100 - affinityBar) / 5 * 3;
        g.setClip(2, top, 8, 72 - top);
        int frameX = 12;
        if (affinityBar > 20) {
            frameX += 8;
        }
        if (affinityBar > 65) {
            frameX += 8;
        }
        g.drawImage(meterImage, -frameX + 2, 0, 0);
    }

    /**
     * Intro: sections 0 and 1, the nickname form, section 2, the tactic choice from section 153,
     * section 3, then a slide into the first scene, after which the game starts.
     */
    private static void drawIntroStory(Graphics g) {
        g.setClip(0, 0, 96, 65);
        // While wipeSize is 16 or more this adds a second increment per frame, so the road stripes
        // move and the waits pass twice as fast.
        if (wipeSize >= 16) {
            animationCounter++;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 96, 65);
        g.setColor(124, 140, 121);
        g.fillRect(0, 22, 96, 12);
        g.setColor(217, 217, 217);
        for (int x = -(animationCounter % 10); x < 96; x += 10) {
            g.fillRect(x, 27, 6, 2);
        }
        // Step 8 slides the background in from x = wipeSize and clips everything drawn later to
        // its left.
        if (step == 8) {
            int x = wipeSize;
            if (x < 0) {
                x = 0;
            }
            g.setClip(0, 0, 96, 65);
            g.drawImage(backgroundImage, x, 0, 0);
            g.setClip(0, 0, wipeSize, 65);
        }
        g.drawImage(doneBmp, 42, 25, 0);
        // The text box rises from the bottom edge by 11 pixels per row.
        int rows = totalLines;
        if (rows > 3) {
            rows = 3;
        }
        int boxY = 61 - rows * 11;
        if (step == 0) {
            if (animationCounter > 37) {
                dialogIndex = 0;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                step = 1;
                return;
            }
        } else if (step == 1) {
            drawTextBox(g, boxY);
            if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                animationCounter %= 10;
                step = 2;
                return;
            }
        } else if (step == 2) {
            if (animationCounter > 37) {
                dialogIndex = 1;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                step = 3;
                return;
            }
        } else if (step == 3) {
            drawTextBox(g, boxY);
            if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                // The loop is stopped before the form takes the screen; commandAction resumes at
                // step 4.
                stopThread();
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(nicknameForm);
                return;
            }
        } else if (step == 4) {
            if (animationCounter > 37) {
                dialogIndex = 2;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                step = 5;
                return;
            }
        } else if (step == 5) {
            drawTextBox(g, boxY);
            if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                dialogIndex = 153;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                fillChoiceLines(true);
                step = 6;
                return;
            }
        } else if (step == 6) {
            if (drawChoiceList(g, boxY, strings[55])) {
                tactic = menu_cursor;
                dialogIndex = 3;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                step = 7;
                return;
            }
        } else if (step == 7) {
            drawTextBox(g, boxY);
            if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                // startSituation resets the counter; putting it back keeps the stripes from
                // jumping.
                int savedCounter = animationCounter;
                startSituation(1, true);
                animationCounter = savedCounter;
                // 146 starts the image off screen; it moves 2 pixels per frame down to 16, then 1
                // per frame to -1.
                wipeSize = 146;
                step = 8;
                return;
            }
        } else if (step == 8) {
            if (wipeSize <= -1) {
                tactic = menu_cursor;
                startNew(tactic);
                menu_cursor = 3;
                startSituation(2, true);
                dialogIndex = 4;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                // save[1] = 1 enables Continue. gamesStarted is raised after the save, so the new
                // count reaches the store with the next save.
                save[1] = 1;
                saveMyAppData();
                gamesStarted++;
                return;
            }
            if (wipeSize < 16) {
                wipeSize--;
                return;
            }
            wipeSize -= 2;
        }
    }

    /**
     * Hotspots 3 to 9 equal the pages they open, and the arrow tables link them by their screen
     * position. Page 4 is closed on weekdays 6 and 0, page 7 on weekday 0.
     */
    private static void drawTownMap(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 3) {
                menu_cursor = 5;
            } else if (menu_cursor == 6) {
                menu_cursor = 8;
            } else if (menu_cursor == 8) {
                menu_cursor = 7;
            } else if (menu_cursor == 4) {
                menu_cursor = 9;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 5) {
                menu_cursor = 3;
            } else if (menu_cursor == 7) {
                menu_cursor = 8;
            } else if (menu_cursor == 8) {
                menu_cursor = 6;
            } else if (menu_cursor == 9) {
                menu_cursor = 4;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 7) {
                menu_cursor = 5;
            } else if (menu_cursor == 8) {
                menu_cursor = 5;
            } else if (menu_cursor == 6) {
                menu_cursor = 3;
            } else if (menu_cursor == 4) {
                menu_cursor = 6;
            } else if (menu_cursor == 9) {
                menu_cursor = 7;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 7) {
                menu_cursor = 9;
            } else if (menu_cursor == 8) {
                menu_cursor = 9;
            } else if (menu_cursor == 6) {
                menu_cursor = 4;
            } else if (menu_cursor == 5) {
                menu_cursor = 7;
            } else if (menu_cursor == 3) {
                menu_cursor = 6;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 3:
                skin.draw(g, 82 - cursorBob, -4 + cursorBob, 0);
                drawLabel(g, 82, -4, strings[98], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 12;
                    startSituation(3, true);
                    consumeKey();
                    return;
                }
                break;
            case 4:
                skin.draw(g, 84 - cursorBob, 42 + cursorBob, 0);
                drawLabel(g, 84, 42, strings[99], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (dayCount % 7 != 6 && dayCount % 7 != 0) {
                        menu_cursor = 22;
                        startSituation(4, true);
                    } else {
                        dialogIndex = 58;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 5:
                skin.draw(g, 6 - cursorBob, -4 + cursorBob, 0);
                drawLabel(g, 6, -4, strings[100], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 33;
                    startSituation(5, true);
                    consumeKey();
                    return;
                }
                break;
            case 6:
                skin.draw(g, 86 - cursorBob, 18 + cursorBob, 0);
                drawLabel(g, 86, 18, strings[101], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 36;
                    startSituation(6, true);
                    consumeKey();
                    return;
                }
                break;
            case 7:
                skin.draw(g, 4 - cursorBob, 18 + cursorBob, 0);
                drawLabel(g, 4, 18, strings[102], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (dayCount % 7 == 0) {
                        dialogIndex = 5;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                    } else {
                        menu_cursor = 39;
                        startSituation(7, true);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 8:
                skin.draw(g, 30 - cursorBob, 18 + cursorBob, 0);
                drawLabel(g, 30, 18, strings[103], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 43;
                    startSituation(8, true);
                    consumeKey();
                    return;
                }
                break;
            case 9:
                skin.draw(g, 10 - cursorBob, 42 + cursorBob, 0);
                drawLabel(g, 10, 42, strings[104], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    // Visiting the date place restarts its per-visit counters and sets affinity to
                    // 30. It opens only at 3101 experience or more and not after 8 nights without
                    // action 20; while specialEvent holds a special section plays instead, and a
                    // normal visit drains all energy.
                    giftGivenToday = false;
                    topicCount = 0;
                    option46Used = false;
                    affinityBar = 30;
                    if (experience < 3101) {
                        dialogIndex = 138;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                    } else if (daysWithoutOption20 >= 8) {
                        dialogIndex = 134;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                    } else if (specialEvent) {
                        dialogIndex = 149 + randomInt(3);
                        nextDialogIndex = 152;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    } else {
                        energy = 0;
                        menu_cursor = 46;
                        for (int i = 0; i < 4; i++) {
                            moods[i] = 99;
                        }
                        startSituation(9, true);
                    }
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Home hotspots 10 to 15: 10 and 11 open pages 10 and 11, 12 sleeps, 13 and 14 show texts for
     * an energy cost, and 15 returns to the map.
     */
    private static void drawHome(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 13) {
                menu_cursor = 11;
            } else if (menu_cursor == 15) {
                menu_cursor = 13;
            } else if (menu_cursor == 14) {
                menu_cursor = 12;
            } else if (menu_cursor == 10) {
                menu_cursor = 15;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 13) {
                menu_cursor = 15;
            } else if (menu_cursor == 11) {
                menu_cursor = 13;
            } else if (menu_cursor == 12) {
                menu_cursor = 14;
            } else if (menu_cursor == 15) {
                menu_cursor = 10;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 12) {
                menu_cursor = 11;
            } else if (menu_cursor == 14) {
                menu_cursor = 10;
            } else if (menu_cursor == 10) {
                menu_cursor = 15;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 10) {
                menu_cursor = 14;
            } else if (menu_cursor == 13) {
                menu_cursor = 12;
            } else if (menu_cursor == 11) {
                menu_cursor = 12;
            } else if (menu_cursor == 15) {
                menu_cursor = 10;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 10:
                skin.draw(g, 80 - cursorBob, 20 + cursorBob, 0);
                drawLabel(g, 80, 20, strings[105], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 19;
                    startSituation(10, true);
                    consumeKey();
                    return;
                }
                break;
            case 11:
                skin.draw(g, 22 - cursorBob, 4 + cursorBob, 0);
                drawLabel(g, 22, 4, strings[106], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 20;
                    startSituation(11, true);
                    consumeKey();
                    return;
                }
                break;
            case 12:
                // Sleeping needs energy below 100; otherwise section 177 explains why through page
                // 50.
                skin.draw(g, 16 - cursorBob, 36 + cursorBob, prerequisiteCond(12) ? 0 : 1);
                drawLabel(g, 16, 36, strings[107], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(12)) {
                        startSituation(12, true);
                    } else {
                        dialogIndex = 177;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 13:
                skin.draw(g, 42 - cursorBob, 4 + cursorBob, prerequisiteCond(13) ? 0 : 1);
                drawLabel(g, 42, 4, strings[108], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(13)) {
                        // The number of possible sections grows past each of 501, 851, 1201 and
                        // 1601 experience: at 900 there are three, sections 6 to 8.
                        int choices = 1;
                        if (experience > 501) {
                            choices++;
                        }
                        if (experience > 851) {
                            choices++;
                        }
                        if (experience > 1201) {
                            choices++;
                        }
                        if (experience > 1601) {
                            choices++;
                        }
                        dialogIndex = 6 + randomInt(choices);
                        energy -= 10;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 14:
                skin.draw(g, 82 - cursorBob, 46 + cursorBob, prerequisiteCond(14) ? 0 : 1);
                drawLabel(g, 82, 46, strings[109], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(14)) {
                        dialogIndex = 178;
                        energy -= 5;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 15:
                skin.draw(g, 64 - cursorBob, 4 + cursorBob, 0);
                drawLabel(g, 64, 4, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page 4: hotspot 22 studies, 24 opens page 24 and 25 returns to the map.
     */
    private static void drawPage4(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 25) {
                menu_cursor = 22;
            } else if (menu_cursor == 24) {
                menu_cursor = 25;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 22) {
                menu_cursor = 25;
            } else if (menu_cursor == 25) {
                menu_cursor = 24;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 22:
                skin.draw(g, 28 - cursorBob, 6 + cursorBob, prerequisiteCond(22) ? 0 : 1);
                drawLabel(g, 28, 6, strings[113], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(22)) {
                        // Intelligence stops at 127 because it is saved in one byte.
                        if (intelligence < 127) {
                            intelligence++;
                        }
                        energy -= 30;
                        addExperience(1);
                        dialogIndex = 135 + randomInt(3);
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 24:
                skin.draw(g, 82 - cursorBob, 8 + cursorBob, 0);
                drawLabel(g, 82, 8, strings[139], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = 25;
                    startSituation(24, true);
                    consumeKey();
                    return;
                }
                break;
            case 25:
                skin.draw(g, 62 - cursorBob, 6 + cursorBob, 0);
                drawLabel(g, 62, 6, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Four options listed top to bottom: 25 must be done before 23, and both before 26. Each
     * refusal picks a section naming the missing condition.
     */
    private static void drawPage24(Graphics g) {
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 23) {
                menu_cursor = 25;
            } else if (menu_cursor == 26) {
                menu_cursor = 23;
            } else if (menu_cursor == 27) {
                menu_cursor = 26;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 25) {
                menu_cursor = 23;
            } else if (menu_cursor == 23) {
                menu_cursor = 26;
            } else if (menu_cursor == 26) {
                menu_cursor = 27;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        drawLabel(g, 52, 15, strings[114], menu_cursor == 25);
        drawLabel(g, 52, 31, strings[115], menu_cursor == 23);
        drawLabel(g, 52, 47, strings[116], menu_cursor == 26);
        drawLabel(g, 52, 63, strings[140], menu_cursor == 27);
        switch (menu_cursor) {
            case 23:
                skin.draw(g, 60 - cursorBob, 6 + cursorBob, prerequisiteCond(23) ? 0 : 1);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(23) && daysWithoutOption20 < 8) {
                        if (specialEvent) {
                            dialogIndex = 149 + randomInt(3);
                            nextDialogIndex = 152;
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(50, false);
                        } else {
                            // The first use of option 23 plays section 26; later ones a random
                            // topic section from randomTopic.
                            if (!option23Done) {
                                dialogIndex = 26;
                            } else {
                                dialogIndex = randomTopic();
                            }
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(23, true);
                        }
                    } else {
                        if (daysWithoutOption20 >= 8) {
                            dialogIndex = 134;
                        } else if (money < 10) {
                            dialogIndex = 164;
                        } else if (option25Done) {
                            dialogIndex = 163;
                        } else {
                            dialogIndex = 165;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 25:
                skin.draw(g, 60 - cursorBob, -10 + cursorBob, prerequisiteCond(25) ? 0 : 1);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(25) && daysWithoutOption20 < 8) {
                        if (specialEvent) {
                            dialogIndex = 149 + randomInt(3);
                            nextDialogIndex = 152;
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(50, false);
                        } else {
                            // The first use plays section 14; later ones a random section 15 to 17
                            // followed by a random 18 to 20.
                            if (option25Done) {
                                dialogIndex = 15 + randomInt(3);
                            } else {
                                dialogIndex = 14;
                            }
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(25, true);
                            if (option25Done) {
                                nextDialogIndex = 18 + randomInt(3);
                            }
                        }
                    } else {
                        if (daysWithoutOption20 >= 8) {
                            dialogIndex = 134;
                        } else {
                            dialogIndex = 163;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 26:
                skin.draw(g, 60 - cursorBob, 22 + cursorBob, prerequisiteCond(26) ? 0 : 1);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(26)) {
                        if (specialEvent) {
                            dialogIndex = 149 + randomInt(3);
                            nextDialogIndex = 152;
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(50, false);
                        } else {
                            // Below 1201 experience section 21; on the booked day section 23
                            // unless a neglect counter exceeds 1; otherwise section 22. Page 26
                            // acts on which one was shown.
                            if (experience < 1201) {
                                dialogIndex = 21;
                            } else if (dayCount == bookedDay) {
                                if (daysWithoutOption20 > 1) {
                                    dialogIndex = 134;
                                } else if (daysWithoutOption21 > 1) {
                                    dialogIndex = 133;
                                } else {
                                    dialogIndex = 23;
                                }
                            } else {
                                dialogIndex = 22;
                            }
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(26, true);
                        }
                    } else {
                        if (option23Done) {
                            dialogIndex = 163;
                        } else {
                            dialogIndex = 166;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 27:
                skin.draw(g, 60 - cursorBob, 38 + cursorBob, 0);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(4, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    // Night: fades out, advances the calendar and daily counters, then fades back in.
    private static void drawSleep(Graphics g) {
        switch (step) {
            case 0:
                drawBackground(g);
                drawStatusLine(g);
                if (drawSquareWipeIn(g)) {
                    animationCounter = 0;
                    step = 1;
                    return;
                }
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 96, 65);
                // Energy rises 4 per frame during the 24-frame night and is set to 100 at its end
                // anyway.
                sleepSprite.draw(g, 40, 24, (animationCounter >> 2) % 2);
                energy += 4;
                if (energy > 100) {
                    energy = 100;
                }
                if (animationCounter > 23) {
                    dayCount++;
                    dayOfMonth++;
                    // Months have fixed lengths with February at 28 days: 30.9. is followed by
                    // 1.10.
                    if (dayOfMonth == 32 && (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
                            || dayOfMonth == 31 && (month == 4 || month == 6 || month == 9 || month == 11)
                            || dayOfMonth == 29 && month == 2) {
                        dayOfMonth = 1;
                        month++;
                        if (month > 12) {
                            month = 1;
                        }
                    }
                    statusText = strings[67 + (dayCount - 1) % 7] + " " + dayOfMonth + "." + month + ".";
                    energy = 100;
                    daysWithoutOption20++;
                    daysWithoutOption21++;
                    // From day 20, once option18Unlocked holds, each night outside the booked day
                    // has a 1 in 40 chance to start the special event.
                    if (dayCount >= 20 && option18Unlocked && bookedDay != dayCount && randomInt(40) == 0) {
                        specialEvent = true;
                    }
                    // Counts order timers down; reaching 0 marks the item delivered with -1, adds
                    // it and queues announcement section 131.
                    for (int i = 0; i < 3; i++) {
                        if (deliveryTimers[i] > 0) {
                            deliveryTimers[i]--;
                            if (deliveryTimers[i] == 0) {
                                deliveryTimers[i] = -1;
                                items[i]++;
                                nextDialogIndex = 131;
                            }
                        }
                    }
                    // The booking flag lapses once the booked day has passed.
                    if (deliveryTimers[3] > 0 && dayCount > bookedDay) {
                        deliveryTimers[3] = 0;
                    }
                    step = 2;
                    // Saves automatically on every seventh day.
                    if (dayCount % 7 == 0) {
                        saveMyAppData();
                        return;
                    }
                }
                break;
            case 2:
                drawBackground(g);
                drawStatusLine(g);
                if (drawSquareWipeOut(g)) {
                    // New Year (1.1.) ends the game through page 16; otherwise the booked day's
                    // section, then a queued section, then home.
                    if (dayOfMonth == 1 && month == 1) {
                        dialogIndex = 162;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(16, true);
                        consumeKey();
                    } else if (bookedDay == dayCount) {
                        dialogIndex = 69;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        step = 3;
                    } else if (nextDialogIndex > 0) {
                        dialogIndex = nextDialogIndex;
                        nextDialogIndex = 0;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        step = 3;
                    } else {
                        step = 10;
                    }
                    consumeKey();
                    return;
                }
                break;
            case 3:
                drawBackground(g);
                drawStatusLine(g);
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    step = 10;
                    return;
                }
                break;
            case 10:
                menu_cursor = page;
                startSituation(3, true);
                consumeKey();
                break;
            default:
                break;
        }
    }

    /**
     * Page 11: hotspots 20 and 21 reset their neglect counters for an energy cost, and 22 returns
     * home.
     */
    private static void drawPage11(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 21) {
                menu_cursor = 20;
            } else if (menu_cursor == 22) {
                menu_cursor = 21;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 20) {
                menu_cursor = 21;
            } else if (menu_cursor == 21) {
                menu_cursor = 22;
            }
            consumeKey();
        }
        drawBackground(g);
        switch (menu_cursor) {
            case 20:
                skin.draw(g, 24 - cursorBob, 20 + cursorBob, prerequisiteCond(20) ? 0 : 1);
                drawLabel(g, 24, 20, strings[129], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(20)) {
                        daysWithoutOption20 = 0;
                        energy -= 10;
                        dialogIndex = 170;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 21:
                skin.draw(g, 60 - cursorBob, 20 + cursorBob, prerequisiteCond(21) ? 0 : 1);
                drawLabel(g, 60, 20, strings[130], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(21)) {
                        daysWithoutOption21 = 0;
                        energy -= 5;
                        dialogIndex = 171;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 22:
                skin.draw(g, 86 - cursorBob, 20 + cursorBob, 0);
                drawLabel(g, 86, 20, strings[140], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(3, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computer page: 18 searches, 19 opens the browser and 20 returns home.
     */
    private static void drawComputer(Graphics g) {
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 19) {
                menu_cursor = 18;
            } else if (menu_cursor == 20) {
                menu_cursor = 19;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 18) {
                menu_cursor = 19;
            } else if (menu_cursor == 19) {
                menu_cursor = 20;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        drawLabel(g, 52, 19, strings[127], menu_cursor == 18);
        drawLabel(g, 52, 35, strings[128], menu_cursor == 19);
        drawLabel(g, 52, 51, strings[140], menu_cursor == 20);
        switch (menu_cursor) {
            case 18:
                skin.draw(g, 60 - cursorBob, -6 + cursorBob, prerequisiteCond(18) ? 0 : 1);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(18)) {
                        // Half the time section 11; otherwise section 13 finds the special event
                        // if it holds, else section 12.
                        if (randomInt(2) == 0) {
                            dialogIndex = 11;
                        } else if (specialEvent) {
                            dialogIndex = 13;
                            specialEventFound = true;
                        } else {
                            dialogIndex = 12;
                        }
                        energy -= 40;
                    } else if (!option18Unlocked) {
                        dialogIndex = 168;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 19:
                skin.draw(g, 60 - cursorBob, 10 + cursorBob, prerequisiteCond(19) ? 0 : 1);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(19)) {
                        // Opens the browser with an empty text box; the 15 energy are charged when
                        // leaving it (drawBrowser step 10).
                        menu_cursor = 0;
                        currentDialogPosition = 0;
                        urlText = "http://";
                        showDialog(" ");
                        startSituation(19, true);
                    } else {
                        dialogIndex = 163;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 20:
                skin.draw(g, 60 - cursorBob, 26 + cursorBob, 0);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(3, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With items[3] = 1 and neglect counters 10 and 6, a later use gains 3 + 2 - 16 / 8 = 3
     * experience; the first use gains 5.
     */
    private static void drawPage25(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 2);
        if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
            if (!option25Done) {
                addExperience(5);
                option25Done = true;
            } else {
                int gain = 3 + items[3] * 2 - (daysWithoutOption20 + daysWithoutOption21 >> 3);
                if (gain < 1) {
                    gain = 1;
                }
                addExperience(gain);
            }
            energy -= 10;
            menu_cursor = page;
            startSituation(24, true);
        }
    }

    /**
     * Outcome of option 26 by the section shown: 21 and 22 cost 60 energy and give 1 or 5
     * experience, 133 and 134 cost nothing, and 23 (the booked day) costs 60 and leads to section
     * 25 with a 9 in 10 chance, else 24.
     */
    private void drawPage26(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    if (dialogIndex == 21) {
                        energy -= 60;
                        step = 10;
                        addExperience(1);
                        return;
                    }
                    if (dialogIndex == 22) {
                        energy -= 60;
                        step = 10;
                        addExperience(5);
                        return;
                    }
                    if (dialogIndex != 133 && dialogIndex != 134) {
                        energy -= 60;
                        if (randomInt(10) == 0) {
                            dialogIndex = 24;
                        } else {
                            dialogIndex = 25;
                        }
                        deliveryTimers[3] = 0;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        step = 1;
                        return;
                    }
                    step = 10;
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    if (dialogIndex == 25) {
                        // Section 25 starts a date: the per-date counters are reset, and the
                        // loading text is drawn and pushed to the screen before startSituation(15)
                        // renders the fractal scene.
                        giftGivenToday = false;
                        topicCount = 0;
                        option46Used = false;
                        option30Count = 0;
                        option31Count = 0;
                        option32Used = false;
                        affinityBar = 0;
                        menu_cursor = 27;
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, 96, 65);
                        g.setColor(0, 192, 255);
                        g.drawString(strings[2], (96 - myFont.stringWidth(strings[2])) >> 1, 32, 0);
                        serviceRepaints();
                        for (int i = 0; i < 4; i++) {
                            moods[i] = 99;
                        }
                        startSituation(15, true);
                        return;
                    }
                    step = 10;
                    // Section 24 ends with 20 experience per unit of items[3].
                    addExperience(items[3] * 20);
                    return;
                }
                break;
            case 10:
                menu_cursor = page;
                startSituation(24, true);
                break;
            default:
                break;
        }
    }

    /**
     * After a topic section: costs 25 energy and 10 money, gives 5 experience the first time, else
     * 10 + 5 * items[3] minus the neglect penalty, at least 1. Section 28 unlocks action 18. Later
     * visits go on to the inventory for a gift, or to section 70 when there is nothing to give.
     */
    private static void drawPage23(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 2);
        if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
            energy -= 25;
            money -= 10;
            int gain;
            if (dialogIndex == 26) {
                gain = 5;
            } else {
                if (dialogIndex == 28) {
                    option18Unlocked = true;
                }
                gain = 10 + items[3] * 5 - (daysWithoutOption20 + daysWithoutOption21 >> 3);
                if (gain < 1) {
                    gain = 1;
                }
            }
            addExperience(gain);
            if (!option23Done) {
                option23Done = true;
                menu_cursor = page;
                startSituation(24, true);
                return;
            }
            if (!prerequisiteCond(27)) {
                dialogIndex = 70;
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                startSituation(50, false);
                menu_cursor = 23;
                // startSituation(50) stored 23 as lastPage; 24 is set so the message returns to
                // page 24's menu.
                lastPage = 24;
                return;
            }
            menu_cursor = 7;
            startSituation(27, false);
        }
    }

    // Item picker; what a chosen item does depends on the page it was opened from.
    private static void drawInventory(Graphics g) {
        drawBackground(g);
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            menu_cursor++;
            if (menu_cursor > 7) {
                menu_cursor = 0;
            }
            // Skips empty items and index 3; slot 7, the cancel entry, always ends the search, so
            // the loop terminates.
            while (menu_cursor != 7 && (items[menu_cursor] == 0 || menu_cursor == 3)) {
                menu_cursor++;
                if (menu_cursor > 7) {
                    menu_cursor = 0;
                }
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.LEFT) {
            menu_cursor--;
            if (menu_cursor < 0) {
                menu_cursor = 7;
            }
            while (menu_cursor != 7 && (items[menu_cursor] == 0 || menu_cursor == 3)) {
                menu_cursor--;
                if (menu_cursor < 0) {
                    menu_cursor = 7;
                }
            }
            consumeKey();
        }
        drawLabel(g, 1, 13, strings[34], false);
        int slot = 0;
        for (int i = 0; i <= 6; i++) {
            if (items[i] > 0 && i != 3) {
                if (items[i] > 1) {
                    itemSprite.draw(g, 3 + slot * 13, 23, i);
                }
                itemSprite.draw(g, 2 + slot * 13, 24, i);
                if (menu_cursor == i) {
                    skin.draw(g, 8 + slot * 13 - cursorBob, 10 + cursorBob, 0);
                    drawLabel(g, slot * 13, 58, strings[91 + i], false);
                }
                slot++;
            }
        }
        itemSprite.draw(g, 2 + slot * 13, 24, 3);
        if (menu_cursor == 7) {
            skin.draw(g, 8 + slot * 13 - cursorBob, 10 + cursorBob, 0);
            drawLabel(g, slot * 13, 58, strings[4], false);
        }
        if (lastPage == 23) {
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor == 7) {
                consumeKey();
                menu_cursor = 23;
                startSituation(24, true);
            }
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor != 7) {
                // On page 23 a gift is used up and gives itemValues experience, then one of
                // sections 67 and 68.
                items[menu_cursor]--;
                consumeKey();
                addExperience(itemValues[menu_cursor]);
                dialogIndex = 67 + randomInt(2);
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                startSituation(50, false);
                lastPage = 24;
                menu_cursor = 23;
                return;
            }
        } else if (lastPage == 15) {
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor == 7) {
                consumeKey();
                menu_cursor = 27;
                startSituation(15, true);
            }
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor != 7) {
                consumeKey();
                // Items 0 to 2 are gifts, once per date: values 40, 60 and 80 add 10, 15 or 20
                // affinity. Other items are not used up and cost 5 affinity.
                if (menu_cursor >= 0 && menu_cursor <= 2) {
                    if (giftGivenToday) {
                        dialogIndex = 73;
                    } else {
                        affinityBar += itemValues[menu_cursor] >> 2;
                        if (affinityBar > 100) {
                            affinityBar = 100;
                        }
                        giftGivenToday = true;
                        items[menu_cursor]--;
                        dialogIndex = 71;
                    }
                } else {
                    affinityBar -= 5;
                    if (affinityBar < 0) {
                        affinityBar = 0;
                    }
                    dialogIndex = 72;
                }
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                startSituation(49, false);
                lastPage = 15;
                menu_cursor = 27;
                return;
            }
        } else if (lastPage == 9) {
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor == 7) {
                consumeKey();
                menu_cursor = 27;
                startSituation(9, true);
            }
            if (!keyLock && pressedAction == Canvas.FIRE && menu_cursor != 7) {
                consumeKey();
                // On page 9 a gift adds a flat 10 affinity and any other item costs 10.
                if (menu_cursor >= 0 && menu_cursor <= 2) {
                    if (giftGivenToday) {
                        dialogIndex = 73;
                    } else {
                        affinityBar += 10;
                        if (affinityBar > 100) {
                            affinityBar = 100;
                        }
                        giftGivenToday = true;
                        items[menu_cursor]--;
                        dialogIndex = 71;
                    }
                } else {
                    affinityBar -= 10;
                    if (affinityBar < 0) {
                        affinityBar = 0;
                    }
                    dialogIndex = 72;
                }
                currentDialogPosition = dialogLineStarts[dialogIndex];
                showDialog(messages[currentDialogPosition]);
                startSituation(49, false);
                lastPage = 9;
                menu_cursor = 27;
            }
        }
    }

    // Web browser: address entry, history slots and ordering from the recognised sites.
    private static void drawBrowser(Graphics g) {
        if (historyOpen) {
            if (!keyLock && pressedAction == Canvas.UP && historyIndex > 0) {
                historyIndex--;
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.DOWN && historyIndex < 4 && save[70 + historyIndex + 1] != 0) {
                historyIndex++;
                consumeKey();
            }
        } else {
            if (!keyLock && pressedAction == Canvas.UP && textScrollOffset > 0) {
                textScrollOffset--;
                needRedraw = true;
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.DOWN && textScrollOffset < totalLines - 3) {
                textScrollOffset++;
                needRedraw = true;
                consumeKey();
            }
        }
        // -6 leaves the browser except on an order screen, where it confirms the order instead.
        if (!keyLock && !historyOpen && (step < 2 || step > 5) && pressedKeyCode == -6) {
            step = 10;
            consumeKey();
        }
        if (!keyLock && historyOpen && pressedKeyCode == -6) {
            historyOpen = false;
            consumeKey();
        }
        switch (step) {
            case 2:
            case 3:
            case 4:
                if (!historyOpen && !keyLock && pressedKeyCode == -6) {
                    // An order costs orderPrices[step - 2] and arrives after 2 or 3 nights,
                    // counted down by drawSleep.
                    if (money >= orderPrices[step - 2]) {
                        money -= orderPrices[step - 2];
                        deliveryTimers[step - 2] = 2 + randomInt(2);
                        showDialog(strings[28]);
                    } else {
                        showDialog(strings[30]);
                    }
                    consumeKey();
                    step = 1;
                }
                break;
            case 5:
                if (!historyOpen && !keyLock && pressedKeyCode == -6) {
                    consumeKey();
                    step = 1;
                    // A booking costs bookingCosts[items[3]] and deliveryTimers[3] = 1 marks it;
                    // without enough money the bookedDay set when the screen opened is withdrawn.
                    if (money >= bookingCosts[items[3]]) {
                        money -= bookingCosts[items[3]];
                        deliveryTimers[3] = 1;
                        showDialog(strings[28]);
                        break;
                    }
                    bookedDay = 0;
                    showDialog(strings[30]);
                }
                break;
            case 10:
                energy -= 15;
                menu_cursor = page;
                startSituation(10, true);
                break;
            default:
                break;
        }
        drawBackground(g);
        g.setColor(255, 255, 255);
        g.fillRect(3, 4, 89, 12);
        // FIRE opens the address form at once while the history is empty; otherwise it opens the
        // history list, whose first row also leads to the form.
        if (!keyLock && !historyOpen && pressedAction == Canvas.FIRE) {
            consumeKey();
            if (save[71] == 0) {
                stopThread();
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(urlInputForm);
            } else {
                historyOpen = true;
                historyIndex = 0;
            }
        }
        if (!keyLock && historyOpen && pressedAction == Canvas.FIRE) {
            historyOpen = false;
            consumeKey();
            if (historyIndex == 0) {
                stopThread();
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(urlInputForm);
            } else {
                String text = "";
                // History rows replay the site outcomes of commandAction by their stored kind.
                if (save[70 + historyIndex] == 1) {
                    String site = strings[12];
                    if (deliveryTimers[0] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[13];
                        menu_cursor = 2;
                        step = 2;
                    }
                } else if (save[70 + historyIndex] == 2) {
                    String site = strings[15];
                    if (deliveryTimers[1] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[16];
                        menu_cursor = 2;
                        step = 3;
                    }
                } else if (save[70 + historyIndex] == 3) {
                    String site = strings[18];
                    if (deliveryTimers[2] > 0) {
                        text = site + " " + strings[28];
                        step = 1;
                    } else {
                        text = site + " " + strings[19];
                        menu_cursor = 2;
                        step = 4;
                    }
                } else if (save[70 + historyIndex] == 4) {
                    String site = strings[21];
                    if (deliveryTimers[3] > 0) {
                        text = site + " " + strings[23 + items[3]] + ". " + strings[29];
                        step = 1;
                    } else {
                        bookedDay = dayCount + 7;
                        if (dayCount % 7 == 6) {
                            bookedDay--;
                        } else if (dayCount % 7 == 0) {
                            bookedDay -= 2;
                        }
                        text = site + " " + strings[23 + items[3]] + ". " + strings[22];
                        menu_cursor = 2;
                        step = 5;
                    }
                }
                showDialog(text);
            }
        }
        if (needRedraw) {
            clearUiGraphics();
            uiGraphics.setColor(0, 0, 0);
            for (int i = 0; i < visibleTextLines; i++) {
                uiGraphics.drawString(textLines[i + textScrollOffset], 1, 1 + i * 11, 0);
            }
            if (totalLines > 3) {
                uiGraphics.setColor(192, 192, 255);
                uiGraphics.fillRect(87, 0, 3, 33);
                uiGraphics.setColor(64, 64, 255);
                uiGraphics.fillRect(87, textScrollOffset * textThumbUnit, 3,
                        3 * textThumbUnit + textThumbRemainder);
            }
            needRedraw = false;
        }
        g.drawImage(uiBuffer, 3, 18, 0);
        g.setColor(0, 0, 0);
        g.drawRect(3, 4, 89, 12);
        if (historyOpen) {
            int i;
            // Row 0 is always the typed-address entry; the rest list the kinds in save[71..74] up
            // to the first empty slot.
            for (i = 0; i < 5 && save[70 + i] != 0 || i == 0; i++) {
                if (i == historyIndex) {
                    g.setColor(196, 196, 196);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.fillRect(3, 5 + i * 11, 89, 12);
                g.setColor(0, 0, 0);
                if (i == 0) {
                    g.drawString("http://", 6, 6 + i * 11, 0);
                } else if (save[70 + i] == 1) {
                    g.drawString(strings[11], 6, 6 + i * 11, 0);
                } else if (save[70 + i] == 2) {
                    g.drawString(strings[14], 6, 6 + i * 11, 0);
                } else if (save[70 + i] == 3) {
                    g.drawString(strings[17], 6, 6 + i * 11, 0);
                } else if (save[70 + i] == 4) {
                    g.drawString(strings[20], 6, 6 + i * 11, 0);
                }
            }
            g.drawRect(3, 4, 89, 1 + i * 11);
        } else {
            // The address text blinks between black and grey every two frames.
            if (animationCounter % 4 < 2) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(160, 160, 160);
            }
            g.drawString(urlText, 6, 6, 0);
        }
        g.setColor(0, 0, 0);
        // On an order screen -7 cancels and withdraws a booking date, and two labels are drawn at
        // the bottom; elsewhere only the back label appears.
        if (!historyOpen && step >= 2 && step <= 5) {
            if (!keyLock && pressedKeyCode == -7) {
                consumeKey();
                bookedDay = 0;
                menu_cursor = 0;
                step = 1;
                showDialog(strings[31]);
            }
            g.drawString(strings[32], 2, 54, 0);
            g.drawString(strings[33], 95 - myFont.stringWidth(strings[33]), 54, 0);
            return;
        }
        g.drawString(strings[4], 2, 54, 0);
    }

    /**
     * Hotspots 33 to 35 buy items 4, 5 and 6 for 15, 20 and 10 money; 36 returns to the map.
     */
    private static void drawShop(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 34) {
                menu_cursor = 33;
            } else if (menu_cursor == 35) {
                menu_cursor = 36;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 33) {
                menu_cursor = 34;
            } else if (menu_cursor == 36) {
                menu_cursor = 35;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 36) {
                menu_cursor = 33;
            } else if (menu_cursor == 35) {
                menu_cursor = 34;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 34) {
                menu_cursor = 35;
            } else if (menu_cursor == 33) {
                menu_cursor = 36;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 33:
                skin.draw(g, 4 - cursorBob, 12 + cursorBob, prerequisiteCond(33) ? 0 : 1);
                drawLabel(g, 4, 12, strings[110], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(33)) {
                        money -= 15;
                        items[4]++;
                        dialogIndex = 50;
                    } else {
                        dialogIndex = 164;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 34:
                skin.draw(g, 70 - cursorBob, 4 + cursorBob, prerequisiteCond(34) ? 0 : 1);
                drawLabel(g, 70, 4, strings[111], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(34)) {
                        money -= 20;
                        items[5]++;
                        dialogIndex = 51;
                    } else {
                        dialogIndex = 164;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 35:
                skin.draw(g, 74 - cursorBob, 36 + cursorBob, prerequisiteCond(35) ? 0 : 1);
                drawLabel(g, 74, 36, strings[112], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(35)) {
                        money -= 10;
                        items[6]++;
                        dialogIndex = 52;
                    } else {
                        dialogIndex = 164;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 36:
                skin.draw(g, 4 - cursorBob, 38 + cursorBob, 0);
                drawLabel(g, 4, 38, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page 8: hotspot 43 trains charisma, 44 opens page 44, 45 is a gamble and 46 returns to the
     * map.
     */
    private static void drawPage8(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 44) {
                menu_cursor = 43;
            } else if (menu_cursor == 43) {
                menu_cursor = 46;
            } else if (menu_cursor == 46) {
                menu_cursor = 45;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 45) {
                menu_cursor = 46;
            } else if (menu_cursor == 46) {
                menu_cursor = 43;
            } else if (menu_cursor == 43) {
                menu_cursor = 44;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 43:
                skin.draw(g, 68 - cursorBob, 26 + cursorBob, prerequisiteCond(43) ? 0 : 1);
                drawLabel(g, 68, 26, strings[117], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(43)) {
                        dialogIndex = 53;
                        money -= 5;
                        energy -= 20;
                        if (charisma < 127) {
                            charisma++;
                        }
                        addExperience(1);
                    } else if (money < 5) {
                        dialogIndex = 164;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 44:
                skin.draw(g, 88 - cursorBob, 26 + cursorBob, prerequisiteCond(44) ? 0 : 1);
                drawLabel(g, 88, 26, strings[118], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(44)) {
                        dialogIndex = 54;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(44, true);
                    } else {
                        if (money < 10) {
                            dialogIndex = 164;
                        } else {
                            dialogIndex = 163;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 45:
                skin.draw(g, 16 - cursorBob, 32 + cursorBob, prerequisiteCond(45) ? 0 : 1);
                drawLabel(g, 16, 32, strings[119], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(45)) {
                        dialogIndex = 56 + randomInt(2);
                        money -= 5;
                        energy -= 25;
                        addExperience(1);
                        // Section 56 pays 15, so it nets 10 money after the cost of 5.
                        if (dialogIndex == 56) {
                            money += 15;
                        }
                    } else if (money < 5) {
                        dialogIndex = 164;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 46:
                skin.draw(g, 56 - cursorBob, 20 + cursorBob, 0);
                drawLabel(g, 56, 20, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Half the time the action gives 3 charisma and 2 experience for 10 money and 20 energy;
     * otherwise section 55 follows and the night starts at once.
     */
    private static void drawPage44(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    if (randomInt(2) == 0) {
                        money -= 10;
                        energy -= 20;
                        charisma += 3;
                        if (charisma > 127) {
                            charisma = 127;
                        }
                        addExperience(2);
                        menu_cursor = page;
                        startSituation(8, true);
                        return;
                    }
                    dialogIndex = 55;
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    step = 1;
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    money -= 10;
                    energy = 0;
                    // Going through page 3 loads the home background that the night's fade-out
                    // reveals; step 1 skips the fade-in, and wipeSize 17 lets the fade-out start
                    // from full cover.
                    startSituation(3, false);
                    startSituation(12, true);
                    animationCounter = 0;
                    step = 1;
                    wipeSize = 17;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page 6: hotspot 36 trains strength, 37 costs 10 energy, 38 needs the special event found, 39
     * returns to the map.
     */
    private static void drawPage6(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 37) {
                menu_cursor = 36;
            } else if (menu_cursor == 36) {
                menu_cursor = 38;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 38) {
                menu_cursor = 36;
            } else if (menu_cursor == 36) {
                menu_cursor = 37;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 39) {
                menu_cursor = 36;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 38) {
                menu_cursor = 39;
            } else if (menu_cursor == 36) {
                menu_cursor = 39;
            } else if (menu_cursor == 37) {
                menu_cursor = 39;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 36:
                skin.draw(g, 62 - cursorBob, 16 + cursorBob, prerequisiteCond(36) ? 0 : 1);
                drawLabel(g, 62, 16, strings[120], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(36)) {
                        energy -= 25;
                        money -= 10;
                        if (strength < 127) {
                            strength++;
                        }
                        addExperience(1);
                        dialogIndex = 59;
                    } else if (money < 10) {
                        dialogIndex = 164;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 37:
                skin.draw(g, 86 - cursorBob, 20 + cursorBob, prerequisiteCond(37) ? 0 : 1);
                drawLabel(g, 86, 20, strings[121], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(37)) {
                        energy -= 10;
                        dialogIndex = 60;
                    } else {
                        dialogIndex = 163;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(50, false);
                    consumeKey();
                    return;
                }
                break;
            case 38:
                skin.draw(g, 16 - cursorBob, 12 + cursorBob, prerequisiteCond(38) ? 0 : 1);
                drawLabel(g, 16, 12, strings[122], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(38)) {
                        dialogIndex = 61;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(38, true);
                    } else {
                        if (!specialEventFound) {
                            dialogIndex = 167;
                        } else {
                            dialogIndex = 163;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 39:
                skin.draw(g, 60 - cursorBob, 46 + cursorBob, 0);
                drawLabel(g, 60, 46, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With strength 40 the roll is randomInt(40) < 10, a 1 in 4 chance; success ends the special
     * event.
     */
    private static void drawPage38(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    if (randomInt(60 - (strength >> 1)) < 10) {
                        dialogIndex = 62;
                        specialEvent = false;
                        specialEventFound = false;
                    } else {
                        dialogIndex = 63;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    step = 1;
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    energy -= 50;
                    menu_cursor = page;
                    startSituation(6, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Casino: hotspots 39 to 41 are games, 42 the special event and 43 returns to the map.
     */
    private static void drawCasinoMenu(Graphics g) {
        if (!keyLock && pressedAction == Canvas.LEFT) {
            if (menu_cursor == 41) {
                menu_cursor = 40;
            } else if (menu_cursor == 39) {
                menu_cursor = 42;
            } else if (menu_cursor == 40) {
                menu_cursor = 43;
            } else if (menu_cursor == 42) {
                menu_cursor = 43;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.RIGHT) {
            if (menu_cursor == 43) {
                menu_cursor = 40;
            } else if (menu_cursor == 40) {
                menu_cursor = 41;
            } else if (menu_cursor == 42) {
                menu_cursor = 39;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.UP) {
            if (menu_cursor == 43) {
                menu_cursor = 40;
            } else if (menu_cursor == 42) {
                menu_cursor = 40;
            } else if (menu_cursor == 39) {
                menu_cursor = 41;
            }
            consumeKey();
        }
        if (!keyLock && pressedAction == Canvas.DOWN) {
            if (menu_cursor == 43) {
                menu_cursor = 42;
            } else if (menu_cursor == 41) {
                menu_cursor = 39;
            } else if (menu_cursor == 40) {
                menu_cursor = 42;
            }
            consumeKey();
        }
        drawBackground(g);
        drawStatusLine(g);
        switch (menu_cursor) {
            case 39:
                skin.draw(g, 74 - cursorBob, 44 + cursorBob, prerequisiteCond(39) ? 0 : 1);
                drawLabel(g, 74, 44, strings[123], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(39)) {
                        // startSituation(50) comes first so the game's result section shows over
                        // the casino and returns to it.
                        startSituation(50, false);
                        playGame39();
                    } else {
                        dialogIndex = 163;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 40:
                skin.draw(g, 38 - cursorBob, 8 + cursorBob, prerequisiteCond(40) ? 0 : 1);
                drawLabel(g, 38, 8, strings[124], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(40)) {
                        startSituation(50, false);
                        playGame40();
                    } else {
                        dialogIndex = 163;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 41:
                skin.draw(g, 68 - cursorBob, 8 + cursorBob, prerequisiteCond(41) ? 0 : 1);
                drawLabel(g, 68, 8, strings[125], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(41)) {
                        startSituation(50, false);
                        playGame41();
                    } else {
                        dialogIndex = 163;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 42:
                skin.draw(g, 38 - cursorBob, 44 + cursorBob, prerequisiteCond(42) ? 0 : 1);
                drawLabel(g, 38, 44, strings[126], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    if (prerequisiteCond(42)) {
                        dialogIndex = 64;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(42, true);
                    } else {
                        if (!specialEventFound) {
                            dialogIndex = 167;
                        } else {
                            dialogIndex = 163;
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(50, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 43:
                skin.draw(g, 14 - cursorBob, 24 + cursorBob, 0);
                drawLabel(g, 14, 24, strings[141], true);
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loses with a chance of 1 in 20 - intelligence / 8 (1 in 15 at 40), otherwise wins twice the
     * intelligence.
     */
    private static void playGame39() {
        if (randomInt(20 - (intelligence >> 3)) == 0) {
            lastGain = 0;
            dialogIndex = 160;
        } else {
            lastGain = intelligence * 2;
            dialogIndex = 159;
        }
        currentDialogPosition = dialogLineStarts[dialogIndex];
        showDialog(messages[currentDialogPosition]);
        energy -= 35;
        money += lastGain;
    }

    /**
     * Always wins 1.5 times charisma plus 0 to charisma - 1: at 20 that is 30 to 49. randomInt
     * needs charisma to be positive.
     */
    private static void playGame40() {
        lastGain = charisma + (charisma >> 1) + randomInt(charisma);
        dialogIndex = 159;
        currentDialogPosition = dialogLineStarts[dialogIndex];
        showDialog(messages[currentDialogPosition]);
        energy -= 35;
        money += lastGain;
    }

    /**
     * A 1 in 5 chance of section 161, which empties energy; else a loss at 1 in 20 - strength / 8,
     * else a win of three times the strength.
     */
    private static void playGame41() {
        if (randomInt(5) == 0) {
            lastGain = 0;
            dialogIndex = 161;
        } else if (randomInt(20 - (strength >> 3)) == 0) {
            lastGain = 0;
            dialogIndex = 160;
        } else {
            lastGain = strength * 3;
            dialogIndex = 159;
        }
        currentDialogPosition = dialogLineStarts[dialogIndex];
        showDialog(messages[currentDialogPosition]);
        if (dialogIndex == 161) {
            energy = 0;
        } else {
            energy -= 35;
        }
        money += lastGain;
    }

    /**
     * The roll is randomInt(60 - (charisma + intelligence) / 4) < 20: at 40 and 40 that is
     * randomInt(40) < 20, 1 in 2.
     */
    private static void drawPage42(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    if (randomInt(60 - (charisma + intelligence >> 2)) < 20) {
                        dialogIndex = 65;
                        specialEvent = false;
                        specialEventFound = false;
                    } else {
                        dialogIndex = 66;
                        money -= 20;
                        if (money < 0) {
                            money = 0;
                        }
                        energy -= 50;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    step = 1;
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    // A failed attempt also cost 50 here, so it costs 100 energy in all, clamped
                    // at 0.
                    energy -= 50;
                    if (energy < 0) {
                        energy = 0;
                    }
                    menu_cursor = page;
                    startSituation(7, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Date scene on page 15. The options show only for 62 frames after the last key; after that
     * only the scene and meter remain until a key brings them back.
     */
    private static void drawDateMenu(Graphics g) {
        if (animationCounter < 62) {
            if (!keyLock && pressedAction == Canvas.LEFT) {
                if (menu_cursor == 31) {
                    menu_cursor = 27;
                } else if (menu_cursor == 32) {
                    menu_cursor = 28;
                } else if (menu_cursor == 33) {
                    menu_cursor = 29;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.RIGHT) {
                if (menu_cursor == 27) {
                    menu_cursor = 31;
                } else if (menu_cursor == 28) {
                    menu_cursor = 32;
                } else if (menu_cursor == 29) {
                    menu_cursor = 33;
                } else if (menu_cursor == 30) {
                    menu_cursor = 33;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.UP) {
                if (menu_cursor == 28) {
                    menu_cursor = 27;
                } else if (menu_cursor == 29) {
                    menu_cursor = 28;
                } else if (menu_cursor == 30) {
                    menu_cursor = 29;
                } else if (menu_cursor == 32) {
                    menu_cursor = 31;
                } else if (menu_cursor == 33) {
                    menu_cursor = 32;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.DOWN) {
                if (menu_cursor == 27) {
                    menu_cursor = 28;
                } else if (menu_cursor == 28) {
                    menu_cursor = 29;
                } else if (menu_cursor == 29) {
                    menu_cursor = 30;
                } else if (menu_cursor == 31) {
                    menu_cursor = 32;
                } else if (menu_cursor == 32) {
                    menu_cursor = 33;
                }
                consumeKey();
            }
        }
        drawBackground(g);
        if (animationCounter < 62) {
            drawLabel(g, 15, 15, strings[132], menu_cursor == 27);
            drawLabel(g, 15, 31, strings[135], menu_cursor == 28);
            drawLabel(g, 15, 47, strings[131], menu_cursor == 29);
            drawLabel(g, 15, 63, strings[136], menu_cursor == 30);
            drawLabel(g, 80, 15, strings[137], menu_cursor == 31);
            drawLabel(g, 80, 31, strings[138], menu_cursor == 32);
            drawLabel(g, 80, 47, strings[140], menu_cursor == 33);
        }
        drawAffinityMeter(g);
        switch (menu_cursor) {
            case 27:
                if (animationCounter < 62) {
                    skin.draw(g, 23 - cursorBob, -10 + cursorBob, prerequisiteCond(27) ? 0 : 1);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(27)) {
                        menu_cursor = 7;
                        startSituation(27, true);
                    } else {
                        dialogIndex = 169;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 28:
                if (animationCounter < 62) {
                    skin.draw(g, 23 - cursorBob, 6 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(28)) {
                        if (topicCount < 5) {
                            int topic;
                            int topicKey;
                            // Pick a topic not among the last four used.
                            do {
                                topic = randomTopic() - 27;
                                if (topic >= 21) {
                                    topic = 10;
                                }
                                topicKey = topic * 2;
                            } while (topicKey == moods[0] || topicKey == moods[1] || topicKey == moods[2] || topicKey == moods[3]);
                            moods[3] = moods[2];
                            moods[2] = moods[1];
                            moods[1] = moods[0];
                            moods[0] = topicKey;
                            // Question section 87 + key; drawConversation shows the answers from
                            // the section after it.
                            dialogIndex = 87 + topicKey;
                            topicCount++;
                        } else {
                            dialogIndex = 132;
                        }
                    } else {
                        affinityBar -= 10;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(28, true);
                    consumeKey();
                    return;
                }
                break;
            case 29:
                if (animationCounter < 62) {
                    skin.draw(g, 23 - cursorBob, 22 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(29)) {
                        dialogIndex = 80;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        floatingImage = loadImage("/pusa.png");
                        startSituation(29, true);
                    } else {
                        affinityBar -= 15;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 30:
                if (animationCounter < 62) {
                    skin.draw(g, 23 - cursorBob, 38 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(30)) {
                        if (option30Count < 5) {
                            affinityBar += 5;
                            if (affinityBar > 100) {
                                affinityBar = 100;
                            }
                            dialogIndex = 76 + randomInt(3);
                            option30Count++;
                        } else {
                            dialogIndex = 132;
                        }
                    } else {
                        affinityBar -= 5;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(49, true);
                    consumeKey();
                    return;
                }
                break;
            case 31:
                if (animationCounter < 62) {
                    skin.draw(g, 88 - cursorBob, -10 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (option31Count < 5) {
                        affinityBar += 5;
                        if (affinityBar > 100) {
                            affinityBar = 100;
                        }
                        dialogIndex = 75;
                        option31Count++;
                    } else {
                        dialogIndex = 132;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(49, true);
                    consumeKey();
                    return;
                }
                break;
            case 32:
                if (animationCounter < 62) {
                    skin.draw(g, 88 - cursorBob, 6 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(32)) {
                        if (!option32Used) {
                            affinityBar += 20;
                            if (affinityBar > 100) {
                                affinityBar = 100;
                            }
                            dialogIndex = 79;
                            option32Used = true;
                        } else {
                            dialogIndex = 132;
                        }
                    } else {
                        affinityBar -= 10;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(49, true);
                    consumeKey();
                    return;
                }
                break;
            case 33:
                if (animationCounter < 62) {
                    skin.draw(g, 88 - cursorBob, 22 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    // Leaving gives affinity plus a quarter of affinity times items[3] as
                    // experience: 60 affinity with items[3] = 2 gives 60 + 30 = 90.
                    addExperience(affinityBar + (items[3] * affinityBar >> 2));
                    menu_cursor = 26;
                    // items[3] counts date progress, not an item. It stops at 4, which keeps
                    // bookingCosts and the fractal palette in range.
                    if (items[3] < 4) {
                        items[3]++;
                    }
                    startSituation(24, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    // Answer-picking conversation: a topic section is followed by its shuffled answer section.
    private static void drawConversation(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    // Sections 74 and 132 are refusals without an answer section, so the date
                    // simply resumes.
                    if (dialogIndex != 74 && dialogIndex != 132) {
                        dialogIndex++;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        shuffleCorrectAnswer();
                        fillChoiceLines(false);
                        step = 1;
                        return;
                    }
                    menu_cursor = page;
                    startSituation(15, true);
                    return;
                }
                break;
            case 1:
                if (drawChoiceList(g, 2, null)) {
                    if (messageTypes[dialogLineStarts[dialogIndex] + menu_cursor] == 1) {
                        affinityBar += 10;
                        if (affinityBar > 100) {
                            affinityBar = 100;
                        }
                        dialogIndex = 81 + randomInt(3);
                    } else {
                        affinityBar -= 10;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 84 + randomInt(3);
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    step = 2;
                    return;
                }
                break;
            case 2:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    menu_cursor = page;
                    startSituation(15, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves floatingImage every four frames; after the first FIRE the text shows and the image is
     * kept below it. Affinity 100 with items[3] = 1 ends with 100 + 25 + 20 = 145 experience.
     */
    private static void drawPage29(Graphics g) {
        drawBackground(g);
        g.drawImage(floatingImage, floatX, floatY, 0);
        if (animationCounter % 4 == 0) {
            floatX = 8 + randomInt(53);
            floatY = 24 + randomInt(18);
        }
        switch (step) {
            case 0:
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    step = 1;
                    consumeKey();
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (floatY < totalLines * 11) {
                    floatY = totalLines * 11;
                }
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    int bonus = affinityBar + (items[3] * affinityBar >> 2);
                    addExperience(bonus + items[3] * 20);
                    menu_cursor = 26;
                    if (items[3] < 4) {
                        items[3]++;
                    }
                    floatingImage = null;
                    startSituation(24, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Date place on page 9 with hotspots 46, 27, 47, 48 and 49; the options hide after 62 idle
     * frames as on page 15.
     */
    private static void drawDatePlace(Graphics g) {
        if (animationCounter < 62) {
            if (!keyLock && pressedAction == Canvas.LEFT) {
                if (menu_cursor == 48) {
                    menu_cursor = 46;
                } else if (menu_cursor == 49) {
                    menu_cursor = 27;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.RIGHT) {
                if (menu_cursor == 46) {
                    menu_cursor = 48;
                } else if (menu_cursor == 27) {
                    menu_cursor = 49;
                } else if (menu_cursor == 47) {
                    menu_cursor = 49;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.UP) {
                if (menu_cursor == 27) {
                    menu_cursor = 46;
                } else if (menu_cursor == 47) {
                    menu_cursor = 27;
                } else if (menu_cursor == 49) {
                    menu_cursor = 48;
                }
                consumeKey();
            }
            if (!keyLock && pressedAction == Canvas.DOWN) {
                if (menu_cursor == 46) {
                    menu_cursor = 27;
                } else if (menu_cursor == 27) {
                    menu_cursor = 47;
                } else if (menu_cursor == 48) {
                    menu_cursor = 49;
                }
                consumeKey();
            }
        }
        drawBackground(g);
        if (animationCounter < 62) {
            drawLabel(g, 16, 19, strings[131], menu_cursor == 46);
            drawLabel(g, 16, 35, strings[132], menu_cursor == 27);
            drawLabel(g, 16, 51, strings[133], menu_cursor == 47);
            drawLabel(g, 80, 19, strings[134], menu_cursor == 48);
            drawLabel(g, 80, 35, strings[141], menu_cursor == 49);
        }
        drawAffinityMeter(g);
        switch (menu_cursor) {
            case 27:
                if (animationCounter < 62) {
                    skin.draw(g, 24 - cursorBob, 10 + cursorBob, prerequisiteCond(27) ? 0 : 1);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(27)) {
                        menu_cursor = 7;
                        startSituation(27, true);
                    } else {
                        dialogIndex = 169;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 46:
                if (animationCounter < 62) {
                    skin.draw(g, 24 - cursorBob, -6 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(46)) {
                        if (!option46Used) {
                            affinityBar += 30;
                            if (affinityBar > 100) {
                                affinityBar = 100;
                            }
                            dialogIndex = 139;
                            option46Used = true;
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            floatingImage = loadImage("/pusa.png");
                            startSituation(46, true);
                        } else {
                            dialogIndex = 132;
                            currentDialogPosition = dialogLineStarts[dialogIndex];
                            showDialog(messages[currentDialogPosition]);
                            startSituation(49, false);
                        }
                    } else {
                        affinityBar -= 10;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 47:
                if (animationCounter < 62) {
                    skin.draw(g, 24 - cursorBob, 26 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(47)) {
                        if (topicCount < 3) {
                            int topic;
                            int topicKey;
                            // Pick a topic not among the last two used.
                            do {
                                topic = randomTopic() - 27;
                                if (topic >= 21) {
                                    topic = 10;
                                }
                                topicKey = topic * 2;
                            } while (topicKey == moods[0] || topicKey == moods[1]);
                            moods[1] = moods[0];
                            moods[0] = topicKey;
                            dialogIndex = 87 + topicKey;
                            topicCount++;
                        } else {
                            dialogIndex = 132;
                        }
                    } else {
                        dialogIndex = 74;
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    startSituation(47, true);
                    consumeKey();
                    return;
                }
                break;
            case 48:
                if (animationCounter < 62) {
                    skin.draw(g, 88 - cursorBob, -6 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    if (prerequisiteCond(48)) {
                        // The name compared here gets section 172 and no queued follow-up.
                        if (playerName.compareTo("karabasbimbas") == 0) {
                            dialogIndex = 172;
                        } else {
                            dialogIndex = 140;
                            // December queues section 179, other months 180.
                            if (month == 12) {
                                nextDialogIndex = 179;
                            } else {
                                nextDialogIndex = 180;
                            }
                        }
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(48, true);
                    } else {
                        affinityBar -= 20;
                        if (affinityBar < 0) {
                            affinityBar = 0;
                        }
                        dialogIndex = 74;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        showDialog(messages[currentDialogPosition]);
                        startSituation(49, false);
                    }
                    consumeKey();
                    return;
                }
                break;
            case 49:
                if (animationCounter < 62) {
                    skin.draw(g, 88 - cursorBob, 10 + cursorBob, 0);
                }
                if (!keyLock && pressedAction == Canvas.FIRE && animationCounter < 62) {
                    menu_cursor = page;
                    startSituation(2, true);
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same as page 29, but it leads back to the date place without experience.
     */
    private static void drawPage46(Graphics g) {
        drawBackground(g);
        g.drawImage(floatingImage, floatX, floatY, 0);
        if (animationCounter % 4 == 0) {
            floatX = 8 + randomInt(53);
            floatY = 24 + randomInt(18);
        }
        switch (step) {
            case 0:
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    step = 1;
                    consumeKey();
                    return;
                }
                break;
            case 1:
                drawTextBox(g, 2);
                if (floatY < totalLines * 11) {
                    floatY = totalLines * 11;
                }
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    menu_cursor = page;
                    floatingImage = null;
                    startSituation(9, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Like drawConversation for the date place: a right answer adds 10 affinity and queues one of
     * sections 154 to 156; a wrong one changes nothing.
     */
    private static void drawPage47(Graphics g) {
        drawBackground(g);
        switch (step) {
            case 0:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    if (dialogIndex != 74 && dialogIndex != 132) {
                        dialogIndex++;
                        currentDialogPosition = dialogLineStarts[dialogIndex];
                        shuffleCorrectAnswer();
                        fillChoiceLines(false);
                        step = 1;
                        return;
                    }
                    menu_cursor = page;
                    startSituation(9, true);
                    return;
                }
                break;
            case 1:
                if (drawChoiceList(g, 2, null)) {
                    if (messageTypes[dialogLineStarts[dialogIndex] + menu_cursor] == 1) {
                        affinityBar += 10;
                        if (affinityBar > 100) {
                            affinityBar = 100;
                        }
                        dialogIndex = 81 + randomInt(3);
                        nextDialogIndex = 154 + randomInt(3);
                    } else {
                        dialogIndex = 84 + randomInt(3);
                    }
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    showDialog(messages[currentDialogPosition]);
                    step = 2;
                    return;
                }
                break;
            case 2:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    menu_cursor = page;
                    startSituation(9, true);
                }
                break;
            default:
                break;
        }
    }

    // Game ending: final text, then optional submission of the result to the online score table.
    private static void drawEnding(Graphics g) {
        // Step 0 wipes over the date scene, 1 to 4 show the final scene and text, 5 asks about
        // submitting, 6 to 10 and 21 wait on the server, 11 and 20 handle failure and refusal, 12
        // and 13 show scores, 14 returns to the menu.
        drawBackground(g);
        switch (step) {
            case 0:
                drawLabel(g, 16, 19, strings[131], false);
                drawLabel(g, 16, 35, strings[132], false);
                drawLabel(g, 16, 51, strings[133], false);
                drawLabel(g, 80, 19, strings[134], false);
                drawLabel(g, 80, 35, strings[141], false);
                drawAffinityMeter(g);
                if (drawSquareWipeIn(g)) {
                    if (playerName.compareTo("karabasbimbas") == 0) {
                        step = 100;
                        return;
                    }
                    step = 1;
                    return;
                }
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 96, 65);
                System.gc();
                loadBackground(11);
                step = 2;
                return;
            case 2:
                if (drawSquareWipeOut(g)) {
                    step = 3;
                    return;
                }
                break;
            case 3:
                if (!keyLock && pressedAction == Canvas.FIRE) {
                    consumeKey();
                    step = 4;
                    return;
                }
                break;
            case 4:
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    consumeKey();
                    // Clears the continue flag; the save is written at step 14.
                    save[1] = 0;
                    step = 5;
                    return;
                }
                break;
            case 5:
                drawLabel(g, 0, 17, strings[60], true);
                drawLabel(g, 0, 65, strings[32], false);
                drawLabel(g, 96, 65, strings[33], false);
                if (!keyLock && pressedKeyCode == -7) {
                    step = 14;
                    return;
                }
                if (!keyLock && pressedKeyCode == -6) {
                    step = 6;
                    return;
                }
                break;
            case 6:
                drawLabel(g, 0, 4, strings[61], false);
                // Without an id, the access code form is shown first. Its OK path sets state 7,
                // which requests an id, and Back returns to the question; otherwise the result is
                // submitted directly.
                if (onlineId == 0) {
                    stopThread();
                    Display.getDisplay(LadyKillerMIDP.instance).setCurrent(accessCodeForm);
                    return;
                }
                consumeKey();
                step = 9;
                return;
            case 7:
                // Steps 7 to 10 spend a frame drawing the waiting label before the request is
                // queued, so it stays visible while the loop blocks in onlineRequest.
                drawLabel(g, 0, 4, strings[61], false);
                step = 8;
                return;
            case 8:
                drawLabel(g, 0, 4, strings[61], false);
                step = 21;
                // Step 21 holds until onlineRequest sets the next step.
                pendingAction = 1;
                return;
            case 9:
                drawLabel(g, 0, 4, strings[61], false);
                step = 10;
                return;
            case 10:
                drawLabel(g, 0, 4, strings[61], false);
                step = 21;
                pendingAction = 2;
                return;
            case 11:
                // Connection failure: -6 retries from step 6, -7 returns to the menu.
                drawLabel(g, 0, 17, strings[62], false);
                drawLabel(g, 0, 4, strings[64], true);
                drawLabel(g, 0, 65, strings[32], false);
                drawLabel(g, 96, 65, strings[33], false);
                if (!keyLock && pressedKeyCode == -7) {
                    step = 14;
                    return;
                }
                if (!keyLock && pressedKeyCode == -6) {
                    step = 6;
                    return;
                }
                break;
            case 12:
                initScoreList();
                step = 13;
                return;
            case 13:
                if (drawScoreList(g, 2)) {
                    step = 14;
                    return;
                }
                break;
            case 14:
                dg = null;
                backgroundImage = null;
                System.gc();
                backgroundImage = loadImage(backgroundImages[0]);
                initMainMenu();
                gameState = 2;
                saveMyAppData();
                animationCounter = 0;
                consumeKey();
                return;
            case 20:
                // Refused registration: -7 goes to the score list, -6 tries again.
                drawLabel(g, 0, 17, strings[63], false);
                drawLabel(g, 0, 4, strings[64], true);
                drawLabel(g, 0, 65, strings[32], false);
                drawLabel(g, 96, 65, strings[33], false);
                if (!keyLock && pressedKeyCode == -7) {
                    step = 12;
                    return;
                }
                if (!keyLock && pressedKeyCode == -6) {
                    step = 6;
                    return;
                }
                break;
            case 21:
                drawLabel(g, 0, 4, strings[61], false);
                return;
            case 100:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 96, 65);
                drawTextBox(g, 2);
                if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
                    dg = null;
                    backgroundImage = null;
                    System.gc();
                    backgroundImage = loadImage(backgroundImages[0]);
                    save[1] = 0;
                    currentDialogPosition = dialogLineStarts[dialogIndex];
                    initMainMenu();
                    gameState = 2;
                    saveMyAppData();
                    animationCounter = 0;
                    consumeKey();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the message and then reopens lastPage with reset, which also starts any queued
     * section.
     */
    private static void drawPendingMessage(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 2);
        if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
            consumeKey();
            startSituation(lastPage, true);
        }
    }

    /**
     * Ending at New Year: after the text the continue flag is cleared, the menu returns and the
     * game is saved.
     */
    private static void drawPage16(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 2);
        if (currentDialogPosition > dialogLineEnds[dialogIndex]) {
            dg = null;
            backgroundImage = null;
            System.gc();
            backgroundImage = loadImage(backgroundImages[0]);
            save[1] = 0;
            initMainMenu();
            consumeKey();
            gameState = 2;
            saveMyAppData();
            animationCounter = 0;
            consumeKey();
        }
    }

    /**
     * Returns null when the resource cannot be read.
     */
    private static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
        }
        return image;
    }

    // kind 0 registers the access code, kind 1 submits the result and reads the score table.
    private static void onlineRequest(int kind) {
        String response = "";
        if (kind == 0) {
            try {
                // Registration sends the encoded access code, strings[0], the constant 3 and the
                // MIDlet-Version property. A numeric reply becomes onlineId and step 6 then
                // submits; a reply starting with '~' or '!' is a refusal (step 20); anything else,
                // or no reply, leads to the retry prompt at step 11.
                response = httpGet(strings[1] + "?a=" + encodeName(access_code) + "," + strings[0] + "," + 3 + ","
                        + LadyKillerMIDP.instance.getAppProperty("MIDlet-Version"));
            } catch (Exception e) {
            }
            if (response != null) {
                if (!response.startsWith("~") && !response.startsWith("!")) {
                    try {
                        onlineId = Integer.parseInt(response);
                        step = 6;
                    } catch (Exception e) {
                        onlineId = 0;
                        step = 11;
                    }
                } else {
                    step = 20;
                }
            } else {
                step = 11;
            }
        } else if (kind > 0) {
            try {
                // Submission sends the id, strings[0], day count, play time, experience, 3, the
                // version and the number of games started.
                response = httpGet(strings[1] + "?b=" + onlineId + "," + strings[0] + "," + dayCount + "," + playHours
                        + "," + experience + "," + 3 + ","
                        + LadyKillerMIDP.instance.getAppProperty("MIDlet-Version") + "," + gamesStarted);
            } catch (Exception e) {
            }
            if (response != null) {
                // The reply is '|'-separated: the third field is the rank, followed by five
                // name|value pairs. A value that is not a number is shown as -1, and a reply
                // that is not laid out so, such as a refusal, counts as a failed connection.
                try {
                    int first = response.indexOf("|", 0);
                    int second = response.indexOf("|", first + 1);
                    int rankStart = second + 1;
                    int rankEnd = response.indexOf("|", rankStart);
                    playerRank = Integer.parseInt(response.substring(rankStart, rankEnd));
                    int pos = rankEnd + 1;
                    for (int i = 0; i < 5; i++) {
                        int nameEnd = response.indexOf("|", pos);
                        scoreNames[i] = response.substring(pos, nameEnd);
                        int valueStart = nameEnd + 1;
                        int valueEnd = response.indexOf("|", valueStart);
                        String value = response.substring(valueStart, valueEnd);
                        try {
                            scoreValues[i] = Integer.parseInt(value);
                        } catch (Exception e) {
                            scoreValues[i] = -1;
                        }
                        pos = valueEnd + 1;
                    }
                    step = 12;
                } catch (Exception e) {
                    step = 11;
                }
            } else {
                step = 11;
            }
        }
        // Saved in every case, so a new onlineId is kept.
        saveMyAppData();
    }

    /**
     * Reads the whole response as one char per byte. Any failure returns null; the stream is kept
     * in the shared is field.
     */
    private static synchronized String httpGet(String url) throws IOException {
        String result = null;
        InputConnection connection = null;
        try {
            connection = (InputConnection) Connector.open(url);
            is = connection.openInputStream();
            StringBuffer buffer = new StringBuffer();
            int read;
            while ((read = is.read()) != -1) {
                buffer.append((char) read);
            }
            result = buffer.toString();
        } catch (Exception e) {
        } finally {
            try {
                is.close();
                connection.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    // Upper-cases the name; characters other than A-Z and 0-9 become two letters a-p.
    private static String encodeName(String name) {
        if (name == null) {
            return "";
        }
        if (name.length() > 20) {
            name = name.substring(0, 20);
        }
        String upper = name.toUpperCase();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < upper.length(); i++) {
            char ch = upper.charAt(i);
            if (ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9') {
                buffer.append(ch);
            } else {
                buffer.append((char) (97 + (ch >> 4 & 0xf)));
                buffer.append((char) (97 + (ch & 0xf)));
            }
        }
        return buffer.toString();
    }

    // Clamps the values to their bit widths and packs them into a result code.
    private static String resultCode(int[] values) {
        int[] bitWidths = {4, 5, 8, 8, 5};
        if (values.length == 5) {
            try {
                for (int i = 0; i < 5; i++) {
                    int mask = (1 << bitWidths[i]) - 1;
                    if ((values[i] & mask) != values[i]) {
                        values[i] = mask;
                    }
                }
            } catch (Exception e) {
                return "";
            }
            return packBits(values, bitWidths, 30);
        }
        return "";
    }

    // Emits 5 bits per symbol, shifted by a checksum that is appended as two more symbols.
    private static String packBits(int[] values, int[] bitWidths, int totalBits) {
        char[] alphabet = "ABCDEFGHJKLMNPQRSTUVXZO123456789".toCharArray();
        StringBuffer buffer = new StringBuffer(totalBits / 5 + 2);
        int checksum = 234;
        for (int i = 0; i < values.length; i++) {
            checksum ^= values[i];
        }
        int check = checksum & 0xff;
        int shift = check % 32;
        int valueIndex = 0;
        int bitIndex = 0;
        for (int bit = 0; bit < totalBits; bit += 5) {
            int chunk = 0;
            for (int k = 0; k < 5; k++) {
                // Bits are taken lowest first and run on across value boundaries, so one symbol
                // can hold parts of two values.
                chunk |= (values[valueIndex] >> bitIndex & 1) << k;
                bitIndex++;
                if (bitIndex >= bitWidths[valueIndex]) {
                    bitIndex = 0;
                    valueIndex++;
                }
            }
            int symbol = chunk + shift;
            if (symbol > 31) {
                symbol -= 32;
            }
            buffer.append(alphabet[symbol]);
        }
        buffer.append(alphabet[check & 0xf]);
        buffer.append(alphabet[check >> 4 & 0xf]);
        return buffer.toString();
    }
}

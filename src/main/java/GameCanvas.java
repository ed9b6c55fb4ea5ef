/*
 * Runs a story-and-menu game on a 128x127 canvas whose state is almost entirely static and shared
 * by every method. The constructor shows the canvas and starts run on its own thread, which
 * repaints at most once every 80 ms, counts frames in tick, and carries out the network and exit
 * requests that paint code posts in commandRequest. paint switches on phase for the loading,
 * title, main-menu and list screens; its case 5 calls paintScreen, which switches on returnState
 * to one method per scene, and scene methods also use phase for their own steps and move between
 * scenes through changeScene. Key callbacks store lastKey and action, and a method that acts on
 * them calls consumeKey so the press is used once. Text comes from a resource split into sections
 * (messages, lineStarts, lineEnds), is wrapped by layoutText and paged by drawTextScene, and
 * progress is packed into saveData and kept in a record store by saveGame and loadGame.
 */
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
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;


public final class GameCanvas  extends Canvas implements Runnable, CommandListener, PlayerListener
{ 

	// commandAction turns these into key codes -6 and -7.
	public static Command okCommand = new Command("", Command.OK, 1);
	public static Command backCommand = new Command("", Command.BACK, 1);
    /**
     * Pointer drawn at the chosen spot of each place menu, bobbing by pressOffset; frame 1
     * replaces frame 0 where isUnlocked says the action is not available.
     */
    public static SpriteSheet cursorSprite;
    /**
     * Frame i is the icon of item slot i; paintStats and drawInventoryScreen draw it a second time
     * 1 px offset when more than one is held, which reads as a stack.
     */
    public static SpriteSheet iconSprite;
    /**
     * Two-frame picture that drawMainLoop alternates every four frames on the black new-day
     * screen.
     */
    public static SpriteSheet logoSprite;
    /**
     * Frame graphic of the energy bar; drawEnergyBar clips it to a 30x11 area at the bottom left.
     */
    public static Image backdropArt;
    /**
     * Overlay picture drawn at fixed points: over the opening band, through a 51x9 window by
     * drawScroller, and by drawBackdrop on one backdrop.
     */
    public static Image overlayImage;
    /**
     * Holds the morale meter's frame in its first 12 px and coloured fill strips to the right;
     * drawSideBar clips and shifts it to show one strip.
     */
    public static Image sideBarImage;
    /**
     * Extra picture loaded from a resource when scenes 29 and 46 open; those scenes move it around
     * and set this back to null when they end.
     */
    public static Image backgroundImage;
	/**
	 * Shared generator, read only through randomInt.
	 */
	public static Random random = new Random();
	/**
	 * The frame loop runs while this still holds its own thread, so setting it to null in
	 * stopThread ends the loop after the current pass; volatile makes that write visible to the
	 * loop thread.
	 */
	public static volatile Thread gameThread = null;
	// Story text lines and their branch flags, as read from the text resource
	public static String[] messages = new String[400];
	/**
	 * Each entry is the digit that started its line in the resource (0-9), or -1 for a line
	 * without one. In lists, 1 marks the right or accepted entry; for text, values 2-8 pick the
	 * speaker name and the frame colour.
	 */
	public static int[] branchFlags = new int[400];
	// First and last line index of each text section
	public static int[] lineStarts = new int[184];
	public static int[] lineEnds = new int[184];
	/**
	 * Index of the current text section in lineStarts and lineEnds; saved as two base-100 bytes.
	 */
	public static int currentPage = 0;
	/**
	 * Index into messages of the line on screen. Once it passes lineEnds[currentPage] the section
	 * counts as read, which almost every scene tests before moving on, and screens take a value
	 * outside the section to mean no text is showing.
	 */
	public static int currentLine = 0;
	/**
	 * First shown row in the text views and the scroll position of the lists; drawScrollableMenu
	 * slides it together with selection so the highlight stays in view.
	 */
	public static int scrollOffset2 = 0;
	/**
	 * Wrapped display lines for the current screen, lineCount of them and visibleLines shown;
	 * frameCount and armor size the scrollbar.
	 */
	public static String[] labels = new String[60];
	public static int lineCount = 0;
	public static int visibleLines = 0;
	/**
	 * frameCount is also used as a plain timer: run adds one per frame in phase 5 outside the
	 * minigames, and drawOpening and drawMainLoop wait on it.
	 */
	public static int frameCount = 0;
	public static int armor = 0;
	/**
	 * Section queued to follow the current one: drawTextScene and changeScene jump to it once the
	 * current section is read and then set it back to 0. addExperience fills it on a level change;
	 * saved in two base-100 bytes.
	 */
	public static int hintCount = 0;
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Off-screen 122x70 image holding the text-box contents, created in loading step 1;
     * screenGraphics draws into it, and drawTextBox and drawSaveSlots copy it onto the screen.
     */
    public static Image boxImage;
    /**
     * Graphics of boxImage; layoutText and layoutPage also measure words with its font, so they
     * need loading step 1 to have run.
     */
    public static Graphics screenGraphics;
	/**
	 * Set whenever the text-box contents change; the draw methods rebuild boxImage only while it
	 * is true and then clear it, so unchanged frames just copy the buffer.
	 */
	public static boolean needsRedraw = true;
	/**
	 * Interface texts: strings[0] comes from the resource's first line and the rest from the lines
	 * up to the first '#', all read by fixed index.
	 */
	public static String[] strings = new String[150];
    /**
     * The six stat texts buildStatLines prepares for paintStats: rank, strength, charisma,
     * intelligence, date and gold.
     */
    public static String [] dialogTexts=new String[6];
	/**
	 * Backdrop images chosen by index through selectBackground; index 0 is the title and menu
	 * backdrop, and changeScene picks the others per scene.
	 */
	public static final String[] imagePaths = { "/s.png", "/m.png",
			"/pok.png", "/sk.png", "/k.png", "/d.png", "/o.png", "/po.png",
			"/pr.png", "/b.png", "/ul.png", "/se.png", "/b1.png", "/b2.png",
			"/b3.png", "/b4.png", "/b5.png" };
	/**
	 * Index of the imagePaths entry now in backgroundImage2, so selectBackground can skip
	 * reloading; it is saved, and drawBackdrop tests it for 1.
	 */
	public static int counter = 0;
    /**
     * Current full-screen backdrop that drawBackdrop paints first on most screens.
     */
    public static Image backgroundImage2;
	/**
	 * Play-time count: run adds one each time frameCount passes 125 in phase 5. It is saved in
	 * three base-100 bytes, sent to the server and divided by 24 for the ^7 code.
	 */
	public static int distance = 0;
	public static int bonus = 0;
	public static int level = 0;
  /**
   * Player number returned by the first server request; 0 means none yet, which makes the score
   * upload open codeForm first. Saved in two base-100 bytes.
   */
  public static int animTicks = 0;
    public static Form inputForm;
    /**
     * Text field of inputForm, up to 28 characters, starting with inputText.
     */
    public static TextField inputField;
    public static Command backCommand2;
    public static Command acceptCommand;
	/**
	 * Text shown in the field of drawSaveSlots: reset to the prefix when that scene opens and
	 * replaced by the shortened entry after the form is accepted.
	 */
	public static String inputText = "http://";
    public static Form gameForm;
    /**
     * Nickname field of gameForm, up to 14 characters, with strings[66] as its default.
     */
    public static TextField nickField;
    public static Form codeForm;
    /**
     * Code field of codeForm; commandAction upper-cases its text into playerName on accept.
     */
    public static TextField codeField;
	/**
	 * Number of entries in the current main menu or stats list; drawSaveSlots also uses it as its
	 * count of text rows.
	 */
	public static int menuCount = 0;
    /**
     * Parallel arrays filled by buildMenu: the label and the fixed action code (0-5) of each
     * main-menu entry, read by drawMenu(Graphics, int).
     */
    public static String[] menuLabels=new String[8];
    public static int[] menuActions=new int[8];
	/**
	 * Leftover pixels after splitting the 56 px scrollbar into menuCount steps, added to the thumb
	 * length; drawSaveSlots also stores a day number here.
	 */
	public static int menuRemainder = 0;
	/**
	 * Scrollbar pixels per entry, 56 / menuCount.
	 */
	public static int menuSpacing = 0;
	/**
	 * Index of the highlighted main-menu entry; drawSaveSlots uses it as its text scroll row.
	 */
	public static int menuScroll = 0;
	/**
	 * First visible row of the main menu or stats list, kept so the highlight stays within four
	 * rows; drawSaveSlots uses it as the chosen history row.
	 */
	public static int menuSelected = 0;
	/**
	 * Rows drawn in the menu lists: menuCount capped at 4.
	 */
	public static int fame = 0;
	/**
	 * Set by consumeKey so key tests later in the same frame skip the press; cleared when the next
	 * paint starts with no key pending, on key release, and by a direction press.
	 */
	public static boolean inputLocked = false;
	/**
	 * Frame counter that run raises once per shown frame and wraps to 0 above 30000; scenes reset
	 * it and use it as a timer, for example the 62 frames during which date options are shown.
	 */
	public static int tick = 0;
	/**
	 * Raw code of the last pressed key; -6 and -7 are the two soft commands as forwarded by
	 * commandAction.
	 */
	public static int lastKey = 0;
	/**
	 * Canvas game action of the last press (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), or 0.
	 */
	public static int action = 0;
    /**
     * Text of the top-left box drawn by drawToast: a date, a stat value or money, set by
     * changeScene and the new-day code.
     */
    public static String statusText;
    /**
     * In drawSaveSlots, true while the list of earlier entries is open instead of the single text
     * field.
     */
    public static boolean loaded=false;
  public static int dialogTimer = 0;
	/**
	 * Size of the squares in drawFadeIn and drawFadeOut: fade-in grows it to 18 (screen covered),
	 * fade-out shrinks it to -1 (clear). Saved.
	 */
	public static int layoutTop = 17;
  /**
   * Next step for loadingStep, from 1 to 26; also the number of lit progress segments.
   */
  public static int loadStep = 1;
  /**
   * Saved value set to 3 after loading and to 2 when a game ends; drawBackdrop adds the overlay
   * only when it is 5 and the backdrop index is 1.
   */
  public static int difficulty2 = 3;
	/**
	 * Scene number that paintScreen dispatches on; 0 while the stats panel is open, because
	 * opening the panel pushes it into defaultChoice.
	 */
	public static int returnState = 1;
	/**
	 * Previous scene, written by changeScene just before it switches; several scenes return to it
	 * when they finish.
	 */
	public static int defaultChoice = 1;
	/**
	 * Holds the previous defaultChoice while the stats panel is open, so both values come back
	 * when it closes.
	 */
	public static int defaultScene = 1;
	/**
	 * State of paint (0 title, 1 splash, 2 main menu, 3 loading, 4 text page, 5 playing, 6 list)
	 * and, under the same variable, the step counter inside each scene's own sequence; changeScene
	 * with setState sets it to 0.
	 */
	public static int phase = 0;
	/**
	 * Highlighted entry of the current scene; place menus use their own numbers (for example 3-9
	 * in drawMenuA) and lists use the row index.
	 */
	public static int selection = 0;
	/**
	 * True while the stats panel is drawn over the playing screen.
	 */
	public static boolean menuOpen = false;
	/**
	 * Saved flags follow. Once caught is set, several outings show one of sections 149-151
	 * instead; drawMainLoop may set it at random and a won roll in updateDecisionScreen clears it.
	 */
	public static boolean caught = false;
	/**
	 * Set by a caught outing in drawMainMenu; isUnlocked requires it for actions 38 and 42, and
	 * updateDecisionScreen clears it.
	 */
	public static boolean armorBroken = false;
	/**
	 * Set by combat section 28; isUnlocked requires it for action 18, and from day 20 it allows
	 * the daily caught roll.
	 */
	public static boolean bronzeMedal = false;
	/**
	 * Set by the first reward in drawRewardScreen; actions 23 and 26 require it and it changes
	 * which sections scene 11 shows.
	 */
	public static boolean adsOn = false;
	/**
	 * Set by the first completed combat in drawCombatResult; action 26 requires it and it switches
	 * action 23 to randomly picked sections.
	 */
	public static boolean bonusUnlocked = false;
    public static int cash=0;
    /**
     * Allows one item gift per date: set when a gift from slots 0-2 is given, and cleared when
     * section 25 starts a new date.
     */
    public static boolean itemUsed=false;
    /**
     * Topics used on the current date, capped at 5 in scene 15 and at 3 in scene 9.
     */
    public static int rank = 0;
    /**
     * Keeps the morale bonus of entry 46 to once per date.
     */
    public static boolean bonusTaken = false;
    /**
     * Uses of entry 30 on the current date, up to 5.
     */
    public static int attempts = 0;
    /**
     * Uses of entry 31 on the current date, up to 5.
     */
    public static int attemptCount = 0;
    /**
     * Keeps the morale bonus of entry 32 to once per date.
     */
    public static boolean bonusTaken2 = false;
	/**
	 * Date mood from 0 to 100, clamped after each change; drawSideBar shows it and isUnlocked
	 * checks it against thresholds for the date actions.
	 */
	public static int morale = 0;
    public static String inputText2;
    public static String playerName;
	public static int combos = 0;
    /**
     * Last topics picked, each stored doubled as its section's offset from 87, so the pickers can
     * avoid repeats; 99 marks an empty slot.
     */
    public static int[] recentChoices = new int[4];
  /**
   * x of the picture that jumps around in drawTitle.
   */
  public static int pageOffset = 8 + randomInt(85);
    public static int rightBoxState=8+randomInt(96);
	/**
	 * Names and scores of five players from the server reply, shown by drawMenuScene; a score that
	 * does not parse is stored as -1.
	 */
	public static String[] names = new String[5];
	public static int[] profileScores = new int[5];
	/**
	 * Score reported by the server; two minigames add their reward to it, and a failure in
	 * drawResult takes 20 off, floored at 0.
	 */
	public static int score = 0;
    /**
     * Experience needed for levels 0-8; the same values reappear as thresholds in pickRandomTile
     * and layoutText's ^6.
     */
    public static final int[] levelScores={0,181,501,851,1201,1601,2051,2551,3101};
    /**
     * Prices of orders 0-2 in drawSaveSlots, picked by phase - 2.
     */
    public static final int[] costs={99,200,400};
    /**
     * Price of order 3, indexed by the slot-3 level itemCounts[3] (0-4).
     */
    public static final int[] expeditionCosts={400,800,1200,1700,2500};
	public static int strength = 0;
	public static int charisma = 0;
	public static int intelligence = 0;
    public static int rewardPoints=0;
	/**
	 * Days played, starting at 1: (day - 1) % 7 picks the weekday name from strings[67..73], and
	 * day % 7 of 6 or 0 marks the two days that close some places. Saved in two base-100 bytes.
	 */
	public static int day = 0;
	/**
	 * Calendar day and month, starting at 1.9 and rolled over by drawMainLoop.
	 */
	public static int dayOfMonth = 0;
	public static int month = 0;
	/**
	 * Activities subtract from it and isUnlocked requires minimums of it; drawEnergyBar shows it
	 * as a bar energy / 4 px long.
	 */
	public static int energy = 0;
	/**
	 * Rank score: levelFromExperience turns it into a level 0-8, and it gates the sections chosen
	 * by pickRandomTile and the rank text of ^6.
	 */
	public static int experience = 0;
    public static int shield=0;
    public static int boost=0;
	/**
	 * Count held per item slot 0-6. Slot 3 is a level from 0 to 4 rather than an item: item lists
	 * skip it, and it indexes level texts, backdrops and order 3's price.
	 */
	public static int[] itemCounts = new int[7];
	/**
	 * Orders 0-3 placed in drawSaveSlots: a positive value is days left, -1 marks a delivery not
	 * yet announced by layoutText's ^5, and 0 means none.
	 */
	public static int[] cooldowns = new int[4];
    /**
     * Experience per item slot when used in drawInventoryScreen; a quarter of the value is the
     * morale a gift from slots 0-2 gives in scene 15.
     */
    public static int[] itemValues={40,60,80,0,15,20,10};
	/**
	 * 75-byte save record: saveGame fills indexes 0-70, index 1 is the continue flag read by
	 * buildMenu, and 71-74 hold up to four entry codes added by addItem.
	 */
	public static byte[] saveData = new byte[75];
    public static RecordStore store=null;
	/**
	 * Stream shared by the text loader, which keeps it open across loading steps, and by fetchUrl.
	 */
	public static InputStream inputStream = null;
    public static int gameTime;
    /**
     * Next message index to fill while loading text; kept between loading steps so parsing resumes
     * where it stopped.
     */
    public static int gameTimeMs;
    public static StringBuffer lineBuffer;
    /**
     * Number of '#' sections met so far while loading.
     */
    public static int sectionCount;
    /**
     * True while the loader skips the rest of a '#' header line.
     */
    public static boolean paintPending;
    /**
     * True once the current line's leading digit has been taken as its branch flag, so later
     * digits stay part of the text.
     */
    public static boolean inputPending;
    /**
     * Pointer bob offset for this frame, worked out from tick in paintScreen.
     */
    public static int pressOffset;
	/**
	 * Work handed from paint to the frame loop: 1 and 2 run syncWithServer in mode 0 or 1, and 10
	 * calls the MIDlet's exitRequested.
	 */
	public static int commandRequest = 0;
	/**
	 * Scroll position of a selected tooltip whose text is too wide; keyPressed sets it back to 0.
	 */
	public static int pendingInput = 0;
    /**
     * paint sets it for the length of one paint and skips its body while it is set, so a nested
     * paint does nothing.
     */
    public static boolean musicStarted=false;
    public static Image prizeImage;
    public static final String [] musicFiles=new String[]{"/ok1","/no1","/win","/lose"};
    /**
     * Players 0-3 built from musicFiles and 4 for the theme that playerUpdate restarts; an entry
     * stays null if its track failed to load.
     */
    public static Player[] players;
    /**
     * Index of the player started last, or -1 before any; it is stopped before another one starts.
     */
    public static int pendingSelection=-1;
    public static boolean musicEnabled=true;
	/**
	 * Reward of the current minigame, credited after its result section; layoutText's ^4 inserts
	 * it.
	 */
	public static int age = 0;
    /**
     * Progress of the current minigame; each of the three reads it differently (see
     * drawMeterScene, drawMainRound and paintReelGame).
     */
    public static int bulletCount = 0;
    /**
     * Cup x in the coin game, the player's pose in the fight, and lives left in the reel game.
     */
    public static int leftBoxState = 0;
    /**
     * Cup y in the coin game and the opponent's pose in the fight.
     */
    public static int groundY = 111;
    public static int leftLives=0;
    public static int rightLives=0;
    /**
     * Time left in frames in each minigame, counted down once per frame.
     */
    public static int camX = 0;
    /**
     * Divisor that scales camX into the time bar, or the time per column in the reel game.
     */
    public static int camY = 0;
    public static SpriteSheet coinSprite;
    public static Image boxImage2;
    /**
     * Twelve falling-coin slots of the coin game: whether a slot is in use, its position, a value
     * index (enemyHp) and its fall speed in px per frame (enemyType).
     */
    public static boolean[] enemyAlive = new boolean[12];
    public static int[] enemyX = new int[12];
    public static int[] enemyY = new int[12];
    public static int[] enemyHp = new int[12];
    public static int[] enemyType = new int[12];
    /**
     * Three counters reused per minigame: pose timers in the fight, the two coin values in the
     * coin game, and the lit, next and last-hit columns in the reel game.
     */
    public static int[] frameTimers=new int[]{0,0,0};
    public static SpriteSheet backdropSprite;
    public static SpriteSheet bulletSprite;
    public static SpriteSheet cachedSpriteA;
    public static SpriteSheet cachedSpriteB;
    /**
     * x of overlayImage inside drawScroller's window; 44 is its resting position.
     */
    public static int scrollOffset=44;
	public static SpriteSheet statusSprite;
	public static int matchValue = 0;
	public static int nextScene = 0;
	public static LadyKillerMIDP midlet;
	public static Image sceneImage;
	/**
	 * keyPressed clears tick on every press when this is 2.
	 */
	public static int gameMode = 3;
	/**
	 * Days counted by layoutText's ^3 date from 1.9.
	 */
	public static int dayCount = 0;
	/**
	 * Money shown after "$" in the status line and spent on orders in drawSaveSlots; resetGame
	 * sets it to 100.
	 */
	public static int coins = 0;
  /**
   * Drawing target of drawScrollableMenu and paintStats, which pair it with refreshCanvas.
   */
  public static Graphics backBuf;
  // Set when the back buffer needs redrawing
  public static boolean refreshCanvas = true;

  // Money
  public static int gold;
    public static SpriteSheet extraSprite;
    public static Image panelImage;
    public static int[] messageOffsets = new int[400];
    public static int tickCount = 0;
    public static int animationStep = 0;
    /**
     * Section queued for the next morning: drawMainLoop shows it after its fade-out and clears it.
     */
    public static int adState = 0;
    public static int itemIndex = 0;
    public static int itemCount = 0;
    public static int newGameCount = 0;
    public static boolean dialogActive = false;
    /**
     * drawMenuA, drawMenuB and drawMenuC act when this equals 1, 2, 5 or 6 (up, left, right, down)
     * or 8 (fire), and only while dialogActive is false.
     */
    public static int cmdDialogType = 0;
    /**
     * x of the backdrop sliding in at the end of drawOpening; it runs from 178 down past 0.
     */
    public static int slideX = 17;
    /**
     * A day number compared with day in drawMainLoop and drawMenuD.
     */
    public static int specialDay = 0;
    public static boolean markLines = false;
    public static int pauseActive = 0;
    public static boolean doorSeen = false;
    public static int sx = 0;
    /**
     * Counter raised by action 22, up to 127.
     */
    public static int marker = 0;
    public static int invMask = 0;
    /**
     * Set to 100 each new morning; outings subtract from it.
     */
    public static int luck = 0;
    /**
     * Compared with levelScores values by drawMenuA and drawMenuB to choose sections.
     */
    public static int scoreTotal = 0;
    /**
     * Raised by one each new day; at 8 or more several outings show section 134 instead.
     */
    public static int plotStage = 0;
    public static int bonusState = 0;
    /**
     * Deliveries counted per order by drawMainLoop.
     */
    public static int[] weaponCounts = new int[7];
    public static Image titleImage;
    public static int textOffset = 0;
    public static int stringCount = 0;
    public static int charScreenPos = 0, charX = 0, charY = 0, charLastDirection = 0, charXVelocity = 0, charYVelocity = 0;
    public static Image bufferImage;
    public static int auxCounter = 0;
    public static int auxState = 0;
    public static int listIndex = 0;
    public static int listCount = 0;
    /**
     * Blocks minigame keys while true; drawMainRound sets it when the player makes a move.
     */
    public static boolean isActive = false;
    public static int keyCode = 0;
    public static int secondaryState = 1;
    public static int tertiaryState = 1;
    public static boolean healthFlag = false;
    public static boolean codeFlag = false;
    public static int eventCount = 0;
    /**
     * y of drawTitle's moving picture; while text shows it is kept below the text rows.
     */
    public static int pusaY = 8 + randomInt(96);
	public static int state = 0;
	public static int savedTick = 0;
	/**
	 * Position of drawFloatingImage's moving picture, redrawn at random every four frames.
	 */
	public static int pusaX2 = 8 + randomInt(85);
	public static int pusaY2 = 8 + randomInt(96);

    /**
     * Creates and prefetches one MIDI player from a resource: index 4 is the theme, 0-3 come from
     * musicFiles. Index 0 also creates the array, so the loading steps load 0 first. A failure is
     * swallowed and leaves that entry null, which playMusic checks before starting it.
     */
    private void loadMusic(int trackIndex)
    {
        if(trackIndex == 0)
        {
            players=new Player[5];
        }
        InputStream is=null;
        try
        {
            if(trackIndex == 4)
                is=LadyKillerMIDP.instance.getClass().getResourceAsStream("/1.mid");
            else
                is=LadyKillerMIDP.instance.getClass().getResourceAsStream(musicFiles[trackIndex] + ".mid");
            players[trackIndex]=Manager.createPlayer(is, "audio/midi");
            // prefetch acquires the data and device now, so a later start begins with little
            // delay.
            players[trackIndex].prefetch();
            // Lets playerUpdate receive this player's end-of-media event.
            players[trackIndex].addPlayerListener(this);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Starts track trackIndex after stopping the one started last if it is still playing. Does
     * nothing while music is off, and errors are swallowed so sound problems do not interrupt the
     * game; pendingSelection changes only when start succeeds.
     */
    private static void playMusic(int trackIndex)
    {
        if(!musicEnabled)
            return;
        try
        {
            if(pendingSelection > -1 &&
                players[pendingSelection] != null)
            {
                // 400 is Player.STARTED; a player in any other state is left alone.
                if(players[pendingSelection].getState()==400)
                    players[pendingSelection].stop();
            }
        }
        catch (Exception ex)
        {
        }
        if(players[trackIndex] != null)
        {
            try
            {
                players[trackIndex].start();
                pendingSelection=trackIndex;
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * When a track ends, starts the theme (player 4) again, so the theme loops and short effect
     * tracks hand back to it. Scenes 39-41 stay silent because their setup stopped the music.
     */
    public final void playerUpdate(Player p, String event, Object eventData)
    {
        if(event.compareTo("endOfMedia") == 0)
            if(returnState!=39 && returnState!=40 && returnState!=41)
                playMusic(4);
    }

    /**
     * Stops the player started last if music is on and it is playing; pendingSelection is kept, so
     * commandAction can restart the same track later.
     */
    private static void stopMusic()
    {
        if(musicEnabled && pendingSelection > -1)
        {
            try
            {
                if((players[pendingSelection] != null))
                    if((players[pendingSelection].getState()==400))
                        players[pendingSelection].stop();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Moves overlayImage through a 51x9 window at x 58: it rests at 44 until a 1-in-200 chance per
     * call starts it, then moves a pixel per call and jumps back to 44 after passing 109.
     */
    private static void drawScroller(Graphics g)
    {
        if(scrollOffset > 44)
        {
            scrollOffset++;
            if(scrollOffset > 109)
                scrollOffset = 44;
        }
        else if(randomInt(200) == 0)
            scrollOffset++;
        g.setClip(58,47,51,9);
        g.drawImage(overlayImage,scrollOffset,47,0);
        // Other drawing code expects the full 128x127 clip back.
        g.setClip(0,0,128,127);
    }

    /**
     * Shows this canvas, starts the frame loop and routes the two soft commands to commandAction,
     * which turns them into key codes.
     */
    public GameCanvas()
    {
        Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
        this.startThread();
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Loads imagePaths[imageIndex] into backgroundImage2 unless that exact image is already there.
     * The old image is released and gc requested before loading, so both never need memory at the
     * same time.
     */
    private static void selectBackground(int imageIndex)
    {
        if(imageIndex!=counter || backgroundImage2==null)
        {
            backgroundImage2=null;
            System.gc();
            backgroundImage2=loadImage(imagePaths[imageIndex]);
            counter=imageIndex;
        }
    }

    /**
     * Rebuilds the main menu from strings[75..81]: a continue entry (action 0) only when the
     * continue flag saveData[1] is 1, then entries with actions 1 to 5, the music label matching
     * musicEnabled. It resets the highlight and scroll and sizes the scrollbar.
     */
    private static void buildMenu()
    {
        menuCount=0;
        if(saveData[1] == 1)
        {
            menuLabels[menuCount]=strings[75];
            menuActions[menuCount]=0;
            menuCount++;
        }
        menuLabels[menuCount]=strings[76];
        menuActions[menuCount]=1;
        menuCount++;
        if(musicEnabled)
            menuLabels[menuCount]=strings[77];
        else
            menuLabels[menuCount]=strings[78];
        menuActions[menuCount]=2;
        menuCount++;
        menuLabels[menuCount]=strings[79];
        menuActions[menuCount]=3;
        menuCount++;
        menuLabels[menuCount]=strings[80];
        menuActions[menuCount]=4;
        menuCount++;
        menuLabels[menuCount]=strings[81];
        menuActions[menuCount]=5;
        menuCount++;
        menuScroll=0;
        menuSelected=0;
        fame=menuCount;
        if(menuCount > 4)
            fame=4;
        // Scrollbar steps: with 6 entries each is 56 / 6 = 9 px with 2 px over, so the thumb for 4
        // rows is 4 * 9 + 2 = 38 px.
        menuSpacing=56 / menuCount;
        menuRemainder=56 % menuCount;
        needsRedraw=true;
    }

    // Draws the progress bar and performs one loading step; returns true once all steps are done.
    private boolean loadingStep(Graphics g)
    {
        // Clears the screen and draws the title text and a 26-segment bar; the switch below then
        // does the work of this step.
        g.setColor(0,0,0);
        g.fillRect(0,0,128,127);
        g.setColor(0,192,255);
        if(strings[2]!=null)
            g.drawString(strings[2],(128 - font.stringWidth(strings[2])) >> 1,41,0);
        // Segments below loadStep are lit: at step 10 the first nine show bright.
        for(int i=0;i < 26;i++)
        {
            if(i < loadStep)
                g.setColor(0,192,255);
            else
                g.setColor(0,0,96);
            g.fillRect(12 + i * 4,65,3,6);
        }
        g.setColor(0,64,160);
        g.drawRect(10,63,106,9);
        switch(loadStep)
        {
            // The text buffer and its font must exist before text is parsed, because layoutText
            // and layoutPage measure words with screenGraphics.
            case 1:
                boxImage=Image.createImage(122,70);
                screenGraphics=boxImage.getGraphics();
                screenGraphics.setFont(font);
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
                // Steps 2-10 hand the text resource to loadResource in nine parts, 0 to 8, one per
                // frame.
                loadResource(loadStep-2);
                break;
            case 11:
                cursorSprite=new SpriteSheet("/c.p",16,16);
                for(int i=0;i<5;i++)
                    names[i]="";
                System.gc();
                break;
            case 12:
                iconSprite=new SpriteSheet("/p.p",16,16);
                System.gc();
                break;
            case 13:
                logoSprite=new SpriteSheet("/z.p",16,16);
                System.gc();
                break;
            case 14:
                overlayImage=loadImage("/a.p");
                System.gc();
                break;
            case 15:
                backdropArt=loadImage("/u.p");
                System.gc();
                break;
            case 16:
                sideBarImage=loadImage("/t.p");
                System.gc();
                break;
            case 17:
                backgroundImage2=loadImage("/n.png");
                break;
            case 18:
                // Builds the three forms from the strings just loaded; all of them send their
                // commands back to commandAction.
                backCommand2=new Command(strings[4],Command.BACK,1);
                acceptCommand=new Command(strings[3],Command.OK,1);
                inputForm=new Form("");
                inputField=new TextField(null,inputText,28,TextField.ANY);
                inputForm.append(inputField);
                inputForm.addCommand(acceptCommand);
                inputForm.addCommand(backCommand2);
                inputForm.setCommandListener(this);
                System.gc();
                gameForm=new Form("");
                nickField=new TextField(null,strings[66],14,TextField.ANY);
                gameForm.append(strings[65]);
                gameForm.append(nickField);
                gameForm.addCommand(acceptCommand);
                gameForm.addCommand(backCommand2);
                gameForm.setCommandListener(this);
                inputText2=strings[66];
                System.gc();
                codeForm=new Form("");
                codeField=new TextField(null,"",14,TextField.ANY);
                codeForm.append(strings[59]);
                codeForm.append(codeField);
                codeForm.addCommand(acceptCommand);
                codeForm.addCommand(backCommand2);
                codeForm.setCommandListener(this);
                playerName="";
                System.gc();
                break;
            case 19:
                prizeImage=loadImage("/pri.png");
                System.gc();
                break;
            case 20:
                // Reads the save now that strings and images exist, then builds the main menu,
                // whose continue entry depends on the loaded flag.
                loadGame(false);
                buildMenu();
                layoutTop=17;
                difficulty2=3;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
                // Steps 22-25 load tracks 0-3 and step 26 the theme; step 21 has no case and only
                // advances.
                loadMusic(loadStep-22);
                System.gc();
                break;
            case 26:
                loadMusic(4);

                break;
                
        }
        // One step per call lets the bar be repainted between steps; the caller moves on once true
        // comes back after step 26.
        loadStep++;
        if(loadStep > 26)
            return true;
        else
            return false;
    }

    private static int randomInt(int bound)
    {
        // Clearing the sign bit keeps the result in 0..bound - 1; bound must be positive. For
        // example a raw -7 becomes 2147483641, and % 3 gives 1.
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * Synchronized so two callers cannot both see null and start two loops; commandAction calls it
     * whenever a form hands back the screen.
     */
    private synchronized void startThread()
    {
        if(gameThread == null)
        {
            gameThread=new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Ends the frame loop by clearing gameThread and saves progress; used before a form replaces
     * the canvas, after which startThread makes a new thread.
     */
    private static synchronized void stopThread()
    {
        gameThread=null;
        saveGame();
    }

    // Closes the store as many times as it was opened.
    private static void closeStore(RecordStore rs)
    {
        // A null store means opening never succeeded, so there is nothing to close.
        if(rs==null)
            return;
        boolean closed=false;
        while(!closed)
        {
            try
            {
                // MIDP counts opens and closes a store only after as many closes; the loop ends
                // when the store reports it is no longer open.
                rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex)
            {
                closed=true;
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Opens the save store. On first use it writes a default stats record and a name record and
     * resets the stats for profile 0; otherwise it reads the nickname from record 2 and unpacks
     * record 1 into the fields at the indexes saveGame writes. With isSuspended true it also
     * rebuilds the text of the saved screen, which is not stored. An error closes the store and
     * keeps whatever was read so far.
     */
    private static void loadGame(boolean isSuspended)
    {
        DataInputStream dis;
        int i;
        try
        {
            // true creates the store when it does not exist yet.
            store=RecordStore.openRecordStore("LK10605",true);
            if(store.getNumRecords()==0)
            {
                saveData[0]=1;
                distance=0;
                level=0;
                // Added to a new store, this record gets id 1 and the name record id 2, the ids
                // read back in the other branch.
                store.addRecord(saveData,0,saveData.length);
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                DataOutputStream dos;
                (dos=new DataOutputStream(bos)).writeUTF("a");
                byte buffer[]=bos.toByteArray();
                store.addRecord(buffer,0,buffer.length);
                dos.close();
                // resetGame works on the static fields only; nothing of it is stored until
                // saveGame runs.
                resetGame(0);
            }
            else
            {
                byte[] data=store.getRecord(2);
                inputText2=(dis=new DataInputStream(new ByteArrayInputStream(data))).readUTF();
                dis.close();
                saveData=store.getRecord(1);
                musicEnabled=saveData[0]==1;
                difficulty2=saveData[2];
                returnState=saveData[3];
                phase=saveData[4];
                selection=saveData[5];
                strength=saveData[6];
                charisma=saveData[7];
                intelligence=saveData[8];
                // Two-byte fields are base 100: bytes 3 and 45 give 345.
                rewardPoints=saveData[9] * 100 + saveData[10];
                day=saveData[11] * 100 + saveData[12];
                dayOfMonth=saveData[13];
                month=saveData[14];
                energy=saveData[15];
                experience=saveData[16] * 100 + saveData[17];
                shield=saveData[18];
                boost=saveData[19];
                for(i=0;i < 7;i++)
                {
                    itemCounts[i]=saveData[20 + i];
                }
                for(i=0;i < 4;i++)
                {
                    cooldowns[i]=saveData[27 + i];
                }
                cash=saveData[31] * 100 + saveData[32];
                defaultChoice=saveData[33];
                hintCount=saveData[34] * 100 + saveData[35];
                rank=saveData[36];
                bonusTaken=saveData[37]==1;
                attempts=saveData[38];
                attemptCount=saveData[39];
                bonusTaken2=saveData[40]==1;
                combos=saveData[41];
                counter=saveData[42];
                caught=saveData[44]==1;
                armorBroken=saveData[45]==1;
                bronzeMedal=saveData[46]==1;
                adsOn=saveData[47]==1;
                bonusUnlocked=saveData[48]==1;
                morale=saveData[49];
                itemUsed=saveData[50]==1;
                currentPage=saveData[51] * 100 + saveData[52];
                scrollOffset2=saveData[53];
                lineCount=saveData[54];
                visibleLines=saveData[55];
                frameCount=saveData[56];
                armor=saveData[57];
                currentLine=saveData[58] * 100 + saveData[59];
                layoutTop=saveData[60];
                // Three base-100 bytes: 1, 2 and 3 give 10203.
                distance=saveData[61] * 10000 + saveData[62] * 100 + saveData[63];
                level=saveData[64];
                animTicks=saveData[65] * 100 + saveData[66];
                for(i=0;i < 4;i++)
                {
                    recentChoices[i]=saveData[67 + i];
                }
                // labels and their scroll values are not in the save, so the saved list page or
                // text line is laid out again; scene 19's entry screen starts over on a blank
                // text.
                if(isSuspended)
                {
                    if((returnState==28 || returnState==47) && phase==1)
                        layoutPage(false);
                    else if(returnState==19)
                    {
                        phase=0;
                        layoutText(" ");
                    }
                    else
                        layoutText(messages[currentLine]);
                }
            }
            closeStore(store);
        }
        catch (Exception ex)
        {
            closeStore(store);
        }
        // A save made with the stats panel open has scene 0; the previous scene in defaultChoice
        // is entered instead.
        if(returnState==0)
            changeScene(defaultChoice,true);
        // Scene 12 is the new-day screen, which shows the date; other scenes set their status text
        // on entry.
        if(returnState==12)
            statusText=strings[67+(day-1)%7]+" "+dayOfMonth+"."+month+".";
        else
            statusText="";
    }

    // Values above 99 are stored as base-100 digits across consecutive bytes.
    private static void saveGame()
    {
        // Packs the game state into saveData and rewrites the store. Indexes 1, 43 and 71-74 are
        // not set here and are written with what saveData already holds.
        saveData[0]=(byte)(musicEnabled?1:0);
        saveData[2]=(byte)difficulty2;
        saveData[3]=(byte)returnState;
        saveData[4]=(byte)phase;
        saveData[5]=(byte)selection;
        saveData[6]=(byte)strength;
        saveData[7]=(byte)charisma;
        saveData[8]=(byte)intelligence;
        saveData[9]=(byte)(rewardPoints/100);
        // The low part is the value minus 100 times the high byte, so 345 is stored as 3 and 45.
        saveData[10]=(byte)(rewardPoints-saveData[9]*100);
        saveData[11]=(byte)(day/100);
        saveData[12]=(byte)(day-saveData[11]*100);
        saveData[13]=(byte)dayOfMonth;
        saveData[14]=(byte)month;
        saveData[15]=(byte)energy;
        saveData[16]=(byte)(experience/100);
        saveData[17]=(byte)(experience-saveData[16]*100);
        saveData[18]=(byte)shield;
        saveData[19]=(byte)boost;
        for(int i=0;i<7;i++)
        {
            saveData[20+i]=(byte)itemCounts[i];
        }
        for(int i=0;i<4;i++)
        {
            saveData[27+i]=(byte)cooldowns[i];
        }
        saveData[31]=(byte)(cash/100);
        saveData[32]=(byte)(cash-saveData[31]*100);
        saveData[33]=(byte)defaultChoice;
        saveData[34]=(byte)(hintCount/100);
        saveData[35]=(byte)(hintCount-saveData[34]*100);
        saveData[36]=(byte)rank;
        saveData[37]=(byte)(bonusTaken?1:0);
        saveData[38]=(byte)attempts;
        saveData[39]=(byte)attemptCount;
        saveData[40]=(byte)(bonusTaken2?1:0);
        saveData[41]=(byte)combos;
        saveData[42]=(byte)counter;
        saveData[44]=(byte)(caught?1:0);
        saveData[45]=(byte)(armorBroken?1:0);
        saveData[46]=(byte)(bronzeMedal?1:0);
        saveData[47]=(byte)(adsOn?1:0);
        saveData[48]=(byte)(bonusUnlocked?1:0);
        saveData[49]=(byte)morale;
        saveData[50]=(byte)(itemUsed?1:0);
        saveData[51]=(byte)(currentPage/100);
        saveData[52]=(byte)(currentPage-saveData[51]*100);
        saveData[53]=(byte)scrollOffset2;
        saveData[54]=(byte)lineCount;
        saveData[55]=(byte)visibleLines;
        saveData[56]=(byte)frameCount;
        saveData[57]=(byte)armor;
        saveData[58]=(byte)(currentLine/100);
        saveData[59]=(byte)(currentLine-saveData[58]*100);
        saveData[60]=(byte)layoutTop;
        // Three base-100 digits: 10203 is stored as 1, 2 and 3.
        saveData[61]=(byte)(distance/10000);
        saveData[62]=(byte)((distance-saveData[61]*10000)/100);
        saveData[63]=(byte)(distance-saveData[61]*10000-saveData[62]*100);
        saveData[64]=(byte)level;
        saveData[65]=(byte)(animTicks/100);
        saveData[66]=(byte)(animTicks-saveData[65]*100);
        for(int i=0;i<4;i++) saveData[67+i]=(byte)recentChoices[i];
        try
        {
            // The store is deleted and recreated so the record IDs start again at 1 and 2, which
            // is what loadGame reads. The name record is made first, so a name that can't be
            // written leaves the old save in place.
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos=new DataOutputStream(bos)).writeUTF(inputText2);
            byte buffer[]=bos.toByteArray();
            RecordStore.deleteRecordStore("LK10605");
            store=RecordStore.openRecordStore("LK10605",true);
            store.addRecord(saveData,0,saveData.length);
            store.addRecord(buffer,0,buffer.length);
            dos.close();
            closeStore(store);
        }
        catch (Exception ex)
        {
            closeStore(store);
        }
    }


	/**
	 * Frame loop of the thread from startThread. While this canvas is on screen it advances the
	 * counters, runs any pending commandRequest and paints synchronously; while hidden it polls
	 * twice a second. It ends once gameThread no longer points to this thread.
	 */
	public final void run() {
		for (Thread thread = Thread.currentThread(); thread == gameThread;) {
			long currentTimeMs = System.currentTimeMillis();
			Displayable displayable;
			if ((displayable = Display.getDisplay(LadyKillerMIDP.instance).getCurrent()) == this
					&& displayable.isShown()) {
				// frameCount counts play time only while playing outside the minigames, and each
				// 126 frames add one to distance.
				if (phase == 5 && returnState != 39
						&& returnState != 40
						&& returnState != 41)
					frameCount++;
				if (frameCount > 125) {
					frameCount = 0;
					distance++;
				}
				tick++;
				if (tick > 30000) {
					tick = 0;
				}
				// Server and exit requests run here, so the blocking network call happens on this
				// thread and not inside paint; each request is cleared before it runs, so it runs
				// once.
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
				// serviceRepaints waits until paint has finished, so the next pass cannot change
				// state halfway through a frame.
				serviceRepaints();
			} else {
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
					synchronized (this) {
						wait(80L - currentTimeMs);
					}
				} catch (InterruptedException interruptedexception1) {
				}
			else
				Thread.yield();
		}
	}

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
		if (command == okCommand)
			keyPressed(-6);
		if (command == backCommand)
			keyPressed(-7);
		if (displayable == codeForm) {
			if (command == acceptCommand) {
				playerName = codeField.getString().toUpperCase();
			}
			Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
			phase = command == acceptCommand ? 7 : 5;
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
			phase = 4;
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
				if (inputField.getString().toLowerCase().endsWith(strings[11])) {
					addItem(1);
					String s1 = strings[12];
					if (cooldowns[0] > 0) {
						s = (new StringBuffer()).append(s1).append(" ")
								.append(strings[28]).toString();
						phase = 1;
					} else {
						s = (new StringBuffer()).append(s1).append(" ")
								.append(strings[13]).toString();
						selection = 2;
						phase = 2;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[14])) {
					addItem(2);
					String s2 = strings[15];
					if (cooldowns[1] > 0) {
						s = (new StringBuffer()).append(s2).append(" ")
								.append(strings[28]).toString();
						phase = 1;
					} else {
						s = (new StringBuffer()).append(s2).append(" ")
								.append(strings[16]).toString();
						selection = 2;
						phase = 3;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[17])) {
					addItem(3);
					String s3 = strings[18];
					if (cooldowns[2] > 0) {
						s = (new StringBuffer()).append(s3).append(" ")
								.append(strings[28]).toString();
						phase = 1;
					} else {
						s = (new StringBuffer()).append(s3).append(" ")
								.append(strings[19]).toString();
						selection = 2;
						phase = 4;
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
						phase = 1;
					} else {
						// One week ahead, moved back off the weekend
						day = difficulty2 + 7;
						if (difficulty2 % 7 == 6)
							day--;
						else if (difficulty2 % 7 == 0)
							day -= 2;
						s = (new StringBuffer()).append(s4).append(" ")
								.append(strings[23 + itemCounts[3]])
								.append(". ").append(strings[22]).toString();
						selection = 2;
						phase = 5;
					}
					layoutText(s);
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[5])) {
					layoutText(strings[6]);
					phase = 1;
				} else if (inputField.getString().toLowerCase()
						.endsWith(strings[7])) {
					layoutText(strings[8]);
					phase = 1;
				} else {
					layoutText(strings[9 + randomInt(2)]);
					phase = 1;
				}
				Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
				// Shorten the entered text to fit the display width
				int i = inputField.getString().length();
				StringBuffer stringbuffer = new StringBuffer();
				for (int k = 0; k < i; k++) {
					stringbuffer.append(inputField.getString().charAt(k));
					if (screenGraphics.getFont().stringWidth(
							stringbuffer.toString()) >= 102) {
						stringbuffer.append("...");
						k = i;
					}
				}

				inputText = stringbuffer.toString();
				startThread();
				playMusic(pendingSelection);
				lastKey = 0;
				action = 0;
				inputLocked = false;
			}
		}
	}

	private static void drawEnergyBar(Graphics g) {
		int barFill = energy - 10;
		if (barFill < 0) {
			barFill = 0;
		}
		g.setClip(1, 117, 30, 11);
		g.drawImage(backdropArt, 1, 117, 0);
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
		g.setClip(0, 0, 128, 127);
	}

	public final void paint(Graphics g) {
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
				if (loadingStep(g)) {
					phase = 1;
					tick = 0;
				}
				break;
			case 4:
				drawBackdrop(g);
				drawTextScene(g, 53);
				if (currentLine > lineEnds[currentPage]) {
					phase = 2;
					needsRedraw = true;
					tick = 0;
					consumeKey();
				}
				break;
			case 5:
				if (!inputLocked && lastKey == -7 && returnState != 19 &&
				returnState != 48) {
					if (returnState != 39 && returnState != 40 &&
					returnState != 41) {
						if (returnState == 49) {
							currentLine = lineEnds[currentPage] + 1;
							changeScene(defaultChoice, true);
						}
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
						lineCount = 60;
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
		if (!inputLocked && action == UP && menuScroll > 0) {
			needsRedraw = true;
			menuScroll--;
			if (menuScroll < menuSelected)
				menuSelected--;
			consumeKey();
		}
		if (!inputLocked && action == DOWN && menuScroll < menuCount - 1) {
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
			screenGraphics.drawString(strings[74], 122 -
					screenGraphics.getFont().stringWidth(strings[74]) >> 1, 0,
					0);
			for (int i = 0; i < fame; i++) {
				if (menuScroll == i + menuSelected) {
					screenGraphics.setColor(0, 64, 192);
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
		if (!inputLocked && (action == FIRE || lastKey == -6) &&
				menuActions[menuScroll] ==
				0) {
			menuOpen = false;
			loadGame(true);
			int j = counter;
			counter = 0;
			selectBackground(j);
			j = returnState;
			int k = defaultChoice;
			changeScene(returnState, false);
			returnState = j;
			defaultChoice = k;
			phase = 5;
			needsRedraw = true;
			tick = 0;
			consumeKey();
		} else if (!inputLocked && (action == FIRE || lastKey == -6) &&
		menuActions[menuScroll] == 1) {
			currentPage = 157;
			currentLine = lineStarts[currentPage];
			layoutPage(false);
			needsRedraw = true;
			phase = 6;
			consumeKey();
		} else if (!inputLocked && (action == FIRE || lastKey == -6 || action ==
		2 || action == RIGHT) &&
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
		} else if (!inputLocked && (action == FIRE || lastKey == -6) &&
		menuActions[menuScroll] == 3) {
			currentPage = 173;
			currentLine = lineStarts[currentPage];
			layoutText(messages[currentLine]);
			phase = 4;
			needsRedraw = true;
			consumeKey();
		} else if (!inputLocked && (action == FIRE || lastKey == -6) &&
		menuActions[menuScroll] == 4) {
			currentPage = 158;
			currentLine = lineStarts[currentPage];
			layoutText(messages[currentLine]);
			phase = 4;
			needsRedraw = true;
			consumeKey();
		} else if (!inputLocked && (action == FIRE || lastKey == -6) &&
		menuActions[menuScroll] == 5) {
			commandRequest = 10;
		}
	}

	private static boolean drawFadeIn(Graphics g) {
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
				if (!paintPending && !inputPending && (char) gameTime >= '0' &&
				(char) gameTime <= '9' && lineBuffer.length() == 0) {
					branchFlags[gameTimeMs] = gameTime - 48;
					inputPending = true;
					continue;
				}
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
					messages[gameTimeMs] = decodeUtf8(lineBuffer.toString());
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
							strings[gameTimeMs] = decodeUtf8(lineBuffer.toString());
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
						if (gameTime == 35 || gameTimeMs >= 150)
							break;
						if ((char) gameTime == '\n') {
							strings[gameTimeMs] = decodeUtf8(lineBuffer.toString());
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
			action = getGameAction(i);
		} catch (Exception e) {
			action = 0;
		}

		// map keypad and raw key codes onto game actions
		if (i == KEY_NUM4)
			action = LEFT;
		if (i == KEY_NUM6)
			action = RIGHT;
		if (i == KEY_NUM2)
			action = UP;
		if (i == KEY_NUM8)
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
		if (i == -6 || i == -7)
			action = 0;
		if (i == KEY_NUM5)
			action = FIRE;

		if (action == LEFT || action == RIGHT || action == UP || action == DOWN)
			inputLocked = false;
		if (gameMode == 2)
			tick = 0;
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
		inputLocked = false;
		if (lastKey == -6 || lastKey == -7)
			lastKey = 0;
		if (returnState == 40 || returnState == 41) {
			lastKey = 0;
			action = 0;
		}
	}

	private static void consumeKey() {
		inputLocked = true;
		lastKey = 0;
		action = 0;
	}

	/* -- start a new game / switch screen state --------------------------- */

	private static void resetGame(int level) {
		switch (level) {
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
		}
		coins = 100;
		day = 1;
		dayOfMonth = 1;
		month = 9;
		energy = 100;
		experience = 0;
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
			charisma = 100;
			intelligence = 100;
			coins = 9900;
			experience = 3101;
			bronzeMedal = true;
			adsOn = true;
			bonusUnlocked = true;
			// itemCounts[3] stays 0, because it indexes strings[35 + n] and picks selectBackground(12 +
			// n).
			for (int k = 0; k < 7; k++) {
				if (k != 3)
					itemCounts[k] = 3;
			}
		}
	}

	private static void changeScene(int state, boolean setState) {
		defaultChoice = returnState;
		returnState = 0;
		switch (state) {
		case 1:
		case 2:
			statusText = strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month + ".";
			selectBackground(1);
			break;
		case 3:
		case 10:
			statusText = strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month + ".";
			selectBackground(2);
			break;
		case 4:
		case 24:
			statusText = strings[43] + ": " + intelligence;
			selectBackground(3);
			break;
		case 5:
			statusText = "$ " + coins;
			selectBackground(6);
			break;
		case 6:
			statusText = strings[41] + ": " + strength;
			selectBackground(7);
			break;
		case 7:
			statusText = "$ " + coins;
			selectBackground(8);
			break;
		case 8:
			statusText = strings[42] + ": " + charisma;
			selectBackground(5);
			break;
		case 9:
			selectBackground(10);
			break;
		case 11:
			selectBackground(4);
			break;
		case 19:
			selectBackground(9);
			break;
		case 15:
			System.out.println("RANDE: " + itemCounts[3]);
			selectBackground(12 + itemCounts[3]);
			break;
		}
		returnState = state;
		if (setState) {
			if (currentLine > lineEnds[currentPage] && hintCount > 0) {
				currentPage = hintCount;
				hintCount = 0;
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
				if (s1.charAt(++i) == '0')
					buffer.append(inputText2);
				else if (s1.charAt(i) == '1')
					buffer.append(strings[56 + combos]);
				else if (s1.charAt(i) == '2')
					buffer.append(strings[35 + itemCounts[3]]);
				else if (s1.charAt(i) == '3') {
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
					buffer.append(j1 + "." + k1 + ".");
				} else if (s1.charAt(i) == '4')
					buffer.append(age);
				else if (s1.charAt(i) == '5') {
					String s2 = null;
					for (int l1 = 0; l1 < 3; l1++) {
						if (cooldowns[l1] == -1) {
							cooldowns[l1] = 0;
							if (s2 == null)
								s2 = strings[91 + l1];
							else
								s2 = s2 + ", " + strings[91 + l1];
						}
					}
					buffer.append(s2);
				} else if (s1.charAt(i) == '6') {
					// Being caught takes precedence over the experience ranking bands.
					if (caught)
						buffer.append(strings[143]);
					else if (experience >= 1601)
						buffer.append(strings[147]);
					else if (experience >= 1201)
						buffer.append(strings[146]);
					else if (experience >= 851)
						buffer.append(strings[145]);
					else if (experience >= 501)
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
		if (branchFlags[currentLine] > 1) {
			as[0] = strings[82 + branchFlags[currentLine]] + ":";
			k2++;
		}
		int l2 = s1.length();
		for (int i3 = 0; i3 < l2; i3++) {
			if (s1.charAt(i3) == ' ') {
				as[k2] = stringbuffer1.toString();
				stringbuffer1 = new StringBuffer();
				if (k2 < 199)
					k2++;
			} else
				stringbuffer1.append(s1.charAt(i3));
		}
		as[k2] = stringbuffer1.toString();
		k2++;
		lineCount = 0;
		StringBuffer stringbuffer2 = new StringBuffer();
		for (int j3 = 0; j3 < k2; j3++) {
			if (as[j3].compareTo("|") == 0) {
				labels[lineCount] = stringbuffer2.toString();
				stringbuffer2 = new StringBuffer();
				lineCount++;
			} else if (screenGraphics.getFont().stringWidth(stringbuffer2.toString() + as[j3]) >= 114 && stringbuffer2.length() > 0) {
				labels[lineCount] = stringbuffer2.toString();
				stringbuffer2 = new StringBuffer();
				lineCount++;
				j3--;
			} else {
				if (stringbuffer2.toString().length() > 0)
					stringbuffer2.append(' ');
				stringbuffer2.append(as[j3]);
				if (j3 == k2 - 1) {
					labels[lineCount] = stringbuffer2.toString();
					lineCount++;
				}
			}
		}
		visibleLines = lineCount;
		if (returnState == 19) {
			if (lineCount > 5)
				visibleLines = 5;
			frameCount = 70 / lineCount;
			armor = 70 % lineCount;
		} else {
			if (lineCount > 5)
				visibleLines = 5;
			frameCount = 70 / lineCount;
			armor = 70 % lineCount;
		}
		needsRedraw = true;
	}

	private static void drawTextScene(Graphics graphics, int i) {
		if (!inputLocked && action == UP && scrollOffset2 > 0) {
			needsRedraw = true;
			scrollOffset2--;
			consumeKey();
		}
		// Scrolling is kept within 0 to lineCount - 5, so the 5 visible lines never run past the
		// end.
		if (!inputLocked && action == DOWN && scrollOffset2 < lineCount - 5) {
			needsRedraw = true;
			scrollOffset2++;
			consumeKey();
		}
		if (needsRedraw) {
			clearScreen();
			screenGraphics.setColor(0x000000);
			for (int j = 0; j < visibleLines; j++)
				screenGraphics.drawString(labels[j + scrollOffset2], 1, 0 + j * 14, 0);
			if (lineCount > 5) {
				screenGraphics.setColor(0xC0C0FF);
				screenGraphics.fillRect(119, 0, 3, 70);
				screenGraphics.setColor(0x4040FF);
				screenGraphics.fillRect(119, scrollOffset2 * frameCount, 3, 5 * frameCount + armor);
			}
			needsRedraw = false;
		}
		drawTextBox(graphics, i, true, visibleLines);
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
			screenGraphics.drawString(strings[83] + ": " + score, 122 - screenGraphics.getFont().stringWidth(strings[83] + ": " + score) >> 1, 0, 0);
			screenGraphics.setColor(0x000000);
			for (int j = 0; j < 4; j++) {
				if (j + scrollOffset2 < 5) {
					screenGraphics.drawString("" + profileScores[j + scrollOffset2], 1, 14 + j * 14, 0);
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
		if (!inputLocked && (action == FIRE || lastKey == -6)) {
			consumeKey();
			return true;
		}
		return false;
	}

	private static void layoutPage(boolean hasFrame) {
		selection = 0;
		scrollOffset2 = 0;
		lineCount = lineEnds[currentPage] - lineStarts[currentPage] + 1;
		if (hasFrame) {
			// The framed layout counts one extra row, the 14 px header, and shows up to 4 rows
			// under it. Its scrollbar spans 56 px over lineCount - 1 rows.
			lineCount++;
			visibleLines = lineCount - 1;
			if (lineCount > 4)
				visibleLines = 4;
			frameCount = 56 / (lineCount - 1);
			armor = 56 % (lineCount - 1);
		} else {
			visibleLines = lineCount;
			if (lineCount > 5)
				visibleLines = 5;
			frameCount = 70 / lineCount;
			armor = 70 % lineCount;
		}
		needsRedraw = true;
		for (int j = 0; j <= lineEnds[currentPage] - lineStarts[currentPage]; j++) {
			int k = messages[lineStarts[currentPage] + j].length();
			StringBuffer stringbuffer = new StringBuffer();
			for (int l = 0; l < k; l++) {
				stringbuffer.append(messages[lineStarts[currentPage] + j].charAt(l));
				if (screenGraphics.getFont().stringWidth(stringbuffer.toString()) >= 106) {
					stringbuffer.append("...");
					l = k;
				}
			}
			labels[j] = stringbuffer.toString();
		}
	}

	private static void shuffleEntries() {
		lineCount = lineEnds[currentPage] - lineStarts[currentPage] + 1;
		int i = 0;
		for (int j = 0; j < lineCount; j++) {
			if (branchFlags[lineStarts[currentPage] + j] == 1)
				i = j;
		}
		int k = randomInt(lineCount);
		String s1 = messages[lineStarts[currentPage] + i];
		messages[lineStarts[currentPage] + i] = messages[lineStarts[currentPage] + k];
		messages[lineStarts[currentPage] + k] = s1;
		int l = branchFlags[lineStarts[currentPage] + i];
		branchFlags[lineStarts[currentPage] + i] = branchFlags[lineStarts[currentPage] + k];
		branchFlags[lineStarts[currentPage] + k] = l;
	}

  //////////////////////////////////////////////// Menus
  // Scrolling list with an optional header
  private static boolean drawScrollableMenu(Graphics g,
      int baseY, String header) {

    if ((!inputLocked) && (action == Canvas.UP) && (selection > 0)) {
      refreshCanvas = true;
      selection = selection - 1;
      if (selection < scrollOffset2)
        scrollOffset2 = scrollOffset2 - 1;
      consumeKey();
    }
    if ((!inputLocked) && (action == Canvas.DOWN) && (selection < lineCount - (header == null ? 1 : 2))) 
    {
      refreshCanvas = true;
      selection = selection + 1;
      if (selection >= scrollOffset2 + 5 - (header == null ? 0 : 1))
        scrollOffset2 = scrollOffset2 + 1;
      consumeKey();
    }

    if (refreshCanvas)
    {
      clearScreen();
      int y = 0;
      int yOffset = 5;
      if (header != null) 
      {
        y = 14;
        yOffset = 4;
        backBuf.setColor(0, 128, 0);
        backBuf.fillRect(0, 0, 122, 14);
        backBuf.setColor(255, 255, 255);
        backBuf.drawString(header, 122 - backBuf.getFont().stringWidth(header) >> 1, 0, 0);
      }
      for (int i4 = 0; i4 < visibleLines; i4++) 
      {
        if (selection == i4 + scrollOffset2) 
        {
          backBuf.setColor(0, 64, 192);
          if (lineCount > yOffset)
            backBuf.fillRect(0, y + 1 - 1 + i4 * 14, 118, 14);
          else
            backBuf.fillRect(0, y + 1 - 1 + i4 * 14, 122, 14);
          backBuf.setColor(255, 255, 255);
        } 
        else 
        {
          backBuf.setColor(0, 64, 192);
        }
        backBuf.drawString(labels[(i4 + scrollOffset2)], 1, y + 1 - 1 + i4 * 14, 0);
      }
      if (lineCount > yOffset) 
      {
        backBuf.setColor(192, 192, 255);
        backBuf.fillRect(119, y, 3, yOffset * 14);
        backBuf.setColor(64, 64, 255);
        backBuf.fillRect(119, y + scrollOffset2 * armor, 3, yOffset * armor + frameCount);
      }
      refreshCanvas = false;
    }

    if ((header != null) && (lineCount > visibleLines))
      drawTextBox(g, baseY, false, visibleLines + 1);
    else {
      drawTextBox(g, baseY, false, visibleLines);
    }
    if ((!inputLocked) && ((action == Canvas.FIRE) || (lastKey == -6))) 
    {
      consumeKey();
      return true;
    }
    return false;
  }


  private static void buildStatLines() 
  {
    // Rank names start at strings[46], indexed by the level from experience.
    dialogTexts[0] = strings[46 + levelFromExperience(experience)] + " (" + experience + ")";
    dialogTexts[1] = strings[41] + ": " + strength;
    dialogTexts[2] = strings[42] + ": " + charisma;
    dialogTexts[3] = strings[43] + ": " + intelligence;
    dialogTexts[4] = strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month
        + ".";
    dialogTexts[5] = gold + "$";
    menuCount = 4;
    for (int i4 = 0; i4 <= 6; i4++) {
      if ((itemCounts[i4] > 0) && (i4 != 3))
        menuCount = 7;
    }
    menuScroll = 0;
    menuSelected = 0;
    fame = menuCount;
    if (menuCount > 4)
      fame = 4;
    menuSpacing = 56 / menuCount;
    menuRemainder = 56 % menuCount;
    refreshCanvas = true;
  }

  private static void paintStats(Graphics g, int y) 
  {
    if ((!inputLocked) && (action == Canvas.UP) && (menuSelected > 0)) {
      refreshCanvas = true;
      menuSelected = menuSelected - 1;
      consumeKey();
    }
    if ((!inputLocked) && (action == Canvas.DOWN)
        && (menuSelected < menuCount - 4)) {
      refreshCanvas = true;
      menuSelected = menuSelected + 1;
      consumeKey();
    }
    if ((!inputLocked) && ((lastKey == -6) || (action == Canvas.FIRE))) {
      menuOpen = false;
      returnState = defaultChoice;
      defaultChoice = defaultScene;
      refreshCanvas = true;
      consumeKey();
    } else if (refreshCanvas) {
      clearScreen();
      backBuf.setColor(0, 64, 192);
      for (int i4 = 0; i4 < fame; i4++) {
        // The row index selects content after scrolling. Row 0 is rank, 1 is date and gold, 2 is
        // charisma, 3 is strength and intelligence, 4 is item icons, 5 is item counts. Row 6 draws
        // nothing.
        switch (i4 + menuSelected)
        {
        case 0:
          backBuf.drawString(dialogTexts[0], 1, 14 + i4 * 14, 0);
          break;
        case 1:
          backBuf.drawString(dialogTexts[4], 1, 14 + i4 * 14, 0);
          backBuf.drawString(dialogTexts[5], 119
              - backBuf.getFont().stringWidth(dialogTexts[5]) - 1, 14 + i4 * 14, 0);
          break;
        case 2:
          backBuf.drawString(dialogTexts[2], 1, 14 + i4 * 14, 0);
          break;
        case 3:
          backBuf.drawString(dialogTexts[1], 1, 14 + i4 * 14, 0);
          backBuf.drawString(dialogTexts[3], 119
              - backBuf.getFont().stringWidth(dialogTexts[3]) - 1, 14 + i4 * 14, 0);
          break;
        case 4:
          int i5 = 0;
          for (int i6 = 0; i6 <= 6; i6++) {
            if ((itemCounts[i6] <= 0) || (i6 == 3)) {
              continue;
            }
            if (itemCounts[i6] > 1)
              iconSprite.drawFrame(backBuf, 4 + i5 * 19 + 1, 14 + i4 * 14, i6);
            iconSprite.drawFrame(backBuf, 4 + i5 * 19, 15 + i4 * 14, i6);
            i5++;
          }
          break;
        case 5:
          int i6 = 0;
          for (int i7 = 0; i7 <= 6; i7++) {
            if ((itemCounts[i7] <= 0) || (i7 == 3)) {
              continue;
            }
            backBuf.drawString("" + itemCounts[i7], 8 + i6 * 19, 0 + i4
                * 14 + 17, 0);

            if (i4 == 0) {
              if (itemCounts[i7] > 1)
                iconSprite.drawFrame(backBuf, 4 + i6 * 19 + 1, 0, i7);
              iconSprite.drawFrame(backBuf, 4 + i6 * 19, 1, i7);
            }
            i6++;
          }
        }
      }

      backBuf.fillRect(0, 0, 122, 14);
      backBuf.setColor(255, 255, 255);
      backBuf.drawString(strings[45], 122 - backBuf.getFont().stringWidth(strings[45]) >> 1, 0, 0);
      if (menuCount > 4) {
        backBuf.setColor(192, 192, 255);
        backBuf.fillRect(119, 14, 3, 56);
        backBuf.setColor(64, 64, 255);
        backBuf.fillRect(119, 14 + menuSelected * menuSpacing, 3, 4
            * menuSpacing + menuRemainder);
      }
      refreshCanvas = false;
    }
    drawTextBox(g, y, false, 5);
  }

  private static int levelFromExperience(int score) 
  {
    int level = 0;
    for (int i = 0; i < 9; i++) {
      if (score >= levelScores[i])
        level = i;
    }
    return level;
  }

  private static boolean isUnlocked(int id) {
	  boolean res = false;
	  switch (id)
  {
    case 27:
      boolean i5 = false;
      for (int i4 = 0; i4 <= 6; i4++)
        if ((itemCounts[i4] > 0) && (i4 != 3))
          i5 = true;
      if (i5)
        res = true;
      break;
    case 14:
    case 21:
      if (energy >= 5)
        res = true;
      break;
    case 30:
      if (morale >= 10)
        res = true;
      break;
    case 22:
      if (energy >= 30)
        res = true;
      break;
    case 13:
    case 20:
    case 25:
    case 37:
      if (energy >= 10)
        res = true;
      break;
    case 12:
      if (energy < 100)
        res = true;
      break;
    case 46:
      if (morale >= 70)
        res = true;
      break;
    case 28:
      if (morale >= 20)
        res = true;
      break;
    case 47:
      if (morale >= 40)
        res = true;
      break;
    case 29:
    case 48:
      if (morale >= 100)
        res = true;
      break;
    case 39:
    case 40:
    case 41:
      if (energy >= 35)
        res = true;
      break;
    case 36:
      if ((energy >= 25) && (gold >= 10))
        res = true;
      break;
    case 42:
    case 38:
      if ((energy >= 50) && (armorBroken))
        res = true;
      break;
    case 43:
      if ((energy >= 20) && (gold >= 5))
        res = true;
      break;
    case 44:
      if ((energy >= 20) && (gold >= 10))
        res = true;
      break;
    case 33:
      if (gold >= 15)
        res = true;
      break;
    case 34:
      if (gold >= 20)
        res = true;
      break;
    case 35:
      if (gold >= 10)
        res = true;
      break;
    case 19:
      if (energy >= 15)
        res = true;
      break;
    case 26:
      if ((adsOn) && (bonusUnlocked) && (energy >= 60))
        res = true;
      break;
    case 23:
      if ((adsOn) && (energy >= 25) && (gold >= 10))
        res = true;
      break;
    case 45:
      if ((energy >= 25) && (gold >= 5))
        res = true;
      break;
    case 18:
      if ((energy >= 40) && (bronzeMedal))
        res = true;
      break;
    case 32:
      if (morale >= 80)
        res = true;
      break;
    default:
      break;
  }
  return res;
  }

  // Collects the codes that the rank score allows and picks one at random.
  private static int pickRandomTile() {
    int sel = 0;
    int[] tiles = new int[23];
    tiles[sel++] = 0;
    
    if (day > 14)  tiles[sel++] = 1;
    if (experience >= 501)  tiles[sel++] = 2;
    if (experience > 50)  tiles[sel++] = 3;
    if (experience >= 1201)  tiles[sel++] = 4;
    if (experience >= 1601)   tiles[sel++] = 5;
    if (experience >= 501) tiles[sel++] = 6;
    if (experience >= 851)  tiles[sel++] = 7;
    if (experience >= 2551)  tiles[sel++] = 8;
    if (experience >= 2551)  tiles[sel++] = 9;
    if (experience >= 2051)  tiles[sel++] = 10;
    if (experience >= 181)  tiles[sel++] = 11;
    if (experience >= 181)  tiles[sel++] = 12;
    if (experience >= 2051)  tiles[sel++] = 13;
    if (experience >= 851)  tiles[sel++] = 14;
    if (experience >= 1201)  tiles[sel++] = 15;
    if (experience >= 1601)  tiles[sel++] = 16;
    if (experience >= 1601)  tiles[sel++] = 17;
    
    if (experience >= 1201)  tiles[sel++] = 18;
    if (experience >= 851)  tiles[sel++] = 19;
    if (experience >= 181)  tiles[sel++] = 20;
    if (experience >= 501)  tiles[sel++] = 21;
    if (experience >= 501)   tiles[sel++] = 22;
    return 27 + tiles[randomInt(sel)];
  }

  private void paintScreen(Graphics g)
  {
    pressOffset = tick % 6;
    int i3 = 0;
    if (pressOffset == 4)
      i3 = 2;
    if (pressOffset == 5)
      i3 = 4;
    pressOffset -= i3;

    switch (returnState) 
    {
    case 1:
      drawOpening(g);
      break;
    case 29:
      drawTitle(g);
      break;
    case 28:
      drawSequence(g);
      break;
    case 48:
      updateTitleScene(g);
      break;
    case 16:
      drawResetScene(g);
      break;
    case 47:
      drawChoiceScene(g);
      break;
    case 46:
      drawFloatingImage(g);
      break; 
    case 2:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawMenuA(g);
      else {
        drawBackdrop(g);
        drawTextScene(g, 2);
      }
      drawEnergyBar(g);
      break;
    case 3:
      drawMenuB(g); 
      drawEnergyBar(g);
      break;
    case 4:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawMenuC(g);
      else {
        drawBackdrop(g);
        drawTextScene(g, 2);
      }
      drawEnergyBar(g);
      break;
    case 11:
      drawMenuD(g);
      drawEnergyBar(g);
      break;
    case 5:
      updateMenuOne(g);
      drawEnergyBar(g);
      break;
    case 44:
      drawOptionsMenu2(g);
      drawEnergyBar(g);
      break;
    case 6:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        updateMenuThree(g);
      else {
        drawBackdrop(g);
        drawTextScene(g, 2);
      }
      drawEnergyBar(g);
      break;
    case 7:
      updateMenuFour(g);
      drawEnergyBar(g);
      break;
    case 8:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        updateMenuTwo(g);
      else {
        drawBackdrop(g);
        drawTextScene(g, 2);
      }
      drawEnergyBar(g);
      break;
    case 24:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawInventoryScreen(g);
      else {
        drawBackdrop(g);
        drawTextScene(g, 2);
      }
      drawEnergyBar(g);
      break;
    case 12:
      drawMainLoop(g);
      drawEnergyBar(g);
      break;
    case 41:
      drawMainRound(g);
      break;
    case 27:
      updateRollChoice(g);
      if ((defaultChoice == 23) || (defaultChoice == 24))
        drawEnergyBar(g);
      break;
    case 10:
      drawMainMenu(g);
      drawEnergyBar(g);
      break;
    case 26:
      drawBattleScreen(g);
      drawEnergyBar(g);
      break;
    case 38:
      updateDecisionScreen(g);
      break;
    case 23:
      drawCombatResult(g);
      drawEnergyBar(g);
      break;
    case 25:
      drawRewardScreen(g);
      drawEnergyBar(g);
      break;
    case 42:
      drawResult(g);
      drawEnergyBar(g);
      break;
    case 15:
      drawMenu(g);
      break;
    case 19:
      drawSaveSlots(g);
      break;
    case 9:
      drawOptionsMenu(g);
      break;
    case 40:
      drawMeterScene(g);
      break;
    case 39:
      paintReelGame(g);
      break;
    case 49:
      drawTimedScene(g);
      break;
    case 50:
      drawTimedScene(g);
      drawEnergyBar(g);
      break;
    }
  }

  private static void drawBackdrop(Graphics g)
  {
    g.drawImage(backgroundImage2, 0, 0, 0);
    if ((difficulty2 != 5) || (counter != 1))
      return;
    g.drawImage(overlayImage, 50, 7, 0);
  }

  // Adds to the rank score and, on a change of level, notes the hint section.
  private static void addExperience(int amount) 
  {
    if (levelFromExperience(experience) != levelFromExperience(experience
        + amount))
      hintCount = 141 + levelFromExperience(experience + amount) - 1;
    experience += amount;
  }

  // Draws a tooltip box; a text too long for it scrolls back and forth.
  private static void drawTooltip(Graphics g, int x,
      int y, String text, boolean selected)
  {
	int textWidth = font.stringWidth(text) + 2;
    int boxWidth = textWidth;
    int lxOffset = 0; // whether the text must be clipped
    if (boxWidth > 125) 
    {
      boxWidth = 125;
      lxOffset = 1;
      if (selected) {
        pendingInput = pendingInput + 1;
        // The scroll counter runs from 0 to twice the overflow and wraps, so the text slides left
        // and then back right. With a string 140 wide, textWidth is 142 and the overflow is 17, so
        // pendingInput counts 0 to 34.
        if (pendingInput > 2 * (textWidth - 125))
          pendingInput = 0;
      }
    } else if (selected) {
      pendingInput = 0;
    }
    
    x -= 4;
    y -= 15;
    if (y < 1)
      y += 34;
    if (y + 14 > 124)
      y = 110;
    if (x + boxWidth > 126)
      x = 126 - boxWidth;
    if (x < 1)
      x = 1;
    // The box position and size, and so where its text goes, are settled above.

    g.setColor(255, 255, 255);
    g.fillRect(x + 1, y + 1, boxWidth - 1, 14);
    g.setColor(211, 52, 0);
    g.drawLine(x + 1, y, x + boxWidth - 1, y);
    g.drawLine(x + 1, y + 14 + 1, x + boxWidth - 1, y + 14 + 1);
    g.drawLine(x, y + 1, x, y + 14);
    g.drawLine(x + boxWidth, y + 1, x + boxWidth, y + 14);

    if (lxOffset != 0)
      g.setClip(x + 2, y + 2, boxWidth - 3, 12);
    g.setColor(0, 0, 0);
    if (selected)
    {
      if (pendingInput < textWidth - boxWidth)
        g.drawString(text,
            x + 2 + 0 - pendingInput, y + 2 - 1, 0);
      else
        g.drawString(text, x + 2 + 0 - 2
            * (textWidth - boxWidth) + pendingInput, y + 2 - 1, 0);
    }
    else
    {
      g.drawString(text, x + 2 + 0, y + 2 - 1, 0);
    }

    if (lxOffset != 0)
      g.setClip(0, 0, 128, 127);
  }

  // The status text in the top left corner
  private static void drawToast(Graphics g) 
  {
    int i3 = font.stringWidth(statusText) + 2;
    g.setColor(223, 223, 192);
    g.fillRect(0, 0, i3 - 1, 14);
    g.setColor(0, 0, 0);
    g.drawString(statusText, 1, 0, 0);
    g.setColor(211, 52, 0);
    g.drawLine(0, 14, i3 - 2, 14);
    g.drawLine(i3 - 1, 0, i3 - 1, 13);
  }

  /**
   * The morale meter.
   * @param g
   */
  private static void drawSideBar(Graphics g) 
  {
    g.setClip(0, 0, 12, 72);
    g.drawImage(sideBarImage, 0, 0, 0);
    int i3 = 1 + (100 - morale) / 5 * 3;
    g.setClip(2, i3, 8, 72 - i3);
    int i4 = 12;
    if (morale > 20)
      i4 += 8;
    if (morale > 65)
      i4 += 8;
    g.drawImage(sideBarImage, -i4 + 2, 0, 0);
  }


    private static void drawOpening(Graphics g) {
        // Scroll the tiled background while the slide position is 16 or more.
        g.setClip(0, 0, 128, 127);
        if (slideX >= 16) frameCount++;
        for (int x = -(frameCount % 50); x < 128; x += 50)
            g.drawImage(prizeImage, x, 0, 0);
        if (phase == 8) {
            int x = slideX;
            if (x < 0) x = 0;
            g.setClip(0, 0, 128, 127);
            g.drawImage(backgroundImage2, x, 0, 0);
            g.setClip(0, 0, slideX, 127);
        }
        g.drawImage(overlayImage, 58, 47, 0);
        int top = 5;
        if (lineCount < top) top = lineCount;
        // The y passed to drawTextScene: lineCount of 0 gives 123, and 5 or more gives 53 (123 - 14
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
                // before gameForm replaces the canvas, and phase stays at 3 until the form's
                // command sets 4.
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
                slideX = 178;
                phase = 8;
            }
            return;
        }

        if (phase == 8) {
            // Once the slide-in is done, start the game;
            //  otherwise keep sliding, slower near the end.
            if (slideX <= -1) {
                combos = selection;
                resetGame(combos);
                // Puts the menu visibleLines on entry 3, the first entry handled by drawMenuA.
                selection = 3;
                changeScene(2, true);
                currentPage = 4;
                currentLine = lineStarts[currentPage];
                layoutText(messages[currentLine]);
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
     * Menu with entries 3 to 9. Key moves are handled before the switch, so the visibleLines and the
     * fire action use the new selection in the same frame. A direction with no listed move leaves
     * selection as it is but still consumes the key.
     */
    private static void drawMenuA(Graphics g) {
        // Move the visibleLines on joypad input.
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
        if (returnState == 2) drawMeterScene(g);
        drawToast(g);
        switch (selection) {
            case 3: {
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
                cursorSprite.drawFrame(g, 98 - pressOffset, 94 + pressOffset, 0);
                drawTooltip(g, 98, 94, strings[99], true);

                // Switch scene on fire key press, except on
                //  the last two days of each week.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
                cursorSprite.drawFrame(g, 18 - pressOffset, 94 + pressOffset, 0);
                drawTooltip(g, 18, 94, strings[104], true);

                // On fire key press, reset the outing state, then
                //  either show a text page or switch scene.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        markLines = false;

                        pauseActive = 0;
                        sx = 30;
                        doorSeen = false;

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
                                    adState = 152;
                                    currentLine = lineStarts[currentPage];
                                    layoutText(messages[currentLine]);
                                    changeScene(50, false);
                                } else {
                                    luck = 0;
                                    selection = 46;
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
     * Menu with entries 10 to 15. Entry 15 returns to scene 2 with the visibleLines on returnState.
     * Entries 12 to 14 draw visibleLines frame 1 while locked.
     */
    private static void drawMenuB(Graphics g) {
        // Move the visibleLines on joypad input.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
                cursorSprite.drawFrame(g, 58 - pressOffset, 50 + pressOffset, ((isUnlocked(13) == true) ? 0 : 1));
                drawTooltip(g, 58, 50, strings[108], true);

                // On fire key press, pick a text page whose range
                //  grows with the score, if available.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(13) == true) {
                            int i = 1;
                            if (scoreTotal > 501) i++;
                            if (scoreTotal > 851) i++;
                            if (scoreTotal > 1201) i++;
                            if (scoreTotal > 1601) i++;
                            currentPage = 6 + randomInt(i);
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
                // Draw the visibleLines and its tooltip.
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
                // Draw the visibleLines and its tooltip.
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

    private static void drawMenuC(Graphics g) {
        // Move the visibleLines on joypad input.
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
                // Draw the visibleLines and its tooltip.
                cursorSprite.drawFrame(g, 42 - pressOffset, 42 + pressOffset, ((isUnlocked(22) == true) ? 0 : 1));
                drawTooltip(g, 42, 42, strings[113], true);

                // Show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        if (isUnlocked(22) == true) {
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
                // Draw the visibleLines and its tooltip.
                cursorSprite.drawFrame(g, 114 - pressOffset, 28 + pressOffset, 0);
                drawTooltip(g, 114, 28, strings[139], true);

                // Switch scene on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        // Starts drawMenuD's visibleLines on its top entry.
                        selection = 25;
                        changeScene(24, true);
                        consumeKey();
                    }
                }
                break;
            }

            case 25: {
                // Draw the visibleLines and its tooltip.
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
     * visibleLines is drawn 28 pixels above its tooltip, and the tooltip of the selected entry gets
     * true.
     */
    private static void drawMenuD(Graphics g) {
        // Move the visibleLines on joypad input.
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
                // Draw the visibleLines.
                cursorSprite.drawFrame(g, 32 - pressOffset, 36 + pressOffset, ((isUnlocked(23) == true) ? 0 : 1));

                // Switch scene or show a text page on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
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
                // Draw the visibleLines.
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
                // Draw the visibleLines.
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
                // Draw the visibleLines.
                cursorSprite.drawFrame(g, 32 - pressOffset, 84 + pressOffset, 0);

                // Go back on fire key press.
                if (! dialogActive) {
                    if (cmdDialogType == 8) {
                        selection = returnState;
                        changeScene(4, true);
                        consumeKey();
                    }
                }
                break;
            }
        }
    }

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
                logoSprite.drawFrame(g, 56, 55, (frameCount >>2) % 2);
                luck += 4;
                if (luck > 100) luck = 100;
                if (frameCount > 23) {
                    // Advance the date, rolling over at the end
                    //  of each month and year.
                    day++;
                    dayOfMonth++;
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
                    statusText = "" + strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month + ".";
                    luck = 100;
                    plotStage++;
                    bonusState++;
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
                    if (cooldowns[3] > 0)
                        if (day > specialDay)
                            cooldowns[3] = 0;
                    // Advance to the next phase, and save the
                    //  game every seventh day.
                    phase = 2;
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


    private static void drawOptionsMenu2(Graphics g) {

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
        if (currentLine > lineEnds[currentPage]) {
            if (!adsOn) {
                addExperience(5);
                adsOn = true;
            } else {
            	int i;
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

                if ((i = 10 + itemCounts[3] * 5 - (shield + boost >> 3)) < 1) {
                    i = 1;
                }

            }

            addExperience(i);
            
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
        iconSprite.drawFrame(g, 2 + i * 18, 24, 3);
        if (selection == 7) {
            cursorSprite.drawFrame(g, 8 + i * 18 - pressOffset, 10 + pressOffset, 0);
            drawTooltip(g, i * 18, 58, strings[4], false);
        }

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
                    if (itemUsed) {
                        currentPage = 73;
                    } else {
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
            // saveData. The visibleLines only moves onto a non-zero entry.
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
            if (!inputLocked && action == DOWN && menuScroll < lineCount - 5) {
                ++menuScroll;
                needsRedraw = true;
                consumeKey();
            }
        }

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
            if (saveData[71] == (byte) 0) {
                stopMusic();
                stopThread();
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(inputForm);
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
                Display.getDisplay(LadyKillerMIDP.instance).setCurrent(inputForm);
            } else {
                String s = "";
                if (saveData[70 + menuSelected] == 1) {
                    s = strings[12];
                    if (cooldowns[0] > 0) {
                        s = s + " " + strings[28];
                        phase = 1;
                    } else {
                        s = s + " " + strings[13];
                        selection = 2;
                        phase = 2;

                    }
                } else if (saveData[70 + menuSelected] == 2) {
                    s = strings[15];
                    if (cooldowns[1] > 0) {
                        s = s + " " + strings[28];
                        phase = 1;
                    } else {
                        s = s + " " + strings[16];
                        selection = 2;
                        phase = 3;
                    }
                } else if (saveData[70 + menuSelected] == 3) {
                    s = strings[18];
                    if (cooldowns[2] > 0) {
                        s = s + " " + strings[28];
                        phase = 1;
                    } else {
                        s = s + " " + strings[19];
                        selection = 2;
                        phase = 4;
                    }
                } else if (saveData[70 + menuSelected] == 4) {
                    s = strings[21];
                    if (cooldowns[3] > 0) {
                        s = s + " " + strings[23 + itemCounts[3]] + ". " + strings[29];
                        phase = 1;
                    } else {
                        menuRemainder = day + 7;
                        if (day % 7 == 6) {
                            menuRemainder--;
                        } else if (day % 7 == 0) {
                            menuRemainder -= 2;
                        }
                        s = s + " " + strings[23 + itemCounts[3]] + ". " + strings[22];
                        selection = 2;
                        phase = 5;
                    }
                }
                layoutText(s);
            }
        }

        if (needsRedraw) {
            clearScreen();
            screenGraphics.setColor(0, 0, 0);
            for (i = 0; i < menuCount; i++) {
                screenGraphics.drawString(labels[i + menuScroll], 1, 0 + i * 14, 0);
            }
            // The scroll bar appears only when lineCount exceeds 5, the same bound that keeps
            // menuScroll between 0 and lineCount - 5.
            if (lineCount > 5) {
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
            if (tick % 4 < 2) {
                g.setColor(0, 0, 0);
            } else {
                g.setColor(160, 160, 160);
            }
            g.drawString(inputText, 6, 17, 0);
        }
        g.setColor(0, 0, 0);
        if ((!loaded) && (phase >= 2) && (phase <= 5)) {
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


    private static void drawMeterScene(Graphics g) {
        if (action == RIGHT && leftBoxState < 110) {
            leftBoxState += 4;
        }
        if (action == LEFT && leftBoxState > 0) {
            leftBoxState -= 4;
        }
        g.setColor(166, 230, 230);
        g.fillRect(0, 0, 128, 128 - 1);
        g.setColor(152, 208, 208);
        g.fillRect(16, 16, 128 - 32, 127 - 16);
        g.setColor(0, 0, 0);
        g.drawRect(1, 1, 128 - 3, 10);
        if ((camX << 4) / camY > 128 - 6) {
            g.fillRect(3, 3, 128 - 6, 10 - 3);
        } else {
            g.fillRect(3, 3, (camX << 4) / camY, 10 - 3);
        }
        g.drawString("$ " + age, 2, 13, 0);

        if (bulletCount == -1) {
            if (currentLine < lineStarts[currentPage] || currentLine > lineEnds[currentPage]) {
                g.drawString(strings[82], 128 - font.stringWidth(strings[82]) >> 1, 19, 0);
                if (!isActive && action == FIRE) {
                    bulletCount = 0;
                }
            }
        } else {
            if (camX > 0) {
                camX--;
            }
            if (camX > 0 && tick % 10 == 0 && randomInt(10) < 8) {
                queueSlot(randomInt(2), 2 + randomInt(3));
            }
            for (int i = 0; i < 12; i++) {
                if (enemyAlive[i]) {
                    enemyY[i] += enemyType[i];
                    if (enemyY[i] > 128 - 1) {
                        enemyAlive[i] = false;
                    }
                    if (enemyX[i] + 9 > leftBoxState && enemyX[i] + 9 < leftBoxState + 18 && enemyY[i] + 12 - 2 > groundY && enemyY[i] + 2 < groundY) {
                        playMusic(0);
                        age += frameTimers[enemyHp[i]];
                        enemyAlive[i] = false;
                    }
                    coinSprite.drawFrame(g, enemyX[i], enemyY[i], enemyHp[i]);
                }
            }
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
        camX = (30 - (strength >> 4)) * 1000 / 80;
        camY = (camX << 4) / (128 - 7);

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

            if (randomInt(bulletCount) == 0 && frameTimers[1] == 0) {
                groundY = 1 + randomInt(5);
                if (groundY > 4) {
                    groundY = 4;
                }

                if (groundY == 4)
                    frameTimers[1] = 18;
                else {
                    frameTimers[1] = 9;
                }
                if (groundY != 4 && randomInt(3) == 0) {
                    leftBoxState = 4;
                    frameTimers[0] = 9;
                }
            }

            if (camX > 0 && leftLives > 0 && rightLives > 0) {
                camX--;
            }
        } else {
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
        if ((camX << 4) / camY > 128 - 7) {
            g.fillRect(3, 3, 128 - 7, 10 - 3);
        } else {
            g.fillRect(3, 3, (camX << 4) / camY, 10 - 3);
        }
        g.setColor(0, 128, 0);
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
                if (!isActive && action == FIRE) {
                    bulletCount = 16 - (strength >> 4);
                }
            }
        }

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
                if (bulletCount == 0) {
                    consumeKey();
                    return;
                }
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
                    // Precedence makes this (charisma + intelligence) >> 2. A roll under 20 succeeds;
                    // with a sum of 80 the bound is 60 - 20 = 40.
                    if (randomInt(60 - (charisma + intelligence >> 2)) < 20) {
                        currentPage = 65;
                        healthFlag = false;
                        codeFlag = false;
                    } else {
                        currentPage = 66;
                        score -= 20;
                        if (score < 0) {
                            score = 0;
                        }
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
        if (tick < 62) {
            if (!isActive && action == LEFT) {
                if (selection == 31) {
                    selection = 27;
                } else if (selection == 32) {
                    selection = 28;
                } else if (selection == 33) {
                    selection = 29;
                }
                consumeKey();
            }

            if (!isActive && action == RIGHT) {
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

            if (!isActive && action == UP) {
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

            if (!isActive && action == DOWN) {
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
                if (!isActive && action == FIRE && tick < 62) {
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
                if (!isActive && action == FIRE && tick < 62) {
                    if (isUnlocked(28)) {
                        if (rank < 5) {
                            int i;
                            int k;
                            do {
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
                if (!isActive && action == FIRE && tick < 62) {
                    if (tick < 62) {
                        if (isUnlocked(29)) {
                            playMusic(2);
                            currentPage = 80;
                            currentLine = lineStarts[currentPage];
                            layoutText(messages[currentLine]);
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
                if (!isActive && action == FIRE && tick < 62) {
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
                if (!isActive && action == FIRE && tick < 62) {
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
                if (!isActive && action == FIRE && tick < 62) {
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
                if (!isActive && action == FIRE && tick < 62) {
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
        if (tick % 4 == 0) {
            pageOffset = 8 + randomInt(85);
            pusaY = 16 + 8 + randomInt(80);
        }
        switch (phase) {
            case 0:
                if (!isActive && action == FIRE) {
                    phase = 1;
                    consumeKey();
                    return;
                }
                break;

            case 1:
                drawTextScene(g, 2);
                // While text is shown, the image's y is kept at lineCount * 14 or more.
                if (pusaY < lineCount * 14) {
                    pusaY = lineCount * 14;
                }
                if (currentLine > lineEnds[currentPage]) {
                    int k1 = morale + (itemCounts[3] * morale >> 2);
                    addExperience(k1 + itemCounts[3] * 5 * 4);
                    selection = 26;
                    if (itemCounts[3] < 4) {
                        itemCounts[3]++;
                    }
                    backgroundImage = null;
                    changeScene(24, true);
                }
                break;
        }
    }

	private static void drawOptionsMenu(Graphics g)
	{
		// Keys move the visibleLines only while tick is below 62. From then on the items, the visibleLines and
		// FIRE handling are all skipped.
		if (tick < 62)
		{
			if (!inputLocked && action == Canvas.LEFT)
			{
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
					if (rank < 3)
					{
						int temp;
						// pick a page that differs from the last two shown
						do
						{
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
			int temp = lineCount * 14;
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
			g.fillRect(0, 0, 128, 127);
			System.gc();
			selectBackground(11);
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
			drawTooltip(g, 0, 4, strings[61], false);
			break;
		case 100:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 127);
			drawTextScene(g, 2);
			if (currentLine > lineEnds[currentPage])
			{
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
			if (s != null)
				if (s.startsWith("~") || s.startsWith("!"))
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
				s = fetchUrl(strings[1] + "?b=" + animTicks + "," + strings[0] + "," + day + "," + distance + "," + experience + "," + 8 + "," + ((MIDlet)LadyKillerMIDP.instance).getAppProperty("MIDlet-Version") + "," + level);
			} catch (Exception e)
			{}
			int strPos1 = 0;
			int strPos2 = 0;
			String temp = null;
			if (s != null)
			{
				// the score is the third '|'-separated field, followed by five name/score pairs; a
				// reply not laid out so, such as a refusal, leads to phase 11
				try
				{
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
							profileScores[i] = -1;
						}
						strPos1 = strPos2;
					}
					phase = 12;
				} catch (Exception e)
				{
					phase = 11;
				}
			}
			else
			{
				phase = 11;
			}
		}
		saveGame();
	}

	private static synchronized String fetchUrl(final String url) throws IOException
	{
		String result = null;
		InputConnection c = null;

		try
		{
			c = (InputConnection)Connector.open(url);
			inputStream = c.openInputStream();

			int b;
			StringBuffer buffer = new StringBuffer();
			while ((b = inputStream.read()) != -1)
			{
				buffer.append((char)b);
			}
			result = buffer.toString();

		} catch (Exception e)
		{} finally
		{
			try
			{
				inputStream.close();
				c.close();
			} catch (Exception e)
			{}
		}

		return result;
	}

	// keeps A-Z and 0-9, other characters become two letters a-p from their low byte
	private static String encodeUserId(String text)
	{
		if (text == null)
			return "";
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
				result.append((char) ('a' + ((ch >> 4) & 0X0F)));
				result.append((char) ('a' + (ch & 0X0F)));
			}
		}

		return result.toString();
	}

	private static String buildCode(final int fields[])
	{
		int[] bits = { 4, 5, 8, 8, 5 };
		if (fields.length == bits.length)
		{
			try
			{
				for (int i = 0; i < bits.length; i++)
				{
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
		char outChars[] = "ABCDEFGHJKLMNPQRSTUVXZO123456789".toCharArray();
		StringBuffer sb = new StringBuffer((bitCount / 5) + 2);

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

		sb.append(outChars[chk & 0xF]);
		sb.append(outChars[(chk >> 4) & 0xF]);

		return sb.toString();
	}

  private static void updateMenuOne(Graphics g) {
    if (!inputLocked && action == LEFT) {
      if (selection == 34) {
        selection = 33;
      } else if (selection == 35) {
        selection = 36;
      }

      consumeKey();
    }

    if (!inputLocked && action == RIGHT) {
      if (selection == 33) {
        selection = 34;
      } else if (selection == 36) {
        selection = 35;
      }

      consumeKey();
    }

    if (!inputLocked && action == UP) {
      if (selection == 36) {
        selection = 33;
      } else if (selection == 35) {
        selection = 34;
      }

      consumeKey();
    }

    if (!inputLocked && action == DOWN) {
      if (selection == 34) {
        selection = 35;
      } else if (selection == 33) {
        selection = 36;
      }

      consumeKey();
    }

    drawBackdrop(g);
    drawToast(g);
    switch (selection) {
      case 33:
        cursorSprite.drawFrame(g, 6 - pressOffset, 42 + pressOffset, isUnlocked(33) ? 0 : 1);
        drawTooltip(g, 6, 42, strings[110], true);
        if (!inputLocked && action == FIRE) {
          if (isUnlocked(33)) {
            gold -= 15;
            ++itemCounts[4];
            currentPage = 50;
          } else {
            currentPage = 164;
          }

          currentLine = lineStarts[currentPage];
          layoutText(messages[currentLine]);
          changeScene(50, false);
          consumeKey();
        }
        break;
      case 34:
        cursorSprite.drawFrame(g, 98 - pressOffset, 28 + pressOffset, isUnlocked(34) ? 0 : 1);
        drawTooltip(g, 98, 28, strings[111], true);
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
          selection = returnState;
          changeScene(2, true);
          consumeKey();
        }
    }

  }

  private static void updateMenuTwo(Graphics g) {
    if (!inputLocked && action == LEFT) {
      if (selection == 44) {
        selection = 43;
      } else if (selection == 43) {
        selection = 46;
      } else if (selection == 46) {
        selection = 45;
      }

      consumeKey();
    }

    if (!inputLocked && action == RIGHT) {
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
        if (!inputLocked && action == FIRE) {
          if (isUnlocked(43)) {
            currentPage = 53;
            gold -= 5;
            energy -= 20;
            if (charisma < 127) {
              ++charisma;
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
          if (isUnlocked(45)) {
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
        if (!inputLocked && action == FIRE) {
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
            charisma += 3;
            // Charisma is capped at 127, the same cap every other increment of charisma and strength
            // keeps.
            if (charisma > 127) {
              charisma = 127;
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
    if (!inputLocked && action == LEFT) {
      if (selection == 37) {
        selection = 36;
      } else if (selection == 36) {
        selection = 38;
      }

      consumeKey();
    }

    if (!inputLocked && action == RIGHT) {
      if (selection == 38) {
        selection = 36;
      } else if (selection == 36) {
        selection = 37;
      }

      consumeKey();
    }

    if (!inputLocked && action == UP) {
      if (selection == 39) {
        selection = 36;
      }

      consumeKey();
    }

    if (!inputLocked && action == DOWN) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
          if (isUnlocked(38)) {
            currentPage = 61;
            currentLine = lineStarts[currentPage];
            layoutText(messages[currentLine]);
            changeScene(38, true);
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
      case 39:
        cursorSprite.drawFrame(g, 68 - pressOffset, 108 + pressOffset, 0);
        drawTooltip(g, 68, 108, strings[141], true);
        if (!inputLocked && action == FIRE) {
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
    if (!inputLocked && action == LEFT) {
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

    if (!inputLocked && action == RIGHT) {
      if (selection == 43) {
        selection = 40;
      } else if (selection == 40) {
        selection = 41;
      } else if (selection == 42) {
        selection = 39;
      }

      consumeKey();
    }

    if (!inputLocked && action == UP) {
      if (selection == 43) {
        selection = 40;
      } else if (selection == 42) {
        selection = 40;
      } else if (selection == 39) {
        selection = 41;
      }

      consumeKey();
    }

    if (!inputLocked && action == DOWN) {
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
    switch (selection) {
      case 39:
        cursorSprite.drawFrame(g, 98 - pressOffset, 78 + pressOffset, isUnlocked(39) ? 0 : 1);
        drawTooltip(g, 98, 78, strings[123], true);
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
        if (!inputLocked && action == FIRE) {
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
    // This is the time limit per column, in frames. Intelligence 0 gives 1000 / 80 = 12 and
    // intelligence 100 gives 800 / 80 = 10. The first column gets 6 extra frames. A hit stays lit
    // until the timer falls below camY - 5, which is 7 at intelligence 0.
    camY = (1000 - intelligence * 2) / 80;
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
    if (bulletCount == 100) {
      g.setColor(0, 0, 0);
      if (currentLine < lineStarts[currentPage] || currentLine > lineEnds[currentPage]) {
        g.drawString(strings[82], 128 - font.stringWidth(strings[82]) >> 1, 39, 0);
        if (!inputLocked && action == FIRE) {
          // This is the number of columns to play. For example, intelligence 30 gives 10 + 5 = 15.
          bulletCount = 10 + intelligence / 6;
          frameTimers[0] = randomInt(3);
          frameTimers[1] = randomInt(2);
          if (frameTimers[1] == frameTimers[0]) {
            frameTimers[1] = 2;
          }
        }
      }
    } else if (bulletCount > 0) {
      if (camX == 0 || !inputLocked && (lastKey == 49 || lastKey == 50 || lastKey == 51)) {
        --bulletCount;
        if (camX == 0 || !inputLocked && lastKey == 49 && frameTimers[0] != 0 || !inputLocked && lastKey == 50 && frameTimers[0] != 1 || !inputLocked && lastKey == 51 && frameTimers[0] != 2) {
          playMusic(1);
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

        camX = camY;
        consumeKey();
      }

      --camX;
      // Running out of lives pays nothing and shows page 160. Finishing with lives left pays
      // intelligence * 2 gold and shows page 159. The gold is credited only after the result page
      // has been read.
      if (bulletCount == 0) {
        camX = 0;
        frameTimers[0] = -1;
        frameTimers[1] = -1;
        if (leftBoxState == 0) {
          age = 0;
          currentPage = 160;
        } else {
          age = intelligence * 2;
          currentPage = 159;
        }

        currentLine = lineStarts[currentPage];
        layoutText(messages[currentLine]);
      }
    }

    if (camX < groundY) {
      frameTimers[2] = -1;
    }

    bulletSprite.drawFrame(g, 50, 4, frameTimers[0]);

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
        if (bulletCount == 100) {
          consumeKey();
          return;
        }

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

    // Both values are charisma scaled down with a floor of 1. For example, charisma 127 gives 15
    // here and 7 below.
    frameTimers[0] = charisma >> 3;
    if (frameTimers[0] == 0) {
      frameTimers[0] = 1;
    }

    frameTimers[1] = charisma >> 4;
    if (frameTimers[1] == 0) {
      frameTimers[1] = 1;
    }

    age = 0;
    bulletCount = -1;
    // The time budget grows with charisma. Charisma 0 gives 20 * 1000 / 80 = 250, and charisma 127
    // gives 35 * 1000 / 80 = 437. camY then becomes 250 * 16 / 121 = 33, or 57 for the larger
    // budget.
    camX = (20 + (charisma >> 3)) * 1000 / 80;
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

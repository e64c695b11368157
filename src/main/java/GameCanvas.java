/*
 * Runs the game screen as a state machine on the static byte state: paint draws and advances the
 * current state each frame, keyPressed moves between states, and setMode switches states. setMode
 * also saves previousState and zeroes stateCounter, which each state reuses as its frame count,
 * row or page. Shop, equipment, item, skill and treasure panels edit the shared ByteTables and
 * hero arrays through cursor fields, and some draw methods set values that the next key press
 * relies on. saveGame and loadGame share one record whose field order must match. showNotify and
 * hideNotify divert play to pause state 9, and every paint ends by drawing Painter's depth-sorted
 * sprites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main canvas that holds the top-level state machine and draws the
 * current state on every frame.
 * Canvas that draws the shop, sell, inventory and character detail panels and the quantity
 * dialogs.
 */
/* 游戏与用户交互 */
public final class GameCanvas extends Canvas
{
	public static byte unusedByte = 0;
	/**
	 * Layout size in pixels. Nearly every panel centres itself as (screenWidth - boxWidth) / 2 and
	 * (screenHeight - boxHeight) / 2, so changing these moves all boxes; for example, a 176-pixel
	 * box on a 240-pixel screen starts at x 32.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * The small system font is set on the Graphics at the start of every paint, and fontHeight
	 * below is measured from it.
	 */
	protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Used to centre single text lines vertically, usually as y + fontHeight / 2 with a bottom
	 * anchor.
	 */
	public static int fontHeight = font.getHeight();
	/**
	 * Key codes for navigation and soft keys. keyPressed matches the literal numbers rather than
	 * these names: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft and -11
	 * back. STATE_NONE shares -3 with the left key.
	 */
	public static final int noKey = -1;
	public static final int KEY_DOWN = -2;
	public static final int STATE_NONE = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	/**
	 * The digit keys carry their character codes, '0' = 48 through '9' = 57. keyPressed treats 50,
	 * 52, 54 and 56 like up, left, right and down, 53 like fire, and 48 opens the party panel
	 * during field play.
	 */
	public static final byte KEY_NUM0 = 48;
	public static final byte KEY_NUM1 = 49;
	public static final byte KEY_NUM2 = 50;
	public static final byte KEY_NUM3 = 51;
	public static final byte KEY_NUM4 = 52;
	public static final byte KEY_NUM5 = 53;
	public static final byte KEY_NUM6 = 54;
	public static final byte KEY_NUM7 = 55;
	public static final byte KEY_NUM8 = 56;
	public static final byte KEY_NUM9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_POUND = 35;
	/**
	 * State ids. setMode and paint also use many bare numbers up to 50, so a state's number must
	 * match its case label in both paint and keyPressed. Several names here do not describe what
	 * paint does with their value.
	 */
	protected static final byte STATE_INIT = -3;
	protected static final byte STATE_LOGO = -2;
	protected static final byte STATE_SPLASH = -1;
	/**
	 * paint draws the title animation for 0; the selectable main menu is state 2, and state 1 is
	 * the loading progress bar.
	 */
	protected static final byte MENU_MAIN = 0;
	protected static final byte STATE_START = 1;
	protected static final byte stateForm = 2;
	/**
	 * Pause menu with five rows; stateCounter holds the highlighted row.
	 */
	protected static final byte STATE_PAUSE_MENU = 3;
	protected static final byte unusedK = 4;
	/**
	 * paint shows help for 5 and the about pages for 6; both page with stateCounter.
	 */
	protected static final byte stateElse = 5;
	protected static final byte stateN = 6;
	/**
	 * Field play. paint updates and draws the scene here, and most panels and shops return to this
	 * state when closed.
	 */
	protected static final byte DEFAULT_STATE = 7;
	protected static final byte unusedI = 8;
	protected static final byte unusedG = 9;
	protected static final byte unusedL = 10;
	protected static final byte unusedM = 11;
	protected static final byte unusedN = 12;
	protected static final byte unusedO = 13;
	protected static final byte unusedA = 14;
	protected static final byte unusedP = 15;
	protected static final byte unusedQ = 16;
	/**
	 * paint shows the ending lines for 18. State 21 returns to the main menu after ten frames.
	 */
	protected static final byte stateNull = 18;
	protected static final byte unusedR = 19;
	protected static final byte unusedS = 20;
	protected static final byte STATE_RETURNING = 21;
	protected static final byte unusedC = 22;
	protected static final byte unusedU = 23;
	protected static final byte unusedV = 24;
	protected static final byte unusedW = 25;
	protected static final byte unusedX = 26;
	protected static final byte unusedY = 27;
	protected static final byte unusedZ = 28;
	/**
	 * paint draws the discard confirmation for 29, the sell menu for 38, the buy quantity dialog
	 * for 41, the item sell panel for 42, the treasure bag for 46 and the multi-frame reward setup
	 * for 50.
	 */
	protected static final byte STATE_BAG = 29;
	protected static final byte unusedAB = 30;
	protected static final byte unusedAC = 31;
	protected static final byte unusedAD = 32;
	protected static final byte unusedAE = 33;
	protected static final byte unusedAF = 34;
	protected static final byte unusedAG = 35;
	protected static final byte unusedAH = 36;
	protected static final byte unusedAI = 37;
	protected static final byte modeDiscard = 38;
	protected static final byte unusedAK = 39;
	protected static final byte unusedAL = 40;
	protected static final byte STATE_DIALOG = 41;
	protected static final byte STATE_MESSAGE = 42;
	protected static final byte unusedAO = 43;
	protected static final byte unusedAP = 44;
	protected static final byte unusedAQ = 45;
	protected static final byte MENU_SHOP = 46;
	protected static final byte unusedAS = 47;
	protected static final byte unusedAT = 48;
	protected static final byte unusedAU = 49;
	protected static final byte ITEM_SIZE = 50;
	/**
	 * The program starts in STATE_INIT, which is -3.
	 * The game starts on the first splash screen, which drawLoadScreen handles.
	 * Starts at -3, the same value as STATE_NONE; showNotify and hideNotify leave this state alone
	 * instead of pausing.
	 */
	static byte state = -3;
	/**
	 * Restored by setMode(previousState) when sound settings, help, about or the gear detail view
	 * close, so they return to whichever screen opened them.
	 */
	static byte previousState = -3;
	/**
	 * Shared by all states and reset to 0 by setMode. Its meaning depends on the state: the
	 * highlighted row in menus 2 and 3, the page in help and about, and a frame count in timed
	 * states such as saving, loading and the fades.
	 */
	static int stateCounter = 0;
	static int tickCounter = 0;
	/**
	 * Incremented once at the start of every paint. Blinking, cursor nudges and frame colours use
	 * it modulo 2, 3, 5 or 8.
	 */
	public static int frameCounter = 0;
	/**
	 * Sound on or off. Sound settings toggle it, the opening sound prompt sets it, and leaving the
	 * pause state only restarts music while it is true.
	 */
	public static boolean running = true;
	GameState game;
	/**
	 * Set in the constructor so static code can reach the single canvas.
	 */
	static GameCanvas instance;
	SoundManager sound = new SoundManager();
	int scrollX = 0;
	int scrollY = 0;
	/**
	 * Highlight of drawYesNoDialog: 1 marks the left button and 0 the right.
	 */
	byte selectedOption = 1;
	/**
	 * Cycles 0 to 10, advancing on every other call of drawCursor. Cursor style 1 is drawn only on
	 * even values, so it blinks.
	 */
	byte blinkTimer = 0;
	/**
	 * Rows of four values handed to Painter.drawImage with image 69. drawCursor picks rows 0 to 2
	 * for the animated pointer and row 3 as the overlay of style 2.
	 */
	byte[][] pointerFrames = new byte[][] { {0, 0, 15, 13}, {15, 0, 13, 13}, {28, 0, 12, 13}, {40, 1, 11, 11} };
	/**
	 * Twelve rows for image 65, indexed through itemFrameIndex so that any non-negative item id
	 * maps to one of them.
	 */
	byte[][] itemIconFrames = new byte[][] { {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {0, 16, 16, 16}, {16, 16, 16, 16}, {32, 16, 16, 16}, {48, 16, 16, 16}, {64, 16, 16, 16}, {80, 0, 16, 16}, {80, 16, 16, 16} };
	/**
	 * Fourteen rows for image 51, indexed directly by a gear entry's type byte at index 1, so gear
	 * types must stay within 0 to 13.
	 */
	byte[][] gearIconFrames = new byte[][] { {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {0, 16, 16, 16}, {16, 16, 16, 16}, {32, 16, 16, 16}, {48, 16, 16, 16}, {64, 16, 16, 16}, {0, 32, 16, 16}, {16, 32, 16, 16}, {32, 32, 16, 16}, {48, 32, 16, 16} };
	/**
	 * Row in ByteTables.equipmentBag used by the equipment list, action menu, discard dialog and
	 * sell list. Each removal moves it up one row so it stays on an existing entry.
	 */
	byte cursorIndex;
	/**
	 * Recounted every time the equipment list or sell list is drawn. keyPressed clamps cursorIndex
	 * against it, so key handling uses the count from the last painted frame.
	 */
	byte gearCount;
	/**
	 * Written by drawing code (drawEquipScreen, checkUsable and drawEquipDetail) and read by key
	 * handlers and drawMenu. An action is allowed only if the last frame judged it possible.
	 * setMode clears it on every state change.
	 */
	static boolean selectionUsable;
	/**
	 * Cursor and entry count for the treasure bag. bagSize is recomputed in drawBag each frame.
	 */
	byte bagIndex;
	byte bagSize;
	/**
	 * Shared by the item list, the item shop list and the item sell panel. Entering each of them
	 * resets it to 0.
	 */
	byte itemCursor;
	byte itemCount;
	/**
	 * Reason text set by checkUsable when the highlighted item cannot be used. It is empty
	 * otherwise.
	 */
	String message;
	/**
	 * Skill slot 0 to 5 in the skill grid, laid out two per row.
	 */
	byte menuIndex;
	/**
	 * Learn menu choice: 0 advances the skill, 1 asks to forget it.
	 */
	byte confirmChoice;
	/**
	 * Shop menu row: 0 buy, 1 sell, 2 leave. It is shared by the gear shop and the item shop.
	 */
	byte  shopMenuIndex;
	/**
	 * Row of the buy or sell action menu: 0 performs the trade, 1 shows the details.
	 */
	byte 	tradeMenuIndex;
	byte 	buySelectedIndex;
	/**
	 * Rebuilt from scratch on every draw of the buy list, so its entries always follow the current
	 * party level.
	 */
	byte[][] buyItems;
	/**
	 * Nine rows of {present, item id, count} rebuilt on every draw of the item shop panel.
	 */
	byte[][] shopStock;
	/**
	 * quantity steps between 0 and maxQuantity in the quantity dialogs. maxQuantity is recomputed
	 * by whichever dialog is drawn, each frame.
	 */
	byte quantity;
	byte maxQuantity;
	/**
	 * Row of the party detail panel: 0 equipment, 1 items, 2 skills, 3 treasures.
	 */
	byte actionIndex;
	/**
	 * Colours for the selection frame. drawFrame indexes with frameCounter % 5, so only the first
	 * five entries are ever picked.
	 */
	int[] frameColors = new int[] {2484435, 1684387, 1349513, 1013098, 1349513, 1684387};
	/**
	 * Row of the equipment action menu: 0 equip, 1 view, 2 discard.
	 */
	byte gearActionIndex;
	/**
	 * rewardFrame counts frames of the reward screen; rewardFrames is the frame where it ends.
	 */
	byte rewardFrame;
	byte rewardFrames;
	/**
	 * Frame counter of the title screen. It counts up to 99 and then loops from 38, and the title
	 * accepts a key only once it has reached 38.
	 */
	byte introFrame;
	byte rowD;
	byte loopStep;
	byte wrapFlag = 0;
	// Dialog paging: first visible line, current text and its line count
	static byte dialogTopRow;
	static short dialogLine;
	static byte dialogRows;
	/**
	 * Title drawn above the dialog text in a separate colour.
	 */
	static String dialogTitle;
	/**
	 * Set by the confirm key. The next drawDialog call then leaves the dialog instead of drawing
	 * it and clears the flag.
	 */
	static boolean dialogClosing = false;
	/**
	 * Characters per dialog row. drawDialog splits each line into rows of this many characters
	 * with substring.
	 */
	static int charsPerLine = 10;
	/**
	 * Reset to white at the start of every drawDialog call.
	 */
	static int dialogTextColor;
	public static boolean dialogActive;
	/**
	 * Filled by loadTexts. dialogLine indexes the line currently shown.
	 */
	public static String[] dialogLines;
	/**
	 * Cell size of the 16-pixel grid used by drawFadeIn and drawTileShrink.
	 */
	byte lineHeight = 16;
	/**
	 * Lines scrolled upward by drawCredits, 17 pixels apart.
	 */
	private static final String[] INTRO_TEXT = {"\u52a9\u4e0b\uff0c\u8d70\u51fa\u4e86\u5149\u4e4b\u6751\u7684\u7ed3",
			"\u754c\uff0c\u5f00\u59cb\u4e86\u6f2b\u957f\u7684\u5386\u9669\u5f81\u7a0b\u3002"};
	short textScroll = 0;
	/**
	 * Paged 13 lines at a time by drawAbout; with four entries it fits on one page.
	 */
	private static final String[] ABOUT_TEXT = {"\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c",
			"\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a", "010-00000000", "support@publisher.example"};
	/**
	 * Paged 13 lines at a time by drawHelp. Its 33 entries give three pages: 0 to 12, 13 to 25 and
	 * 26 to 32.
	 */
	private static final String[] HELP_TEXT = {"=\u6545\u4e8b\u80cc\u666f=", "\u5728\u6c49\u671d\u672b\u5e74\uff0c",
			"\u671d\u5ef7\u79ef\u5f31\uff0c\u5929", "\u4e0b\u56db\u65b9\u7fa4\u96c4\u5e76",
			"\u8d77\u3002\u5176\u4e2d\u6709\u4e00\u652f", "\u81ea\u79f0\u201c\u6b8b\u5175\u201d\u7684",
			"\u6697\u6740\u90e8\u961f\u3002\u88ab\u4ed6", "\u4eec\u76ef\u4e0a\u7684\u730e\u7269\u6ca1",
			"\u6709\u4e00\u4e2a\u662f\u53ef\u4ee5\u9003", "\u8131\u7684\u3002\u6b64\u65f6\u5317\u51c9",
			"\u519b\u5934\u9886\u8463\u5353\u62e5\u5175", "\u81ea\u91cd\u4ee5\u5fe0\u81e3\u81ea\u5c45\uff0c",
			"\u5e26\u90e8\u961f\u8fdb\u9a7b\u6d1b\u9633\uff0c", "\u6b64\u4e3e\u906d\u53d7\u5230\u5168\u56fd",
			"\u5404\u8bf8\u4faf\u7684\u6781\u529b\u53cd", "\u5bf9\uff0c\u5e76\u4e14\u5f88\u5feb\u7684",
			"\u6210\u7acb\u4e86\u4ee5\u4e09\u4ee3\u4e3a", "\u5b98\u7684\u8881\u7ecd\u4e3a\u4e3b\u5c06",
			"\u7684\u5173\u4e1c\u519b\uff0c\u800c\u76ee", "\u6807\u6b63\u662f\u6d1b\u9633\u2026\u2026",
			"=\u64cd\u4f5c\u4ecb\u7ecd=", "\u5bfc\u822a\u952e\u4e0a\u4e0b\u5de6\u53f3:",
			"\u63a7\u5236\u89d2\u8272\u79fb\u52a8;", "\u5bfc\u822a\u952e\u786e\u8ba4\u952e\uff1a",
			"\u9009\u62e9\u9009\u9879\uff1b", "\u5de6\u8f6f\u952e\uff1a", "\u786e\u5b9a\u9009\u62e9\u6216",
			"\u8c03\u4e2d\u9014\u83dc\u5355\uff1b", "\u53f3\u8f6f\u952e/\u540e\u9000\u952e\uff1a",
			"\u53d6\u6d88\u9009\u62e9\uff0c", "\u6682\u505c\u8fd4\u56de\uff1b", "\u6e38\u620f\u4e2d0\u53f7\u952e:",
			"\u4eba\u7269\u5c5e\u6027\u83dc\u5355."};
	private int timer;
	final int cursorHeight;
	static boolean loaded;
	static int loadProgress = 0;
	boolean keyHeld;
	boolean repeatActive;
	/**
	 * While true, paint draws the toast from drawMessage and keyPressed ignores every key.
	 */
	boolean messageShowing;
	byte messageTimer;
	String messageText;
	/**
	 * Frames a toast stays up. drawMessage resets it to 12 after each toast ends.
	 */
	byte messageDuration;
	// 0 shows the message near the top, anything else in the middle of the screen
	byte messagePosition;
	/**
	 * When true during field play, paint switches directly to pause state 9, and state 9 clears it
	 * again.
	 */
	boolean flagSet;
	/**
	 * State to resume when the right soft key leaves pause state 9. showNotify and hideNotify fill
	 * it in.
	 */
	byte pausedState;
	/**
	 * Scroll position of the info text, passed through drawTextBox to drawScrollingText and stored
	 * back each frame. The right key moves it back by three characters, not below 0.
	 */
	int infoScroll;
	/**
	 * Opened by openStore at the start of each save or load and closed at its end.
	 */
	RecordStore recordStore;
	private Object lock;
	/**
	 * Read back from the save. Confirming row 0 of the main menu loads the save when it is true
	 * and starts a new game otherwise.
	 */
	boolean canContinue;
	boolean redraw;
	/**
	 * Builds the canvas in full-screen mode, publishes it through instance and creates the
	 * GameState. state keeps its field value -3, so the first paint shows the first splash screen.
	 */
	public GameCanvas(){
		cursorHeight = 13;
		keyHeld = false;
		repeatActive = false;
		messageShowing = false;
		messageText = "";
		messageDuration = 12;
		flagSet = false;
		infoScroll = 0;
		canContinue = false;
		redraw = false;
		setFullScreenMode(true);
		instance = this;
		game = new GameState();
	}
	/**
	 * Every state change goes through here. The old state is kept in previousState, and
	 * stateCounter is reset to 0 because the states reuse it as their own tick counter or selection
	 * index. selectionUsable is cleared so it does not carry over into the next state.
	 */
	public static void setMode(byte i)
	{
		stateCounter = 0;
		previousState = state;
		state = i;
		selectionUsable = false;
	}
	// Clears the visible area to black
	public void drawBackdrop()
	{
		Painter.drawRect((byte)1, Viewport.originX, Viewport.originY, screenWidth, screenHeight, true, 20, 0x0, 0x0);
	}
	/**
	 * State 12 asks whether to turn sound on. The left soft key turns sound on and plays track 0,
	 * the right soft key turns it off, and both continue to loading state 20.
	 */
	private void drawSoundPrompt(Graphics g)
	{
		fillScreen(g, 0x0);
		String[] x = new String[1];
		x[0] = "要打开声音吗？";
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], Viewport.originX+screenWidth/2, Viewport.originY+screenHeight/2, 0x20 | 1, 0xffffff, 50);
		drawPageArrows(0, 1);
	}
	/**
	 * State 13 is reached from row 1 of the main menu. The left soft key starts a new game and
	 * goes to loading state 1; the right soft key goes back to the main menu.
	 */
	private void drawDeleteConfirm(Graphics g)
	{
		fillScreen(g, 0x0);
		// The 140 by 70 box is centred, and the three text lines sit 20 pixels apart from 30
		// pixels above the centre.
		drawBox((short)((screenWidth-140)/2), (short)((screenHeight-70)/2), 140, 70, true, 7955016, 1);
		String[] x = new String[3];
		x[0] = "新游戏会删除";
		x[1] = "以前的存档";
		x[2] = "要重新开始吗";
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], Viewport.originX+screenWidth/2, Viewport.originY+screenHeight/2-30+i*20+fontHeight/2, 33, 0xffffff, 50);
		drawPageArrows(0, 1);
	}
	/**
	 * State 2. The origin is reset to 0,0 because field play may have moved it. stateCounter is
	 * the highlighted row 0 to 5, cycled by left and right in keyPressed.
	 */
	private void drawMainMenu(Graphics g)
	{
		Viewport.setOrigin(0, 0);
		Painter.drawImage(106, 0, 0, 20, (byte)0, 0);
		Painter.drawImage(71, screenWidth/2-57, screenHeight-10, 36, (byte)0, 0);
		Painter.drawImage(71, screenWidth/2, screenHeight-10, 36, (byte)1, 0);
		// stateCounter selects an 11-pixel-high row of image 72.
		Painter.drawRegion(72, screenWidth/2-24, screenHeight-20, 0, stateCounter*11, 47, 11, 36, (byte)0, 0);
		// The two side arrows move one pixel outward on even frames, so they pulse around the row
		// label between them.
		Painter.drawImage(1, screenWidth/2-((frameCounter%2==0)?44:45), screenHeight-23+5, 36, (byte)1, 0);
		Painter.drawImage(1, screenWidth/2+((frameCounter%2==0)?27:28), screenHeight-23+5, 36, (byte)0, 0);
	}
	private void drawQuitting(Graphics g)
	{
		String[] x = new String[1];
		x[0] = "正在退出游戏";
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], screenWidth>>>1, 60+i*20, 0x10 | 1, 0xffffff, 0xff0000, 1);
		// stateCounter starts at 0 after setMode, so the program quits on the eleventh frame of this state.
		if(++stateCounter>10)
			GameMIDlet.quit();
	}
	/**
	 * State 50, entered from code outside this class. It spreads the reward setup across eight
	 * frames and then hands over to the reward screen.
	 */
	private void updateLoading()
	{
		// The load runs over several frames, keyed on stateCounter. The first call rebuilds rewards with at
		// most maxRewards rows, or random(2)+1 if that is smaller. The flag is set on the fourth
		// call, and on the eighth call the state switches to 44.
		if(stateCounter == 0){
			game.rewards = null;
			game.rewards = new byte[Math.min(game.maxRewards, game.random(2)+1)][];
			for(int index = 0; index<game.rewards.length; index++)
				game.makeReward(index);
		}
		if(stateCounter == 3)
			MapData.figures[game.scene][game.figureIndex][2] = 1;
		if(++stateCounter >= 8){
			// State 44 draws the scene and runs showRewards. Zeroing the counters makes the first
			// reward appear on frame 1.
			this.setMode((byte)44);
			rewardFrame = 0;
			rewardFrames = 0;
		}
	}
	private void drawNothing()
	{
		
	}
	/**
	 * Each button is three nested rectangles: a black shadow, a light border and a fill whose
	 * colour marks the selected side.
	 */
	public void drawYesNoDialog(int px, int py)
	{
		Painter.drawRect((byte)1, px+screenWidth/2-32, py+screenHeight/2+10, 32, 20, true, 36, 0x0, 10);
		Painter.drawRect((byte)1, px+screenWidth/2, py+screenHeight/2+10, 32, 20, true, 36, 0x0, 10);
		Painter.drawRect((byte)1, px+screenWidth/2-31, py+screenHeight/2+9, 30, 18, true, 36, 14736056, 10);
		Painter.drawRect((byte)1, px+screenWidth/2+1, py+screenHeight/2+9, 30, 18, true, 36, 14736056, 10);
		Painter.drawRect((byte)1, px+screenWidth/2-30, py+screenHeight/2+8, 28, 16, true, 36, selectedOption == 1?11249292:9600355, 10);
		Painter.drawRect((byte)1, px+screenWidth/2+2, py+screenHeight/2+8, 28, 16, true, 36, selectedOption == 0?11249292:9600355, 10);
		Painter.drawText((byte)4, "是", px+screenWidth/2-18, py+screenHeight/2, 33, 5775377, selectedOption == 1?16709341:13220003, 10);
		Painter.drawText((byte)4, "否", px+screenWidth/2+18, py+screenHeight/2, 33, 5775377, selectedOption == 0?16709341:13220003, 10);
		// The pointer uses cursor style 0 and is placed 31 pixels further right for the second
		// button.
		drawCursor(px+((selectedOption == 1)?52:52+31), py+screenHeight/2+6, 0, false);
	}
	private void drawPauseMenu(Graphics g, int px, int py)
	{
		String[] x = new String[5];
		x[0] = "继续游戏";
		x[1] = "保存游戏";
		x[2] = "游戏帮助";
		x[3] = "游戏设置";
		x[4] = "回主菜单";
		// Centres the 88 by 114 pause box. Text rows start 13 pixels below its top edge.
		short startX = (short)((screenWidth-88)/2);
		short startY = (short)((screenHeight-114)/2);
		drawBox(px+startX, py+startY, 88, 114, true, 7955016, 5000);
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], px+startX+88/2, py+startY+13+i*22, 33, 0x000000, 0xffffff, 5000);
		// In this state stateCounter holds the highlighted row. Rows are 22 pixels apart, and 114/5 is also
		// 22, so the frame lines up with each entry.
		drawFrame(px+startX+2, py+startY+2+stateCounter*22, 88-4, 114/x.length, 5000);
	}
	/**
	 * Three cursor styles. Style 0 animates through an eight-frame table, style 1 blinks with
	 * blinkTimer, and style 2 draws pointer frame 0 with frame 3 on top. Any other value draws
	 * nothing.
	 */
	public void drawCursor(int px, int py, int select, boolean highlighted)
	{
		// blinkTimer advances on every other frame and wraps from 10 to 0, so style 1 is visible
		// on 6 of its 11 steps.
		if(frameCounter%2 == 0)
			blinkTimer = (byte)(blinkTimer == 10?0:blinkTimer+1);
		switch(select){
		case 0:
			byte[] pointerFrame = new byte[] {0, 0, 0, 0, 0, 1, 2, 1};
			byte[] highlightedNudge = new byte[] {0, 0, 0, 0, 0, 1, 1, 1};
			byte[] plainNudge = new byte[] {0, 0, 0, 0, 0, 1, 2, 1};
			byte[] nudge = highlighted?highlightedNudge:plainNudge;
			// Frames 0 to 4 of the eight-frame cycle hold still; frames 5 to 7 switch pointer
			// images and nudge it right. For example, frameCounter % 8 = 6 picks pointerFrames[2]
			// and shifts it 2 pixels, or 1 pixel when highlighted.
			Painter.drawImage(69, px+nudge[frameCounter%8], py, pointerFrames[pointerFrame[frameCounter%8]], 36, (byte)(highlighted?1:0), 5000);
			break;
		case 1:
			if(blinkTimer%2 == 0)
				Painter.drawImage(69, px, py, pointerFrames[0], 36, (byte)(highlighted?1:0), 5000);
			break;
		case 2:
			Painter.drawImage(69, px, py, pointerFrames[0], 36, (byte)(highlighted?1:0), 5000);
			Painter.drawImage(69, px+(highlighted?3:1), py-1, pointerFrames[3], 36, (byte)0, 5000);
			break;
		}
	}
	/**
	 * Vertical scrollbar: a 4-pixel-wide track of height h with a 10-pixel thumb placed at amount
	 * * (h - 10) / max and clamped to h - 10. With h 110, amount 3 and max 9, the thumb sits 33
	 * pixels down. max is raised to 1, so a one-entry list (max 0) avoids dividing by zero.
	 */
	void drawBar(int px, int py, int h, int amount, int max, int layer)
	{
		Painter.drawRect((byte)1, px, py, 4, h, true, 20, 8935440, layer);
		Painter.drawRect((byte)1, px, py+Math.min(h-10, (amount*(h-10))/Math.max(1, max)), 4, 10, true, 20, 0x00000, layer);
		Painter.drawRect((byte)1, px, py+Math.min(h-10, (amount*(h-10))/Math.max(1, max))+1, 4, 8, true, 20, 13869414, layer);
	}
	/**
	 * Portrait border: three nested outlines, four 6-pixel corner pieces of image 74 with
	 * transforms 0 to 3, and a 17-pixel ornament across the top.
	 */
	private void drawPortraitFrame(int x, int y, int layer)
	{
		Painter.drawRect((byte)1, x+1, y-2, 43, 50, true, 36, 0x0, layer);
		Painter.drawRect((byte)1, x+1, y-3, 43, 49, false, 36, 5709583, layer);
		Painter.drawRect((byte)1, x+2, y-4, 41, 47, false, 36, 14736056, layer);
		Painter.drawRect((byte)1, x+3, y-5, 39, 45, false, 36, 5709583, layer);
		Painter.drawRegion(74, x, y, 0, 0, 6, 6, 36, (byte)2, layer);
		Painter.drawRegion(74, x+40, y, 0, 0, 6, 6, 36, (byte)3, layer);
		Painter.drawRegion(74, x, y-48, 0, 0, 6, 6, 36, (byte)0, layer);
		Painter.drawRegion(74, x+40, y-48, 0, 0, 6, 6, 36, (byte)1, layer);
		Painter.drawRegion(74, x+15, y-52, 6, 0, 17, 3, 36, (byte)0, layer);
	}
	/**
	 * Panel box: optional fill, then a light outer outline and a black inner outline inset by one
	 * pixel on each side.
	 */
	void drawBox(int x, int y, int width, int height, boolean fill, int color, int layer)
	{
		if(fill){
			Painter.drawRect((byte)1, x, y, width, height, true, 20, color, layer);
		}
		Painter.drawRect((byte)1, x, y, width, height, false, 20, 14736056, layer);
		Painter.drawRect((byte)1, x+1, y+1, width-2, height-2, false, 20, 0x0, layer);
	}
	byte itemFrameIndex(byte id)
	{
		// Values up to 8 pass through unchanged. 9 to 15 map to 9, 16 to 23 map to 10, and 24 or
		// more map to 11. Non-negative input therefore yields 0 to 11, which matches the 12
		// entries of itemIconFrames.
		return (byte)(id<=8?id:(id<16?9:(id<24?10:11)));
	}
	/**
	 * Returns the gear slot whose type on the sprite equals item[1], checked in the order 0, 1, 2,
	 * 3, or -1 when none matches. The slot indexes sprite.gear, and the first match wins.
	 */
	byte findSlot(Sprite sprite, byte[] item)
	{
		return (byte)((sprite.weaponType == item[1])?0:(sprite.armorType == item[1])?1:(sprite.headgearType == item[1])?2:(sprite.accessoryType == item[1])?3:-1);
	}
	// Equips the selected inventory item on the current party member
	void equipItem()
	{
		// Looks up which of the hero's four gear slots accepts the bag entry under the cursor. If
		// no slot does, nothing happens.
		byte sel = findSlot(game.heroes[game.partyOrder[game.selectedMember]], ByteTables.equipmentBag[cursorIndex]);
		if(sel != -1){
			ByteTables.equip(game.heroes[game.partyOrder[game.selectedMember]].gear, ByteTables.equipmentBag, sel, cursorIndex);
			// Element 0 of an entry marks it as present. After equipping, a zero there means the
			// bag slot is now empty, so the entry is removed and the cursor moves up one row.
			if(ByteTables.equipmentBag[cursorIndex][0] == 0){
				ByteTables.removeAt(cursorIndex, ByteTables.equipmentBag);
				cursorIndex = (byte)((cursorIndex == 0)?0:(cursorIndex-1));
			}
			// Stats are recomputed from the changed gear before the message is built.
			game.heroes[game.partyOrder[game.selectedMember]].refreshStats();
			this.setMode((byte)26);
			byte[] item = game.heroes[game.partyOrder[game.selectedMember]].gear[sel];
			// Names are looked up by type and by min(level / 10, 5), so level 37 picks name 3 and
			// levels 50 and above all pick name 5. A positive gem byte at index 4 adds the suffix.
			showMessage(game.heroes[game.partyOrder[game.selectedMember]].name + "装备上了" + MapData.equipmentNames[item[1]][Math.min(item[2]/10, 5)] + ((item[4]>0)?"-改":""), 1);
		}
	}
	/**
	 * Returns 0 if itemI has the higher stat, 1 if lower and 2 if equal. drawEquipScreen uses the
	 * result as a row of its three comparison icons.
	 */
	byte compareStats(byte[] itemI, byte[] itemB, int index)
	{
		if(ByteTables.getStat(itemI, index)-ByteTables.getStat(itemB, index) > 0)
			return 0;
		else if(ByteTables.getStat(itemI, index)-ByteTables.getStat(itemB, index) < 0)
			return 1;
		return 2;
	}
	/**
	 * Equipment list for states 26 and 27. It lists equipmentBag five rows per page and, when the
	 * highlighted item fits the hero, compares five stats against the gear currently in that slot.
	 */
	void drawEquipScreen(int posX, int posY, Sprite sprite)
	{
		drawBackdrop();
		short qx = (short)((screenWidth-176)/2);
		short qy = (short)((screenHeight-164)/2);
		drawBox(posX+qx, posY+qy, 176, 164, true, 7955016, 1);
		drawBox(posX+qx+4, posY+qy+4, 168, 24, true, 2495744, 1);
		drawBox(posX+qx+4, posY+qy+30, 168, 130, true, 2495744, 1);
		// Recounted each frame, because equipping, selling and discarding shrink the bag between
		// frames.
		gearCount = ByteTables.countUsed(ByteTables.equipmentBag);
		if(gearCount != 0){
			// Items are listed five per page, and the page starts at cursorIndex rounded down to a
			// multiple of 5. For example, cursor 7 shows rows 5 to 9, or fewer if gearCount is
			// smaller. Each row sits at i%5*25 pixels within the page.
			for(int i = cursorIndex/5*5; i<Math.min(cursorIndex/5*5+5, gearCount); i++)
			{
				Painter.drawImage(51, posX+qx+15, posY+qy+37+i%5*25, gearIconFrames[ByteTables.equipmentBag[i][1]], 20, (byte)0, 2);
				Painter.drawText((byte)4, MapData.equipmentNames[ByteTables.equipmentBag[i][1]][Math.min(5, ByteTables.equipmentBag[i][2]/10)] + ((ByteTables.equipmentBag[i][4]>0)?"-改":""), posX+qx+89, posY+qy+45+i%5*25, 33, 0x0, MapData.qualityColors[ByteTables.equipmentBag[i][3]], 2);
			}
			drawFrame(posX+qx+8, posY+qy+33+cursorIndex%5*25, 140, 24, 2);
			drawBar(posX+qx+158, posY+qy+40, 110, cursorIndex, gearCount-1, 2);
			if(findSlot(sprite, ByteTables.equipmentBag[cursorIndex]) != -1){
				// Three 10-pixel icons of image 5, picked by compareStats: higher, lower or equal.
				byte[][] keys = new byte[][] { {0,0,10,10+1}, {10,0,10,10+1}, {20,0,10,10+1} };
				for(int x = 0; x<5; x++)
				{
					int index;
					// Column x shows MapData.icons[x] but compares stat index 0, 4, 3, 2 or 1
					// respectively. Keep these two orders in step if either changes.
					switch(x){
					case 0: index = 0;	break;
					case 1: index = 4;	break;
					case 2: index = 3;	break;
					case 3: index = 2;	break;
					case 4: index = 1;	break;
					default: index = 0;
					}
					Painter.drawImage(118, posX+qx+15+30*x, posY+qy+22, MapData.icons[x], 36, (byte)0, 2);
					Painter.drawImage(5, posX+qx+31+30*x, posY+qy+21, keys[compareStats(ByteTables.equipmentBag[cursorIndex], sprite.gear[findSlot(sprite, ByteTables.equipmentBag[cursorIndex])], index)], 36, (byte)0, 2);
				}
			}else
				Painter.drawText((byte)4, "不能装备", posX+qx+88, posY+qy+16, 33, 0x0, 0xff0000, 2);
			// drawActionMenu shows "equip" in red, and equipItem does nothing, while the
			// highlighted item fits no slot.
			selectionUsable = findSlot(sprite, ByteTables.equipmentBag[cursorIndex]) != -1;
		}else
			Painter.drawText((byte)4, "装备栏空", posX+qx+88, posY+qy+16, 33, 0x0, 12301493, 2);
		drawPageArrows(0, 1);
	}
    byte subState = 0;
    static boolean stateFlag = false;
    byte cursorRow = 16;

    // Swaps the equipped treasure with the treasure in the given bag slot
    void swapBagItem(int slot) {
        // Both bytes are saved first because the equipped treasure is overwritten before the bag
        // slot is filled.
        byte[] tempSlot = new byte[2];
        tempSlot[0] = GameState.equippedTreasure[0];
        tempSlot[1] = GameState.equippedTreasure[1];
        GameState.equippedTreasure[0] = ByteTables.treasures[slot][0];
        GameState.equippedTreasure[1] = ByteTables.treasures[slot][1];
        ByteTables.treasures[slot][0] = tempSlot[0];
        ByteTables.treasures[slot][1] = tempSlot[1];
        // If nothing was equipped, the bag slot now holds an empty entry, so it is removed.
        // Equipping with an empty treasure slot therefore shrinks the bag by one.
        if (ByteTables.treasures[slot][0] == 0) {
            ByteTables.removeAt(slot, ByteTables.treasures);
            bagIndex = (byte) (bagIndex == 0 ? 0 : bagIndex - 1);
        }
    }

    /**
     * Treasure bag for state 46. The top line shows the equipped treasure, or the grey placeholder
     * when element 0 is zero. Below come five rows per page and the scrolling description of the
     * highlighted treasure.
     */
    void drawBag(int viewX, int viewY) {
        short centerX = (short) ((screenWidth - 176) / 2);
        short centerY = (short) ((screenHeight - 190) / 2);
        drawBackdrop();
        drawBox(viewX + centerX, viewY + centerY, 176, 190, true, 7955016, 1);
        drawBox(viewX + centerX + 4, viewY + centerY + 4, 168, 24, true, 2495744, 1);
        drawBox(viewX + centerX + 4, viewY + centerY + 30, 168, 130, true, 2495744, 1);
        bagSize = ByteTables.countUsed(ByteTables.treasures);
        String description = "没有装备宝物";
        if (GameState.equippedTreasure[0] != 0) {
            description = MapData.treasureNames[GameState.equippedTreasure[1]];
        }
        String detail = description;
        int descX = viewX + centerX + 88;
        int descY = viewY + centerY + 16;
        Painter.drawText((byte) 4, detail, descX, descY, 33, 0, GameState.equippedTreasure[0] != 0 ? MapData.treasureColors[GameState.equippedTreasure[1]] : 12301493, 2);
        if (bagSize != 0) {
            // Page start is bagIndex rounded down to a multiple of 5. For example, bagIndex 7
            // shows rows 5 to 9, or fewer if the bag is shorter.
            int lowerBound = (bagIndex / 5) * 5;
            int upperBound = lowerBound + 5;
            if (upperBound > bagSize) {
                upperBound = bagSize;
            }

            for (int i = lowerBound; i < upperBound; i++) {
                int itemId = ByteTables.treasures[i][1];
                Painter.drawText((byte) 4, MapData.treasureNames[itemId], viewX + centerX + 88, viewY + centerY + 45 + (i % 5) * 25, 33, 0, MapData.treasureColors[itemId], 2);
            }

            drawFrame(viewX + centerX + 8, viewY + centerY + 33 + (bagIndex % 5) * 25, 144, 24, 2);
            drawBar(viewX + centerX + 158, viewY + centerY + 40, 110, bagIndex, bagSize - 1, 2);
            // The description scrolls at y + 175, below the list box, through drawTextBox and
            // infoScroll.
            drawTextBox(viewX + centerX + 8, viewY + centerY + 175, 8, 3, MapData.treasureInfo[ByteTables.treasures[bagIndex][1]]);
            drawPageArrows(0, 1);
            return;
        }

        Painter.drawText((byte) 4, "空宝物栏", viewX + centerX + 88, viewY + centerY + 45, 33, 0, 12301493, 2);
        drawPageArrows(0, 1);
    }

    /**
     * Item list for state 30. Five rows with icon, name and count, the usage check for the
     * highlighted item, a scrollbar and its scrolling description.
     */
    void drawItemList(int viewX, int viewY, Sprite sprite) {
        short centerX = (short) ((screenWidth - 176) / 2);
        short centerY = (short) ((screenHeight - 190) / 2);
        drawBackdrop();
        drawBox(viewX + centerX, viewY + centerY, 176, 190, true, 7955016, 1);
        drawBox(viewX + centerX + 4, viewY + centerY + 4, 168, 24, true, 2495744, 1);
        drawBox(viewX + centerX + 4, viewY + centerY + 30, 168, 130, true, 2495744, 1);
        itemCount = ByteTables.countUsed(ByteTables.items);
        if (itemCount != 0) {
            int start = (itemCursor / 5) * 5;
            int end = start + 5;
            if (end > itemCount) {
                end = itemCount;
            }

            for (int row = start; row < end; row++) {
                // Item ids are folded to twelve icons by itemFrameIndex; all skill books, for
                // example, share one icon.
                Painter.drawImage(65, viewX + centerX + 15, viewY + centerY + 37 + (row % 5) * 25, itemIconFrames[itemFrameIndex(ByteTables.items[row][1])], 20, (byte) 0, 2);
                Painter.drawText((byte) 4, MapData.itemNames[ByteTables.items[row][1]], viewX + centerX + 84, viewY + centerY + 45 + (row % 5) * 25, 33, 0, 16777215, 2);
                Painter.drawNumber(ByteTables.items[row][2], viewX + centerX + 144, viewY + centerY + 49 + (row % 5) * 25, MapData.numberFrames, 137, 1, 2);
            }

            // Drawing has a side effect. This sets message and selectionUsable for the highlighted
            // item, and useItem relies on that result from the last frame.
            checkUsable(sprite, ByteTables.items[itemCursor]);
            Painter.drawText((byte) 4, message, viewX + centerX + 88, viewY + centerY + 16, 33, 0, 16711680, 2);
            drawFrame(viewX + centerX + 8, viewY + centerY + 33 + (itemCursor % 5) * 25, 144, 24, 2);
            drawBar(viewX + centerX + 158, viewY + centerY + 40, 110, itemCursor, itemCount - 1, 2);
            drawTextBox(viewX + centerX + 8, viewY + centerY + 175, 8, 3, MapData.itemInfo[ByteTables.items[itemCursor][1]]);
            drawPageArrows(0, 1);
            return;
        }

        Painter.drawText((byte) 4, "道具栏空", viewX + centerX + 88, viewY + centerY + 16, 33, 0, 12301493, 2);
        drawPageArrows(0, 1);
    }

    /**
     * Applies the highlighted item to the selected party member, one unit at a time. It relies on
     * selectionUsable from the last checkUsable call made while drawing.
     */
    void useItem() {
        Sprite sprite = game.heroes[GameState.partyOrder[GameState.selectedMember]];
        if (GameCanvas.selectionUsable) {
            int itemId = ByteTables.items[itemCursor][1];
            // Ids 0 to 7 add itemEffects[0] to HP and itemEffects[1] to SP, each capped at its
            // maximum. For example, HP 80 of 100 plus 50 ends at 100. Id 8 has no case in
            // checkUsable, so it never gets here.
            if (itemId <= 7) {
                // Restore HP and SP
                sprite.hp = (short) Math.min(MapData.itemEffects[0][ByteTables.items[itemCursor][1]] + sprite.hp, sprite.maxHp);
                sprite.sp = (short) Math.min(MapData.itemEffects[1][ByteTables.items[itemCursor][1]] + sprite.sp, sprite.maxSp);

                // Display item effect message
                showMessage(sprite.name + "使用了" + MapData.itemNames[ByteTables.items[itemCursor][1]], 1);
            } else if (ByteTables.items[itemCursor][1] >= 9 && ByteTables.items[itemCursor][1] <= 15) {
                // Skill book: add the skill to the hero
                byte[] newSkill = new byte[]{1, (byte) ((ByteTables.items[itemCursor][1] - 9) * 4), 0, 0};
                ByteTables.add(newSkill, sprite.skills);

                // Show skill learning message
                showMessage(sprite.name + "学会了" + MapData.skillNames[(ByteTables.items[itemCursor][1] - 9) * 4], 1);
            } else if (ByteTables.items[itemCursor][1] >= 16 && ByteTables.items[itemCursor][1] <= 23) {
                // Gem inlay that may fail
                if ((byte) game.random(100) < 45) {
                    // Inlay successful
                    sprite.gear[(ByteTables.items[itemCursor][1] - 16) / 2][4] = (byte) (ByteTables.items[itemCursor][1] - 15);

                    // Display success message
                    showMessage("镶嵌成功！", 1);
                } else {
                    // Inlay failed: the gear loses a point and can no longer be inlaid
                    showMessage("镶嵌失败！", 1);
                    // Index 3 is the quality used for name colours, lowered by one but not below
                    // 0. The gem byte becomes -1, which checkUsable reports as not inlayable.
                    sprite.gear[(ByteTables.items[itemCursor][1] - 16) / 2][3] = (byte) Math.max(0, sprite.gear[(ByteTables.items[itemCursor][1] - 16) / 2][3] - 1);
                    sprite.gear[(ByteTables.items[itemCursor][1] - 16) / 2][4] = -1;
                }
            } else if (ByteTables.items[itemCursor][1] >= 24 && ByteTables.items[itemCursor][1] <= 31) {
                // Gem inlay that always succeeds
                sprite.gear[(ByteTables.items[itemCursor][1] - 24) / 2][4] = (byte) (ByteTables.items[itemCursor][1] - 23);

                // Display success message
                showMessage("镶嵌成功！", 1);
            }
            // One unit is used. A stack that reaches zero is removed and the cursor moves up so it
            // stays on an existing row.
            ByteTables.items[itemCursor][2]--;
            if (ByteTables.items[itemCursor][2] == 0) {
                ByteTables.removeAt(itemCursor, ByteTables.items);
                itemCursor = (byte) (itemCursor == 0 ? 0 : itemCursor - 1);
            }
            // Recomputing stats makes a new gem or changed quality count at once.
            sprite.refreshStats();
        }
    }

    // Decides whether the item can be used on the hero; otherwise sets the reason in message
    void checkUsable(Sprite sprite, byte[] item) {
        message = "";
        selectionUsable = false;
        // Ids 8 and above 31 match no case, so they stay unusable with an empty message. Every
        // other id sets exactly one of selectionUsable or message.
        switch (item[1]) {
            case 0: // HP items
            case 1:
            case 2:
                if (sprite.hp < sprite.maxHp) {
                    selectionUsable = true;
                    return;
                } else {
                    message = "体力值已满";
                    return;
                }
            case 3: // SP items
            case 4:
            case 5:
                if (sprite.sp < sprite.maxSp) {
                    selectionUsable = true;
                    return;
                } else {
                    message = "技能值已满";
                    return;
                }
            case 6:
            case 7:
                if (sprite.sp < sprite.maxSp || sprite.hp < sprite.maxHp) {
                    selectionUsable = true;
                    return;
                } else {
                    message = "状态值已满";
                    return;
                }
            // Skill books also need a free slot: countUsed must be below the skill array length.
            // Ids 9 to 12 and 15 need hero type 2, 13 needs type 0 and 14 needs type 1.
            case 9: // Skill books
            case 10:
            case 11:
            case 12:
            case 15:
                if (sprite.heroType == 2) {
                    if (ByteTables.countUsed(sprite.skills) != sprite.skills.length) {
                        selectionUsable = true;
                        return;
                    } else {
                        message = "技能栏已满";
                        return;
                    }
                } else {
                    message = "武将类型不合适";
                    return;
                }
            case 13:
                if (sprite.heroType == 0) {
                    if (ByteTables.countUsed(sprite.skills) != sprite.skills.length) {
                        selectionUsable = true;
                        return;
                    } else {
                        message = "技能栏已满";
                        return;
                    }
                } else {
                    message = "武将类型不合适";
                    return;
                }
            case 14:
                if (sprite.heroType == 1) {
                    if (ByteTables.countUsed(sprite.skills) != sprite.skills.length) {
                        selectionUsable = true;
                        return;
                    } else {
                        message = "技能栏已满";
                        return;
                    }
                } else {
                    message = "武将类型不合适";
                    return;
                }
            // Gem checks in order: the slot's element 0 must be non-zero (gear equipped), its gem
            // byte must not be positive (no gem yet) and must not be -1 (blocked by a failed
            // inlay).
            case 16: // Weapon gems
            case 17:
            case 24:
            case 25:
                if (sprite.gear[0][0] == 0) {
                    message = "没有装备武器";
                    return;
                } else if (sprite.gear[0][4] > 0) {
                    message = "武器上已有宝石";
                    return;
                } else if (sprite.gear[0][4] == -1) {
                    message = "武器不可镶嵌";
                    return;
                } else {
                    selectionUsable = true;
                    return;
                }
            case 18: // Armour gems
            case 19:
            case 26:
            case 27:
                if (sprite.gear[1][0] == 0) {
                    message = "没有装备铠甲";
                    return;
                } else if (sprite.gear[1][4] > 0) {
                    message = "铠甲上已有宝石";
                    return;
                } else if (sprite.gear[1][4] == -1) {
                    message = "铠甲不可镶嵌";
                    return;
                } else {
                    selectionUsable = true;
                    return;
                }
            case 20: // Helmet gems
            case 21:
            case 28:
            case 29:
                if (sprite.gear[2][0] == 0) {
                    message = "没有装备头盔";
                    return;
                } else if (sprite.gear[2][4] > 0) {
                    message = "头盔上已有宝石";
                    return;
                } else if (sprite.gear[2][4] == -1) {
                    message = "头盔不可镶嵌";
                    return;
                } else {
                    selectionUsable = true;
                    return;
                }
            case 22: // Boot gems
            case 23:
            case 30:
            case 31:
                if (sprite.gear[3][0] == 0) {
                    message = "没有装备靴子";
                    return;
                } else if (sprite.gear[3][4] > 0) {
                    message = "靴子上已有宝石";
                    return;
                } else if (sprite.gear[3][4] == -1) {
                    message = "靴子不可镶嵌";
                    return;
                } else {
                    selectionUsable = true;
                    return;
                }
        }
    }

    /**
     * Skill grid for states 31 and 32. It draws six slots and, for the selected skill, its
     * progress and scrolling description. Drawing also updates the skill's advancement state and
     * selectionUsable.
     */
    void drawEquipDetail(Sprite sprite, int viewX, int viewY, int layer) {
        short xOffset = (short) ((screenWidth - 176) / 2);
        short yOffset = (short) ((screenHeight - 164) / 2);
        int x = viewX + xOffset;
        int y = viewY + yOffset;
        drawBox(x, y + 4, 176, 164, true, 7955016, layer);
        drawBox(x + 4, y + 4, 168, 24, true, 7955016, layer);
        drawBox(x + 4, y + 30, 168, 108, false, 0, layer);
        for (int i = 0; i < sprite.skills.length; i++) {
            // Slot i sits in column i % 2 and row i / 2, rows 34 pixels apart. For example, slot 3
            // is the right-hand box of the second row.
            drawBox(x + (i % 2 == 0 ? 14 : 94), y + 36 + (i / 2 * 34), 68, 28, true, 2495744, layer);
            if (sprite.skills[i][0] != 0) {
                Painter.drawText((byte) 4, MapData.skillNames[sprite.skills[i][1]], x + (i % 2 == 0 ? 48 : 128), y + 50 + (i / 2 * 34), 33, 0, 16777215, layer);
            } else {
                Painter.drawText((byte) 4, "空", x + (i % 2 == 0 ? 48 : 128), y + 50 + (i / 2 * 34), 33, 0, 12301493, layer);
            }
        }
        if (sprite.skills[menuIndex][0] != 0) {
            // Update the selected skill's proficiency state: 0 training, 1 can advance, 2 maxed
            if (sprite.skills[menuIndex][2] == 0 && sprite.skills[menuIndex][3] >= MapData.skillData[sprite.skills[menuIndex][1]][9]) {
                sprite.skills[menuIndex][2] = 1;
            }
            // A threshold of -1 means the skill cannot advance further, so it is marked full. This
            // runs before the percentage, so that division never uses -1.
            if (MapData.skillData[sprite.skills[menuIndex][1]][9] == -1) {
                sprite.skills[menuIndex][2] = 2;
            }
            String detail = "";
            int textColor = 0;
            switch (sprite.skills[menuIndex][2]) {
                case 0:
                    // Progress is points * 100 / threshold. For example, 30 of 120 shows 25%. A
                    // threshold of 0 never gets here, because the step above has already moved the
                    // stage to 1.
                    detail = sprite.skills[menuIndex][3] * 100 / MapData.skillData[sprite.skills[menuIndex][1]][9] + "%";
                    textColor = 16777215;
                    // The learn menu's "advance" entry is allowed only at stage 1.
                    selectionUsable = false;
                    break;
                case 1:
                    detail = "可以进阶";
                    textColor = 3264805;
                    selectionUsable = true;
                    break;
                case 2:
                    detail = "已满";
                    textColor = 16307739;
                    selectionUsable = false;
                    break;
            }
            Painter.drawText((byte) 4, "熟练度：" + detail, x + 88, y + 16, 33, 0, textColor, layer);
            drawTextBox(x + 8, y + 151, 8, 3, MapData.skillInfo[sprite.skills[menuIndex][1]]);
        }
        drawFrame(x + (menuIndex % 2 == 0 ? 12 : 92), y + 34 + (menuIndex / 2 * 34), 72, 32, 2);
        drawPageArrows(0, 1);
    }

    /**
     * Vertical menu 50 pixels wide with rows 22 pixels apart, centred on the screen. With three
     * options on 240 by 320, the box is 70 tall at x 95, y 125. The selection frame follows
     * selectedIndex.
     */
    void drawMenu(int viewX, int viewY, String[] options, boolean enabled, int selectedIndex, int layer) {
        byte numOptions = (byte) options.length;
        int menuWidth = screenWidth - 50;
        int menuHeight = screenHeight - (4 + (numOptions * 22));
        int menuX = menuWidth / 2 + viewX;
        int menuY = menuHeight / 2 + viewY;

        // Draw the menu box
        drawBox(menuX, menuY, 50, 4 + (numOptions * 22), true, 7955016, layer);

        // Draw each menu option; a disabled first option is shown in red
        for (int i = 0; i < options.length; i++) {
            int optionColor = 16777215;
            if (!enabled && i == 0) {
                optionColor = 16711680;
            }
            Painter.drawText((byte) 4, options[i], menuX + 25, menuY + 13 + (i * 22), 33, 0, optionColor, layer);
        }

        // Draw the selected option frame
        drawFrame(menuX + 2, menuY + 2 + (selectedIndex * 22), 46, 22, layer);
    }

    void drawLearnMenu(int viewX, int viewY) {
        String[] menuOptions = {"进阶", "遗忘"};
        // The first option turns red unless drawEquipDetail judged the skill ready to advance.
        drawMenu(viewX, viewY, menuOptions, GameCanvas.selectionUsable, confirmChoice, 12);
    }

    /**
     * Advancing adds the next skill id to a free slot as a fresh skill (present, id + 1, stage 0,
     * 0 points) and marks the old one full, so it cannot advance twice. Both outcomes return to
     * the skill grid.
     */
    void learnSkill() {
        byte[][] playerSkills = game.heroes[GameState.partyOrder[GameState.selectedMember]].skills;
        if (ByteTables.countUsed(playerSkills) != playerSkills.length) {
            byte skillId = playerSkills[menuIndex][1];
            byte[] newSkill = new byte[]{1, (byte) (skillId + 1), 0, 0};
            ByteTables.add(newSkill, game.heroes[GameState.partyOrder[GameState.selectedMember]].skills);
            showMessage(game.heroes[GameState.partyOrder[GameState.selectedMember]].name + "学会了" + MapData.skillNames[playerSkills[menuIndex][1] + 1], 1);
            game.heroes[GameState.partyOrder[GameState.selectedMember]].skills[menuIndex][2] = 2;
            setMode((byte) 31);
        } else {
            showMessage("技能栏已满", 1);
            setMode((byte) 31);
        }
    }

    /**
     * Inn prompt for state 48. Confirming with at least 50 gold charges it and starts the rest
     * sequence in state 49; otherwise play returns to state 7 with a message.
     */
    void drawInnDialog(int x, int y) {
        int dialogWidth = 140;
        int dialogHeight = 60;
        int dialogX = x + (short) ((screenWidth - dialogWidth) / 2);
        int dialogY = y + (short) ((screenHeight - dialogHeight) / 2);

        // Draw the dialog box
        drawBox(dialogX, dialogY, dialogWidth, dialogHeight, true, 7955016, 1);

        // Draw the dialog text
        Painter.drawText((byte) 4, "住宿一晚50两", dialogX + (dialogWidth / 2), dialogY + 14, 33, 0, 16777215, 2);
        Painter.drawText((byte) 4, "您确定要住吗？", dialogX + (dialogWidth / 2), dialogY + 34, 33, 0, 16777215, 2);

        // Draw the dialog buttons
        Painter.drawRegion(70, dialogX + 2, dialogY + dialogHeight - 2, 0, 0, 12, 12, 36, (byte) 0, 9999);
        // Two 12-pixel button icons of image 70 sit in the bottom corners, the same regions
        // drawPageArrows uses.
        Painter.drawRegion(70, dialogX + dialogWidth - 15, dialogY + dialogHeight - 2, 12, 0, 12, 12, 36, (byte) 0, 9999);
    }

    /**
     * State 49: the rest sequence, timed by stateCounter from 1 to 24.
     */
    void advanceDay() {
        if (stateCounter >= 1 && stateCounter <= 11) {
            // Closing fade animation
            for (int i = 0; i < 4; i++) {
                // The 400 by 400 arc box is centred on the screen. Each of the four arcs starts at
                // a quarter turn and widens 9 degrees per step, so on stateCounter 11 they close into a
                // full circle.
                int x = (Viewport.originX - 200) + (screenWidth / 2);
                int y = (Viewport.originY - 200) + (screenHeight / 2);
                Painter.drawArc((byte) 2, x, y, 400, 400, i * 90, (stateCounter - 1) * 9, true, 20, 0, 9997);
            }
        }
        if (stateCounter >= 12) {
            // Dark screen with the rest message
            Painter.drawRect((byte) 1, Viewport.originX, Viewport.originY, screenWidth, screenHeight, true, 20, 0, 9998);
            Painter.drawText((byte) 4, "休息了一夜", Viewport.originX + (screenWidth / 2), Viewport.originY + (screenHeight / 2), 33, 0, 16777215, 9999);
            // Healing happens on one frame while the screen is already dark.
            if (stateCounter == 15) {
                // Restore HP and SP
                for (int j = 0; j < game.heroes.length; j++) {
                    game.heroes[j].hp = game.heroes[j].maxHp;
                    game.heroes[j].sp = game.heroes[j].maxSp;
                }
            }
        }
        stateCounter++;
        // Rest ends after step 24 and returns to DEFAULT_STATE, 7.
        if (stateCounter >= 25) {
            // Rest finished
            setMode(DEFAULT_STATE);
        }
    }

    /**
     * State 33. Confirming removes the skill at menuIndex and moves the selection up one slot.
     */
    void drawForgetDialog(int viewX, int viewY) {
        int x = viewX;
        int y = viewY;
        int dialogWidth = 108;
        int dialogHeight = 48;
        x += (short) ((screenWidth - dialogWidth) / 2);
        y += (short) ((screenHeight - dialogHeight) / 2);
        drawBox(x, y, dialogWidth, dialogHeight, true, 7955016, 1);
        Painter.drawText((byte) 4, "是否要遗忘", x + (dialogWidth / 2), y + 14, 33, 0, 16777215, 2);
        Painter.drawText((byte) 4, MapData.skillNames[game.heroes[GameState.partyOrder[GameState.selectedMember]].skills[menuIndex][1]], x + (dialogWidth / 2), y + 34, 33, 0, 16777215, 2);
    }

    /**
     * State 29. Confirming removes the highlighted bag entry and moves cursorIndex up one row.
     */
    void drawDiscardDialog(int viewX, int viewY) {
        short xOffset = (short) ((screenWidth - 108) / 2);
        short yOffset = (short) ((screenHeight - 48) / 2);
        int x = viewX + xOffset;
        int y = viewY + yOffset;
        drawBox(x, y, 108, 48, true, 7955016, 1);
        Painter.drawText((byte) 4, "是否要丢弃", x + 54, y + 14, 33, 0, 16777215, 2);

        // Display equipment details
        String equipmentName = MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(ByteTables.equipmentBag[cursorIndex][2] / 10, 5)] + (ByteTables.equipmentBag[cursorIndex][4] > 0 ? "-改" : "");
        Painter.drawText((byte) 4, equipmentName, x + 54, y + 34, 33, 0, MapData.qualityColors[ByteTables.equipmentBag[cursorIndex][3]], 2);
    }

    /**
     * Shared by the gear shop (state 34) and the item shop (state 39). keyPressed sends buy to 35
     * or 40 and sell to 37 or 42.
     */
    void drawShopMenu(int viewX, int viewY, int layer) {
        String[] options = {"买进", "卖出", "离开"};
        int boxX = (screenWidth - 176) / 2;
        int boxY = 0;
        drawBox(viewX + boxX, viewY + boxY, 176, 24, true, 7955016, layer);
        Painter.drawText((byte) 4, "需要帮助吗？", viewX + screenWidth / 2, viewY + 12, 33, 0, 16777215, layer);
        drawMenu(viewX, viewY, options, true, shopMenuIndex, layer);
    }

    void drawBuyMenu(int viewX, int viewY, int layer) {
        String[] items = {"买进", "查看"};
        // Stat 7 of an entry is its price. "Buy" turns red when gold is below it.
        drawMenu(viewX, viewY, items, GameState.gold >= ByteTables.getStat(buyItems[buySelectedIndex], 7), tradeMenuIndex, layer);
    }

    /**
     * Checks a full bag before the price, so a full bag reports that even when gold is short.
     * Every outcome returns to the buy list.
     */
    void buyGear() {
        if (ByteTables.countUsed(ByteTables.equipmentBag) == ByteTables.equipmentBag.length) {
            showMessage("装备栏已满", 1);
            setMode((byte) 35);
        } else {
            if (GameState.gold < ByteTables.getStat(buyItems[buySelectedIndex], 7)) {
                showMessage("您的金钱不够！", 1);
                setMode((byte) 35);
            } else {
                // The row passed in is not touched again here, because drawBuyList replaces
                // buyItems with new arrays on every frame.
                ByteTables.add(buyItems[buySelectedIndex], ByteTables.equipmentBag);
                String itemName1 = MapData.equipmentNames[buyItems[buySelectedIndex][1]][Math.min(5, buyItems[buySelectedIndex][2] / 10)];
                String itemName2 = buyItems[buySelectedIndex][4] > 0 ? "-改" : "";
                showMessage("买入一个" + itemName1 + itemName2, 1);
                GameState.gold -= ByteTables.getStat(buyItems[buySelectedIndex], 7);
                setMode((byte) 35);
            }
        }
    }

    void drawSellMenu(int viewX, int viewY, int layer) {
        String[] sellOptions = new String[]{"卖出", "查看"};
        drawMenu(viewX, viewY, sellOptions, true, tradeMenuIndex, layer);
    }

    void sellGear() {
        // Gear sells for a quarter of stat 7, rounded down. For example, a price of 203 sells for
        // 50.
        int sellPrice = ByteTables.getStat(ByteTables.equipmentBag[cursorIndex], 7) / 4;
        GameState.gold += sellPrice;
        String itemName;
        String itemSubName;
        if (ByteTables.equipmentBag[cursorIndex][4] > 0) {
            itemName = MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(5, ByteTables.equipmentBag[cursorIndex][2] / 10)];
            itemSubName = "-改";
        } else {
            itemName = MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(5, ByteTables.equipmentBag[cursorIndex][2] / 10)];
            itemSubName = "";
        }
        showMessage("卖出一个" + itemName + itemSubName, 1);
        // The cursor is moved after removal so it stays on an existing row.
        ByteTables.removeAt(cursorIndex, ByteTables.equipmentBag);
        setMode((byte) 37);
        cursorIndex = (byte) (cursorIndex == 0 ? 0 : cursorIndex - 1);
    }
    static boolean toggleFlag = false;

    /**
     * Sell list for states 37 and 38: equipmentBag five per page, with the highlighted entry's
     * sell price and the player's gold.
     */
    void drawSellList(int viewX, int viewY, int layer) {
        drawBackdrop();
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 164) / 2);
        drawBox(viewX + startX, viewY + startY, 176, 164, true, 7955016, layer);
        drawBox(viewX + startX + 4, viewY + startY + 4, 168, 24, false, 2495744, layer);
        drawBox(viewX + startX + 4, viewY + startY + 30, 168, 130, true, 2495744, layer);
        gearCount = ByteTables.countUsed(ByteTables.equipmentBag);
        if (gearCount != 0) {
            for (int idx = cursorIndex / 5 * 5; idx < Math.min(cursorIndex / 5 * 5 + 5, gearCount); idx++) {
                Painter.drawImage(51, viewX + startX + 15, viewY + startY + 37 + idx % 5 * 25,
                        gearIconFrames[ByteTables.equipmentBag[idx][1]], 20, (byte) 0, layer);
                Painter.drawText((byte) 4,
                        MapData.equipmentNames[ByteTables.equipmentBag[idx][1]][Math.min(5, ByteTables.equipmentBag[idx][2] / 10)] + (ByteTables.equipmentBag[idx][4] > 0 ? "-改" : ""),
                        viewX + startX + 89, viewY + startY + 45 + idx % 5 * 25, 33, 0,
                        MapData.qualityColors[ByteTables.equipmentBag[idx][3]], layer);
            }
            drawFrame(viewX + startX + 8, viewY + startY + 33 + cursorIndex % 5 * 25, 140, 24, layer);
            drawBar(viewX + startX + 158, viewY + startY + 40, 110, cursorIndex, gearCount - 1, layer);
            Painter.drawText((byte) 4,
                    "卖出价格：" + ByteTables.getStat(ByteTables.equipmentBag[cursorIndex], 7) / 4,
                    viewX + startX + 88, viewY + startY + 16, 33, 0, 0xffffff, layer);
        } else {
            Painter.drawText((byte) 4, "装备栏空", viewX + startX + 88, viewY + startY + 16, 33, 0, 0xbbb4b5, 2);
        }
        Painter.drawText((byte) 4, "金钱：", viewX + startX + 15, viewY + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, viewX + startX + 150, viewY + 13, MapData.numberFrames, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawBuyList(int viewX, int viewY, int layer) {
        // Twelve gear types, each at the current level, quality 0 and no gem. The shop's goods
        // therefore scale with the party.
        buyItems = new byte[12][5];
        byte[] itemIds = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < itemIds.length; ++i) {
            buyItems[i][0] = 1;
            buyItems[i][1] = itemIds[i];
            buyItems[i][2] = (byte) game.getLevel();
            buyItems[i][3] = 0;
            buyItems[i][4] = 0;
        }

        drawBackdrop();
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 164) / 2);
        this.drawBox(viewX + startX, viewY + startY, 176, 164, true, 7955016, layer);
        this.drawBox(viewX + startX + 4, viewY + startY + 4, 168, 24, false, 2495744, layer);
        this.drawBox(viewX + startX + 4, viewY + startY + 30, 168, 130, true, 2495744, layer);

        // Fixed twelve rows, five per page, so the scrollbar maximum is 11 and keyPressed stops
        // buySelectedIndex at 11.
        for (int idx = buySelectedIndex / 5 * 5; idx < Math.min(buySelectedIndex / 5 * 5 + 5, 12); ++idx) {
            Painter.drawImage(51, viewX + startX + 15, viewY + startY + 37 + idx % 5 * 25,
                    gearIconFrames[buyItems[idx][1]], 20, (byte) 0, layer);
            Painter.drawText((byte) 4, MapData.equipmentNames[buyItems[idx][1]][Math.min(5, buyItems[idx][2] / 10)],
                    viewX + startX + 89, viewY + startY + 45 + idx % 5 * 25, 33, 0, MapData.qualityColors[buyItems[idx][3]], layer);
        }

        this.drawFrame(viewX + startX + 8, viewY + startY + 33 + buySelectedIndex % 5 * 25, 140, 24, layer);
        this.drawBar(viewX + startX + 158, viewY + startY + 40, 110, buySelectedIndex, 11, layer);
        Painter.drawText((byte) 4, "价格：" + ByteTables.getStat(buyItems[buySelectedIndex], 7),
                viewX + startX + 88, viewY + startY + 16, 33, 0, 0xffffff, layer);
        Painter.drawText((byte) 4, "金钱：", viewX + startX + 15, viewY + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, viewX + startX + 150, viewY + 13, MapData.numberFrames, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    /**
     * Row 0 is HP item min(level / 20, 2) and row 1 is the SP item three ids above it. For
     * example, level 45 offers items 2 and 5. Rows 2 to 8 offer skill books 9 to 15.
     */
    void initShopItems() {
        shopStock = new byte[9][3];
        shopStock[0][0] = 1;
        shopStock[0][1] = (byte) (Math.min(game.getLevel() / 20, 2));
        shopStock[0][2] = 1;
        shopStock[1][0] = 1;
        shopStock[1][1] = (byte) (Math.min(game.getLevel() / 20, 2) + 3);
        shopStock[1][2] = 1;
        for (int itemIndex = 2; itemIndex < shopStock.length; ++itemIndex) {
            shopStock[itemIndex][0] = 1;
            shopStock[itemIndex][1] = (byte) (itemIndex + 7);
            shopStock[itemIndex][2] = 1;
        }
    }

    /**
     * The unit sell price is a quarter of itemEffects[2], rounded down before multiplying. A price
     * of 30 gives 7 per unit, so selling 3 earns 21. Quantity 0 sells nothing but still returns to
     * the list.
     */
    void sellItem() {
        game.gold += MapData.itemEffects[2][ByteTables.items[itemCursor][1]]/4 * quantity;
        if (quantity != 0) {
            showMessage(
                "卖出了" + quantity + MapData.itemNames[ByteTables.items[itemCursor][1]], 1);
            ByteTables.items[itemCursor][2] -= quantity;
            if (ByteTables.items[itemCursor][2] == 0) {
                ByteTables.removeAt(itemCursor, ByteTables.items);
                itemCursor = (byte) (itemCursor == 0 ? 0 : itemCursor - 1);
            }
        }
        setMode((byte) 42);
    }

    void drawSellQuantityDialog(int viewX, int viewY) {
        short boxX = (short) ((screenWidth - 168) / 2);
        short boxY = (short) ((screenHeight - 68) / 2);
        drawBox(viewX + boxX, viewY + boxY, 168, 68, true, 7955016, 12);
        // Selling stops at the stack size, and at 99 for larger stacks.
        maxQuantity = (byte) Math.min(ByteTables.items[itemCursor][2], 99);
        Painter.drawText((byte) 4, "请选择卖出的数量", viewX + boxX + 88, viewY + boxY + 14, 33, 0, 0xffffff, 12);
        Painter.drawText((byte) 4, "卖出价格", viewX + boxX + 58, viewY + boxY + 34, 33, 0, 0xffffff, 12);
        Painter.drawNumber(MapData.itemEffects[2][ByteTables.items[itemCursor][1]] / 4 * quantity, viewX + boxX + 144,
                viewY + boxY + 37, MapData.numberFrames, 137, 1, 12);
        Painter.drawText((byte) 4, "<" + quantity + ">",
                viewX + boxX + 88, (viewY + boxY) + 54, 33, 0, 0xffffff, 12);
    }

    /**
     * Item sell panel for states 42 and 43: four rows per page in a shorter 105-pixel box, with
     * the unit sell price, an 85-pixel scrollbar and the player's gold.
     */
    void drawItemPanel(int viewX, int viewY, int layer) {
        drawBackdrop();

        final short startX = (short) ((screenWidth - 176) / 2);
        final short startY = (short) ((screenHeight - 165) / 2);

        this.drawBox(viewX + startX, viewY + startY, 176, 165, true, 7955016, 1);
        this.drawBox(viewX + startX + 4, viewY + startY + 4, 168, 24, true, 2495744, 1);
        this.drawBox(viewX + startX + 4, viewY + startY + 30, 168, 105, true, 2495744, 1);
        itemCount = ByteTables.countUsed(ByteTables.items);
        if (itemCount != 0) {
            for (int idx = itemCursor / 4 * 4; idx < Math.min(itemCursor / 4 * 4 + 4, itemCount); ++idx) {
                int row = idx % 4;

                Painter.drawImage(65, viewX + startX + 15, viewY + startY + 37 + row * 25, itemIconFrames[itemFrameIndex(ByteTables.items[idx][1])], 20, (byte) 0, 2);

                Painter.drawText((byte) 4, MapData.itemNames[ByteTables.items[idx][1]], viewX + startX + 84, viewY + startY + 45 + row * 25, 33, 0, 0xffffff, 2);

                Painter.drawNumber(ByteTables.items[idx][2], viewX + startX + 144, viewY + startY + 49 + row * 25, MapData.numberFrames, 137, 1, 2);
            }

            Painter.drawText((byte) 4, "卖出价格：" + MapData.itemEffects[2][ByteTables.items[itemCursor][1]] / 4, viewX + startX + 88, viewY + startY + 16, 33, 0, 0xffffff, 2);

            this.drawFrame(viewX + startX + 8, viewY + startY + 33 + (itemCursor % 4) * 25, 144, 24, 2);
            this.drawBar(viewX + startX + 158, viewY + startY + 40, 85, itemCursor, itemCount - 1, 2);

            drawTextBox(viewX + startX + 8, viewY + startY + 150, 8, 3, MapData.itemInfo[ByteTables.items[itemCursor][1]]);
        } else {
            Painter.drawText((byte) 4, "道具栏空", viewX + startX + 88, viewY + startY + 16, 33, 0, 0xbbb4b5, 2);
        }

        Painter.drawText((byte) 4, "金钱：", viewX + startX + 15, viewY + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, viewX + startX + 150, viewY + 13, MapData.numberFrames, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    /**
     * Item shop for states 40 and 41. The stock is rebuilt first, so it follows the current level,
     * and the nine fixed rows show four per page.
     */
    void drawShopPanel(int viewX, int viewY, int layer) {
        drawBackdrop();
        initShopItems();
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 165) / 2);
        this.drawBox(viewX + startX, viewY + startY, 176, 165, true, 7955016, 1);
        this.drawBox(viewX + startX + 4, viewY + startY + 4, 168, 24, true, 2495744, 1);
        this.drawBox(viewX + startX + 4, viewY + startY + 30, 168, 105, true, 2495744, 1);
        int columnStart = itemCursor / 4 * 4;
        int columnEnd = Math.min(itemCursor / 4 * 4 + 4, 9);
        for (int idx = columnStart; idx < columnEnd; ++idx) {
            Painter.drawImage(65, viewX + startX + 15, viewY + startY + 37 + (idx % 4) * 25,
                itemIconFrames[itemFrameIndex(shopStock[idx][1])], 20, (byte) 0, 2);
            Painter.drawText((byte) 4, MapData.itemNames[shopStock[idx][1]], viewX + startX + 84,
                viewY + startY + 45 + (idx % 4) * 25, 33, 0, 0xffffff, 2);
            Painter.drawNumber(shopStock[idx][2], viewX + startX + 144, viewY + startY + 49 + (idx % 4) * 25,
                MapData.numberFrames, 137, 1, 2);
        }
        Painter.drawText((byte) 4, "价格：" + MapData.itemEffects[2][shopStock[itemCursor][1]], viewX + startX + 88, viewY + startY + 16, 33, 0, 0xffffff, 2);
        this.drawFrame(viewX + startX + 8, viewY + startY + 33 + (itemCursor % 4) * 25, 144, 24, 2);
        this.drawBar(viewX + startX + 158, viewY + startY + 40, 85, itemCursor, 8, 2);
        drawTextBox(viewX + startX + 8, viewY + startY + 150, 8, 3,
            MapData.itemInfo[shopStock[itemCursor][1]]);
        Painter.drawText((byte) 4, "金钱：", viewX + startX + 15, viewY + 10 + fontHeight / 2, 36, 0, 0xffffff,
            layer);
        Painter.drawNumber(game.gold, viewX + startX + 150, viewY + 13, MapData.numberFrames, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawBuyQuantityDialog(int viewX, int viewY) {
        short dialogX = (short) ((screenWidth - 168) / 2);
        short dialogY = (short) ((screenHeight - 68) / 2);

        drawBox(viewX + dialogX, viewY + dialogY, 168, 68, true, 7955016, 12);

        // Buying stops at what gold can pay for and at 99. For example, 250 gold at price 30
        // allows 8. The price must be non-zero.
        maxQuantity = (byte) Math.min(game.gold / MapData.itemEffects[2][shopStock[itemCursor][1]], 99);
        Painter.drawText((byte) 4, "请选择购买的数量", viewX + dialogX + 88, viewY + dialogY + 14, 33, 0, 0xffffff, 12);
        Painter.drawText((byte) 4, "价格", viewX + dialogX + 28, viewY + dialogY + 34, 33, 0, 0xffffff, 12);
        Painter.drawNumber(MapData.itemEffects[2][shopStock[itemCursor][1]] * quantity, viewX + dialogX + 144,
                viewY + dialogY + 37, MapData.numberFrames, 137, 1, 12);
        Painter.drawText((byte) 4, "<" + quantity + ">",
                viewX + dialogX + 88, (viewY + dialogY) + 54, 33, 0, 0xffffff, 12);
    }

    /**
     * A zero quantity buys nothing. Either way the dialog returns to the shop list.
     */
    void buyItem() {
        if (quantity > 0) {
            game.gold -= MapData.itemEffects[2][shopStock[itemCursor][1]] * quantity;
            // The stack entry is present, id and count.
            byte[] entry = {1, shopStock[itemCursor][1], quantity};
            ByteTables.add(entry, ByteTables.items);
            showMessage(
                "买入" + quantity + "个" + MapData.itemNames[shopStock[itemCursor][1]], 1);
        }
        setMode((byte) 40);
    }

    /**
     * Party detail panel for state 25. It shows portrait and bars, level and experience, five
     * stats, two class icons, the four gear slots and gold, with the frame on actionIndex.
     */
    private void drawDetailPanel(Sprite sprite, int viewX, int viewY) {
        drawBackdrop();

        short px = (short) ((screenWidth - 176) / 2);
        short py = (short) ((screenHeight - 156) / 2 - 12);

        drawBox(viewX + px, viewY + py, 176, 156, true, 7955016, 1);
        drawBox(viewX + px + 5, viewY + py + 60, 166, 92, true, 2495744, 1);
        drawPortraitFrame(viewX + px + 5, viewY + py + 59, 2);
        this.drawStatBar(sprite, viewX + px + 5, viewY + py + 59, 2, false);

        Painter.drawImage(118, viewX + px + 52, viewY + py + 17, MapData.icons[5], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.level, viewX + px + 81, viewY + py + 15, MapData.numberFrames, 137, 1, 2);
        Painter.drawImage(118, viewX + px + 92, viewY + py + 17, MapData.icons[11], 36, (byte) 0, 2);

        // At level 60 the experience and the experience for the next level give way to "--".
        if (sprite.level != 60) {
            Painter.drawNumber(sprite.exp, viewX + px + 126, viewY + py + 15, MapData.numberFrames, 137, 1, 2);
            Painter.drawImage(137, viewX + px + 131, viewY + py + 15, MapData.numberFrames[10], 36, (byte) 0, 1);
            Painter.drawNumber(sprite.nextExp, viewX + px + 151, viewY + py + 15, MapData.numberFrames, 137, 1, 2);
        } else {
            Painter.drawText((byte) 4, "--", viewX + px + 131, viewY + py + 11, 33, 0, 0xffffff, 2);
        }
        Painter.drawImage(118, viewX + px + 52, viewY + py + 31, MapData.icons[0], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.agility, viewX + px + 81, viewY + py + 28, MapData.numberFrames, 137, 1, 2);

        Painter.drawImage(118, viewX + px + 92, viewY + py + 31, MapData.icons[1], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.luck, viewX + px + 121, viewY + py + 28, MapData.numberFrames, 137, 1, 2);
        Painter.drawImage(118, viewX + px + 132, viewY + py + 31, MapData.icons[2], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.charm, viewX + px + 161, viewY + py + 28, MapData.numberFrames, 137, 1, 2);

        Painter.drawImage(118, viewX + px + 52, viewY + py + 45, MapData.icons[3], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.vitality, viewX + px + 81, viewY + py + 42, MapData.numberFrames, 137, 1, 2);

        Painter.drawImage(118, viewX + px + 52, viewY + py + 45, MapData.icons[3], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.vitality, viewX + px + 81, viewY + py + 42, MapData.numberFrames, 137, 1, 2);
        Painter.drawImage(118, viewX + px + 92, viewY + py + 45, MapData.icons[4], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.wisdom, viewX + px + 121, viewY + py + 42, MapData.numberFrames, 137, 1, 2);

        Painter.drawImage(118, viewX + px + 52, viewY + py + 59, MapData.icons[13], 36, (byte) 0, 2);
        // Slot and rank values pick icons at offsets 14 and 6 in MapData.icons, so each must stay
        // within the icon table.
        Painter.drawImage(118, viewX + px + 72, viewY + py + 59, MapData.icons[sprite.slot + 14], 36, (byte) 0, 2);
        Painter.drawImage(118, viewX + px + 92, viewY + py + 59, MapData.icons[12], 36, (byte) 0, 2);
        Painter.drawImage(118, viewX + px + 112, viewY + py + 59, MapData.icons[sprite.rank + 6], 36, (byte) 0, 2);

        drawBox(viewX + px + 5, viewY + py + 60, 36, 92, true, 2495744, 1);
        drawBox(viewX + px + 41, viewY + py + 60, 130, 92, true, 2495744, 1);

        for (int i = 0; i < 4; ++i) {
            Painter.drawRegion(66, viewX + px + 11, viewY + py + 79 + i * 22, i * 25, 0, 25, 13, 36, (byte) 0, 2);
        }

        for (int i = 0; i < 4; ++i) {
            Painter.drawRegion(50, viewX + px + 44, viewY + py + 83 + i * 22, i * 20, 0, 20, 20, 36, (byte) 0, 2);
        }

        for (int i = 0; i < 4; ++i) {
            if (sprite.gear[i][0] != 0) {
                Painter.drawText((byte) 4, MapData.equipmentNames[sprite.gear[i][1]][Math.min(sprite.gear[i][2] / 10, 5)] + ((sprite.gear[i][4] > 0) ? "-改" : ""), viewX + px + 116, viewY + py + 73 + i * 22, 33, 0, MapData.qualityColors[sprite.gear[i][3]], 2);
            } else {
                Painter.drawText((byte) 4, "空", viewX + px + 116, viewY + py + 73 + i * 22, 33, 0, 0xbbb4b5, 2);
            }
        }

        // Rows are 22 pixels apart, matching the four action labels drawn from image 66.
        this.drawFrame(viewX + px + 7, viewY + py + 62 + actionIndex * 22, 32, 22, 2);

        Painter.drawText((byte) 4, "金钱：", viewX + px + 4, viewY + py + 156 + 12 + fontHeight / 2, 36, 0, 0xbbb4b5, 2);
        Painter.drawNumber(game.gold, viewX + px + 150, viewY + py + 156 + 12 + 3, MapData.numberFrames, 137, 1, 2);

        drawPageArrows(0, 1);
    }

    /**
     * Selection frame: an outline plus 2-pixel filled corners, all in a colour that changes each
     * frame through frameColors.
     */
    public void drawFrame(int x, int y, int width, int height, int layer) {
        Painter.drawRect((byte) 1, x, y, width, height, false, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, x, y, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, x + width - 2, y, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, x, y + height - 2, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, x + width - 2, y + height - 2, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
    }

    public void drawStatBar(Sprite sprite, int x, int y, int layer, boolean showAnimation) {

        // Row kind * 22 of image 117 gives the class label. When showAnimation is true, only the
        // kind's name is drawn instead of the bars.
        Painter.drawRegion(117, x + 4, y - 26, 0, sprite.kind * 22, 38, 22, 36, (byte) 0, layer);

        if (showAnimation) {
            Painter.drawText((byte) 4, MapData.kindNames[sprite.kind], x + 23, y - 15, 33, 0, 0xffffff, 2);
        } else {

            short currentHp = sprite.hp;
            short maxHp = sprite.maxHp;
            short currentSp = sprite.sp;
            short maxSp = sprite.maxSp;

            // Bar widths are value * 40 / max, multiplied before dividing so small ratios keep
            // their precision, and drawn right-aligned inside a 40-pixel track; hp 30 of 120 gives
            // width 10 starting at x + 33. maxSp and maxHp must be nonzero.
            Painter.drawRect((byte) 1, x + 3 + (40 - currentSp * 40 / maxSp), y - 5, currentSp * 40 / maxSp, 3, true, 36, 4615863, layer);
            Painter.drawRect((byte) 1, x + 3 + (40 - currentSp * 40 / maxSp), y - 7, currentSp * 40 / maxSp, 1, true, 36, 10469887, layer + 1);

            Painter.drawRegion(64, x + 21, y - 9, 60, 0, 4, 5, 36, (byte) 0, 5);

            Painter.drawRect((byte) 1, x + 3 + (40 - currentHp * 40 / maxHp), y - 15, currentHp * 40 / maxHp, 3, true, 36, 44040, layer);
            Painter.drawRect((byte) 1, x + 3 + (40 - currentHp * 40 / maxHp), y - 17, currentHp * 40 / maxHp, 1, true, 36, 65292, layer + 1);

            Painter.drawRegion(64, x + 21, y - 19, 60, 0, 4, 5, 36, (byte) 0, layer);

            Painter.drawNumber(currentSp, x + 15, y - 8, MapData.digits, 64, 0, layer);
            Painter.drawNumber(maxSp, x + 37, y - 8, MapData.digits, 64, 0, layer);

            Painter.drawNumber(currentHp, x + 15, y - 18, MapData.digits, 64, 0, layer);
            Painter.drawNumber(maxHp, x + 37, y - 18, MapData.digits, 64, 0, layer);
        }
    }

    void drawActionMenu(int viewX, int viewY) {
        drawMenu(viewX, viewY, new String[]{"装备", "查看", "丢弃"}, selectionUsable, gearActionIndex, 12);
    }

    void drawGearDetails(int viewX, int viewY) {
        // Lines are prepared by ByteTables.showDetails before state 28 is entered, and the last
        // line is drawn in green. Any key returns to previousState.
        byte entryCount = (byte) ByteTables.menuItems.length;

        short startX = (short) ((screenWidth - 170) / 2);
        short startY = (short) ((screenHeight - (entryCount * 20 + 8)) / 2);

        this.drawBox(viewX + startX, viewY + startY, 170, entryCount * 20 + 8, true, 7955016, 1);

        for (int i = 0; i < entryCount; ++i) {
            Painter.drawText((byte) 4, ByteTables.menuItems[i], viewX + startX + 4, viewY + startY + 14 + fontHeight / 2 + i * 20, 36, 0, i == entryCount - 1 ? 0x31d125 : 0xffffff, 2);
        }
    }

    /**
     * State 45: battle result lines, the first in a different colour. Without lines it goes
     * straight to the reward screen. Any key clears the lines and continues to state 44.
     */
    void drawResults(int viewX, int viewY) {

        if (game.messageLines == null) {
            setMode((byte) 44);
            return;
        }
        byte messageCount = (byte) game.messageLines.length;

        short panelWidth = (short) screenWidth;
        short startX = (short) ((screenWidth - panelWidth) / 2);
        short startY = (short) ((screenHeight - messageCount * 20 - 8) / 2);

        drawBox(viewX + startX, viewY + startY, screenWidth, messageCount * 20 + 8, true, 7955016, 1);

        for (int i = 0; i < game.messageLines.length; ++i) {
            Painter.drawText((byte) 4, game.messageLines[i], viewX + screenWidth / 2, viewY + startY + 14 + i * 20, 33, 0, i == 0 ? 0xc3ff : 0xffffff, 2);
        }

        // Revive fallen party members with 1 hp
        for (int i = 0; i < game.partySize; ++i) {
            // This runs on every frame of the screen, so each party member at 0 HP or less is left
            // with exactly 1 HP.
            if (game.heroes[game.partyOrder[i]].hp <= 0) {
                game.heroes[game.partyOrder[i]].hp = 1;
            }
        }
    }
    /**
     * Named aliases of states used elsewhere: 5 is help, 38 the sell menu and 41 the buy quantity
     * dialog.
     */
    protected static final byte stateHelp = 5;
    protected static final byte stateSellMenu = 38;
    protected static final byte stateBuyCount = 41;
    byte keyLock = 0;
    static boolean globalFlag;
    byte selection;
    byte figureFrame;
    byte bannerFrame;

    // Sets the follow-up flag of the current scene once its prerequisite flag is set.
    void checkTriggers() {
        switch (game.scene) {
            case 6: if (Config.flags[9] == 1 && Config.flags[10] == 0) Config.setFlag(10, 10); break;
            case 9: if (Config.flags[14] == 1 && Config.flags[15] == 0) Config.setFlag(15, 15); break;
            case 10: if (Config.flags[21] == 0  && Config.flags[20] == 1) Config.setFlag(21, 21); break;
            case 11: if (Config.flags[34] == 0 && Config.flags[33] == 1) Config.setFlag(34, 34); break;
            case 18: if (Config.flags[27] == 0 && Config.flags[26] == 1) Config.setFlag(27, 27); break;
            case 23: if (Config.flags[30] == 0 && Config.flags[29] == 1) Config.setFlag(30, 30); break;
            default: break;
        }
    }

    public void showRewards() {
        if (GameState.rewards == null) {
            setMode(DEFAULT_STATE);
            rewardFrame = 0;
            rewardFrames = 0;
            return;
        }
        // Each reward is announced 15 frames after the previous one
        rewardFrames = (byte) (GameState.rewards.length * 15 - 10);
        if (rewardFrame == 1) {
            // Five-byte records are gear added to equipmentBag; a record of any other length is
            // an item added to items.
            if (GameState.rewards[0].length == 5) {
                ByteTables.add(GameState.rewards[0], ByteTables.equipmentBag);
                int i = GameState.rewards[0][1];
                showMessage("获得" + MapData.equipmentNames[i][Math.min(5, GameState.rewards[0][2] / 10)] + (GameState.rewards[0][4] > 0 ? "-改" : ""), 1);
            } else {
                ByteTables.add(GameState.rewards[0], ByteTables.items);
                int i = GameState.rewards[0][1];
                showMessage("获得" + MapData.itemNames[i], 1);
            }
        }
        if (rewardFrame == 15) {
            if (GameState.rewards.length > 1 && GameState.rewards[1].length == 5) {
                ByteTables.add(GameState.rewards[1], ByteTables.equipmentBag);
                int i = GameState.rewards[1][1];
                showMessage("获得" + MapData.equipmentNames[i][Math.min(5, GameState.rewards[1][2] / 10)] + (GameState.rewards[1][4] > 0 ? "-改" : ""), 1);
            } else {
                if (GameState.rewards.length > 1) {
                    ByteTables.add(GameState.rewards[1], ByteTables.items);
                    int i = GameState.rewards[1][1];
                    showMessage("获得" + MapData.itemNames[i], 1);
                }
            }
        }
        if (rewardFrame == 30) {
            if (GameState.rewards.length > 2 && GameState.rewards[2].length == 5) {
                ByteTables.add(GameState.rewards[2], ByteTables.equipmentBag);
                int i = GameState.rewards[2][1];
                showMessage("获得" + MapData.equipmentNames[i][Math.min(5, GameState.rewards[2][2] / 10)] + (GameState.rewards[2][4] > 0 ? "-改" : ""), 1);
            } else {
                if (GameState.rewards.length > 2) {
                    ByteTables.add(GameState.rewards[2], ByteTables.items);
                    int i = GameState.rewards[2][1];
                    showMessage("获得" + MapData.itemNames[i], 1);
                }
            }
        }

        // rewardFrame serves as this screen's frame counter. After the last frame the rewards are
        // dropped and the scene triggers are checked once.
        if (++rewardFrame >= rewardFrames) {
            setMode(DEFAULT_STATE);
            rewardFrame = 0;
            rewardFrames = 0;
            GameState.rewards = null;
            checkTriggers();
        }
    }

    /**
     * Clears the screen directly on the Graphics rather than through Painter, so it takes effect
     * at once.
     */
    public void fillScreen(Graphics g, int hex) {
        g.setColor(hex);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void showSaving() {
        drawBackdrop();
        Painter.drawText((byte) 4, "正在保存游戏", Viewport.originX + screenWidth / 2, Viewport.originY + screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 20);
        // stateCounter counts frames on this screen. Saving waits until the third frame so the message has
        // already been drawn, and an exception from saveGame shows a message. After ten frames it
        // moves on to state 3.
        if (stateCounter == 2) {
            try {
                saveGame();
            } catch (Exception e) {
                showMessage("保存失败！", 1);
            }
        }
        if (++stateCounter >= 10) {
            setMode(STATE_PAUSE_MENU);
        }
    }

    private void showEnding() {
        Viewport.setOrigin(0, 0);
        drawBackdrop();
        String[] lines = {"全剧终", "辛苦了", "感谢使用！"};
        for (int i = 0; i < lines.length; i++) {
            Painter.drawText((byte) 4, lines[i], screenWidth / 2, screenHeight / 2 - 30 + i * 20, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 20);
        }
        // The closing lines stay up for twenty frames before the return to the main menu.
        if (++stateCounter >= 20) {
            setMode(STATE_RETURNING);
        }
    }

    /**
     * State 0. The figures begin at frame 1 and the banner from frame 38, when keys are also
     * accepted. The banner restarts at frames 38, 45 and 60.
     */
    private void drawTitle(Graphics g) {
        fillScreen(g, 16777215);
        Painter.drawImage(106, 0, 0, 20, (byte) 0, 0);
        if (introFrame >= 1) {
            drawTitleFigures(20, 23);
        }
        if (introFrame >= 38) {
            if (introFrame == 38 || introFrame == 45 || introFrame == 60) {
                bannerFrame = 0;
            }
            drawTitleBanner(20, 0);
            // blinking prompt
            if (frameCounter % 3 != 0 && state == 0) {
                Painter.drawText((byte) 4, "按任意键继续", screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER, 16711680, 16777215, 20);
            }
        }
        // Looping back to 38 instead of 0 keeps the figures and the prompt on screen after the
        // intro.
        if (++introFrame >= 100) {
            introFrame = 38;
        }
    }

    /**
     * Three figures enter at figureFrame 10, 20 and 30. Each steps through four poses and offsets,
     * capped by Math.min at the last one. For example, figureFrame 12 shows the first figure in
     * pose 2 at offset -6, -10.
     */
    void drawTitleFigures(int x, int y) {
        short[][] frames = {{0, 0, 53, 68}, {53, 0, 52, 66}, {105, 0, 43, 62}, {148, 0, 38, 55}, {0, 68, 53, 77},
                {53, 68, 44, 72}, {98, 68, 39, 73}, {139, 68, 33, 75}, {0, 146, 59, 82}, {59, 145, 51, 79},
                {110, 145, 46, 74}, {156, 145, 41, 70}};
        short[][] firstOffsets = {{-20, -16, -6, 0}, {-23, -17, -10, 0}};
        byte[] firstFrames = {0, 1, 2, 3};
        if (figureFrame >= 10) {
            Painter.drawImage(142, x + firstOffsets[0][Math.min(figureFrame - 10, 3)], y + firstOffsets[1][Math.min(figureFrame - 10, 3)], frames[firstFrames[Math.min(figureFrame - 10, 3)]],
                    20, (byte) 0, 1000);
        }
        short[][] secondOffsets = {{-13, -4, 1, 5}, {52, 58, 61, 62}};
        byte[] secondFrames = {4, 5, 6, 7};
        if (figureFrame >= 20) {
            Painter.drawImage(142, x + secondOffsets[0][Math.min(figureFrame - 20, 3)], y + secondOffsets[1][Math.min(figureFrame - 20, 3)], frames[secondFrames[Math.min(figureFrame - 20, 3)]],
                    20, (byte) 0, 1000);
        }
        short[][] thirdOffsets = {{-14, -7, 0, 6}, {140, 139, 141, 140}};
        byte[] thirdFrames = {8, 9, 10, 11};
        if (figureFrame >= 30) {
            Painter.drawImage(142, x + thirdOffsets[0][Math.min(figureFrame - 30, 3)], y + thirdOffsets[1][Math.min(figureFrame - 30, 3)], frames[thirdFrames[Math.min(figureFrame - 30, 3)]],
                    20, (byte) 0, 1000);
        }
        // Looping 36 to 39 keeps all three figures on their final pose.
        if (++figureFrame >= 40) {
            figureFrame = 36;
        }
    }

    void drawTitleBanner(int x, int y) {
        short[][] frames = {{0, 0, 40, 130}, {40, 0, 42, 182}, {82, 0, 41, 206}, {123, 0, 43, 206}, {166, 0, 36, 199},
                {0, 0, 0, 0}};
        byte[] frameOrder = {0, 1, 2, 3, 4, 5};
        // bannerFrame 0 to 4 steps through poses with a sideways jitter. From 5 on, the index
        // stays at entry 5, whose region is zero-sized.
        Painter.drawImage(107, x + (new byte[]{-8, -2, 6, 2, 8, 0})[Math.min(bannerFrame, 5)], y, frames[frameOrder[Math.min(bannerFrame, 5)]], 20, (byte) 0, 2000);
        // The counter then cycles 8 and 9 until drawTitle resets it to 0 to replay the sequence.
        if (++bannerFrame >= 10) {
            bannerFrame = 8;
        }
    }

    /**
     * Handles the two splash screens (-3, -2) and the loading screen (20). Each ends by sending
     * key 48 through keyPressed, which moves -3 to -2, -2 to the sound prompt 12, and 20 to the
     * title 0.
     */
    private void drawLoadScreen(Graphics g, int screen) {
        switch (screen) {
            case -3:
                // Each splash image stays for 44 frames before advancing.
                if (++stateCounter < 45) {
                    fillScreen(g, 16777215);
                    g.drawImage(Painter.getImage(143), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                keyPressed(48);
                break;
            case -2:
                if (++stateCounter < 45) {
                    fillScreen(g, 16777215);
                    g.drawImage(Painter.getImage(144), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                keyPressed(48);
                break;
            case 20:
                // The scene reset and the preload run on fixed values of stateCounter, so neither runs if
                // stateCounter is already past 2 when this screen is entered.
                if (stateCounter == 1) {
                    game.scene = 0;
                    game.figureIndex = 0;
                }
                if (stateCounter == 2) {
                    // preload title images
                    Painter.getImage(106);
                    Painter.getImage(72);
                    Painter.getImage(71);
                    // The return value is not used here. A successful load sets canContinue, which
                    // decides whether the main menu continues the save or starts a new game.
                    loadGame();
                }
                // Loading shows for 14 frames. By then stateCounter is at least 5, so the state 20
                // key handler accepts the synthetic key press.
                if (++stateCounter < 15) {
                    fillScreen(g, 0);
                    Painter.drawText((byte) 4, "加载中", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 10);
                    break;
                }
                keyPressed(48);
                break;
            default:
                break;
        }
    }

    private void drawBottomText(Graphics g, String text) {
        Painter.drawText((byte) 4, text, Viewport.originX + screenWidth / 2, Viewport.originY + 200, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 5);
    }

    // Dispatches each frame to the drawing of the current state.
    protected void paint(Graphics g) {
        g.setFont(GameCanvas.font);
        // Counted before any drawing, so all blink and animation tests in this frame see the new
        // value.
        frameCounter++;

        // The toast is drawn first and on top of any state, and keys stay blocked until it ends.
        if (messageShowing) {
            drawMessage(g);
        }
        switch (state) {
            case -3 : drawLoadScreen(g, -3); break;
            case -2 : drawLoadScreen(g, -2); break;
            case -1 : drawLoadScreen(g, -1); break;
            case 0  : fillScreen(g, 0); drawTitle(g); break;
            case 1  : fillScreen(g, 0); drawProgressBar(g); break;
            case 2  : fillScreen(g, 0); drawMainMenu(g); break;
            case 3  : game.drawScene(g); drawPauseMenu(g, Viewport.originX, Viewport.originY); break;
            case 4  : fillScreen(g, 0); drawSoundSettings(g); break;
            case 5  : fillScreen(g, 0); drawHelp(g); break;
            case 6  : fillScreen(g, 0); drawAbout(g); break;
            // State 7: game.update runs every frame. The scene and the menu label appear only once
            // the scene has loaded, and the label is hidden while input is locked.
            case 7  : game.update(); if (game.sceneLoaded) { game.drawScene(g); if (!game.inputLocked) Painter.drawText((byte) 4, "菜单", Viewport.originX + 1, Viewport.originY + screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT, 16777215, 100); } if (flagSet) state = 9; break;
            case 8  : fillScreen(g, 0); drawGameOver(Viewport.originX, Viewport.originY); break;
            // State 9 redraws the pause overlay every frame. Only the right soft key in keyPressed
            // leaves it, back to pausedState.
            case 9  : Painter.drawRect((byte) 1, Viewport.originX, Viewport.originY, screenWidth, screenHeight, true, 20, 0, 1000); Painter.drawText((byte) 4, "暂   停", Viewport.originX + screenWidth / 2, Viewport.originY + screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1111); Painter.drawText((byte) 4, "返回", Viewport.originX + screenWidth - 1, Viewport.originY + screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1111); flagSet = false; break;
            case 10 : game.drawScene(g); drawDialog(g, Viewport.originX, Viewport.originY + screenHeight); break;
            case 11 : showSaving(); break;
            case 12 : drawSoundPrompt(g); break;
            case 13 : drawDeleteConfirm(g); break;
            case 14 : game.drawScene(g); game.prepareRender(); game.refresh(); drawTileShrink(g); break;
            case 15 : drawFadeIn(g); break;
            case 16 : finishAction(g); game.drawScene(g); break;
            case 18 : fillScreen(g, 0); showEnding(); break;
            case 19 : fillScreen(g, 0); drawQuitting(g); break;
            case 20 : drawLoadScreen(g, 20); break;
            case 21 : fillScreen(g, 0); drawReturningDialog(Viewport.originX, Viewport.originY); break;
            case 22 : game.updateBattle(); game.drawBattle(g); break;
            case 23 : game.update(); game.drawScene(g); drawIntroLogo(g); break;
            case 24 : game.drawBattle(g); drawDialog(g, Viewport.originX, Viewport.originY + screenHeight); break;
            case 25 : drawDetailPanel(game.heroes[GameState.partyOrder[GameState.selectedMember]], Viewport.originX, Viewport.originY); break;
            case 26 : drawEquipScreen(Viewport.originX, Viewport.originY, game.heroes[GameState.partyOrder[GameState.selectedMember]]); break;
            case 27 : drawEquipScreen(Viewport.originX, Viewport.originY, game.heroes[GameState.partyOrder[GameState.selectedMember]]); drawActionMenu(Viewport.originX, Viewport.originY); break;
            case 28 : drawGearDetails(Viewport.originX, Viewport.originY); break;
            case 29 : drawDiscardDialog(Viewport.originX, Viewport.originY); break;
            case 30 : drawItemList(Viewport.originX, Viewport.originY, game.heroes[GameState.partyOrder[GameState.selectedMember]]); break;
            case 31 : drawBackdrop(); drawEquipDetail(game.heroes[GameState.partyOrder[GameState.selectedMember]], Viewport.originX, Viewport.originY, 1); break;
            case 32 : drawBackdrop(); drawEquipDetail(game.heroes[GameState.partyOrder[GameState.selectedMember]], Viewport.originX, Viewport.originY, 1); drawLearnMenu(Viewport.originX, Viewport.originY); break;
            case 33 : drawForgetDialog(Viewport.originX, Viewport.originY); break;
            case 34 :
            case 39 : game.drawScene(g); drawShopMenu(Viewport.originX, Viewport.originY, 5000); break;
            case 35 : drawBuyList(Viewport.originX, Viewport.originY, 2); break;
            case 36 : drawBuyList(Viewport.originX, Viewport.originY, 2); drawBuyMenu(Viewport.originX, Viewport.originY, 10); break;
            case 37 : drawSellList(Viewport.originX, Viewport.originY, 2); break;
            case 38 : drawSellList(Viewport.originX, Viewport.originY, 2); drawSellMenu(Viewport.originX, Viewport.originY, 10); break;
            case 40 : drawShopPanel(Viewport.originX, Viewport.originY, 2); break;
            case 41 : drawShopPanel(Viewport.originX, Viewport.originY, 2); drawBuyQuantityDialog(Viewport.originX, Viewport.originY); break;
            case 42 : drawItemPanel(Viewport.originX, Viewport.originY, 2); break;
            case 43 : drawItemPanel(Viewport.originX, Viewport.originY, 2); drawSellQuantityDialog(Viewport.originX, Viewport.originY); break;
            case 44 : game.drawScene(g); showRewards(); break;
            case 45 : drawResults(Viewport.originX, Viewport.originY); break;
            case 46 : drawBag(Viewport.originX, Viewport.originY); break;
            case 48 : drawInnDialog(Viewport.originX, Viewport.originY); break;
            case 49 : advanceDay(); break;
            case 50 : updateLoading(); break;
            default : break;
        }
        // Runs after every state's drawing, so whatever Painter collected this frame is drawn last
        // and the list is emptied.
        drawSprites(g);
    }

    /**
     * State 16, reached from the tile shrink. It sets scene-specific flags once, then moves on to
     * results (45) when there are message lines or to field play (7), and re-arms the game.
     */
    private void finishAction(Graphics g) {
        switch (game.scene) {
            case 0: Config.setFlag(0, 0); if (Config.flags[12] == 1) Config.setFlag(13, 13); if (Config.flags[22] == 1) Config.setFlag(23, 23); if (Config.flags[34] == 1) Config.setFlag(35, 35); break;
            case 1: Config.setFlag(1, 1); if (Config.flags[11] == 1) Config.setFlag(12, 12); break;
            case 2: Config.setFlag(7, 7); break;
            case 11: if (game.figureIndex == 16) Config.setFlag(32, 32); break;
            default: break;
        }

        if (GameState.messageLines != null) {
            setMode((byte) 45);
        } else {
            setMode(DEFAULT_STATE);
        }
        game.stepFrames = 0;
        game.ready = true;
    }

    /**
     * State 8. Any key goes to state 21, which returns to the main menu.
     */
    private void drawGameOver(int viewX, int viewY) {
        drawBackdrop();
        short bx = (short) ((screenWidth - 80) / 2);
        short by = (short) ((screenHeight - 24) / 2);
        drawBox(viewX + bx, viewY + by, 80, 24, true, 7955016, 1);
        Painter.drawText((byte) 4, "游戏失败", viewX + screenWidth / 2, viewY + by + 12, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 2);
        Painter.drawText((byte) 4, "按任意键回主菜单", viewX + screenWidth / 2, viewY + screenHeight - 30, Graphics.BOTTOM | Graphics.HCENTER, 0,
                frameCounter % 3 == 0 ? 16777215 : 12301493, 2);
    }

    /**
     * State 1. game.loadStep runs once per frame until it returns true, then play moves to the
     * tile shrink (14) with the view centred on hero 0.
     */
    private void drawProgressBar(Graphics g) {
        if (game.loadStep()) {
            setMode((byte) 14);
            Viewport.originX = game.map.toViewX(game.heroes[0].posX + 8);
            Viewport.originY = game.map.toViewY(game.heroes[0].posY - 4);
        } else {
            Viewport.setOrigin(0, 0);
            Painter.drawRect((byte) 1, Viewport.originX + screenWidth / 2 - 40, Viewport.originY + screenHeight - 20, 80, 4, false, 36, 8858921, 4);
            // progress fills the 80-pixel track at two pixels per step, so 40 is full. The label
            // shows progress * 5 / 2 percent; for example, 16 fills 32 pixels and reads 40%.
            Painter.drawRect((byte) 1, Viewport.originX + screenWidth / 2 - 40, Viewport.originY + screenHeight - 20, game.progress * 2, 4, true, 36, 14438219, 3);
            Painter.drawText((byte) 4, Integer.toString(game.progress * 5 / 2) + "%", Viewport.originX + screenWidth / 2,
                    Viewport.originY + screenHeight - 44 + fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 3);
        }
    }

    // Reads a resource made of a short count followed by length-prefixed UTF-8 strings.
    public static void loadTexts(String name) {
        InputStream in = "".getClass().getResourceAsStream("/" + name);
        DataInputStream stream = new DataInputStream(in);
        // Cleared first, so a failed read never leaves the previous text. An exception part-way
        // through leaves null entries after the last line read.
        dialogLines = null;
        try {
            short count = stream.readShort();
            dialogLines = new String[count];
            for (int i = 0; i < count; i++) {
                byte[] bytes = new byte[stream.readShort()];
                stream.readFully(bytes);
                dialogLines[i] = new String(bytes, "UTF-8");
            }
            stream.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重置文字色
    public void resetTextColor() {
        dialogTextColor = 16777215;
    }

    void drawDialogFrame(int viewX, int viewY) {
        Painter.drawImage(3, viewX, viewY, 36, (byte) 0, 5000);
        Painter.drawImage(3, viewX + screenWidth / 2, viewY, 36, (byte) 1, 5000);
    }

    /**
     * States 10 and 24. Each frame draws two rows of the current line, or, once the confirm key
     * has set dialogClosing, picks the next state.
     */
    private void drawDialog(Graphics g, int viewX, int viewY) {
        resetTextColor();
        if (!dialogClosing) {
            drawDialogFrame(viewX, viewY);
            Painter.drawText((byte) 4, dialogTitle, viewX + 7, viewY - 52 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, 16307739, 5001);
            // dialogRows is the text length divided by charsPerLine, rounded up: 23 characters at
            // 10 per line give 3 lines.
            int l = dialogLines[dialogLine].length();
            dialogRows = (byte) (l / charsPerLine + (l % charsPerLine == 0 ? 0 : 1));

            // two lines of text are visible at a time
            for (int i = dialogTopRow; i < Math.min(dialogRows, dialogTopRow + 2); i++) {
                Painter.drawText((byte) 4, dialogLines[dialogLine].substring(i * charsPerLine, Math.min(l, i * charsPerLine + charsPerLine)), viewX + 7,
                        viewY - 32 + (i - dialogTopRow) * 20 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, dialogTextColor, 5001);
            }

            // scroll arrows
            if (dialogTopRow != Math.max(0, dialogRows - 2)) {
                Painter.drawRegion(73, viewX + Viewport.width - 12, viewY - (frameCounter % 2 == 0 ? 1 : 0), 0, 0, 8, 6, 36, (byte) 2, 5001);
            }
            if (dialogTopRow != 0) {
                Painter.drawRegion(73, viewX + Viewport.width - 12, viewY - (frameCounter % 2 == 0 ? 41 : 42), 0, 0, 8, 6, 36, (byte) 0, 5001);
            }
        } else {
            // A pending message sends the closed dialog to the main menu instead.
            if (GameState.pendingMessage) {
                setMode((byte) 2);
                GameState.pendingMessage = false;
            } else {
                // Three fixed dialog lines open the gear shop (34), the item shop (39) or the inn
                // (48). The text must match character for character.
                if (dialogLines[dialogLine].equals("我这里的兵器和防具应有尽有，请客官慢慢挑选。")) {
                    setMode((byte) 34);
                    shopMenuIndex = 0;
                } else if (dialogLines[dialogLine].equals("人在战场飘，疗药不可少，多备些补给品在身上，以防万一。")) {
                    setMode((byte) 39);
                    shopMenuIndex = 0;
                } else if (dialogLines[dialogLine].equals("客官累了吧？休息一晚上再赶路吧？")) {
                    setMode((byte) 48);
                } else {
                    // Otherwise the dialog returns to where it came from: field play from 10,
                    // battle 22 from 24.
                    setMode(state == 10 ? (byte) 7 : (byte) 22);
                }
                dialogActive = false;
            }
            dialogClosing = false;
        }
        // Here stateCounter is only a cycling counter: it climbs to 11 and then repeats 5 to 11.
        stateCounter = stateCounter > 10 ? 5 : stateCounter + 1;
    }
	static boolean ps = false;


	/**
	 * State 15: black squares grow over a 16-pixel grid for eight frames, then the game picks the
	 * ending (18), game over (8) or loading (1).
	 */
	private void drawFadeIn(Graphics g)
	{
		game.ready = false;
		// Squares 2*stateCounter wide grow from each 16-pixel cell centre; at stateCounter 8 they span the whole
		// cell. The extra row and column cover the partial cell at the edge.
		if (stateCounter <= 8) {
			// With the default 240 by 320 screen, the grid is 21 rows of 16 columns.
			for (int i=0; i<screenHeight/lineHeight+1; ++i) {
				for (int j=0; j<screenWidth/lineHeight+1; ++j) {
					/* 逆向淡入特效 */
					Painter.drawRect((byte)1,
							  Viewport.originX+j*lineHeight+lineHeight/2-stateCounter,
							  Viewport.originY+i*lineHeight+lineHeight/2-stateCounter,
							  stateCounter*2, stateCounter*2, true, 20, 0, 9999);
				}
			}
		} else {
			/* Draw back ground */
			Painter.drawRect((byte)1, Viewport.originX,Viewport.originY,screenWidth,screenHeight,true,20,0,9999);

			if (game.bossBeaten) {
				setMode((byte)18);
			} else if (game.isPartyDown()) {
				setMode((byte)8);
			} else {
				setMode((byte)1);
			}
		}

		++stateCounter;
	}

	private void drawIntroLogo(Graphics g)
	{
		// For the first nine frames the camera stays on the lead hero, 30 pixels above its
		// position.
		if (stateCounter <= 8) {
			game.focusCamera(game.heroes[game.partyOrder[0]].posX+8,
						 game.heroes[game.partyOrder[0]].posY-30);


		}

		if (stateCounter >= 9 && stateCounter <= 19) {/*旋转*/

			for (int i=0; i<4; ++i) {
				// Four arcs start at 0, 90, 180 and 270 degrees and each sweeps (stateCounter-9)*9,
				// reaching 90 at stateCounter 19 so the circle closes.
				Painter.drawArc((byte)2, Viewport.originX-200+screenWidth/2,
						 Viewport.originY-200+screenHeight/2,400,400,90*i,
						 (stateCounter-9)*9, true, 20, 0, 9999);
			}

		}

		if (stateCounter >= 19) {
			Painter.drawRect((byte)1, Viewport.originX,Viewport.originY,screenWidth,screenHeight,true,20,0,9999);
			Painter.drawText((byte)4, "studio.example", Viewport.originX+screenWidth/2,Viewport.originY+screenHeight-30,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,9999);

			// Returns before the increment, so stateCounter is not advanced on this frame.
			if (stateCounter == 20) {
				// The hero is created only when none exists yet, then the battle starts and state
				// 22 takes over.
				if (game.hero == null) {
					/* 创建主角 */
					game.createHero();
				}
				game.startBattle();

				setMode((byte)22);
				return;

			}
		}

		++stateCounter;

	}

	/**
	 * State 14: black squares over a 16-pixel grid shrink for eight frames, then state 16 runs
	 * finishAction with game.tickCounter reset.
	 */
	private void drawTileShrink(Graphics g)
	{
		if (stateCounter <= 8) {
			for (int i=0; i<screenHeight/lineHeight+1; ++i) {
				for (int j=0; j<screenWidth/lineHeight+1; ++j) {
					// Each square is inset by stateCounter on every side, so it shrinks to zero width at
					// stateCounter 8.
					Painter.drawRect((byte)1, Viewport.originX+j*lineHeight+stateCounter,Viewport.originY+i*lineHeight+stateCounter,lineHeight-stateCounter*2, lineHeight-stateCounter*2, true, 20, 0, 9999);
				}
			}
		} else {
			setMode((byte)16);
			game.tickCounter = 0;

		}

		++stateCounter;
	}


	private void drawCredits(Graphics g)
	{
		fillScreen(g,0);
		for (int i=0; i<INTRO_TEXT.length; ++i) {
			// Each line sits at y = 200+i*17-textScroll and is drawn only while inside the band (30,
			// 185].
			if (200+i*17-textScroll > 30 && 200+i*17-textScroll <= 185) {
				Painter.drawText((byte)4, INTRO_TEXT[i], screenWidth/2,
										200+i*17-textScroll,
										Graphics.HCENTER|Graphics.TOP,0xffffff,0xff0000,50);
			}
		}
		fillScreen(g,0);

		if (++textScroll >= INTRO_TEXT.length*17+200) {
			textScroll = 0;
		}

	}

	private void drawAbout(Graphics g)
	{
		/*### background */
		fillScreen(g,0);

		// Pages hold 13 lines, so the page count is (length - 1) / 13 + 1; the four about lines
		// give 1 page.
		maxMenuIndex = (ABOUT_TEXT.length-1) / 13 + 1;
		if (stateCounter >= maxMenuIndex || stateCounter < 0) {
			// Wraps a page index that stepped one past either end: with 3 pages, -1 becomes 2 and
			// 3 becomes 0. Only a single step out of range is brought back into 0..maxMenuIndex-1.
			stateCounter = (stateCounter+maxMenuIndex) % maxMenuIndex;
		}
		final int s = stateCounter * 13;

		Painter.drawText((byte)4, "关于",Viewport.originX+screenWidth/2,Viewport.originY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.drawRect((byte)1, Viewport.originX,Viewport.originY+25,screenWidth,1,true,20, 0xff0000,10);

		for (int i=0; i<13 && s+i<ABOUT_TEXT.length; ++i) {
			Painter.drawText((byte)4, ABOUT_TEXT[s+i], Viewport.originX+screenWidth/2,
										   Viewport.originY+30+i*19,
										   Graphics.HCENTER|Graphics.TOP,0xffffff,10);
		}

		if (stateCounter != 0) {/* < */
			Painter.drawText((byte)4, "<<", screenWidth/2-1,
										screenHeight-2,
										Graphics.RIGHT|Graphics.BOTTOM,
										((frameCounter%3==0)?0xffffff:0xff0000),9100);
		}
		if (stateCounter != maxMenuIndex - 1) {/* > */
			Painter.drawText((byte)4, ">>", screenWidth/2+1,
										screenHeight-2,
										Graphics.LEFT|Graphics.BOTTOM,
										((frameCounter%3==0)?0xffffff:0xff0000),9100);
		}

		drawPageArrows(-1,1);
	}

	/**
	 * -1 hides an arrow. 0 and 1 pick the two 12-pixel regions of image 70, drawn in the
	 * bottom-left and bottom-right corners.
	 */
	public void drawPageArrows(int leftArrow, int rightArrow)
	{
		final byte pa[][] = {
						{0,0,12,12},
						{12,0,12,12}
		};
		if (leftArrow != -1) {
			Painter.drawImage(70,Viewport.originX+3,Viewport.originY+screenHeight-1,
									  pa[leftArrow],
									  Graphics.LEFT|Graphics.BOTTOM,(byte)0,9999);
		}
		if (rightArrow != -1) {
			Painter.drawImage(70,Viewport.originX+screenWidth-15,Viewport.originY+screenHeight-1,
									  pa[rightArrow],
									  Graphics.LEFT|Graphics.BOTTOM,(byte)0,9999);

		}
	}



	// 显示帮助文件
	private void drawHelp(Graphics g)
	{
		// The 33 help lines give (33 - 1) / 13 + 1 = 3 pages, and keyPressed stops stateCounter
		// within 0 to 2.
		maxMenuIndex = (HELP_TEXT.length-1)/13 + 1;
		if (stateCounter >= maxMenuIndex || stateCounter < 0) {
			stateCounter = (stateCounter+maxMenuIndex) % maxMenuIndex;
		}
		final int s = stateCounter*13;


		Painter.drawText((byte)4, "帮助", Viewport.originX+screenWidth/2,Viewport.originY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.drawRect((byte)1, Viewport.originX, Viewport.originY+25, screenWidth,1,true,20,0xff0000,10);


		for (int i=0; i<13 && s+i < HELP_TEXT.length; ++i) {
			Painter.drawText((byte)4, HELP_TEXT[s+i], Viewport.originX+screenWidth/2,
										   Viewport.originY+30+i*19,
										   Graphics.HCENTER|Graphics.TOP,0xffffff,10);
		}

		if (stateCounter != 0) {/* < */
			Painter.drawText((byte)4, "<<", Viewport.originX+screenWidth/2-1,
										Viewport.originY+screenHeight-2,
										Graphics.RIGHT|Graphics.BOTTOM,
										((frameCounter%3==0)?0xffffff:0xff0000),9100);
		}
		if (stateCounter != maxMenuIndex - 1) {/* > */
			Painter.drawText((byte)4, ">>", Viewport.originX+screenWidth/2+1,
										Viewport.originY+screenHeight-2,
										Graphics.LEFT|Graphics.BOTTOM,
										((frameCounter%3==0)?0xffffff:0xff0000),9100);
		}

		drawPageArrows(-1,1);
	}

	/**
	 * State 4. It is drawn every frame, so playMusic(0) or pauseAll is issued each frame to match
	 * running.
	 */
	private void drawSoundSettings(Graphics g)
	{
		Painter.drawText((byte)4, "声音设置", Viewport.originX+screenWidth/2,Viewport.originY+10,Graphics.HCENTER|Graphics.BOTTOM,0,0x00ffffff,50);
		Painter.drawRect((byte)1, Viewport.originX, Viewport.originY+25, screenWidth,1,true,20, 0xff0000,10);

		final String soundCaption[] = {"声音"};
		final String soundController[] = { "<  开  >", "<  关  >"};

		for (int i=0; i<soundCaption.length; ++i) {
			/* OPTION CAPTION */
			Painter.drawText((byte)4, soundCaption[i],Viewport.originX+screenWidth/2-25-fontHeight,
											90+30*i+Viewport.originY+fontHeight/2,
											Graphics.LEFT|Graphics.BOTTOM,
											0xffffff, 50);
			/* OPTION STATE CONTROLLER */
			Painter.drawText((byte)4, soundController[(running?0:1)], Viewport.originX+screenWidth/2+25-fontHeight/2,
										 90+30*i+Viewport.originY+fontHeight/2,
										 Graphics.LEFT|Graphics.BOTTOM,
										 0xffffff, 50);
		}



		drawPageArrows(-1,1);

		if (running) {
			sound.playMusic(0);
		} else {
			sound.pauseAll();
		}
	}

	/**
	 * Page count written by drawAbout and drawHelp and read by keyPressed to stop paging at the
	 * last page.
	 */
	private int maxMenuIndex;
	static boolean keyDown;

	/**
	 * Key handling for the current state. Most states move a cursor with wrap or clamp and switch
	 * state with setMode, which zeroes stateCounter and clears selectionUsable.
	 */
	public void keyPressed(int key) {
		if (this.messageShowing) {
			return;
		}
		keyDown = true;
		switch (state) {
		// Any key skips a splash: -3 goes to -2, and -2 goes to the sound prompt 12.
		case -3:
			setMode((byte) -2);
			break;
		case -2:
			setMode((byte) 12);
			break;
		case 22:
			this.game.handleBattleKey(key);
			break;
		case 0:
			// Keys are ignored until the title intro reaches frame 38.
			if (this.introFrame >= 38)
				setMode((byte) 2);
			break;
		case 2:
			switch (key) {
			case -5:
			case -6:
			case 53:
				// Main menu rows: 0 continue or new game, 1 new-game confirmation, 2 sound, 3
				// help, 4 about, 5 quit.
				switch (stateCounter) {
				case 0:
					if (this.canContinue) {
						loadGame();
					} else {
						this.game.startGame();
					}
					this.redraw = true;
					game.reloadPending = true;
					// Both the loaded and the new game continue through loading state 1 with
					// reloadPending set.
					setMode((byte) 1);
					break;
				case 1:
					setMode((byte) 13);
					break;
				case 2:
					setMode((byte) 4);
					break;
				case 3:
					setMode((byte) 5);
					break;
				case 4:
					setMode((byte) 6);
					break;
				case 5:
					setMode((byte) 19);
					break;
				}
				break;
			case 52:
			case -3:
				stateCounter = (stateCounter == 0 ? 5 : (stateCounter - 1));
				break;
			case 54:
			case -4:
				stateCounter = (stateCounter == 5 ? 0 : (stateCounter + 1));
				break;
			}
			break;
		case 3:
			switch (key) {
			case -1:
			case 50:
				// Pause rows wrap: up from row 0 goes to row 4 and down from row 4 goes to row 0.
				stateCounter = (stateCounter == 0 ? 4 : (stateCounter - 1));
				break;
			case 56:
			case -2:
				stateCounter = (stateCounter == 4 ? 0 : (stateCounter + 1));
				break;
			case -5:
			case -6:
			case 53:
				// Pause rows: 0 resume, 1 save (state 11), 2 help, 3 sound, 4 back to the main
				// menu.
				switch (stateCounter) {
				case 0:
					setMode(DEFAULT_STATE);
					break;
				case 1:
					setMode((byte) 11);
					break;
				case 2:
					setMode((byte) 5);
					break;
				case 3:
					setMode((byte) 4);
					break;
				case 4:
					setMode(STATE_RETURNING);
					break;
				}
				break;
			}
			break;
		case 4:
			switch (key) {
			case 50:
			case 52:
			case 54:
			case 56:
			case -6:
			case -4:
			case -3:
			case -2:
			case -1:
				// Any direction key or the left soft key flips sound; drawSoundSettings applies
				// the change on the next frame.
				running = !running;
				break;
			case -11:
			case -7:
				setMode(previousState);
				break;
			}
			break;
		case 5:
		case 6:
			switch (key) {
			case 52:
			case -3:
				// Pages clamp at both ends rather than wrapping.
				if (stateCounter > 0) {
					stateCounter--;
				}
				break;
			case 54:
			case -4:
				if (stateCounter < this.maxMenuIndex - 1) {
					stateCounter++;
				}
				break;
			case -7:
				setMode(previousState);
				break;
			}
			break;
		case 7:
			// The game sees every key first. The panel and pause keys only act while the game has
			// not locked input.
			this.game.handleKey(key);
			switch (key) {
			case 48:
				if (!this.game.inputLocked) {
					setMode((byte) 25);
					actionIndex = 0;
				}
				break;
			case -6:
				if (!this.game.inputLocked) {
					setMode(STATE_PAUSE_MENU);
				}
				break;
			}
			break;
		case 8:
			setMode(STATE_RETURNING);
			break;
		case 9:
			switch (key) {
			case -7:
				// Leaving the pause state restores the state saved in pausedState; track 1 plays for
				// state 22 and track 0 for the rest.
				state = pausedState;
				if (running) {
					this.sound.playMusic(state == 22 ? 1 : 0);
				}
				break;
			default:
				break;
			}
			break;
		case 10:
		case 24:
			switch (key) {
			case -5:
			case 53:
				// Confirm only sets dialogClosing; drawDialog performs the exit on its next frame.
				// stateCounter and the top row restart for the next dialog.
				dialogClosing = true;
				stateCounter = 0;
				dialogTopRow = 0;
				break;
			case 50:
			case -1:
				dialogTopRow = ((byte) ((dialogTopRow == 0) ? 0 : (dialogTopRow - 1)));
				break;
			case 56:
			case -2:
				// The top row stops at max(dialogRows - 2, 0). For example, dialogRows 5 lets it
				// reach 3, and dialogRows 0 or 1 keeps it at 0.
				dialogTopRow = ((byte) ((dialogTopRow == Math.max(dialogRows - 2, 0)) ? Math
						.max(dialogRows - 2, 0) : (dialogTopRow + 1)));
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (key) {
			case -6:
				running = true;
				this.sound.playMusic(0);
				setMode((byte) 20);
				break;
			case -7:
				running = false;
				setMode((byte) 20);
				break;
			}
			break;
		case 13:
			switch (key) {
			case -6:
				this.game.startGame();
				setMode((byte) 1);
				this.game.reloadPending = true;
				break;
			case -7:
				setMode((byte) 2);
			}
			break;
		case 20:
			// Keys are ignored until stateCounter, used here as a frame counter, reaches 5.
			if (stateCounter >= 5) {
				setMode((byte) 0);
			}
			break;
		case 25:
			switch (key) {
			case 50:
			case -1:
				// actionIndex wraps over the four actions; left/right cycle selectedMember through
				// partySize members.
				actionIndex = (byte) ((actionIndex == 0) ? 3 : (actionIndex - 1));
				break;
			case 56:
			case -2:
				actionIndex = (byte) ((actionIndex == 3) ? 0 : (actionIndex + 1));
				break;
			case 52:
			case -3:
				this.game.selectedMember = (byte) ((this.game.selectedMember == 0) ? (this.game.partySize - 1)
						: (this.game.selectedMember - 1));
				break;
			case 54:
			case -4:
				this.game.selectedMember = (byte) ((this.game.selectedMember == this.game.partySize - 1) ? 0
						: (this.game.selectedMember + 1));
				break;
			case -7:
			case -11:
				setMode(DEFAULT_STATE);
				break;
			case -5:
			case -6:
			case 53:
				// Opens the chosen panel with its cursor and, where it has one, info scroll reset:
				// 26 equipment, 30 items, 31 skills, 46 treasures.
				switch (actionIndex) {
				case 0:
					setMode((byte) 26);
					cursorIndex = 0;
					break;
				case 1:
					setMode((byte) 30);
					itemCursor = 0;
					infoScroll = 0;
					break;
				case 2:
					setMode((byte) 31);
					menuIndex = 0;
					infoScroll = 0;
					break;
				case 3:
					setMode((byte) 46);
					bagIndex = 0;
					break;
				}
				break;
			}
			break;
		case 26:
			switch (key) {
			case 50:
			case -1:
				cursorIndex = (byte) ((cursorIndex == 0) ? 0 : (cursorIndex - 1));
				break;
			case 56:
			case -2:
				// The cursor clamps to gearCount - 1 as counted on the last frame.
				cursorIndex = ((byte) ((cursorIndex == gearCount - 1) ? (gearCount - 1)
						: (cursorIndex + 1)));
				break;
			case -6:
			case -5:
			case 53:
				// The action menu opens only when the bag has entries.
				if (gearCount != 0) {
					setMode((byte) 27);
					gearActionIndex = 0;
				}
				break;
			case -11:
			case -7:
				setMode((byte) 25);
				break;
			}
			break;
		case 27:
			switch (key) {
			case -1:
			case 50:
				// Action rows wrap over 0 to 2.
				gearActionIndex = (byte) ((gearActionIndex == 0) ? 2 : (gearActionIndex - 1));
				break;
			case -2:
			case 56:
				gearActionIndex = (byte) ((gearActionIndex == 2) ? 0 : (gearActionIndex + 1));
				break;
			case -7:
			case -11:
				setMode((byte) 26);
				break;
			case -5:
			case -6:
			case 53:
				switch (gearActionIndex) {
				case 0:
					equipItem();
					break;
				case 1:
					ByteTables.showDetails(ByteTables.equipmentBag[cursorIndex]);
					setMode((byte) 28);
					break;
				case 2:
					setMode((byte) 29);
					break;
				}
				break;
			}
			break;
		case 28:
			// Any key leaves the detail view for the menu that opened it.
			setMode(previousState);
			break;
		case 29:
			switch (key) {
			case -7:
			case -11:
				setMode((byte) 26);
				break;
			case -5:
			case -6:
			case 53:
				// The entry is removed without checking selectionUsable; discarding works for gear
				// that fits no slot too.
				ByteTables.removeAt(cursorIndex, ByteTables.equipmentBag);
				setMode((byte) 26);
				cursorIndex = ((byte) ((cursorIndex == 0) ? 0 : (cursorIndex - 1)));
				break;
			}
			break;
		case 30:
			switch (key) {
			case 50:
			case -1:
				itemCursor = (byte) ((itemCursor == 0) ? 0 : (itemCursor - 1));
				// infoScroll is the scroll offset that drawTextBox hands to drawScrollingText, so
				// changing the selection scrolls the text back to its top.
				infoScroll = 0;
				break;
			case 56:
			case -2:
				itemCursor = ((byte) ((itemCursor == itemCount - 1) ? (itemCount - 1)
						: (itemCursor + 1)));
				infoScroll = 0;
				break;
			case 54:
			case -4:
				infoScroll = (infoScroll - 3 < 0) ? 0 : (infoScroll - 3);
				break;
			case -7:
			case -11:
				setMode((byte) 25);
				break;
			case -5:
			case -6:
			case 53:
				useItem();
				break;
			}
			break;
		case 31:
			switch (key) {
			case -6:
			case -5:
			case 53:
				// The learn menu opens only for an occupied slot.
				if (this.game.heroes[this.game.partyOrder[this.game.selectedMember]].skills[this.menuIndex][0] != 0) {
					setMode((byte) 32);
					confirmChoice = 0;
				}
				break;
			case 50:
			case -1:
				// Up and down move two slots and stop at the top and bottom rows, while left and
				// right move one slot within 0 to 5. For example, slot 3 goes up to 1 and down to
				// 5.
				menuIndex = ((byte) (((menuIndex / 2) == 0) ? menuIndex
						: (menuIndex - 2)));
				infoScroll = 0;
				break;
			case 56:
			case -2:
				menuIndex = ((byte) (((menuIndex / 2) == 2) ? menuIndex
						: (menuIndex + 2)));
				infoScroll = 0;
				break;
			case -7:
			case -11:
				setMode((byte) 25);
				break;
			case 52:
			case -3:
				menuIndex = (byte) ((menuIndex == 0) ? 0 : (menuIndex - 1));
				infoScroll = 0;
				break;
			case 54:
			case -4:
				menuIndex = (byte) ((menuIndex == 5) ? 5 : (menuIndex + 1));
				infoScroll = 0;
				break;
			}
			break;
		case 32:
			switch (key) {
			case 50:
			case 56:
			case -1:
			case -2:
				// Up and down flip between the two choices.
				confirmChoice = (byte) ((confirmChoice == 0) ? 1 : 0);
				break;
			case -6:
			case -5:
			case 53:
				switch (confirmChoice) {
				case 0:
					// Choice 0 learns the skill only while selectionUsable is set; choice 1 asks
					// for confirmation to delete it.
					if (selectionUsable) {
						learnSkill();
					}
					break;
				case 1:
					setMode((byte) 33);
					break;
				}
				break;
			case -7:
			case -11:
				setMode((byte) 31);
				break;

			}
			break;
		case 33:
			switch (key) {
			case -7:
			case -11:
				setMode((byte) 31);
				break;
			case -5:
			case -6:
			case 53:
				ByteTables.removeAt(menuIndex,
						this.game.heroes[this.game.partyOrder[this.game.selectedMember]].skills);
				setMode((byte) 31);
				menuIndex = ((byte) ((menuIndex == 0) ? 0 : (menuIndex - 1)));
				break;
			}
			break;
		case 34:
			switch (key) {
			case 50:
			case -1:
				// The shop menu clamps at rows 0 and 2 instead of wrapping.
				shopMenuIndex = (byte) ((shopMenuIndex == 0) ? 0 : (shopMenuIndex - 1));
				break;
			case 56:
			case -2:
				shopMenuIndex = ((byte) ((shopMenuIndex == 2) ? 2 : (shopMenuIndex + 1)));
				break;
			case -6:
			case -5:
			case 53:
				switch (shopMenuIndex) {
				case 0:
					setMode((byte) 35);
					buySelectedIndex = 0;
					break;
				case 1:
					setMode((byte) 37);
					cursorIndex = 0;
					break;
				case 2:
					setMode(DEFAULT_STATE);
					break;
				}
				break;
			}
			break;
		case 35:
			switch (key) {
			case 56:
			case -2:
				// The buy list clamps to its twelve fixed rows.
				buySelectedIndex = ((byte) ((buySelectedIndex == 11) ? 11
						: (buySelectedIndex + 1)));
				break;
			case 50:
			case -1:
				buySelectedIndex = (byte) ((buySelectedIndex == 0) ? 0
						: (buySelectedIndex - 1));
				break;
			case -7:
			case -11:
				setMode((byte) 34);
				break;
			case -5:
			case -6:
			case 53:
				setMode((byte) 36);
				tradeMenuIndex = 0;
				break;
			}
			break;
		case 36:
			switch (key) {
			case 50:
			case 56:
			case -1:
			case -2:
				// Any direction key flips between trade and view.
				tradeMenuIndex = (byte) ((tradeMenuIndex == 0) ? 1 : 0);
				break;
			case -7:
			case -11:
				setMode((byte) 35);
				break;
			case -5:
			case -6:
			case 53:
				switch (tradeMenuIndex) {
				case 0:
					buyGear();
					break;
				case 1:
					ByteTables.showDetails(buyItems[buySelectedIndex]);
					setMode((byte) 28);
					break;
				}
				break;
			}
			break;
		case 37:
			switch (key) {
			case 56:
			case -2:
				cursorIndex = ((byte) ((cursorIndex == gearCount - 1) ? (gearCount - 1)
						: (cursorIndex + 1)));
				break;
			case 50:
			case -1:
				cursorIndex = ((byte) ((cursorIndex == 0) ? 0 : (cursorIndex - 1)));
				break;
			case -7:
			case -11:
				setMode((byte) 34);
				shopMenuIndex = 0;
				break;
			case -5:
			case -6:
			case 53:
				// The sell menu opens only when the bag has entries.
				if (gearCount != 0) {
					setMode((byte) 38);
					tradeMenuIndex = 0;
				}
				break;
			}
			break;
		case 38:
			switch (key) {
			case 50:
			case 56:
			case -1:
			case -2:
				tradeMenuIndex = ((byte) ((tradeMenuIndex == 0) ? 1 : 0));
				break;
			case -7:
			case -11:
				setMode((byte) 37);
				break;
			case -5:
			case -6:
			case 53:
				switch (tradeMenuIndex) {
				case 0:
					sellGear();
					break;
				case 1:
					ByteTables.showDetails(ByteTables.equipmentBag[cursorIndex]);
					setMode((byte) 28);
					break;
				}
				break;
			}
			break;
		case 39:
			switch (key) {
			case 50:
			case -1:
				shopMenuIndex = (byte) ((shopMenuIndex == 0) ? 0 : (shopMenuIndex - 1));
				break;
			case 56:
			case -2:
				shopMenuIndex = ((byte) ((shopMenuIndex == 2) ? 2 : (shopMenuIndex + 1)));
				break;
			case -6:
			case -5:
			case 53:
				switch (shopMenuIndex) {
				case 0:
					setMode((byte) 40);
					buySelectedIndex = 0;
					break;
				case 1:
					setMode((byte) 42);
					itemCursor = 0;
					break;
				case 2:
					setMode(DEFAULT_STATE);
					break;
				}
				break;
			}
			break;
		case 40:
			switch (key) {
			case 50:
			case -1:
				itemCursor = (byte) ((itemCursor == 0) ? 0 : (itemCursor - 1));
				infoScroll = 0;
				break;
			case 56:
			case -2:
				// The item shop clamps to its nine rows.
				itemCursor = ((byte) ((itemCursor == 8) ? 8
						: (itemCursor + 1)));
				infoScroll = 0;
				break;
			case 54:
			case -4:
				infoScroll = (infoScroll - 3 < 0) ? 0 : (infoScroll - 3);
				break;
			case -7:
			case -11:
				setMode((byte) 39);
				shopMenuIndex = 0;
				break;
			case -5:
			case -6:
			case 53:
				setMode((byte) 41);
				quantity = 0;
				break;
			}
			break;
		case 41:
			switch (key) {
			case -6:
			case -5:
			case 53:
				buyItem();
				break;
			case -4:
			case 54:
				// Right raises the quantity up to the maximum the dialog computed last frame, and
				// left lowers it down to 0.
				quantity = ((byte) ((quantity == maxQuantity) ? maxQuantity
						: (quantity + 1)));
				break;
			case -3:
			case 52:
				quantity = (byte) ((quantity == 0) ? 0 : (quantity - 1));
				break;
			case -7:
			case -11:
				setMode((byte) 40);
				infoScroll = 0;
				break;
			}
			break;
		case 42:
			switch (key) {
			case -6:
			case -5:
			case 53:
				// The sell dialog opens only when there are items.
				if (itemCount != 0) {
					setMode((byte) 43);
					quantity = 0;
				}
				break;
			case 54:
			case -4:
				infoScroll = (infoScroll - 3 < 0) ? 0 : (infoScroll - 3);
				break;
			case 50:
			case -1:
				itemCursor = (byte) ((itemCursor == 0) ? 0 : (itemCursor - 1));
				infoScroll = 0;
				break;
			case 56:
			case -2:
				itemCursor = ((byte) ((itemCursor == itemCount - 1) ? (itemCount - 1)
						: (itemCursor + 1)));
				infoScroll = 0;
				break;
			case -7:
			case -11:
				setMode((byte) 39);
				shopMenuIndex = 0;
				break;
			}
			break;
		case 43:
			switch (key) {
			case -6:
			case -5:
			case 53:
				sellItem();
				break;
			case -4:
			case 54:
				quantity = ((byte) ((quantity == maxQuantity) ? maxQuantity
						: (quantity + 1)));
				break;
			case -3:
			case 52:
				quantity = ((byte) (((quantity == 0) ? 0 : quantity - 1)));
				break;
			case -7:
			case -11:
				setMode((byte) 42);
				infoScroll = 0;
				break;
			}
			break;
		case 45:
			// Clears the result lines so drawResults is not shown again, and restarts the reward
			// screen at frame 0.
			rewardFrame = 0;
			rewardFrames = 0;
			setMode((byte) 44);
			GameState.messageLines = null;
			break;
		case 46:
			switch (key) {
			case 50:
			case -1:
				bagIndex = (byte) ((bagIndex == 0) ? 0 : (bagIndex - 1));
				infoScroll = 0;
				break;
			case 56:
			case -2:
				bagIndex = ((byte) ((bagIndex == bagSize - 1) ? (bagSize - 1)
						: (bagIndex + 1)));
				infoScroll = 0;
				break;
			case 54:
			case -4:
				infoScroll = (infoScroll - 3 < 0) ? 0 : (infoScroll - 3);
				break;
			case -7:
			case -11:
				setMode((byte) 25);
				break;
			case -6:
			case -5:
			case 53:
				// Swapping needs at least one treasure in the bag.
				if (bagSize != 0) {
					swapBagItem(bagIndex);
				}
				break;
			}
			break;
		case 48:
			switch (key) {
			case -7:
			case -11:
				setMode(DEFAULT_STATE);
				break;
			case -5:
			case -6:
			case 53:
				// The stay costs 50 gold, charged when the rest sequence starts.
				if (this.game.gold >= 50) {
					setMode((byte) 49);
					this.game.gold -= 50;
				} else {
					setMode(DEFAULT_STATE);
					showMessage("您的钱不够", 1);
				}
				break;
			}
			break;
		}

	}

	/**
	 * Releasing any key clears the held and repeat flags. Only field play forwards the release to
	 * the game.
	 */
	public void keyReleased(int key) {
		keyDown = false;
		this.keyHeld = false;
		this.repeatActive = false;
		switch (state) {
		case 7:
			this.game.releaseKey();
			break;

		}
	}

	private void drawReturningDialog(int viewX, int viewY) {
		drawBackdrop();
		short s1 = (short) ((screenWidth - 140) / 2);
		short s2 = (short) ((screenHeight - 24) / 2);
		drawBox(viewX + s1, viewY + s2, 140, 24, true, 7955016, 1);
		Painter.drawText((byte) 4, "正在返回主界面", viewX + s1 + 70, viewY + s2 + 12,
				33, 0, 16777215, 2);
		// stateCounter counts frames here: the layers are cleared on frame 1, and after 10 frames the main
		// menu returns.
		if (stateCounter == 1) {
			// Painter.releaseImages is called with an empty array on frame 1 of this screen.
			Painter.releaseImages(new int[0]);
			Painter.releaseImages(new int[0]);
		}
		if (++stateCounter > 10)
			setMode((byte)2);
	}

	/**
	 * Message bar drawn by drawMessage: a filled rectangle, a black outline and an inner outline
	 * one pixel in.
	 */
	public void drawFrame(int x, int y, int height) {
		Painter.drawRect((byte) 1, x, y, screenHeight,
				height, true, 36, 11091, 5000);
		Painter.drawRect((byte) 1, x, y, screenHeight,
				height, false, 36, 0, 5000);
		Painter.drawRect((byte) 1, x + 1, y - 1,
				screenHeight - 2, height - 2, false, 36, 850412, 5000);
	}

	/**
	 * A new message replaces the current one and restarts its timer.
	 */
	void showMessage(String text, int position) {
		this.messageTimer = 0;
		this.messageShowing = true;
		this.messageText = text;
		this.messagePosition = (byte) position;
	}

	public void drawMessage(Graphics g) {
		// Position 0 puts the bar near the top. Any other value centres it; with screenHeight 320,
		// the bar sits at y 172 and the text at y 160.
		drawFrame(Viewport.originX, Viewport.originY
				+ ((messagePosition == 0) ? 24 : (screenHeight / 2 + 12)), 24);
		Painter.drawText((byte) 4, this.messageText, Viewport.originX + screenWidth / 2,
				Viewport.originY + ((messagePosition == 0) ? 12
						: (screenHeight / 2)), 33, 0, 16777215, 5000);

		// The toast closes after messageDuration frames, 12 by default.
		if (++messageTimer >= messageDuration) {
			messageShowing = false;
			messageTimer = 0;
			messageDuration = 12;
		}

	}

	private void drawSprites(Graphics g) {
		// Sorts Painter.spriteOrder by spriteDepth so that smaller depths are drawn first.
		sortSprites();
		for (int i = 0; i < Painter.spriteCount; i++)
			Painter.drawSprite(g, Painter.spriteOrder[i]);
		Painter.spriteCount = 0;
	}

	// insertion sort of the sprite draw order by depth
	private void sortSprites() {
		int i = 0;

		// Entries move only when out of order, and equal depths keep their order. For example,
		// depths 5, 9, 3 become 3, 5, 9: the third entry shifts past 9 and then 5.
		for (int i2 = 1; i2 < Painter.spriteCount; i2++) {
			if (Painter.spriteDepth[Painter.spriteOrder[i2]] <
					Painter.spriteDepth[Painter.spriteOrder[(i2 - 1)]]) {
				int i3 = Painter.spriteOrder[i2];
				int i1;
				for (i1 = i2 - 1; (Painter.spriteDepth[i3] < Painter.spriteDepth[Painter.spriteOrder[i1]]);
						--i1)
				{
					Painter.spriteOrder[(i1 + 1)] = Painter.spriteOrder[i1];
					// On reaching index 0, i1 is stepped to -1 so the moved entry lands at index
					// 0.
					if (i1 <= 0) {
						i1--;
						break;
					}

				}

				Painter.spriteOrder[(i1 + 1)] = i3;
			}

		}

	}public void showNotify() {
		// Called when the canvas is shown. Sound is paused here, and music resumes only when the
		// player leaves pause state 9 with the right soft key.
		this.sound.pauseAll();
		// On any visibility change, the current state is saved in pausedState and the game switches to
		// the pause state 9, unless it is already paused or still in state -3.
		if ((state != 9) && (state != -3)) {
			this.pausedState = state;
			state = (byte) 9;
		}
		repaint();
	}

	public void hideNotify() {
		// Called when the canvas is hidden. It saves the state and pauses exactly as showNotify
		// does.
		this.sound.pauseAll();
		if ((state != 9) && (state != -3)) {
			this.pausedState = state;
			state = (byte) 9;
		}
		repaint();
	}
	void drawTextBox(int x, int y, int offset, int speed,
			String text) {
		// The scroll offset is kept in infoScroll between frames.
		infoScroll = drawScrollingText(x, y, offset, speed,
				text, infoScroll);
	}


    /**
     * Marquee text: draws the `offset` characters just before position, 18 pixels apart, and
     * advances one character every `speed` frames. For example, with offset 8 and position 10,
     * characters 2 to 9 fill the slots from x. At position 3, characters 0 to 2 fill slots 5 to 7,
     * so text enters from the right.
     */
    static int drawScrollingText(int x, int y, int offset, int speed, String text, int position) {
		int length=text.length();		
		if (position >= length + offset) {
			position = 0;
		}
		
		char[] message = text.toCharArray();

		for (int i = position - offset; i < position; i++) {			
			if( i >= 0 && i < length ) {
				Painter.drawText((byte) 4, String.valueOf(message[i]), x + (i - position + offset) * 18, y + fontHeight / 2, 36, 16777215, 9550);
			}
		}
		
		if( frameCounter % speed== 0 ) {
			position++;
			// The position wraps at length + offset, after the last character has scrolled out. A
			// 20-character text cycles positions 0 to 27.
			if (position >= length + offset) {
				position = 0;
			}
		}		
        return position;
    }

	/**
	 * Deletes the whole save store. A failure is only printed.
	 */
	public void deleteSaveData() {
		try {
			RecordStore.deleteRecordStore("shuihu");
		}
		catch( Exception e ) { e.printStackTrace(); }
	}

	private void openStore() {
		try {
			// Opens the store, creating it if missing. On failure the stack trace is printed and
			// recordStore keeps its previous value.
			recordStore = RecordStore.openRecordStore("shuihu", true);
		}
		catch( Exception e ) { e.printStackTrace(); }
	}

	public void saveGame() throws Exception {
		// This is written as the first field, so a loaded save always has canContinue set.
		canContinue = true;

		// keepLeader is handed the lead hero's position and facing just before game.leaderFacing,
		// leaderX and leaderY are written.
		game.resetState();

		game.keepLeader( game.heroes[ game.partyOrder[0]].posX, game.heroes[ game.partyOrder[0]].posY, game.heroes[ game.partyOrder[0]].facing );

		// The save always sits in record 1, written over only once the new record is ready, so
		// a failed write keeps the old save.
		openStore();

		ByteArrayOutputStream record = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream( record );

		// The order and width of every field here must match loadGame exactly. writeShort keeps
		// only the low 16 bits, so gold and the leader's position must fit a short to read back
		// unchanged.
		output.writeBoolean(canContinue);
		output.writeByte( game.leaderFacing );
		output.writeByte( game.scene );
		output.writeShort( game.gold );
		output.writeShort( game.leaderX );
		output.writeShort( game.leaderY );
		output.writeInt( game.playTime );

		for (int i=0; i < game.equippedTreasure.length; i++) {
			output.writeByte(game.equippedTreasure[i]);
		}

		for (int i=0; i < game.partyOrder.length; i++) { output.writeByte( game.partyOrder[i] ); }

		for (int i=0; i < game.heroNumbers.length; i++) {
			for (int j=0; j < game.heroNumbers[i].length; j++) {
				output.writeShort( game.heroNumbers[i][j] );
			} 
		}

		for (int i=0; i < Config.flags.length; ++i ) {
			output.writeByte( Config.flags[i] );
		}

		for (int i=0; i < ByteTables.equipmentBag.length; ++i ) {
			for (int j=0; j < ByteTables.equipmentBag[i].length; ++j ) {
				output.writeByte( ByteTables.equipmentBag[i][j] );
			}
		}

		for (int i=0; i < ByteTables.items.length; ++i ) {
			for (int j=0; j < ByteTables.items[i].length; ++j ) {
				output.writeByte( ByteTables.items[i][j] );
			}
		}

		for (int i=0; i < ByteTables.treasures.length; ++i ) {
			for (int j=0; j < ByteTables.treasures[i].length; ++j ) {
				output.writeByte( ByteTables.treasures[i][j] );
			}
		}

		for (int i=0; i < MapData.figures.length; ++i ) {
			for (int j=0; j < MapData.figures[i].length; ++j ) {
				// Only index 2 of each figure is saved, the value updateLoading sets.
				output.writeByte( MapData.figures[i][j][2] );
			}
		}

		// heroGear and heroSkills are written with fixed 3 by 4 by 5 and 3 by 6 by 4 loops,
		// matching the arrays loadGame allocates.
		for (int i=0; i < 3; i++) {
			for( int j=0; j < 4; j++) {
				for (int k=0; k < 5; k++) {
					output.writeByte( game.heroGear[i][j][k] );
				}
			}
		}

		for (int i=0; i < 3; i++) {
			for (int j=0; j < 6; j++) {
				for (int k=0; k < 4; k++) {
					output.writeByte( game.heroSkills[i][j][k]);
				}
			}
		}

		// The bytes are taken before the streams close.
		byte[] bytebuffer = record.toByteArray();
		record.close();
		output.close();

		try {
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, bytebuffer, 0, bytebuffer.length);
			} else {
				recordStore.addRecord(bytebuffer, 0, bytebuffer.length);
			}
		} finally {
			// The store is closed even if the write throws. The exception still reaches
			// showSaving, which reports the failure.
			recordStore.closeRecordStore();
		}
	}

	/**
	 * Reads record 1 back in saveGame's order and returns true. On any exception it closes the
	 * store, prints the error and returns false; fields read before the failure keep their new
	 * values.
	 */
	public boolean loadGame() {
		openStore();
		try {
			ByteArrayInputStream record = new ByteArrayInputStream( recordStore.getRecord(1) );
			DataInputStream input = new DataInputStream( record );
			// Closing a ByteArrayInputStream has no effect, so the reads below still work.
			record.close();
			input.close();

			canContinue = input.readBoolean();
			game.leaderFacing = input.readByte();
			game.scene = input.readByte();
			game.gold = input.readShort();
			game.leaderX = input.readShort();
			game.leaderY = input.readShort();
			game.playTime = input.readInt();

			for (int i=0; i < game.equippedTreasure.length; i++) {
				game.equippedTreasure[i] = input.readByte();
			}

			for (int i=0; i < game.partyOrder.length; i++) {
				game.partyOrder[i] = input.readByte();
			}

			for (int i=0; i < game.heroNumbers.length; i++) {
				for (int j=0; j < game.heroNumbers[i].length; j++) {
					game.heroNumbers[i][j] = input.readShort();
				}
			}

			for (int i=0; i < Config.flags.length; ++i ) { Config.flags[i] = input.readByte(); }

			for (int i=0; i < ByteTables.equipmentBag.length; ++i ) {
				for (int j=0; j < ByteTables.equipmentBag[i].length; ++j ) {
					ByteTables.equipmentBag[i][j] = input.readByte();
				}
			}

			for (int i=0; i < ByteTables.items.length; ++i ) {
				for (int j=0; j < ByteTables.items[i].length; ++j ) {
					ByteTables.items[i][j] = input.readByte();
				}
			}

			for (int i=0; i < ByteTables.treasures.length; ++i ) {
				for (int j=0; j < ByteTables.treasures[i].length; ++j ) {
					ByteTables.treasures[i][j] = input.readByte();
				}
			}

			for (int i=0; i < MapData.figures.length; ++i ) {
				for (int j=0; j < MapData.figures[i].length; ++j ) {
					// The saved byte is widened back into the short figure entry.
					MapData.figures[i][j][2] = (short) input.readByte();
				}
			}

			// Fresh arrays replace the old ones before they are filled from the record.
			game.heroGear = new byte[3][4][5];
			for (int i=0; i < 3; i++) {
				for( int j=0; j < 4; j++) {
					for( int k=0; k < 5; k++) {
						game.heroGear[i][j][k] = input.readByte();
					}
				}
			}

			game.heroSkills = new byte[3][6][4];
			for (int i=0; i < 3; i++) {
				for (int j=0; j < 6; j++) {
					for (int k=0; k < 4; k++) {
						game.heroSkills[i][j][k] = input.readByte();
					}
				}
			}
			recordStore.closeRecordStore();
			return true;
		}
		catch( Exception e) {
			try {
				recordStore.closeRecordStore();
			}
			catch( RecordStoreException ioe_ ) {}
			e.printStackTrace();
			System.out.println("READ ERROR!");
			return false;
		}
	}

}

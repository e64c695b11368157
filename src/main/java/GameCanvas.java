import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
{
	public static byte unusedByte = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Line height comes from the small font, which is the one used for most text.
	 */
	public static int fontHeight = font.getHeight();
	public static final int noKey = -1;
	public static final int KEY_DOWN = -2;
	public static final int STATE_NONE = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	/**
	 * The digit, star and pound values equal the MIDP Canvas key codes, which are the ASCII codes
	 * of '0' to '9', '*' and '#'.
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
	protected static final byte STATE_INIT = -3;
	protected static final byte STATE_LOGO = -2;
	protected static final byte STATE_SPLASH = -1;
	protected static final byte MENU_MAIN = 0;
	protected static final byte STATE_START = 1;
	protected static final byte stateForm = 2;
	protected static final byte modeItems = 3;
	protected static final byte unusedK = 4;
	protected static final byte stateElse = 5;
	protected static final byte stateN = 6;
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
	protected static final byte stateNull = 18;
	protected static final byte unusedR = 19;
	protected static final byte unusedS = 20;
	protected static final byte MENU_OPTIONS = 21;
	protected static final byte unusedC = 22;
	protected static final byte unusedU = 23;
	protected static final byte unusedV = 24;
	protected static final byte unusedW = 25;
	protected static final byte unusedX = 26;
	protected static final byte unusedY = 27;
	protected static final byte unusedZ = 28;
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
	 */
	static byte state = -3;
	static byte mode = -3;
	static int day = 0;
	static int tickCounter = 0;
	public static int frameCounter = 0;
	public static boolean running = true;
	GameState game;
	static GameCanvas instance;
	SoundManager sound = new SoundManager();
	int scrollX = 0;
	int scrollY = 0;
	byte selectedOption = 1;
	byte blinkTimer = 0;
	byte[][] iconFrames = new byte[][] { {0, 0, 15, 13}, {15, 0, 13, 13}, {28, 0, 12, 13}, {40, 1, 11, 11} };
	byte[][] tileFrames = new byte[][] { {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {0, 16, 16, 16}, {16, 16, 16, 16}, {32, 16, 16, 16}, {48, 16, 16, 16}, {64, 16, 16, 16}, {80, 0, 16, 16}, {80, 16, 16, 16} };
	byte[][] itemFrames = new byte[][] { {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}, {0, 16, 16, 16}, {16, 16, 16, 16}, {32, 16, 16, 16}, {48, 16, 16, 16}, {64, 16, 16, 16}, {0, 32, 16, 16}, {16, 32, 16, 16}, {32, 32, 16, 16}, {48, 32, 16, 16} };
	byte cursorIndex;
	byte itemCount2;
	static boolean actionMenuOpen;
	byte bagIndex;
	byte bagSize;
	byte columnIndex;
	byte itemCount;
	String message;
	byte menuIndex;
	byte confirmChoice;
	byte  rowO;
	byte 	rowJ;
	byte 	buySelectedIndex;
	byte[][] buyItems;
	byte[][] rowM;
	byte quantity;
	byte maxQuantity;
	byte actionIndex;
	int[] frameColors = new int[] {2484435, 1684387, 1349513, 1013098, 1349513, 1684387};
	byte column;
	byte resetFlagA;
	byte resetFlagB;
	byte introFrame;
	byte rowD;
	byte loopStep;
	byte wrapFlag = 0;
	static byte chapter;
	static short storyIndex;
	static byte selectedSlot;
	static String tipText;
	static boolean soundEnabled = false;
	static int volume = 10;
	static int playTime;
	public static boolean paused;
	public static String[] textLines;
	byte lineHeight = 16;
	private static final String[] INTRO_TEXT = {"\u52a9\u4e0b\uff0c\u8d70\u51fa\u4e86\u5149\u4e4b\u6751\u7684\u7ed3",
			"\u754c\uff0c\u5f00\u59cb\u4e86\u6f2b\u957f\u7684\u5386\u9669\u5f81\u7a0b\u3002"};
	short textScroll = 0;
	private static final String[] ABOUT_TEXT = {"\u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c",
			"\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a", "010-00000000", "support@publisher.example"};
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
	boolean dialogVisible;
	boolean saveExists;
	byte messageType;
	String inputText;
	byte maxLines;
	byte scrollLine;
	boolean saving;
	byte saveSlot;
	int waitTicks;
	RecordStore recordStore;
	private Object lock;
	boolean needsRepaint;
	boolean threadStarted;
	public GameCanvas(){
		cursorHeight = 13;
		keyHeld = false;
		dialogVisible = false;
		saveExists = false;
		inputText = "";
		maxLines = 12;
		saving = false;
		waitTicks = 0;
		needsRepaint = false;
		threadStarted = false;
		setFullScreenMode(true);
		instance = this;
		game = new GameState();
	}
	/**
	 * Every state change goes through here. The old state is kept in mode, and day is reset to 0
	 * because the states reuse it as their own tick counter or selection index. The action menu is
	 * closed so it does not carry over into the next state.
	 */
	public static void setMode(byte i)
	{
		day = 0;
		mode = state;
		state = i;
		actionMenuOpen = false;
	}
	// Clears the visible area to black
	public void drawTitle()
	{
		Painter.drawRect((byte)1, Viewport.offsetX, Viewport.offsetY, screenWidth, screenHeight, true, 20, 0x0, 0x0);
	}
	private void drawSoundPrompt(Graphics g)
	{
		fillScreen(g, 0x0);
		String[] x = new String[1];
		x[0] = "要打开声音吗？";
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], Viewport.offsetX+screenWidth/2, Viewport.offsetY+screenHeight/2, 0x20 | 1, 0xffffff, 50);
		drawPageArrows(0, 1);
	}
	private void drawDeleteConfirm(Graphics g)
	{
		fillScreen(g, 0x0);
		drawBox((short)((screenWidth-140)/2), (short)((screenHeight-70)/2), 140, 70, true, 7955016, 1);
		String[] x = new String[3];
		x[0] = "新游戏会删除";
		x[1] = "以前的存档";
		x[2] = "要重新开始吗";
		for(int i = 0; i<x.length; i++)
			Painter.drawText((byte)4, x[i], Viewport.offsetX+screenWidth/2, Viewport.offsetY+screenHeight/2-30+i*20+fontHeight/2, 33, 0xffffff, 50);
		drawPageArrows(0, 1);
	}
	private void drawHud(Graphics g)
	{
		Viewport.setOffset(0, 0);
		Painter.drawImage(106, 0, 0, 20, (byte)0, 0);
		Painter.drawImage(71, screenWidth/2-57, screenHeight-10, 36, (byte)0, 0);
		Painter.drawImage(71, screenWidth/2, screenHeight-10, 36, (byte)1, 0);
		// day selects an 11-pixel-high row of image 72.
		Painter.drawImageRegion(72, screenWidth/2-24, screenHeight-20, 0, day*11, 47, 11, 36, (byte)0, 0);
		// The two side images shift by one pixel on alternate frames.
		Painter.drawImage(1, screenWidth/2-((frameCounter%2==0)?44:45), screenHeight-23+5, 36, (byte)1, 0);
		Painter.drawImage(1, screenWidth/2+((frameCounter%2==0)?27:28), screenHeight-23+5, 36, (byte)0, 0);
	}
	private void drawQuitting(Graphics g)
	{
		String[] x = new String[1];
		x[0] = "正在退出游戏";
		for(int i = 0; i<x.length; i++)
			Painter.drawTextOutlined((byte)4, x[i], screenWidth>>>1, 60+i*20, 0x10 | 1, 0xffffff, 0xff0000, 1);
		// day starts at 0 after setMode, so the program quits on the eleventh frame of this state.
		if(++day>10)
			GameMIDlet.quit();
	}
	private void updateLoading()
	{
		// The load runs over several frames, keyed on day. The first call rebuilds entries with at
		// most maxEntries rows, or getCount(2)+1 if that is smaller. The flag is set on the fourth
		// call, and on the eighth call the state switches to 44.
		if(day == 0){
			game.entries = null;
			game.entries = new byte[Math.min(game.maxEntries, game.getCount(2)+1)][];
			for(int index = 0; index<game.entries.length; index++)
				game.loadEntry(index);
		}
		if(day == 3)
			MapData.mapFlags[game.mapIndex][game.areaIndex][2] = 1;
		if(++day >= 8){
			this.setMode((byte)44);
			resetFlagA = 0;
			resetFlagB = 0;
		}
	}
	private void drawNothing()
	{
		
	}
	public void drawYesNoDialog(int px, int py)
	{
		Painter.drawRect((byte)1, px+screenWidth/2-32, py+screenHeight/2+10, 32, 20, true, 36, 0x0, 10);
		Painter.drawRect((byte)1, px+screenWidth/2, py+screenHeight/2+10, 32, 20, true, 36, 0x0, 10);
		Painter.drawRect((byte)1, px+screenWidth/2-31, py+screenHeight/2+9, 30, 18, true, 36, 14736056, 10);
		Painter.drawRect((byte)1, px+screenWidth/2+1, py+screenHeight/2+9, 30, 18, true, 36, 14736056, 10);
		// selectedOption 1 highlights the left box and 0 highlights the right box.
		Painter.drawRect((byte)1, px+screenWidth/2-30, py+screenHeight/2+8, 28, 16, true, 36, selectedOption == 1?11249292:9600355, 10);
		Painter.drawRect((byte)1, px+screenWidth/2+2, py+screenHeight/2+8, 28, 16, true, 36, selectedOption == 0?11249292:9600355, 10);
		Painter.drawTextOutlined((byte)4, "是", px+screenWidth/2-18, py+screenHeight/2, 33, 5775377, selectedOption == 1?16709341:13220003, 10);
		Painter.drawTextOutlined((byte)4, "否", px+screenWidth/2+18, py+screenHeight/2, 33, 5775377, selectedOption == 0?16709341:13220003, 10);
		drawCursor(px+((selectedOption == 0)?52:52+31), py+screenHeight/2+6, 0, false);
	}
	private void drawPauseMenu(Graphics g, int px, int py)
	{
		String[] x = new String[5];
		x[0] = "继续游戏";
		x[1] = "保存游戏";
		x[2] = "游戏帮助";
		x[3] = "游戏设置";
		x[4] = "回主菜单";
		short startX = (short)((screenWidth-88)/2);
		short startY = (short)((screenHeight-114)/2);
		drawBox((int)(px+startX), (int)(py+startY), 88, 114, true, 7955016, 5000);
		for(int i = 0; i<x.length; i++)
			Painter.drawTextOutlined((byte)4, x[i], px+startX+88/2, py+startY+13+i*22, 33, 0x000000, 0xffffff, 5000);
		// In this state day holds the highlighted row. Rows are 22 pixels apart, and 114/5 is also
		// 22, so the frame lines up with each entry.
		drawFrame((int)(px+startX+2), (int)(py+startY+2+day*22), 88-4, 114/x.length, 5000);
	}
	public void drawCursor(int px, int py, int select, boolean highlighted)
	{
		// blinkTimer steps once every two frames and wraps after 10, giving 11 values. Case 1
		// draws only on even values.
		if(frameCounter%2 == 0)
			blinkTimer = (byte)(blinkTimer == 10?0:blinkTimer+1);
		switch(select){
		case 0:
			byte[] pointerFrame = new byte[] {0, 0, 0, 0, 0, 1, 2, 1};
			byte[] pointerFrameDA = new byte[] {0, 0, 0, 0, 0, 1, 1, 1};
			byte[] pointerFrameDB = new byte[] {0, 0, 0, 0, 0, 1, 2, 1};
			byte[] combinedx = highlighted?pointerFrameDA:pointerFrameDB;
			// frameCounter%8 picks both the x nudge and the icon frame, so the pointer bobs over
			// an eight-frame cycle. Only frames 5 to 7 move it.
			Painter.drawImageFrame(69, px+combinedx[frameCounter%8], py, iconFrames[pointerFrame[frameCounter%8]], 36, (byte)(highlighted?1:0), 5000);
			break;
		case 1:
			if(blinkTimer%2 == 0)
				Painter.drawImageFrame(69, px, py, iconFrames[0], 36, (byte)(highlighted?1:0), 5000);
			break;
		case 2:
			Painter.drawImageFrame(69, px, py, iconFrames[0], 36, (byte)(highlighted?1:0), 5000);
			Painter.drawImageFrame(69, px+(highlighted?3:1), py-1, iconFrames[3], 36, (byte)0, 5000);
			break;
		}
	}
	void drawBar(int px, int py, int h, int amount, int max, int layer)
	{
		Painter.drawRect((byte)1, px, py, 4, h, true, 20, 8935440, layer);
		// The thumb offset is amount*(h-10)/max, clamped to h-10 so the 10-pixel thumb stays
		// inside the track. For example, h=110, amount=3 and max=9 put the thumb 33 pixels down.
		// Math.max(1, max) avoids a division by zero when the list has one entry and max is 0.
		Painter.drawRect((byte)1, px, py+Math.min(h-10, (amount*(h-10))/Math.max(1, max)), 4, 10, true, 20, 0x00000, layer);
		Painter.drawRect((byte)1, px, py+Math.min(h-10, (amount*(h-10))/Math.max(1, max))+1, 4, 8, true, 20, 13869414, layer);
	}
	private void drawIcon(int x, int y, int po)
	{
		Painter.drawRect((byte)1, x+1, y-2, 43, 50, true, 36, 0x0, po);
		Painter.drawRect((byte)1, x+1, y-3, 43, 49, false, 36, 5709583, po);
		Painter.drawRect((byte)1, x+2, y-4, 41, 47, false, 36, 14736056, po);
		Painter.drawRect((byte)1, x+3, y-5, 39, 45, false, 36, 5709583, po);
		Painter.drawImageRegion(74, x, y, 0, 0, 6, 6, 36, (byte)2, po);
		Painter.drawImageRegion(74, x+40, y, 0, 0, 6, 6, 36, (byte)3, po);
		Painter.drawImageRegion(74, x, y-48, 0, 0, 6, 6, 36, (byte)0, po);
		Painter.drawImageRegion(74, x+40, y-48, 0, 0, 6, 6, 36, (byte)1, 1);
		Painter.drawImageRegion(74, x+15, y-52, 6, 0, 17, 3, 36, (byte)0, po);
	}
	void drawBox(int x, int y, int iconWidth, int iconHeight, boolean fill, int color, int po)
	{
		// The fill is drawn before the two borders so they stay on top. The light outer edge is
		// followed by a black edge inset by one pixel.
		if(fill){
			Painter.drawRect((byte)1, x, y, iconWidth, iconHeight, true, 20, color, po);
		}
		Painter.drawRect((byte)1, x, y, iconWidth, iconHeight, false, 20, 14736056, po);
		Painter.drawRect((byte)1, x+1, y+1, iconWidth-2, iconHeight-2, false, 20, 0x0, po);
	}
	byte mapLevel(byte y)
	{
		// Values up to 8 pass through unchanged. 9 to 15 map to 9, 16 to 23 map to 10, and 24 or
		// more map to 11. Non-negative input therefore yields 0 to 11, which matches the 12
		// entries of tileFrames.
		return (byte)(y<=8?y:(y<16?9:(y<24?10:11)));
	}
	byte findSlot(Sprite sprite, byte[] item)
	{
		// Slots are checked in this order: weapon, armor, headgear, accessory. The first match
		// wins, giving 0 to 3, and -1 means the item fits no slot.
		return (byte)((sprite.weaponType == item[1])?0:(sprite.armorType == item[1])?1:(sprite.headgearType == item[1])?2:(sprite.accessoryType == item[1])?3:-1);
	}
	// Equips the selected inventory item on the current party member
	void equipItem()
	{
		byte sel = findSlot(game.members[game.partyOrder[game.selectedMember]], ByteTables.inventory[cursorIndex]);
		if(sel != -1){
			ByteTables.equip(game.members[game.partyOrder[game.selectedMember]].equipment, ByteTables.inventory, sel, cursorIndex);
			// If equipping used up the inventory stack, the entry is removed. The cursor then
			// steps back one place, stopping at 0, so it stays within the shorter list.
			if(ByteTables.inventory[cursorIndex][0] == 0){
				ByteTables.removeItem(cursorIndex, ByteTables.inventory);
				cursorIndex = (byte)((cursorIndex == 0)?0:(cursorIndex-1));
			}
			game.members[game.partyOrder[game.selectedMember]].updateStats();
			this.setMode((byte)26);
			// The item is read back from the equipment slot after equip() runs, so the message
			// names what is now worn. Its name tier is item[2]/10 capped at 5; for example, 37
			// gives tier 3.
			byte[] item = game.members[game.partyOrder[game.selectedMember]].equipment[sel];
			showMessage(new StringBuffer().append(game.members[game.partyOrder[game.selectedMember]].name).append("装备上了").append(MapData.itemNames[item[1]][Math.min(item[2]/10, 5)]).append((item[4]>0)?"-改":"").toString(), 1);
		}
	}
	/**
	 * Returns 0 when itemI's stat is greater, 1 when it is smaller and 2 when they are equal.
	 * These are the row indexes into the keys table in drawEquipScreen.
	 */
	byte compareStats(byte[] itemI, byte[] itemB, int index)
	{
		if(ByteTables.getStat(itemI, index)-ByteTables.getStat(itemB, index) > 0)
			return 0;
		else if(ByteTables.getStat(itemI, index)-ByteTables.getStat(itemB, index) < 0)
			return 1;
		return 2;
	}
	void drawEquipScreen(int posX, int posY, Sprite sprite)
	{
		drawTitle();
		short qx = (short)((screenWidth-176)/2);
		short qy = (short)((screenHeight-164)/2);
		drawBox(posX+qx, posY+qy, 176, 164, true, 7955016, 1);
		drawBox(posX+qx+4, posY+qy+4, 168, 24, true, 2495744, 1);
		drawBox(posX+qx+4, posY+qy+30, 168, 130, true, 2495744, 1);
		itemCount2 = ByteTables.countItems(ByteTables.inventory);
		if(itemCount2 != 0){
			// Items are listed five per page, and the page starts at cursorIndex rounded down to a
			// multiple of 5. For example, cursor 7 shows rows 5 to 9, or fewer if itemCount2 is
			// smaller. Each row sits at i%5*25 pixels within the page.
			for(int i = cursorIndex/5*5; i<Math.min(cursorIndex/5*5+5, itemCount2); i++)
			{
				Painter.drawImageFrame(51, posX+qx+15, posY+qy+37+i%5*25, itemFrames[ByteTables.inventory[i][1]], 20, (byte)0, 2);
				Painter.drawTextOutlined((byte)4, new StringBuffer().append(MapData.itemNames[ByteTables.inventory[i][1]][Math.min(5, ByteTables.inventory[i][2]/10)]).append((ByteTables.inventory[i][4]>0)?"-改":"").toString(), posX+qx+89, posY+qy+45+i%5*25, 33, 0x0, MapData.qualityColors[ByteTables.inventory[i][3]], 2);
			}
			drawFrame(posX+qx+8, posY+qy+33+cursorIndex%5*25, 140, 24, 2);
			drawBar(posX+qx+158, posY+qy+40, 110, cursorIndex, itemCount2-1, 2);
			if(findSlot(sprite, ByteTables.inventory[cursorIndex]) != -1){
				byte[][] keys = new byte[][] { {0,0,10,10+1}, {10,0,10,10+1}, {20,0,10,10+1} };
				for(int x = 0; x<5; x++)
				{
					int index;
					// The order of the stat icons on screen differs from the stat index order.
					// Icon x compares stat index 0, 4, 3, 2, 1.
					switch(x){
					case 0: index = 0;	break;
					case 1: index = 4;	break;
					case 2: index = 3;	break;
					case 3: index = 2;	break;
					case 4: index = 1;	break;
					default: index = 0;
					}
					Painter.drawImageFrame(118, posX+qx+15+30*x, posY+qy+22, MapData.statIcons[x], 36, (byte)0, 2);
					// The result of compareStats picks one of three 10-pixel-wide frames in image
					// 5: higher, lower or equal. The comparison is made against whatever is worn
					// in the slot this item would fill.
					Painter.drawImageFrame(5, posX+qx+31+30*x, posY+qy+21, keys[compareStats(ByteTables.inventory[cursorIndex], sprite.equipment[findSlot(sprite, ByteTables.inventory[cursorIndex])], index)], 36, (byte)0, 2);
				}
			}else
				Painter.drawTextOutlined((byte)4, "不能装备", (int)(posX+qx+88), posY+qy+16, 33, 0x0, 0xff0000, 2);
			// The action menu is only enabled when the selected item fits one of the member's four
			// slots.
			actionMenuOpen = findSlot(sprite, ByteTables.inventory[cursorIndex]) != -1;
		}else
			Painter.drawTextOutlined((byte)4, "装备栏空", (int)(posX+qx+88), posY+qy+16, 33, 0x0, 12301493, 2);
		drawPageArrows(0, 1);
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Key handling treats 50/56/52/54 (the MIDP KEY_NUM2/8/4/6 codes) and the negative codes paired
 * with them as up/down/left/right; 53 (KEY_NUM5), -5 and -6 confirm; -7 and -11 go back.
 */
public final class GameCanvas extends Canvas {

	public static final int STATE_NONE = -3;

	protected static final byte MENU_MAIN = 0;
	protected static final byte DEFAULT_STATE = 7;
	protected static final byte MENU_OPTIONS = 21;
	protected static final byte MENU_SHOP = 46;

	public static int screenWidth = 240;

	public static int screenHeight = 320;
	/**
	 * Starts at -3, the same value as STATE_NONE; showNotify and hideNotify leave this state alone
	 * instead of pausing.
	 */
	static byte state = -3;

	static byte mode = -3;
	private int maxMenuIndex;
	public static boolean running = true;

	/**
	 * Shared by several screens: main menu cursor, options cursor, and a frame counter for the
	 * return dialog and state 20.
	 */
	static int day = 0;

	GameState game;
	static GameCanvas instance;
	SoundManager sound = new SoundManager();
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
	byte rowO;
	byte rowJ;
	byte buySelectedIndex;
	byte[][] buyItems;
	byte quantity;

	byte maxQuantity;
	byte actionIndex;
	byte column;

	byte resetFlagA;

	byte resetFlagB;

	byte introFrame;

	static byte pageIndex2;

	static byte pageCount;

	static String dialogTitle;

	static boolean busy = false;
	byte cursorRow = 16;

	static boolean keyDown;
	boolean keyHeld;

	boolean repeatActive;

	boolean messageShowing;

	byte messageTimer;

	String messageText;

	byte messageDuration;

	// 0 shows the message near the top, anything else in the middle of the screen
	byte messagePosition;

	boolean flagSet;

	byte level;

	int score;

	boolean canContinue;

	boolean redraw;

	public void keyPressed(int key) {
		// All keys are dropped while a timed message is on screen.
		if (this.messageShowing) {
			return;
		}
		keyDown = true;
		switch (state) {
		case -3:
			setMode((byte) -2);
			break;
		case -2:
			setMode((byte) 12);
			break;
		case 22:
			this.game.handleItemKey(key);
			break;
		case 0:
			// The intro ignores keys until its frame counter reaches 38.
			if (this.introFrame >= 38)
				setMode((byte) 2);
			break;
		case 2:
			switch (key) {
			case -5:
			case -6:
			case 53:
				// The main menu cursor wraps over 0..5; entry 0 loads the save if canContinue,
				// otherwise it starts a new game.
				switch (day) {
				case 0:
					if (this.canContinue) {
						loadGame();
					} else {
						this.game.startGame();
					}
					this.redraw = true;
					game.reloadPending = true;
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
				day = (day == 0 ? 5 : (day - 1));
				break;
			case 54:
			case -4:
				day = (day == 5 ? 0 : (day + 1));
				break;
			}
			break;
		case 3:
			switch (key) {
			case -1:
			case 50:
				// This menu has five entries, so it wraps over 0..4.
				day = (day == 0 ? 4 : (day - 1));
				break;
			case 56:
			case -2:
				day = (day == 4 ? 0 : (day + 1));
				break;
			case -5:
			case -6:
			case 53:
				switch (day) {
				case 0:
					setMode((byte) 7);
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
					setMode((byte) 21);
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
				// Any direction key or the left soft key toggles running, which decides whether
				// music is played.
				running = !running;
				break;
			case -11:
			case -7:
				setMode(mode);
				break;
			}
			break;
		case 5:
		case 6:
			switch (key) {
			case 52:
			case -3:
				// Clamped, not wrapped: it stays within 0..maxMenuIndex-1.
				if (day > 0) {
					day--;
				}
				break;
			case 54:
			case -4:
				if (day < this.maxMenuIndex - 1) {
					day++;
				}
				break;
			case -7:
				setMode(mode);
				break;
			}
			break;
		case 7:
			// The game sees every key first; the action menu and the key 0 menu open only while
			// input is not locked.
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
					setMode((byte) 3);
				}
				break;
			}
			break;
		case 8:
			setMode((byte) 21);
			break;
		case 9:
			switch (key) {
			case -7:
				// Leaving the pause state restores the state saved in level; track 1 plays for
				// state 22 and track 0 for the rest.
				state = level;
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
				busy = true;
				day = 0;
				pageIndex2 = 0;
				break;
			case 50:
			case -1:
				pageIndex2 = ((byte) ((pageIndex2 == 0) ? 0 : (pageIndex2 - 1)));
				break;
			case 56:
			case -2:
				// The page index stops at max(pageCount - 2, 0). For example, pageCount 5 lets it
				// reach 3, and pageCount 0 or 1 keeps it at 0.
				pageIndex2 = ((byte) ((pageIndex2 == Math.max(pageCount - 2, 0)) ? Math
						.max(pageCount - 2, 0) : (pageIndex2 + 1)));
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
			// Keys are ignored until day, used here as a frame counter, reaches 5.
			if (day >= 5) {
				setMode((byte) 2);
			}
			break;
		case 25:
			switch (key) {
			case 50:
			case -1:
				// actionIndex wraps over the four actions; left/right cycle partyIndex through
				// partySize members.
				actionIndex = (byte) ((actionIndex == 0) ? 3 : (actionIndex - 1));
				break;
			case 56:
			case -2:
				actionIndex = (byte) ((actionIndex == 3) ? 0 : (actionIndex + 1));
				break;
			case 52:
			case -3:
				this.game.partyIndex = (byte) ((this.game.partyIndex == 0) ? (this.game.partySize - 1)
						: (this.game.partyIndex - 1));
				break;
			case 54:
			case -4:
				this.game.partyIndex = (byte) ((this.game.partyIndex == this.game.partySize - 1) ? 0
						: (this.game.partyIndex + 1));
				break;
			case -7:
			case -11:
				setMode((byte) 7);
				break;
			case -5:
			case -6:
			case 53:
				switch (actionIndex) {
				case 0:
					setMode((byte) 26);
					cursorIndex = 0;
					break;
				case 1:
					setMode((byte) 30);
					columnIndex = 0;
					score = 0;
					break;
				case 2:
					setMode((byte) 31);
					menuIndex = 0;
					score = 0;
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
				cursorIndex = ((byte) ((cursorIndex == itemCount2 - 1) ? (itemCount2 - 1)
						: (cursorIndex + 1)));
				break;
			case -6:
			case -5:
			case 53:
				// Confirming an empty list does nothing.
				if (itemCount2 != 0) {
					setMode((byte) 27);
					column = 0;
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
				column = (byte) ((column == 0) ? 2 : (column - 1));
				break;
			case -2:
			case 56:
				column = (byte) ((column == 2) ? 0 : (column + 1));
				break;
			case -7:
			case -11:
				setMode((byte) 26);
				break;
			case -5:
			case -6:
			case 53:
				switch (column) {
				case 0:
					useInventoryItem();
					break;
				case 1:
					ItemTable.showDetails(ItemTable.items[cursorIndex]);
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
			setMode(mode);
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
				ItemTable.removeAt(cursorIndex, ItemTable.items);
				setMode((byte) 26);
				// After removing an entry the cursor steps back one so it stays in range; it stays
				// at 0 when already first.
				cursorIndex = ((byte) ((cursorIndex == 0) ? 0 : (cursorIndex - 1)));
				break;
			}
			break;
		case 30:
			switch (key) {
			case 50:
			case -1:
				columnIndex = (byte) ((columnIndex == 0) ? 0 : (columnIndex - 1));
				// score is the scroll offset that drawTextBox hands to drawScrollingText, so
				// changing the selection scrolls the text back to its top.
				score = 0;
				break;
			case 56:
			case -2:
				columnIndex = ((byte) ((columnIndex == itemCount - 1) ? (itemCount - 1)
						: (columnIndex + 1)));
				score = 0;
				break;
			case 54:
			case -4:
				// Right scrolls the text back by 3, never below 0.
				score = (score - 3 < 0) ? 0 : (score - 3);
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
				// Only entries whose first requirement value is non-zero can be selected.
				if (this.game.partyMembers[this.game.partyOrder[this.game.partyIndex]].requirements[this.menuIndex][0] != 0) {
					setMode((byte) 32);
					confirmChoice = 0;
				}
				break;
			case 50:
			case -1:
				// The six entries form three rows of two. Up/down move by 2 within rows 0..2 (e.g.
				// 3 up gives 1, 1 up stays 1); left/right step by 1 within 0..5.
				menuIndex = ((byte) (((menuIndex / 2) == 0) ? menuIndex
						: (menuIndex - 2)));
				score = 0;
				break;
			case 56:
			case -2:
				menuIndex = ((byte) (((menuIndex / 2) == 2) ? menuIndex
						: (menuIndex + 2)));
				score = 0;
				break;
			case -7:
			case -11:
				setMode((byte) 25);
				break;
			case 52:
			case -3:
				menuIndex = (byte) ((menuIndex == 0) ? 0 : (menuIndex - 1));
				score = 0;
				break;
			case 54:
			case -4:
				menuIndex = (byte) ((menuIndex == 5) ? 5 : (menuIndex + 1));
				score = 0;
				break;
			}
			break;
		case 32:
			switch (key) {
			case 50:
			case 56:
			case -1:
			case -2:
				confirmChoice = (byte) ((confirmChoice == 0) ? 1 : 0);
				break;
			case -6:
			case -5:
			case 53:
				switch (confirmChoice) {
				case 0:
					// Choice 0 learns the skill only while actionMenuOpen is set; choice 1 asks
					// for confirmation to delete it.
					if (actionMenuOpen) {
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
				ItemTable.removeAt(menuIndex,
						this.game.partyMembers[this.game.partyOrder[this.game.partyIndex]].requirements);
				setMode((byte) 31);
				menuIndex = ((byte) ((menuIndex == 0) ? 0 : (menuIndex - 1)));
				break;
			}
			break;
		case 34:
			switch (key) {
			case 50:
			case -1:
				rowO = (byte) ((rowO == 0) ? 0 : (rowO - 1));
				break;
			case 56:
			case -2:
				rowO = ((byte) ((rowO == 2) ? 2 : (rowO + 1)));
				break;
			case -6:
			case -5:
			case 53:
				switch (rowO) {
				case 0:
					setMode((byte) 35);
					buySelectedIndex = 0;
					break;
				case 1:
					setMode((byte) 37);
					cursorIndex = 0;
					break;
				case 2:
					setMode((byte) 7);
					break;
				}
				break;
			}
			break;
		case 35:
			switch (key) {
			case 56:
			case -2:
				// The buy list is fixed at twelve entries, indices 0..11.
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
				rowJ = 0;
				break;
			}
			break;
		case 36:
			switch (key) {
			case 50:
			case 56:
			case -1:
			case -2:
				rowJ = (byte) ((rowJ == 0) ? 1 : 0);
				break;
			case -7:
			case -11:
				setMode((byte) 35);
				break;
			case -5:
			case -6:
			case 53:
				switch (rowJ) {
				case 0:
					buyItem2();
					break;
				case 1:
					ItemTable.showDetails(buyItems[buySelectedIndex]);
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
				cursorIndex = ((byte) ((cursorIndex == itemCount2 - 1) ? (itemCount2 - 1)
						: (cursorIndex + 1)));
				break;
			case 50:
			case -1:
				cursorIndex = ((byte) ((cursorIndex == 0) ? 0 : (cursorIndex - 1)));
				break;
			case -7:
			case -11:
				setMode((byte) 34);
				rowO = 0;
				break;
			case -5:
			case -6:
			case 53:
				if (itemCount2 != 0) {
					setMode((byte) 38);
					rowJ = 0;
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
				rowJ = ((byte) ((rowJ == 0) ? 1 : 0));
				break;
			case -7:
			case -11:
				setMode((byte) 37);
				break;
			case -5:
			case -6:
			case 53:
				switch (rowJ) {
				case 0:
					sellItem();
					break;
				case 1:
					ItemTable.showDetails(ItemTable.items[cursorIndex]);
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
				rowO = (byte) ((rowO == 0) ? 0 : (rowO - 1));
				break;
			case 56:
			case -2:
				rowO = ((byte) ((rowO == 2) ? 2 : (rowO + 1)));
				break;
			case -6:
			case -5:
			case 53:
				switch (rowO) {
				case 0:
					setMode((byte) 40);
					buySelectedIndex = 0;
					break;
				case 1:
					setMode((byte) 42);
					columnIndex = 0;
					break;
				case 2:
					setMode((byte) 7);
					break;
				}
				break;
			}
			break;
		case 40:
			switch (key) {
			case 50:
			case -1:
				columnIndex = (byte) ((columnIndex == 0) ? 0 : (columnIndex - 1));
				score = 0;
				break;
			case 56:
			case -2:
				// This list is fixed at nine entries, indices 0..8.
				columnIndex = ((byte) ((columnIndex == 8) ? 8
						: (columnIndex + 1)));
				score = 0;
				break;
			case 54:
			case -4:
				score = (score - 3 < 0) ? 0 : (score - 3);
				break;
			case -7:
			case -11:
				setMode((byte) 39);
				rowO = 0;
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
				// quantity is clamped to 0..maxQuantity.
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
				score = 0;
				break;
			}
			break;
		case 42:
			switch (key) {
			case -6:
			case -5:
			case 53:
				if (itemCount != 0) {
					setMode((byte) 43);
					quantity = 0;
				}
				break;
			case 54:
			case -4:
				score = (score - 3 < 0) ? 0 : (score - 3);
				break;
			case 50:
			case -1:
				columnIndex = (byte) ((columnIndex == 0) ? 0 : (columnIndex - 1));
				score = 0;
				break;
			case 56:
			case -2:
				columnIndex = ((byte) ((columnIndex == itemCount - 1) ? (itemCount - 1)
						: (columnIndex + 1)));
				score = 0;
				break;
			case -7:
			case -11:
				setMode((byte) 39);
				rowO = 0;
				break;
			}
			break;
		case 43:
			switch (key) {
			case -6:
			case -5:
			case 53:
				sellItem2();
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
				score = 0;
				break;
			}
			break;
		case 45:
			// Any key clears both flags and the pending event before moving to state 44.
			resetFlagA = 0;
			resetFlagB = 0;
			setMode((byte) 44);
			GameState.pendingEvent = null;
			break;
		case 46:
			switch (key) {
			case 50:
			case -1:
				bagIndex = (byte) ((bagIndex == 0) ? 0 : (bagIndex - 1));
				score = 0;
				break;
			case 56:
			case -2:
				bagIndex = ((byte) ((bagIndex == bagSize - 1) ? (bagSize - 1)
						: (bagIndex + 1)));
				score = 0;
				break;
			case 54:
			case -4:
				score = (score - 3 < 0) ? 0 : (score - 3);
				break;
			case -7:
			case -11:
				setMode((byte) 25);
				break;
			case -6:
			case -5:
			case 53:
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
				setMode((byte) 7);
				break;
			case -5:
			case -6:
			case 53:
				// Costs 50 gold; without enough gold the player goes back to the game with a
				// centred message.
				if (this.game.gold >= 50) {
					setMode((byte) 49);
					this.game.gold -= 50;
				} else {
					setMode((byte) 7);
					showMessage("您的钱不够", 1);
				}
				break;
			}
			break;
		}

	}

	public void keyReleased(int key) {
		keyDown = false;
		this.keyHeld = false;
		// Releasing any key ends hold and auto-repeat; only the game state forwards the release.
		this.repeatActive = false;
		switch (state) {
		case 7:
			this.game.releaseKey();
			break;

		}
	}

	private void drawReturningDialog(int paramInt1, int paramInt2) {
		drawTitle();
		// Centres a 140x24 box: on 240x320 it sits at offset 50,148, with the text at its middle
		// (+70,+12).
		short s1 = (short) ((screenWidth - 140) / 2);
		short s2 = (short) ((screenHeight - 24) / 2);
		drawBox(paramInt1 + s1, paramInt2 + s2, 140, 24, true, 7955016, 1);
		Painter.drawText((byte) 4, "正在返回主界面", paramInt1 + s1 + 70, paramInt2 + s2 + 12,
				33, 0, 16777215, 2);
		// day counts frames here: the layers are cleared on frame 1, and after 10 frames the main
		// menu returns.
		if (day == 1) {
			Painter.resetLayer(new int[0]);
			Painter.resetOverlay(new int[0]);
		}
		if (++day > 10)
			setMode((byte)2);
	}

	public void drawFrame(int paramInt1, int paramInt2, int paramInt3) {
		// Filled panel, then an outline, then a second outline inset by one pixel.
		Painter.drawPanel((byte) 1, paramInt1, paramInt2, screenHeight,
				paramInt3, true, 36, 11091, 5000);
		Painter.drawPanel((byte) 1, paramInt1, paramInt2, screenHeight,
				paramInt3, false, 36, 0, 5000);
		Painter.drawPanel((byte) 1, paramInt1 + 1, paramInt2 - 1,
				screenHeight - 2, paramInt3 - 2, false, 36, 850412, 5000);
	}

	/**
	 * The duration is not set here; the message uses whatever messageDuration holds.
	 */
	void showMessage(String paramString, int paramInt) {
		this.messageTimer = 0;
		this.messageShowing = true;
		this.messageText = paramString;
		this.messagePosition = (byte) paramInt;
	}

	public void drawMessage(Graphics g) {
		drawFrame(Viewport.viewX, Viewport.viewY
				+ ((messagePosition == 0) ? 24 : (screenHeight / 2 + 12)), 24);
		Painter.drawText((byte) 4, this.messageText, Viewport.viewX + screenWidth / 2,
				Viewport.viewY + ((messagePosition == 0) ? 12
						: (screenHeight / 2)), 33, 0, 16777215, 5000);

		// After messageDuration frames the message hides and the duration resets to 12, so a
		// longer duration applies to one message only.
		if (++messageTimer >= messageDuration) {
			messageShowing = false;
			messageTimer = 0;
			messageDuration = 12;
		}

	}

	private void drawSprites(Graphics paramGraphics) {
		sortSprites();
		for (int paramM = 0; paramM < Painter.spriteCount; paramM++)
			Painter.drawSprite(paramGraphics, Painter.spriteOrder[paramM]);
		// The queue is emptied after drawing, so sprites must be queued again every frame.
		Painter.spriteCount = 0;
	}

	// insertion sort of the sprite draw order by depth
	private void sortSprites() {
		int i = 0;

		for (int i2 = 1; i2 < Painter.spriteCount; i2++) {
			if (Painter.spriteDepth[Painter.spriteOrder[i2]] <
					Painter.spriteDepth[Painter.spriteOrder[(i2 - 1)]]) {
				int i3 = Painter.spriteOrder[i2];
				int i1;
				for (i1 = i2 - 1; (Painter.spriteDepth[i3] < Painter.spriteDepth[Painter.spriteOrder[i1]]);
						--i1)
				{
					Painter.spriteOrder[(i1 + 1)] = Painter.spriteOrder[i1];
					// Stops at the front of the array: i1 becomes -1, so the element is stored at
					// index 0.
					if (i1 <= 0) {
						i1--;
						break;
					}

				}

				Painter.spriteOrder[(i1 + 1)] = i3;
			}

		}

	}public void showNotify() {
		this.sound.pauseAll();
		// On any visibility change, the current state is saved in level and the game switches to
		// the pause state 9, unless it is already paused or still in state -3.
		if ((state != 9) && (state != -3)) {
			this.level = state;
			state = (byte) 9;
		}
		repaint();
	}

	public void hideNotify() {
		this.sound.pauseAll();
		if ((state != 9) && (state != -3)) {
			this.level = state;
			state = (byte) 9;
		}
		repaint();
	}
	void drawTextBox(int paramInt1, int paramInt2, int paramInt3, int paramInt4,
			String paramString) {
		// The scroll offset is kept in score between frames.
		score = drawScrollingText(paramInt1, paramInt2, paramInt3, paramInt4,
				paramString, score);
	}
}

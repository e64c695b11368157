import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas that holds the top-level state machine and draws the
 * current state on every frame.
 */
public final class GameCanvas extends Canvas {

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size. fontHeight
     * is fixed from this font when the class loads.
     */
    protected static final Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();

    public static final int noKey = -1;

    protected static final byte MENU_MAIN = 0;
    protected static final byte stateForm = 2;
    protected static final byte modeItems = 3;
    protected static final byte stateHelp = 5;
    protected static final byte stateN = 6;
    protected static final byte DEFAULT_STATE = 7;
    protected static final byte stateNull = 18;
    protected static final byte MENU_OPTIONS = 21;
    protected static final byte stateSellMenu = 38;
    protected static final byte stateBuyCount = 41;
    protected static final byte MENU_SHOP = 46;
    protected static final byte ITEM_SIZE = 50;

    /**
     * The game starts on the first splash screen, which drawLoadScreen handles.
     */
    static byte state = -3;
    static int day = 0;
    public static int frameCounter = 0;

    GameState game;

    static GameCanvas instance;

    byte keyLock = 0;
    static boolean globalFlag;
    byte selection;
    byte shopCursor;
    byte menuIndex;
    byte loopStep;
    byte titleFrame;
    byte figureFrame;
    byte bannerFrame;

    // Dialog paging: first visible line, current text and its line count
    static byte pageIndex2;
    static short pageIndex;
    static byte pageCount;
    static String dialogTitle;
    static boolean busy = false;
    static int charsPerLine = 10;
    static int levelSeed;
    public static boolean dialogActive;
    public static String[] dialogLines;

    boolean actionMenuOpen;
    boolean flagSet;

    // Sets the follow-up flag of the current scene once its prerequisite flag is set.
    void checkTriggers() {
        // Each case sets a follow-up flag only when its prerequisite is 1 and the flag is still 0,
        // so repeated calls set it once.
        switch (game.scene) {
            case 6: if (Config.buffer[9] == 1 && Config.buffer[10] == 0) Config.setFlag(10, 10); break;
            case 9: if (Config.buffer[14] == 1 && Config.buffer[15] == 0) Config.setFlag(15, 15); break;
            case 10: if (Config.buffer[21] == 0  && Config.buffer[20] == 1) Config.setFlag(21, 21); break;
            case 11: if (Config.buffer[34] == 0 && Config.buffer[33] == 1) Config.setFlag(34, 34); break;
            case 18: if (Config.buffer[27] == 0 && Config.buffer[26] == 1) Config.setFlag(27, 27); break;
            case 23: if (Config.buffer[30] == 0 && Config.buffer[29] == 1) Config.setFlag(30, 30); break;
            default: break;
        }
    }

    public void showRewards() {
        if (GameState.rewards == null) {
            setState(DEFAULT_STATE);
            menuIndex = 0;
            loopStep = 0;
            return;
        }
        // Each reward is announced 15 frames after the previous one
        loopStep = (byte) (GameState.rewards.length * 15 - 10);
        if (menuIndex == 1) {
            // Five-byte records are items decoded with keyItem; a record of any other length is
            // treated as equipment.
            if (GameState.rewards[0].length == 5) {
                ByteTables.decodeRecord(GameState.rewards[0], ByteTables.keyItem);
                int i = GameState.rewards[0][1];
                // The name column is the third byte divided by ten, capped at 5: 37 gives column 3
                // and 80 gives column 5. A positive fifth byte adds the "-改" suffix.
                drawMessage("获得" + MapData.itemNames[i][Math.min(5, GameState.rewards[0][2] / 10)] + (GameState.rewards[0][4] > 0 ? "-改" : ""), 1);
            } else {
                ByteTables.encodeRecord(GameState.rewards[0], ByteTables.keyEquip);
                int i = GameState.rewards[0][1];
                drawMessage("获得" + MapData.equipNames[i], 1);
            }
        }
        if (menuIndex == 15) {
            if (GameState.rewards.length > 1 && GameState.rewards[1].length == 5) {
                ByteTables.decodeRecord(GameState.rewards[1], ByteTables.keyItem);
                int i = GameState.rewards[1][1];
                drawMessage("获得" + MapData.itemNames[i][Math.min(5, GameState.rewards[1][2] / 10)] + (GameState.rewards[1][4] > 0 ? "-改" : ""), 1);
            } else {
                if (GameState.rewards.length > 1) {
                    ByteTables.encodeRecord(GameState.rewards[1], ByteTables.keyEquip);
                    int i = GameState.rewards[1][1];
                    drawMessage("获得" + MapData.equipNames[i], 1);
                }
            }
        }
        if (menuIndex == 30) {
            if (GameState.rewards.length > 2 && GameState.rewards[2].length == 5) {
                ByteTables.decodeRecord(GameState.rewards[2], ByteTables.keyItem);
                int i = GameState.rewards[2][1];
                drawMessage("获得" + MapData.itemNames[i][Math.min(5, GameState.rewards[2][2] / 10)] + (GameState.rewards[2][4] > 0 ? "-改" : ""), 1);
            } else {
                if (GameState.rewards.length > 2) {
                    ByteTables.encodeRecord(GameState.rewards[2], ByteTables.keyEquip);
                    int i = GameState.rewards[2][1];
                    drawMessage("获得" + MapData.equipNames[i], 1);
                }
            }
        }

        // menuIndex serves as this screen's frame counter. After the last frame the rewards are
        // dropped and the scene triggers are checked once.
        if (++menuIndex >= loopStep) {
            setState(DEFAULT_STATE);
            menuIndex = 0;
            loopStep = 0;
            GameState.rewards = null;
            checkTriggers();
        }
    }

    public void fillScreen(Graphics g, int hex) {
        g.setColor(hex);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void showSaving() {
        resetLayers();
        Painter.drawText((byte) 4, "正在保存游戏", Viewport.originX + screenWidth / 2, Viewport.originY + screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 20);
        // day counts frames on this screen. Saving waits until the third frame so the message has
        // already been drawn, and any exception from saveGame is ignored. After ten frames it
        // moves on to state 3.
        if (day == 2) {
            try {
                saveGame();
            } catch (Exception e) {
            }
        }
        if (++day >= 10) {
            setState(modeItems);
        }
    }

    private void showEnding() {
        Viewport.setOrigin(0, 0);
        resetLayers();
        String[] lines = {"全剧终", "辛苦了", "感谢使用！"};
        for (int i = 0; i < lines.length; i++) {
            Painter.drawText((byte) 4, lines[i], screenWidth / 2, screenHeight / 2 - 30 + i * 20, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 20);
        }
        // The closing lines stay up for twenty frames before the options menu.
        if (++day >= 20) {
            setState(MENU_OPTIONS);
        }
    }

    private void drawTitle(Graphics g) {
        fillScreen(g, 16777215);
        Painter.drawSprite(106, 0, 0, 20, (byte) 0, 0);
        if (titleFrame >= 1) {
            drawTitleFigures(20, 23);
        }
        // From frame 38 on, the title loops over frames 38 to 99. The banner animation restarts at
        // 38, 45 and 60.
        if (titleFrame >= 38) {
            if (titleFrame == 38 || titleFrame == 45 || titleFrame == 60) {
                bannerFrame = 0;
            }
            drawTitleBanner(20, 0);
            // blinking prompt
            if (frameCounter % 3 != 0 && state == 0) {
                Painter.drawText((byte) 4, "按任意键继续", screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER, 16711680, 16777215, 20);
            }
        }
        if (++titleFrame >= 100) {
            titleFrame = 38;
        }
    }

    void drawTitleFigures(int x, int y) {
        short[][] frames = {{0, 0, 53, 68}, {53, 0, 52, 66}, {105, 0, 43, 62}, {148, 0, 38, 55}, {0, 68, 53, 77},
                {53, 68, 44, 72}, {98, 68, 39, 73}, {139, 68, 33, 75}, {0, 146, 59, 82}, {59, 145, 51, 79},
                {110, 145, 46, 74}, {156, 145, 41, 70}};
        short[][] firstOffsets = {{-20, -16, -6, 0}, {-23, -17, -10, 0}};
        byte[] firstFrames = {0, 1, 2, 3};
        // Figures enter at frames 10, 20 and 30. Each steps through four poses and then holds the
        // last, because the step is capped at 3.
        if (figureFrame >= 10) {
            Painter.drawSpriteRect(142, x + firstOffsets[0][Math.min(figureFrame - 10, 3)], y + firstOffsets[1][Math.min(figureFrame - 10, 3)], frames[firstFrames[Math.min(figureFrame - 10, 3)]],
                    20, (byte) 0, 1000);
        }
        short[][] secondOffsets = {{-13, -4, 1, 5}, {52, 58, 61, 62}};
        byte[] secondFrames = {4, 5, 6, 7};
        if (figureFrame >= 20) {
            Painter.drawSpriteRect(142, x + secondOffsets[0][Math.min(figureFrame - 20, 3)], y + secondOffsets[1][Math.min(figureFrame - 20, 3)], frames[secondFrames[Math.min(figureFrame - 20, 3)]],
                    20, (byte) 0, 1000);
        }
        short[][] thirdOffsets = {{-14, -7, 0, 6}, {140, 139, 141, 140}};
        byte[] thirdFrames = {8, 9, 10, 11};
        if (figureFrame >= 30) {
            Painter.drawSpriteRect(142, x + thirdOffsets[0][Math.min(figureFrame - 30, 3)], y + thirdOffsets[1][Math.min(figureFrame - 30, 3)], frames[thirdFrames[Math.min(figureFrame - 30, 3)]],
                    20, (byte) 0, 1000);
        }
        // Wrapping to 36 keeps all three figures on their final pose without replaying the
        // entrance.
        if (++figureFrame >= 40) {
            figureFrame = 36;
        }
    }

    void drawTitleBanner(int x, int y) {
        short[][] frames = {{0, 0, 40, 130}, {40, 0, 42, 182}, {82, 0, 41, 206}, {123, 0, 43, 206}, {166, 0, 36, 199},
                {0, 0, 0, 0}};
        byte[] frameOrder = {0, 1, 2, 3, 4, 5};
        // The frame index is capped at 5, the last row, whose x offset is 0. bannerFrame wraps
        // from 10 to 8, so it stays there until drawTitle sets it back to 0.
        Painter.drawSpriteRect(107, x + (new byte[]{-8, -2, 6, 2, 8, 0})[Math.min(bannerFrame, 5)], y, frames[frameOrder[Math.min(bannerFrame, 5)]], 20, (byte) 0, 2000);
        if (++bannerFrame >= 10) {
            bannerFrame = 8;
        }
    }

    private void drawLoadScreen(Graphics g, int screen) {
        switch (screen) {
            case -3:
                // Each splash stays up for 44 frames. Then a simulated key 48 (Canvas.KEY_NUM0)
                // lets keyPressed move on.
                if (++day < 45) {
                    fillScreen(g, 16777215);
                    g.drawImage(Painter.getImage(143), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                keyPressed(48);
                break;
            case -2:
                if (++day < 45) {
                    fillScreen(g, 16777215);
                    g.drawImage(Painter.getImage(144), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                keyPressed(48);
                break;
            case 20:
                // The scene reset and the preload run on fixed values of day, so neither runs if
                // day is already past 2 when this screen is entered.
                if (day == 1) {
                    game.scene = 0;
                    game.subState = 0;
                }
                if (day == 2) {
                    // preload title images
                    Painter.getImage(106);
                    Painter.getImage(72);
                    Painter.getImage(71);
                    loadData();
                }
                if (++day < 15) {
                    fillScreen(g, 0);
                    Painter.drawPlainText((byte) 4, "加载中", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 10);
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
        frameCounter++;

        if (actionMenuOpen) {
            drawActionMenu(g);
        }
        switch (state) {
            case -3 : drawLoadScreen(g, -3); break;
            case -2 : drawLoadScreen(g, -2); break;
            // drawLoadScreen has no case for -1, so this state draws nothing of its own.
            case -1 : drawLoadScreen(g, -1); break;
            case 0  : fillScreen(g, 0); drawTitle(g); break;
            case 1  : fillScreen(g, 0); drawProgressBar(g); break;
            case 2  : fillScreen(g, 0); drawHud(g); break;
            case 3  : game.drawScene(g); drawPlayLayer(g, Viewport.originX, Viewport.originY); break;
            case 4  : fillScreen(g, 0); drawSoundSettings(g); break;
            case 5  : fillScreen(g, 0); drawHelp(g); break;
            case 6  : fillScreen(g, 0); drawAbout(g); break;
            // flagSet switches straight to pause (9) without setState. The pause screen clears the
            // flag when it is drawn.
            case 7  : game.update(); if (game.menuOpen) { game.drawScene(g); if (!game.menuHidden) Painter.drawPlainText((byte) 4, "菜单", Viewport.originX + 1, Viewport.originY + screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT, 16777215, 100); } if (flagSet) state = 9; break;
            case 8  : fillScreen(g, 0); drawGameOver(Viewport.originX, Viewport.originY); break;
            case 9  : Painter.drawBox((byte) 1, Viewport.originX, Viewport.originY, screenWidth, screenHeight, true, 20, 0, 1000); Painter.drawPlainText((byte) 4, "暂   停", Viewport.originX + screenWidth / 2, Viewport.originY + screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1111); Painter.drawPlainText((byte) 4, "返回", Viewport.originX + screenWidth - 1, Viewport.originY + screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1111); flagSet = false; break;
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
            case 22 : game.tick(); game.drawOverlay(g); break;
            case 23 : game.update(); game.drawScene(g); drawIntroLogo(g); break;
            case 24 : game.drawOverlay(g); drawDialog(g, Viewport.originX, Viewport.originY + screenHeight); break;
            case 25 : drawDetailPanel(game.party[GameState.slots[GameState.selected]], Viewport.originX, Viewport.originY); break;
            case 26 : drawEquipScreen(Viewport.originX, Viewport.originY, game.party[GameState.slots[GameState.selected]]); break;
            case 27 : drawEquipScreen(Viewport.originX, Viewport.originY, game.party[GameState.slots[GameState.selected]]); drawEquipOptions(Viewport.originX, Viewport.originY); break;
            case 28 : drawTextList(Viewport.originX, Viewport.originY); break;
            case 29 : drawDiscardDialog(Viewport.originX, Viewport.originY); break;
            case 30 : drawItemList(Viewport.originX, Viewport.originY, game.party[GameState.slots[GameState.selected]]); break;
            case 31 : resetLayers(); drawEquipDetail(game.party[GameState.slots[GameState.selected]], Viewport.originX, Viewport.originY, 1); break;
            case 32 : resetLayers(); drawEquipDetail(game.party[GameState.slots[GameState.selected]], Viewport.originX, Viewport.originY, 1); drawLearnMenu(Viewport.originX, Viewport.originY); break;
            case 33 : drawForgetDialog(Viewport.originX, Viewport.originY); break;
            case 34 :
            case 39 : game.drawScene(g); drawHelpMenu(Viewport.originX, Viewport.originY, 5000); break;
            case 35 : drawShopPanel(Viewport.originX, Viewport.originY, 2); break;
            case 36 : drawShopPanel(Viewport.originX, Viewport.originY, 2); drawBuyMenu(Viewport.originX, Viewport.originY, 10); break;
            case 37 : drawSellList(Viewport.originX, Viewport.originY, 2); break;
            case 38 : drawSellList(Viewport.originX, Viewport.originY, 2); drawSellMenu(Viewport.originX, Viewport.originY, 10); break;
            case 40 : drawBuyPanel(Viewport.originX, Viewport.originY, 2); break;
            case 41 : drawBuyPanel(Viewport.originX, Viewport.originY, 2); drawBuyQuantityDialog(Viewport.originX, Viewport.originY); break;
            case 42 : drawItemPanel(Viewport.originX, Viewport.originY, 2); break;
            case 43 : drawItemPanel(Viewport.originX, Viewport.originY, 2); drawSellQuantityDialog(Viewport.originX, Viewport.originY); break;
            case 44 : game.drawScene(g); showRewards(); break;
            case 45 : drawNameList(Viewport.originX, Viewport.originY); break;
            case 46 : drawBag(Viewport.originX, Viewport.originY); break;
            case 48 : drawInnDialog(Viewport.originX, Viewport.originY); break;
            case 49 : advanceDay(); break;
            case 50 : updateLoading(); break;
            // States with no case, such as 17 and 47, draw only the sprites below.
            default : break;
        }
        drawSprites(g);
    }

    private void finishAction(Graphics g) {
        switch (game.scene) {
            case 0: Config.setFlag(0, 0); if (Config.buffer[12] == 1) Config.setFlag(13, 13); if (Config.buffer[22] == 1) Config.setFlag(23, 23); if (Config.buffer[34] == 1) Config.setFlag(35, 35); break;
            case 1: Config.setFlag(1, 1); if (Config.buffer[11] == 1) Config.setFlag(12, 12); break;
            case 2: Config.setFlag(7, 7); break;
            case 11: if (game.subState == 16) Config.setFlag(32, 32); break;
            default: break;
        }

        // Scene flags are set before the state changes. A pending item leads to state 45 instead
        // of the main loop.
        if (GameState.pendingItem != null) {
            setState((byte) 45);
        } else {
            setState(DEFAULT_STATE);
        }
        game.locked = 0;
        game.ready = true;
    }

    private void drawGameOver(int viewX, int viewY) {
        resetLayers();
        // The panel is centred: at 240x320 it sits at 80,148.
        short bx = (short) ((screenWidth - 80) / 2);
        short by = (short) ((screenHeight - 24) / 2);
        drawPanel(viewX + bx, viewY + by, 80, 24, true, 7955016, 1);
        Painter.drawText((byte) 4, "游戏失败", viewX + screenWidth / 2, viewY + by + 12, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 2);
        Painter.drawText((byte) 4, "按任意键回主菜单", viewX + screenWidth / 2, viewY + screenHeight - 30, Graphics.BOTTOM | Graphics.HCENTER, 0,
                frameCounter % 3 == 0 ? 16777215 : 12301493, 2);
    }

    private void drawProgressBar(Graphics g) {
        // On arrival the view is placed from the leader's map position before the tile-shrink
        // state (14) draws.
        if (game.isArrived()) {
            setState((byte) 14);
            Viewport.originX = game.map.toViewX(game.party[0].mapX + 8);
            Viewport.originY = game.map.toViewY(game.party[0].mapY - 4);
        } else {
            Viewport.setOrigin(0, 0);
            Painter.drawBox((byte) 1, Viewport.originX + screenWidth / 2 - 40, Viewport.originY + screenHeight - 20, 80, 4, false, 36, 8858921, 4);
            // The bar is 80 pixels wide and fills by progress*2, so progress 40 fills it. The
            // label uses progress*5/2 on the same scale: 17 gives 34 pixels and "42%".
            Painter.drawBox((byte) 1, Viewport.originX + screenWidth / 2 - 40, Viewport.originY + screenHeight - 20, game.progress * 2, 4, true, 36, 14438219, 3);
            Painter.drawPlainText((byte) 4, Integer.toString(game.progress * 5 / 2) + "%", Viewport.originX + screenWidth / 2,
                    Viewport.originY + screenHeight - 44 + fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 3);
        }
    }

    // Reads a resource made of a short count followed by length-prefixed UTF-8 strings.
    public static void loadTexts(String name) {
        // The leading slash makes the path absolute, so the class used for the lookup does not
        // change which resource is found. A missing resource makes readShort fail inside the try
        // and leaves dialogLines null.
        InputStream in = "".getClass().getResourceAsStream("/" + name);
        DataInputStream stream = new DataInputStream(in);
        // Cleared first so a failed load leaves null rather than the previous text. A failure
        // midway leaves a partly filled array.
        dialogLines = null;
        try {
            // The count and each length are big-endian shorts as DataInputStream reads them, and
            // each string is decoded as UTF-8.
            short count = stream.readShort();
            dialogLines = new String[count];
            for (int i = 0; i < count; i++) {
                byte[] bytes = new byte[stream.readShort()];
                stream.read(bytes);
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
        // 16777215 is 0xFFFFFF, white. drawDialog resets to it on every frame before drawing its
        // lines.
        levelSeed = 16777215;
    }

    void drawDialogFrame(int viewX, int viewY) {
        Painter.drawSprite(3, viewX, viewY, 36, (byte) 0, 5000);
        Painter.drawSprite(3, viewX + screenWidth / 2, viewY, 36, (byte) 1, 5000);
    }

    private void drawDialog(Graphics g, int viewX, int viewY) {
        resetTextColor();
        if (!busy) {
            drawDialogFrame(viewX, viewY);
            Painter.drawText((byte) 4, dialogTitle, viewX + 7, viewY - 52 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, 16307739, 5001);
            // pageCount is the text length divided by charsPerLine, rounded up: 23 characters at
            // 10 per line give 3 lines.
            int l = dialogLines[pageIndex].length();
            pageCount = (byte) (l / charsPerLine + (l % charsPerLine == 0 ? 0 : 1));

            // two lines of text are visible at a time
            for (int i = pageIndex2; i < Math.min(pageCount, pageIndex2 + 2); i++) {
                Painter.drawText((byte) 4, dialogLines[pageIndex].substring(i * charsPerLine, Math.min(l, i * charsPerLine + charsPerLine)), viewX + 7,
                        viewY - 32 + (i - pageIndex2) * 20 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, levelSeed, 5001);
            }

            // scroll arrows
            if (pageIndex2 != Math.max(0, pageCount - 2)) {
                Painter.drawSpriteRegion(73, viewX + Viewport.width - 12, viewY - (frameCounter % 2 == 0 ? 1 : 0), 0, 0, 8, 6, 36, (byte) 2, 5001);
            }
            if (pageIndex2 != 0) {
                Painter.drawSpriteRegion(73, viewX + Viewport.width - 12, viewY - (frameCounter % 2 == 0 ? 41 : 42), 0, 0, 8, 6, 36, (byte) 0, 5001);
            }
        } else {
            if (GameState.pendingMessage) {
                setState((byte) 2);
                GameState.pendingMessage = false;
            } else {
                // The next state is chosen by exact match on the finished line's text, so
                // rewording any of these three shop or inn lines in the resource stops that line
                // from opening its menu, and it falls through to the plain close.
                if (dialogLines[pageIndex].equals("我这里的兵器和防具应有尽有，请客官慢慢挑选。")) {
                    setState((byte) 34);
                    shopCursor = 0;
                } else if (dialogLines[pageIndex].equals("人在战场飘，疗药不可少，多备些补给品在身上，以防万一。")) {
                    setState((byte) 39);
                    shopCursor = 0;
                } else if (dialogLines[pageIndex].equals("客官累了吧？休息一晚上再赶路吧？")) {
                    setState((byte) 48);
                } else {
                    // A dialog shown from state 10 returns to the main loop (7); one shown from
                    // any other state, such as 24, goes to state 22.
                    setState(state == 10 ? (byte) 7 : (byte) 22);
                }
                dialogActive = false;
            }
            busy = false;
        }
        // Here day is only a cycling counter: it climbs to 11 and then repeats 5 to 11.
        day = day > 10 ? 5 : day + 1;
    }
}

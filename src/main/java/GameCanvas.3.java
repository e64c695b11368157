import javax.microedition.lcdui.Canvas;

/**
 * Canvas that draws the shop, sell, inventory and character detail panels and the quantity
 * dialogs.
 */
public final class GameCanvas extends Canvas {

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static int fontHeight = font.getHeight();

    protected static final byte STEP = 7;

    protected static final byte LIMIT = 50;

    static int tickCounter = 0;

    public static int frameCounter = 0;

    GameState game;

    Controller controller = new Controller();

    byte cursorIndex;

    byte itemCount2;

    static boolean actionMenuOpen;

    byte columnIndex;

    byte itemCount;

    byte buySelectedIndex;

    /**
     * Buy list: 12 rows of 5 bytes in the same layout as equipment rows.
     */
    byte[][] buyItems;

    /**
     * Shop stock: 9 rows of {1, item id, count}, filled by initShopItems.
     */
    byte[][] rowM;

    byte quantity;

    byte maxQuantity;

    byte actionIndex;

    /**
     * Outline colours for drawFrame, picked by frameCounter.
     */
    int[] frameColors = {
        2484435, 1684387, 1349513, 1013098, 1349513, 1684387
    };

    byte column;

    static boolean toggleFlag = false;

    void drawSellList(int cachedW, int cachedH, int layer) {
        prepareDraw();
        // The 176 by 164 panel is centred on the screen before the cached offset is added.
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 164) / 2);
        drawBox(cachedW + startX, cachedH + startY, 176, 164, true, 7955016, layer);
        drawBox(cachedW + startX + 4, cachedH + startY + 4, 168, 24, false, 2495744, layer);
        drawBox(cachedW + startX + 4, cachedH + startY + 30, 168, 130, true, 2495744, layer);
        itemCount2 = ByteTables.countEntries(ByteTables.equipment);
        if (itemCount2 != 0) {
            // Five rows per page: the page starts at cursorIndex / 5 * 5, so cursor 7 shows
            // entries 5 to 9 and highlights the third row.
            for (int idx = cursorIndex / 5 * 5; idx < Math.min(cursorIndex / 5 * 5 + 5, itemCount2); idx++) {
                Painter.drawImage(51, cachedW + startX + 15, cachedH + startY + 37 + idx % 5 * 25,
                        itemFrames[ByteTables.equipment[idx][1]], 20, (byte) 0, layer);
                Painter.drawString((byte) 4,
                        (new StringBuffer()).append(MapData.qualityNames[ByteTables.equipment[idx][1]][Math.min(5, ByteTables.equipment[idx][2] / 10)])
                        .append(ByteTables.equipment[idx][4] > 0 ? "-改" : "").toString(),
                        cachedW + startX + 89, cachedH + startY + 45 + idx % 5 * 25, 33, 0,
                        MapData.qualityColors[ByteTables.equipment[idx][3]], layer);
            }
            drawFrame(cachedW + startX + 8, cachedH + startY + 33 + cursorIndex % 5 * 25, 140, 24, layer);
            // The bar's maximum is the last valid index, so the thumb reaches the end on the last
            // item.
            drawBar(cachedW + startX + 158, cachedH + startY + 40, 110, cursorIndex, itemCount2 - 1, layer);
            Painter.drawString((byte) 4,
                    (new StringBuffer()).append("卖出价格：").append(ByteTables.getField(ByteTables.equipment[cursorIndex], 7) / 4).toString(),
                    cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xffffff, layer);
        } else {
            Painter.drawString((byte) 4, "装备栏空", cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xbbb4b5, 2);
        }
        // The gold line is placed from the top of the screen rather than from the panel.
        Painter.drawString((byte) 4, "金钱：", cachedW + startX + 15, cachedH + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, cachedW + startX + 150, cachedH + 13, MapData.numberImages, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawBuyList(int cachedW, int cachedH, int layer) {
        // The buy list is rebuilt on every draw with the current level as each item's level, so
        // its names and prices track the player.
        buyItems = new byte[12][5];
        byte[] itemIds = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < itemIds.length; ++i) {
            buyItems[i][0] = 1;
            buyItems[i][1] = itemIds[i];
            buyItems[i][2] = (byte) game.getLevel();
            buyItems[i][3] = 0;
            buyItems[i][4] = 0;
        }

        prepareDraw();
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 164) / 2);
        this.drawBox(cachedW + startX, cachedH + startY, 176, 164, true, 7955016, layer);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 4, 168, 24, false, 2495744, layer);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 30, 168, 130, true, 2495744, layer);

        for (int idx = buySelectedIndex / 5 * 5; idx < Math.min(buySelectedIndex / 5 * 5 + 5, 12); ++idx) {
            Painter.drawImage(51, cachedW + startX + 15, cachedH + startY + 37 + idx % 5 * 25,
                    itemFrames[buyItems[idx][1]], 20, (byte) 0, layer);
            Painter.drawString((byte) 4, MapData.qualityNames[buyItems[idx][1]][Math.min(5, buyItems[idx][2] / 10)],
                    cachedW + startX + 89, cachedH + startY + 45 + idx % 5 * 25, 33, 0, MapData.qualityColors[buyItems[idx][3]], layer);
        }

        this.drawFrame(cachedW + startX + 8, cachedH + startY + 33 + buySelectedIndex % 5 * 25, 140, 24, layer);
        // 11 is the last index of the fixed 12-entry buy list.
        this.drawBar(cachedW + startX + 158, cachedH + startY + 40, 110, buySelectedIndex, 11, layer);
        Painter.drawString((byte) 4, (new StringBuffer()).append("价格：").append(ByteTables.getField(buyItems[buySelectedIndex], 7)).toString(),
                cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xffffff, layer);
        Painter.drawString((byte) 4, "金钱：", cachedW + startX + 15, cachedH + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, cachedW + startX + 150, cachedH + 13, MapData.numberImages, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void initShopItems() {
        rowM = new byte[9][3];
        rowM[0][0] = 1;
        // Rows 0 and 1 take their item ids from the player level in steps of 20, capped at tier 2:
        // level 45 gives ids 2 and 5, level 10 gives ids 0 and 3.
        rowM[0][1] = (byte) (Math.min(game.getLevel() / 20, 2));
        rowM[0][2] = 1;
        rowM[1][0] = 1;
        rowM[1][1] = (byte) (Math.min(game.getLevel() / 20, 2) + 3);
        rowM[1][2] = 1;
        // Rows 2 to 8 always list ids 9 to 15; column 0 is set to 1 and column 2 holds the count
        // of 1 shown in the list.
        for (int itemIndex = 2; itemIndex < rowM.length; ++itemIndex) {
            rowM[itemIndex][0] = 1;
            rowM[itemIndex][1] = (byte) (itemIndex + 7);
            rowM[itemIndex][2] = 1;
        }
    }

    void sellItem2() {
        // The unit price is divided by 4 before multiplying, so rounding is lost per item: price
        // 30 pays 7 each, and 3 items pay 21, not 22. A quantity of zero adds nothing.
        game.gold += MapData.prices[2][ByteTables.inventory[columnIndex][1]]/4 * quantity;
        // With zero selected no message is shown and the stack is untouched, but the mode still
        // switches to 42.
        if (quantity != 0) {
            showMessage(
                "卖出了" + quantity + MapData.itemNames[ByteTables.inventory[columnIndex][1]], 1);
            ByteTables.inventory[columnIndex][2] -= quantity;
            if (ByteTables.inventory[columnIndex][2] == 0) {
                ByteTables.removeAt(columnIndex, ByteTables.inventory);
                // After the emptied stack is removed, the cursor steps back one row so it stays
                // within the shortened list; at row 0 it stays at 0.
                columnIndex = (byte) (columnIndex == 0 ? 0 : columnIndex - 1);
            }
        }
        setMode((byte) 42);
    }

    void drawSellQuantityDialog(int cachedW, int cachedH) {
        short border = (short) ((screenWidth - 168) / 2);
        short border2 = (short) ((screenHeight - 68) / 2);
        drawBox(cachedW + border, cachedH + border2, 168, 68, true, 7955016, 12);
        // Recomputed on every draw from the current stack, capped at 99 so it fits in a byte.
        maxQuantity = (byte) Math.min(ByteTables.inventory[columnIndex][2], 99);
        Painter.drawString((byte) 4, "请选择卖出的数量", cachedW + border + 88, cachedH + border2 + 14, 33, 0, 0xffffff, 12);
        Painter.drawString((byte) 4, "卖出价格", cachedW + border + 58, cachedH + border2 + 34, 33, 0, 0xffffff, 12);
        Painter.drawNumber(MapData.prices[2][ByteTables.inventory[columnIndex][1]] / 4 * quantity, cachedW + border + 144,
                cachedH + border2 + 37, MapData.numberImages, 137, 1, 12);
        Painter.drawString((byte) 4, (new StringBuffer()).append("<").append(quantity).append(">").toString(),
                cachedW + border + 88, (cachedH + border2) + 54, 33, 0, 0xffffff, 12);
    }

    void drawItemPanel(int cachedW, int cachedH, int layer) {
        prepareDraw();

        final short startX = (short) ((screenWidth - 176) / 2);
        final short startY = (short) ((screenHeight - 165) / 2);

        this.drawBox(cachedW + startX, cachedH + startY, 176, 165, true, 7955016, 1);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 4, 168, 24, true, 2495744, 1);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 30, 168, 105, true, 2495744, 1);
        itemCount = ByteTables.countEntries(ByteTables.inventory);
        if (itemCount != 0) {
            // Four rows per page here, unlike the five of the equipment lists: cursor 6 shows
            // entries 4 to 7.
            for (int idx = columnIndex / 4 * 4; idx < Math.min(columnIndex / 4 * 4 + 4, itemCount); ++idx) {
                int row = idx % 4;

                Painter.drawImage(65, cachedW + startX + 15, cachedH + startY + 37 + row * 25, tileFrames[mapLevel(ByteTables.inventory[idx][1])], 20, (byte) 0, 2);

                Painter.drawString((byte) 4, MapData.itemNames[ByteTables.inventory[idx][1]], cachedW + startX + 84, cachedH + startY + 45 + row * 25, 33, 0, 0xffffff, 2);

                Painter.drawNumber(ByteTables.inventory[idx][2], cachedW + startX + 144, cachedH + startY + 49 + row * 25, MapData.numberImages, 137, 1, 2);
            }

            Painter.drawString((byte) 4, (new StringBuffer()).append("卖出价格：").append(MapData.prices[2][ByteTables.inventory[columnIndex][1]] / 4).toString(), cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xffffff, 2);

            this.drawFrame(cachedW + startX + 8, cachedH + startY + 33 + (columnIndex % 4) * 25, 144, 24, 2);
            this.drawBar(cachedW + startX + 158, cachedH + startY + 40, 85, columnIndex, itemCount - 1, 2);

            this.drawFrame(cachedW + startX + 8, cachedH + startY + 150, 8, 3, MapData.itemTypes[ByteTables.inventory[columnIndex][1]]);
        } else {
            Painter.drawString((byte) 4, "道具栏空", cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xbbb4b5, 2);
        }

        Painter.drawString((byte) 4, "金钱：", cachedW + startX + 15, cachedH + 10 + fontHeight / 2, 36, 0, 0xffffff, layer);
        Painter.drawNumber(game.gold, cachedW + startX + 150, cachedH + 13, MapData.numberImages, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawShopPanel(int cachedW, int cachedH, int layer) {
        prepareDraw();
        // The stock is rebuilt on every draw, so rows 0 and 1 follow the current level without
        // separate refresh code.
        initShopItems();
        short startX = (short) ((screenWidth - 176) / 2);
        short startY = (short) ((screenHeight - 165) / 2);
        this.drawBox(cachedW + startX, cachedH + startY, 176, 165, true, 7955016, 1);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 4, 168, 24, true, 2495744, 1);
        this.drawBox(cachedW + startX + 4, cachedH + startY + 30, 168, 105, true, 2495744, 1);
        int columnStart = columnIndex / 4 * 4;
        // The shop has a fixed 9 rows, so the last page shows only entry 8.
        int columnEnd = Math.min(columnIndex / 4 * 4 + 4, 9);
        for (int idx = columnStart; idx < columnEnd; ++idx) {
            Painter.drawImage(65, cachedW + startX + 15, cachedH + startY + 37 + (idx % 4) * 25,
                tileFrames[mapLevel(rowM[idx][1])], 20, (byte) 0, 2);
            Painter.drawString((byte) 4, MapData.itemNames[rowM[idx][1]], cachedW + startX + 84,
                cachedH + startY + 45 + (idx % 4) * 25, 33, 0, 0xffffff, 2);
            Painter.drawNumber(rowM[idx][2], cachedW + startX + 144, cachedH + startY + 49 + (idx % 4) * 25,
                MapData.numberImages, 137, 1, 2);
        }
        Painter.drawString((byte) 4, (new StringBuffer()).append("价格：").append(MapData.prices[2][rowM[columnIndex][1]])
            .toString(), cachedW + startX + 88, cachedH + startY + 16, 33, 0, 0xffffff, 2);
        this.drawFrame(cachedW + startX + 8, cachedH + startY + 33 + (columnIndex % 4) * 25, 144, 24, 2);
        // 8 is the last index of the fixed 9-row stock.
        this.drawBar(cachedW + startX + 158, cachedH + startY + 40, 85, columnIndex, 8, 2);
        this.drawFrame(cachedW + startX + 8, cachedH + startY + 150, 8, 3,
            MapData.itemTypes[rowM[columnIndex][1]]);
        Painter.drawString((byte) 4, "金钱：", cachedW + startX + 15, cachedH + 10 + fontHeight / 2, 36, 0, 0xffffff,
            layer);
        Painter.drawNumber(game.gold, cachedW + startX + 150, cachedH + 13, MapData.numberImages, 137, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawBuyQuantityDialog(int cachedW, int cachedH) {
        short dialogX = (short) ((screenWidth - 168) / 2);
        short dialogY = (short) ((screenHeight - 68) / 2);

        drawBox(cachedW + dialogX, cachedH + dialogY, 168, 68, true, 7955016, 12);

        // The buy limit is what the gold can pay for, capped at 99 so it fits in a byte; 250 gold
        // at price 30 allows 8. It is recomputed on every draw.
        maxQuantity = (byte) Math.min(game.gold / MapData.prices[2][rowM[columnIndex][1]], 99);
        Painter.drawString((byte) 4, "请选择购买的数量", cachedW + dialogX + 88, cachedH + dialogY + 14, 33, 0, 0xffffff, 12);
        Painter.drawString((byte) 4, "价格", cachedW + dialogX + 28, cachedH + dialogY + 34, 33, 0, 0xffffff, 12);
        Painter.drawNumber(MapData.prices[2][rowM[columnIndex][1]] * quantity, cachedW + dialogX + 144,
                cachedH + dialogY + 37, MapData.numberImages, 137, 1, 12);
        Painter.drawString((byte) 4, (new StringBuffer()).append("<").append(quantity).append(">").toString(),
                cachedW + dialogX + 88, (cachedH + dialogY) + 54, 33, 0, 0xffffff, 12);
    }

    void buyItem() {
        // Nothing is charged or added for a quantity of zero; the mode still returns to 40.
        if (quantity > 0) {
            game.gold -= MapData.prices[2][rowM[columnIndex][1]] * quantity;
            // A new inventory row is {1, item id, quantity}, the same layout the item panel reads.
            byte[] entry = {1, rowM[columnIndex][1], quantity};
            ByteTables.addEntry(entry, ByteTables.inventory);
            showMessage(
                "买入" + quantity + "个" + MapData.itemNames[rowM[columnIndex][1]], 1);
        }
        setMode((byte) 40);
    }

    private void drawDetailPanel(Sprite sprite, int cachedW2, int cachedH2) {
        prepareDraw();

        short px = (short) ((screenWidth - 176) / 2);
        short py = (short) ((screenHeight - 156) / 2 - 12);

        drawBox(cachedW2 + px, cachedH2 + py, 176, 156, true, 7955016, 1);
        drawBox(cachedW2 + px + 5, cachedH2 + py + 60, 166, 92, true, 2495744, 1);
        drawIcon(cachedW2 + px + 5, cachedH2 + py + 59, 2);
        this.drawStatBar(sprite, cachedW2 + px + 5, cachedH2 + py + 59, 2, false);

        Painter.drawImage(118, cachedW2 + px + 52, cachedH2 + py + 17, MapData.icons[5], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.attack, cachedW2 + px + 81, cachedH2 + py + 15, MapData.numberImages, 137, 1, 2);
        Painter.drawImage(118, cachedW2 + px + 92, cachedH2 + py + 17, MapData.icons[11], 36, (byte) 0, 2);

        // An attack of 60 hides the bonus and defense values and shows "--" in their place.
        if (sprite.attack != 60) {
            Painter.drawNumber(sprite.attackBonus, cachedW2 + px + 126, cachedH2 + py + 15, MapData.numberImages, 137, 1, 2);
            Painter.drawImage(137, cachedW2 + px + 131, cachedH2 + py + 15, MapData.numberImages[10], 36, (byte) 0, 1);
            Painter.drawNumber(sprite.defense, cachedW2 + px + 151, cachedH2 + py + 15, MapData.numberImages, 137, 1, 2);
        } else {
            Painter.drawString((byte) 4, "--", cachedW2 + px + 131, cachedH2 + py + 11, 33, 0, 0xffffff, 2);
        }
        Painter.drawImage(118, cachedW2 + px + 52, cachedH2 + py + 31, MapData.icons[0], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.agility, cachedW2 + px + 81, cachedH2 + py + 28, MapData.numberImages, 137, 1, 2);

        Painter.drawImage(118, cachedW2 + px + 92, cachedH2 + py + 31, MapData.icons[1], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.luck, cachedW2 + px + 121, cachedH2 + py + 28, MapData.numberImages, 137, 1, 2);
        Painter.drawImage(118, cachedW2 + px + 132, cachedH2 + py + 31, MapData.icons[2], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.charm, cachedW2 + px + 161, cachedH2 + py + 28, MapData.numberImages, 137, 1, 2);

        Painter.drawImage(118, cachedW2 + px + 52, cachedH2 + py + 45, MapData.icons[3], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.vitality, cachedW2 + px + 81, cachedH2 + py + 42, MapData.numberImages, 137, 1, 2);

        Painter.drawImage(118, cachedW2 + px + 52, cachedH2 + py + 45, MapData.icons[3], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.vitality, cachedW2 + px + 81, cachedH2 + py + 42, MapData.numberImages, 137, 1, 2);
        Painter.drawImage(118, cachedW2 + px + 92, cachedH2 + py + 45, MapData.icons[4], 36, (byte) 0, 2);
        Painter.drawNumber(sprite.wisdom, cachedW2 + px + 121, cachedH2 + py + 42, MapData.numberImages, 137, 1, 2);

        Painter.drawImage(118, cachedW2 + px + 52, cachedH2 + py + 59, MapData.icons[13], 36, (byte) 0, 2);
        Painter.drawImage(118, cachedW2 + px + 72, cachedH2 + py + 59, MapData.icons[sprite.slot + 14], 36, (byte) 0, 2);
        Painter.drawImage(118, cachedW2 + px + 92, cachedH2 + py + 59, MapData.icons[12], 36, (byte) 0, 2);
        Painter.drawImage(118, cachedW2 + px + 112, cachedH2 + py + 59, MapData.icons[sprite.rank + 6], 36, (byte) 0, 2);

        drawBox(cachedW2 + px + 5, cachedH2 + py + 60, 36, 92, true, 2495744, 1);
        drawBox(cachedW2 + px + 41, cachedH2 + py + 60, 130, 92, true, 2495744, 1);

        for (int i = 0; i < 4; ++i) {
            Painter.drawRegion(66, cachedW2 + px + 11, cachedH2 + py + 79 + i * 22, i * 25, 0, 25, 13, 36, (byte) 0, 2);
        }

        for (int i = 0; i < 4; ++i) {
            Painter.drawRegion(50, cachedW2 + px + 44, cachedH2 + py + 83 + i * 22, i * 20, 0, 20, 20, 36, (byte) 0, 2);
        }

        for (int i = 0; i < 4; ++i) {
            // Field 0 of an equipment slot being zero marks the slot as empty.
            if (sprite.equipSlots[i][0] != 0) {
                Painter.drawString((byte) 4, (new StringBuffer()).append(MapData.qualityNames[sprite.equipSlots[i][1]][Math.min(sprite.equipSlots[i][2] / 10, 5)]).append((sprite.equipSlots[i][4] > 0) ? "-改" : "").toString(), cachedW2 + px + 116, cachedH2 + py + 73 + i * 22, 33, 0, MapData.qualityColors[sprite.equipSlots[i][3]], 2);
            } else {
                Painter.drawString((byte) 4, "空", cachedW2 + px + 116, cachedH2 + py + 73 + i * 22, 33, 0, 0xbbb4b5, 2);
            }
        }

        // Rows are 22 pixels apart, so the highlight moves with actionIndex over the four slot
        // labels.
        this.drawFrame(cachedW2 + px + 7, cachedH2 + py + 62 + actionIndex * 22, 32, 22, 2);

        Painter.drawString((byte) 4, "金钱：", cachedW2 + px + 4, cachedH2 + py + 156 + 12 + fontHeight / 2, 36, 0, 0xbbb4b5, 2);
        Painter.drawNumber(game.gold, cachedW2 + px + 150, cachedH2 + py + 156 + 12 + 3, MapData.numberImages, 137, 1, 2);

        drawPageArrows(0, 1);
    }

    public void drawFrame(int centerX, int centerY, int width, int height, int layer) {
        // The outline colour cycles through the first five frameColors entries as frameCounter
        // advances; the four 2x2 squares then fill in the corners.
        Painter.drawRect((byte) 1, centerX, centerY, width, height, false, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, centerX, centerY, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, centerX + width - 2, centerY, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, centerX, centerY + height - 2, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
        Painter.drawRect((byte) 1, centerX + width - 2, centerY + height - 2, 2, 2, true, 20, frameColors[frameCounter % 5], layer);
    }

    public void drawStatBar(Sprite sprite, int x, int y, int layer, boolean showAnimation) {

        Painter.drawRegion(117, x + 4, y - 26, 0, sprite.kind * 22, 38, 22, 36, (byte) 0, layer);

        // When true, the kind name replaces the hp and exp bars and numbers.
        if (showAnimation) {
            Painter.drawString((byte) 4, MapData.kindNames[sprite.kind], x + 23, y - 15, 33, 0, 0xffffff, 2);
        } else {

            short currentHp = sprite.hp;
            short maxHp = sprite.maxHp;
            short currentExp = sprite.exp;
            short maxExp = sprite.maxExp;

            // Bar widths are value * 40 / max, multiplied before dividing so small ratios keep
            // their precision, and drawn right-aligned inside a 40-pixel track; hp 30 of 120 gives
            // width 10 starting at x + 33. maxExp and maxHp must be nonzero.
            Painter.drawRect((byte) 1, x + 3 + (40 - currentExp * 40 / maxExp), y - 5, currentExp * 40 / maxExp, 3, true, 36, 4615863, layer);
            // The one-pixel strip on layer + 1 is drawn over the top of the three-pixel bar.
            Painter.drawRect((byte) 1, x + 3 + (40 - currentExp * 40 / maxExp), y - 7, currentExp * 40 / maxExp, 1, true, 36, 10469887, layer + 1);

            Painter.drawRegion(64, x + 21, y - 9, 60, 0, 4, 5, 36, (byte) 0, 5);

            Painter.drawRect((byte) 1, x + 3 + (40 - currentHp * 40 / maxHp), y - 15, currentHp * 40 / maxHp, 3, true, 36, 44040, layer);
            Painter.drawRect((byte) 1, x + 3 + (40 - currentHp * 40 / maxHp), y - 17, currentHp * 40 / maxHp, 1, true, 36, 65292, layer + 1);

            Painter.drawRegion(64, x + 21, y - 19, 60, 0, 4, 5, 36, (byte) 0, layer);

            Painter.drawNumber(currentExp, x + 15, y - 8, MapData.digits, 64, 0, layer);
            Painter.drawNumber(maxExp, x + 37, y - 8, MapData.digits, 64, 0, layer);

            Painter.drawNumber(currentHp, x + 15, y - 18, MapData.digits, 64, 0, layer);
            Painter.drawNumber(maxHp, x + 37, y - 18, MapData.digits, 64, 0, layer);
        }
    }

    void drawActionMenu(int cachedW2, int cachedH2) {
        drawMenu(cachedW2, cachedH2, new String[]{"装备", "查看", "丢弃"}, actionMenuOpen, column, 12);
    }

    void drawTextList(int cachedW2, int cachedH2) {
        byte entryCount = (byte) ByteTables.menuItems.length;

        short startX = (short) ((screenWidth - 170) / 2);
        // Height is 20 pixels per entry plus 8 of padding; the box is centred from it.
        short startY = (short) ((screenHeight - (entryCount * 20 + 8)) / 2);

        this.drawBox(cachedW2 + startX, cachedH2 + startY, 170, entryCount * 20 + 8, true, 7955016, 1);

        for (int i = 0; i < entryCount; ++i) {
            // The last entry is drawn green to set it apart from the others.
            Painter.drawString((byte) 4, ByteTables.menuItems[i], cachedW2 + startX + 4, cachedH2 + startY + 14 + fontHeight / 2 + i * 20, 36, 0, i == entryCount - 1 ? 0x31d125 : 0xffffff, 2);
        }
    }

    void drawNameList(int cachedW2, int cachedH2) {

        // Without message lines the mode switches to 44 and returns at once, so the hp restore
        // below does not run.
        if (game.messageLines == null) {
            setMode((byte) 44);
            return;
        }
        // The panel height is 20 pixels per line plus 8 of padding, centred vertically.
        byte messageCount = (byte) game.messageLines.length;

        short panelWidth = (short) screenWidth;
        short startX = (short) ((screenWidth - panelWidth) / 2);
        short startY = (short) ((screenHeight - messageCount * 20 - 8) / 2);

        drawBox(cachedW2 + startX, cachedH2 + startY, screenWidth, messageCount * 20 + 8, true, 7955016, 1);

        for (int i = 0; i < game.messageLines.length; ++i) {
            // The first line is drawn in a different colour from the rest.
            Painter.drawString((byte) 4, game.messageLines[i], cachedW2 + screenWidth / 2, cachedH2 + startY + 14 + i * 20, 33, 0, i == 0 ? 0xc3ff : 0xffffff, 2);
        }

        // Revive fallen party members with 1 hp
        for (int i = 0; i < game.equippedCount; ++i) {
            // This runs on every draw of the list and touches only the equipped slots.
            if (game.sprites[game.equippedSlots[i]].hp <= 0) {
                game.sprites[game.equippedSlots[i]].hp = 1;
            }
        }
    }
}

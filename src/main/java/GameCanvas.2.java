import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    protected static final byte modeItems = 3;
    protected static final byte DEFAULT_STATE = 7;
    protected static final byte MENU_OPTIONS = 21;
    protected static final byte modeDiscard = 38;
    protected static final byte ITEM_SIZE = 50;
    static int day = 0;
    byte subState = 0;
    static boolean stateFlag = false;
    byte buySelectedIndex;
    byte[][] buyItems;
    byte confirmChoice;
    byte bagIndex;
    byte bagSize;
    GameState game;
    byte rowO;
    byte rowJ;
    byte cursorIndex;
    byte cursorRow = 16;
    static boolean actionMenuOpen;
    byte columnIndex;
    byte itemCount;
    String message;
    byte menuIndex;

    // Swaps the equipped treasure with the treasure in the given bag slot
    void swapBagItem(int slot) {
        // The equipped pair is copied first because the next two lines overwrite it.
        byte[] tempSlot = new byte[2];
        tempSlot[0] = GameState.equippedTreasure[0];
        tempSlot[1] = GameState.equippedTreasure[1];
        GameState.equippedTreasure[0] = ByteTables.treasures[slot][0];
        GameState.equippedTreasure[1] = ByteTables.treasures[slot][1];
        ByteTables.treasures[slot][0] = tempSlot[0];
        ByteTables.treasures[slot][1] = tempSlot[1];
        // Test the slot after the swap. It now holds what was equipped before.
        if (ByteTables.treasures[slot][0] == 0) {
            // An entry whose first byte is 0 is empty. After the swap that happens only when
            // nothing was equipped, so the emptied slot is removed from the bag.
            ByteTables.removeAt(slot, ByteTables.treasures);
            // The bag just shrank by one, so the cursor steps back a row to stay on a real entry.
            // At 0 it stays at 0.
            bagIndex = (byte) (bagIndex == 0 ? 0 : bagIndex - 1);
        }
    }

    void drawBag(int flags, int color) {
        // The 176 by 190 panel is centred, e.g. (240 - 176) / 2 = 32 and (320 - 190) / 2 = 65.
        short centerX = (short) ((screenWidth - 176) / 2);
        short centerY = (short) ((screenHeight - 190) / 2);
        drawTitle();
        drawBox(flags + centerX, color + centerY, 176, 190, true, 7955016, 1);
        drawBox(flags + centerX + 4, color + centerY + 4, 168, 24, true, 2495744, 1);
        drawBox(flags + centerX + 4, color + centerY + 30, 168, 130, true, 2495744, 1);
        bagSize = ByteTables.countUsed(ByteTables.treasures);
        String description = "没有装备宝物";
        if (GameState.equippedTreasure[0] != 0) {
            description = MapData.treasureNames[GameState.equippedTreasure[1]];
        }
        String detail = description;
        int descX = flags + centerX + 88;
        int descY = color + centerY + 16;
        Painter.drawText((byte) 4, detail, descX, descY, 33, 0, GameState.equippedTreasure[0] != 0 ? MapData.treasureColors[GameState.equippedTreasure[1]] : 12301493, 2);
        if (bagSize != 0) {
            // Five rows per page. For example, bagIndex 7 shows rows 5 to 9, clipped to bagSize.
            int lowerBound = (bagIndex / 5) * 5;
            int upperBound = lowerBound + 5;
            if (upperBound > bagSize) {
                upperBound = bagSize;
            }

            for (int i = lowerBound; i < upperBound; i++) {
                int itemId = ByteTables.treasures[i][1];
                Painter.drawText((byte) 4, MapData.treasureNames[itemId], flags + centerX + 88, color + centerY + 45 + (i % 5) * 25, 33, 0, MapData.treasureColors[itemId], 2);
            }

            drawFrame(flags + centerX + 8, color + centerY + 33 + (bagIndex % 5) * 25, 144, 24, 2);
            drawBar(flags + centerX + 158, color + centerY + 40, 110, bagIndex, bagSize - 1, 2);
            // This assumes bagIndex < bagSize, which swapBagItem keeps true after a removal.
            drawTextBox(flags + centerX + 8, color + centerY + 175, 8, 3, MapData.treasureInfo[ByteTables.treasures[bagIndex][1]]);
            drawPageArrows(0, 1);
            return;
        }

        Painter.drawText((byte) 4, "空宝物栏", flags + centerX + 88, color + centerY + 45, 33, 0, 12301493, 2);
        drawPageArrows(0, 1);
    }

    void drawItemList(int flags, int color, Sprite sprite) {
        short centerX = (short) ((screenWidth - 176) / 2);
        short centerY = (short) ((screenHeight - 190) / 2);
        drawTitle();
        drawBox(flags + centerX, color + centerY, 176, 190, true, 7955016, 1);
        drawBox(flags + centerX + 4, color + centerY + 4, 168, 24, true, 2495744, 1);
        drawBox(flags + centerX + 4, color + centerY + 30, 168, 130, true, 2495744, 1);
        itemCount = ByteTables.countUsed(ByteTables.items);
        if (itemCount != 0) {
            int start = (columnIndex / 5) * 5;
            int end = start + 5;
            if (end > itemCount) {
                end = itemCount;
            }

            for (int row = start; row < end; row++) {
                Painter.drawTile(65, flags + centerX + 15, color + centerY + 37 + (row % 5) * 25, tileFrames[mapLevel(ByteTables.items[row][1])], 20, (byte) 0, 2);
                Painter.drawText((byte) 4, MapData.itemNames[ByteTables.items[row][1]], flags + centerX + 84, color + centerY + 45 + (row % 5) * 25, 33, 0, 16777215, 2);
                Painter.drawNumber(ByteTables.items[row][2], flags + centerX + 144, color + centerY + 49 + (row % 5) * 25, MapData.digitImage, 137, 1, 2);
            }

            // Drawing has a side effect. This sets message and actionMenuOpen for the highlighted
            // item, and useItem relies on that result from the last frame.
            checkUsable(sprite, ByteTables.items[columnIndex]);
            Painter.drawText((byte) 4, message, flags + centerX + 88, color + centerY + 16, 33, 0, 16711680, 2);
            drawFrame(flags + centerX + 8, color + centerY + 33 + (columnIndex % 5) * 25, 144, 24, 2);
            drawBar(flags + centerX + 158, color + centerY + 40, 110, columnIndex, itemCount - 1, 2);
            drawTextBox(flags + centerX + 8, color + centerY + 175, 8, 3, MapData.itemInfo[ByteTables.items[columnIndex][1]]);
            drawPageArrows(0, 1);
            return;
        }

        Painter.drawText((byte) 4, "道具栏空", flags + centerX + 88, color + centerY + 16, 33, 0, 12301493, 2);
        drawPageArrows(0, 1);
    }

    void useItem() {
        Sprite sprite = game.heroes[GameState.partyOrder[GameState.currentMember]];
        // Nothing is used unless the last checkUsable call allowed it.
        if (GameCanvas.actionMenuOpen) {
            int itemId = ByteTables.items[columnIndex][1];
            if (itemId <= 7) {
                // Restore HP and SP
                sprite.hp = (short) Math.min(MapData.itemEffects[0][ByteTables.items[columnIndex][1]] + sprite.hp, sprite.maxHp);
                sprite.sp = (short) Math.min(MapData.itemEffects[1][ByteTables.items[columnIndex][1]] + sprite.sp, sprite.maxSp);

                // Display item effect message
                showMessage(new StringBuffer().append(sprite.name).append("使用了").append(MapData.itemNames[ByteTables.items[columnIndex][1]]).toString(), 1);
            } else if (ByteTables.items[columnIndex][1] >= 9 && ByteTables.items[columnIndex][1] <= 15) {
                // Skill book: add the skill to the hero
                byte[] newSkill = new byte[]{1, (byte) ((ByteTables.items[columnIndex][1] - 9) * 4), 0, 0};
                ByteTables.add(newSkill, sprite.skills);

                // Show skill learning message
                showMessage(new StringBuffer().append(sprite.name).append("学会了").append(MapData.skillNames[(ByteTables.items[columnIndex][1] - 9) * 4]).toString(), 1);
            } else if (ByteTables.items[columnIndex][1] >= 16 && ByteTables.items[columnIndex][1] <= 23) {
                // Gem inlay that may fail
                if ((byte) game.random(100) < 45) {
                    // Inlay successful
                    sprite.gear[(ByteTables.items[columnIndex][1] - 16) / 2][4] = (byte) (ByteTables.items[columnIndex][1] - 15);

                    // Display success message
                    showMessage("镶嵌成功！", 1);
                } else {
                    // Inlay failed: the gear loses a point and can no longer be inlaid
                    showMessage("镶嵌失败！", 1);
                    // Field 3 of the gear loses one point but never goes below 0.
                    sprite.gear[(ByteTables.items[columnIndex][1] - 16) / 2][3] = (byte) Math.max(0, sprite.gear[(ByteTables.items[columnIndex][1] - 16) / 2][3] - 1);
                    // -1 marks the gear as not inlayable, which checkUsable refuses from now on.
                    sprite.gear[(ByteTables.items[columnIndex][1] - 16) / 2][4] = -1;
                }
            } else if (ByteTables.items[columnIndex][1] >= 24 && ByteTables.items[columnIndex][1] <= 31) {
                // Gem inlay that always succeeds
                sprite.gear[(ByteTables.items[columnIndex][1] - 24) / 2][4] = (byte) (ByteTables.items[columnIndex][1] - 23);

                // Display success message
                showMessage("镶嵌成功！", 1);
            }
            // One of the stack is consumed. When the count reaches 0 the entry is removed and the
            // cursor steps back, as in swapBagItem.
            ByteTables.items[columnIndex][2]--;
            if (ByteTables.items[columnIndex][2] == 0) {
                ByteTables.removeAt(columnIndex, ByteTables.items);
                columnIndex = (byte) (columnIndex == 0 ? 0 : columnIndex - 1);
            }
            // Stats are recomputed after HP, SP, skills or gems change.
            sprite.refreshStats();
        }
    }

    // Decides whether the item can be used on the hero; otherwise sets the reason in message
    void checkUsable(Sprite sprite, byte[] item) {
        // Both are reset first, so any id not listed below, such as 8, leaves the item unusable
        // with an empty message.
        message = "";
        actionMenuOpen = false;
        switch (item[1]) {
            case 0: // HP items
            case 1:
            case 2:
                if (sprite.hp < sprite.maxHp) {
                    actionMenuOpen = true;
                    return;
                } else {
                    message = "体力值已满";
                    return;
                }
            case 3: // SP items
            case 4:
            case 5:
                if (sprite.sp < sprite.maxSp) {
                    actionMenuOpen = true;
                    return;
                } else {
                    message = "技能值已满";
                    return;
                }
            case 6:
            case 7:
                if (sprite.sp < sprite.maxSp || sprite.hp < sprite.maxHp) {
                    actionMenuOpen = true;
                    return;
                } else {
                    message = "状态值已满";
                    return;
                }
            case 9: // Skill books
            case 10:
            case 11:
            case 12:
            case 15:
                // Books 9 to 12 and 15 need heroType 2, book 13 needs type 0 and book 14 needs
                // type 1. The skill list counts as full when every slot is used.
                if (sprite.heroType == 2) {
                    if (ByteTables.countUsed(sprite.skills) != sprite.skills.length) {
                        actionMenuOpen = true;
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
                        actionMenuOpen = true;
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
                        actionMenuOpen = true;
                        return;
                    } else {
                        message = "技能栏已满";
                        return;
                    }
                } else {
                    message = "武将类型不合适";
                    return;
                }
            case 16: // Weapon gems
            case 17:
            case 24:
            case 25:
                // Gear field 0 equal to 0 means no weapon is worn. In field 4, above 0 means a gem
                // is set and -1 means inlay is locked. Only 0 allows the inlay.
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
                    actionMenuOpen = true;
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
                    actionMenuOpen = true;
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
                    actionMenuOpen = true;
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
                    actionMenuOpen = true;
                    return;
                }
        }
    }

    void drawEquipDetail(Sprite sprite, int flags, int color, int color2) {
        short xOffset = (short) ((screenWidth - 176) / 2);
        short yOffset = (short) ((screenHeight - 164) / 2);
        int x = flags + xOffset;
        int y = color + yOffset;
        drawBox(x, y + 4, 176, 164, true, 7955016, color2);
        drawBox(x + 4, y + 4, 168, 24, true, 7955016, color2);
        drawBox(x + 4, y + 30, 168, 108, false, 0, color2);
        // Skills are laid out two per row: even indexes in the left column, odd in the right, 34
        // pixels per row.
        for (int i = 0; i < sprite.skills.length; i++) {
            drawBox(x + (i % 2 == 0 ? 14 : 94), y + 36 + (i / 2 * 34), 68, 28, true, 2495744, color2);
            if (sprite.skills[i][0] != 0) {
                Painter.drawText((byte) 4, MapData.skillNames[sprite.skills[i][1]], x + (i % 2 == 0 ? 48 : 128), y + 50 + (i / 2 * 34), 33, 0, 16777215, color2);
            } else {
                Painter.drawText((byte) 4, "空", x + (i % 2 == 0 ? 48 : 128), y + 50 + (i / 2 * 34), 33, 0, 12301493, color2);
            }
        }
        // menuIndex must point inside sprite.skills. Empty slots show no detail.
        if (sprite.skills[menuIndex][0] != 0) {
            // Update the selected skill's proficiency state: 0 training, 1 can advance, 2 maxed
            if (sprite.skills[menuIndex][2] == 0 && sprite.skills[menuIndex][3] >= MapData.skillData[sprite.skills[menuIndex][1]][9]) {
                sprite.skills[menuIndex][2] = 1;
            }
            // A threshold of -1 marks the skill as maxed. This runs after the check above, so it
            // also overrides any 1 set there.
            if (MapData.skillData[sprite.skills[menuIndex][1]][9] == -1) {
                sprite.skills[menuIndex][2] = 2;
            }
            String detail = "";
            int textColor = 0;
            switch (sprite.skills[menuIndex][2]) {
                case 0:
                    // Progress as a percentage, e.g. 30 of a threshold of 60 gives 50%.
                    detail = new StringBuffer().append(sprite.skills[menuIndex][3] * 100 / MapData.skillData[sprite.skills[menuIndex][1]][9]).append("%").toString();
                    textColor = 16777215;
                    // This flag becomes the enabled state of the first option in drawLearnMenu, so
                    // advancing is offered only in state 1.
                    actionMenuOpen = false;
                    break;
                case 1:
                    detail = "可以进阶";
                    textColor = 3264805;
                    actionMenuOpen = true;
                    break;
                case 2:
                    detail = "已满";
                    textColor = 16307739;
                    actionMenuOpen = false;
                    break;
            }
            Painter.drawText((byte) 4, new StringBuffer().append("熟练度：").append(detail).toString(), x + 88, y + 16, 33, 0, textColor, color2);
            drawTextBox(x + 8, y + 151, 8, 3, MapData.skillInfo[sprite.skills[menuIndex][1]]);
        }
        drawFrame(x + (menuIndex % 2 == 0 ? 12 : 92), y + 34 + (menuIndex / 2 * 34), 72, 32, 2);
        drawPageArrows(0, 1);
    }

    void drawMenu(int flags, int color, String[] options, boolean enabled, int selectedIndex, int opacity) {
        byte numOptions = (byte) options.length;
        int menuWidth = screenWidth - 50;
        // The box is 4 + 22 pixels per option tall and is centred. For example, 2 options make a
        // 48-pixel box, top at (320 - 48) / 2 = 136, left at (240 - 50) / 2 = 95.
        int menuHeight = screenHeight - (4 + (numOptions * 22));
        int menuX = (short) (menuWidth / 2) + flags;
        int menuY = (short) (menuHeight / 2) + color;

        // Draw the menu box
        drawBox(menuX, menuY, 50, 4 + (numOptions * 22), true, 7955016, opacity);

        // Draw each menu option; a disabled first option is shown in red
        for (int i = 0; i < options.length; i++) {
            int optionColor = 16777215;
            // Only the first option can be shown as disabled.
            if (!enabled && i == 0) {
                optionColor = 16711680;
            }
            Painter.drawText((byte) 4, options[i], menuX + 25, menuY + 13 + (i * 22), 33, 0, optionColor, opacity);
        }

        // Draw the selected option frame
        drawFrame(menuX + 2, menuY + 2 + (selectedIndex * 22), 46, 22, opacity);
    }

    void drawLearnMenu(int flags, int color) {
        String[] menuOptions = {"进阶", "遗忘"};
        drawMenu(flags, color, menuOptions, GameCanvas.actionMenuOpen, confirmChoice, 12);
    }

    void learnSkill() {
        byte[][] playerSkills = game.heroes[GameState.partyOrder[GameState.currentMember]].skills;
        // Advancing needs one free skill slot for the next skill.
        if (ByteTables.countUsed(playerSkills) != playerSkills.length) {
            byte skillId = playerSkills[menuIndex][1];
            // The next skill id is the current one + 1, starting with state 0 and proficiency 0.
            byte[] newSkill = new byte[]{1, (byte) (skillId + 1), 0, 0};
            ByteTables.add(newSkill, game.heroes[GameState.partyOrder[GameState.currentMember]].skills);
            showMessage(new StringBuffer().append(game.heroes[GameState.partyOrder[GameState.currentMember]].name).append("学会了").append(MapData.skillNames[playerSkills[menuIndex][1] + 1]).toString(), 1);
            // The source skill is set to maxed so it cannot be advanced again.
            game.heroes[GameState.partyOrder[GameState.currentMember]].skills[menuIndex][2] = 2;
            setMode((byte) 31);
        } else {
            showMessage("技能栏已满", 1);
            setMode((byte) 31);
        }
    }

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
        Painter.drawRegion(70, dialogX + dialogWidth - 15, dialogY + dialogHeight - 2, 12, 0, 12, 12, 36, (byte) 0, 9999);
    }

    void advanceDay() {
        if (day >= 1 && day <= 11) {
            // Closing fade animation
            for (int i = 0; i < 4; i++) {
                // The 400 by 400 arc box is centred on the screen. Each of the four arcs starts at
                // a quarter turn and widens 9 degrees per step, so on day 11 they close into a
                // full circle.
                int x = (Viewport.originX - 200) + (screenWidth / 2);
                int y = (Viewport.originY - 200) + (screenHeight / 2);
                Painter.drawArc((byte) 2, x, y, 400, 400, i * 90, (day - 1) * 9, true, 20, 0, 9997);
            }
        }
        // From step 12 the screen stays dark with the rest message.
        if (day >= 12) {
            // Dark screen with the rest message
            Painter.drawRect((byte) 1, Viewport.originX, Viewport.originY, screenWidth, screenHeight, true, 20, 0, 9998);
            int x2 = Viewport.originX + (screenWidth / 2);
            Painter.drawText((byte) 4, "休息了一夜", x2, Viewport.originY + (screenHeight / 2), 33, 0, 16777215, 9999);
            // Healing happens once, on step 15 only, for every hero.
            if (day == 15) {
                // Restore HP and SP
                for (int j = 0; j < game.heroes.length; j++) {
                    game.heroes[j].hp = game.heroes[j].maxHp;
                    game.heroes[j].sp = game.heroes[j].maxSp;
                }
            }
        }
        day++;
        // Rest ends after step 24 and returns to mode 7 (DEFAULT_STATE).
        if (day >= 25) {
            // Rest finished
            setMode((byte) 7);
        }
    }

    void drawForgetDialog(int flags, int color) {
        int x = flags;
        int y = color;
        int dialogWidth = 108;
        int dialogHeight = 48;
        x += (short) ((screenWidth - dialogWidth) / 2);
        y += (short) ((screenHeight - dialogHeight) / 2);
        drawBox(x, y, dialogWidth, dialogHeight, true, 7955016, 1);
        Painter.drawText((byte) 4, "是否要遗忘", x + (dialogWidth / 2), y + 14, 33, 0, 16777215, 2);
        Painter.drawText((byte) 4, MapData.skillNames[game.heroes[GameState.partyOrder[GameState.currentMember]].skills[menuIndex][1]], x + (dialogWidth / 2), y + 34, 33, 0, 16777215, 2);
    }

    void drawDiscardDialog(int flags, int color) {
        short xOffset = (short) ((screenWidth - 108) / 2);
        short yOffset = (short) ((screenHeight - 48) / 2);
        int x = flags + xOffset;
        int y = color + yOffset;
        drawBox(x, y, 108, 48, true, 7955016, 1);
        Painter.drawText((byte) 4, "是否要丢弃", x + 54, y + 14, 33, 0, 16777215, 2);

        // Display equipment details
        String equipmentName = new StringBuffer().append(MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(ByteTables.equipmentBag[cursorIndex][2] / 10, 5)])
                .append(ByteTables.equipmentBag[cursorIndex][4] > 0 ? "-改" : "").toString();
        // The name colour comes from field 3 of the entry.
        Painter.drawText((byte) 4, equipmentName, x + 54, y + 34, 33, 0, MapData.equipmentColors[ByteTables.equipmentBag[cursorIndex][3]], 2);
    }

    void drawHelpMenu(int flags, int color, int opacity) {
        String[] options = {"买进", "卖出", "离开"};
        int boxX = (screenWidth - 176) / 2;
        int boxY = 0;
        drawBox(flags + boxX, color + boxY, 176, 24, true, 7955016, opacity);
        Painter.drawText((byte) 4, "需要帮助吗？", flags + screenWidth / 2, color + 12, 33, 0, 16777215, opacity);
        drawMenu(flags, color, options, true, rowO, opacity);
    }

    void drawBuyMenu(int flags, int color, int opacity) {
        String[] items = {"买进", "查看"};
        // The buy option turns red when money is below the price in stat 7.
        drawMenu(flags, color, items, GameState.money >= ByteTables.statOf(buyItems[buySelectedIndex], 7), rowJ, opacity);
    }

    void buyItem() {
        // A full bag is checked before money, so money is never spent when the item cannot be
        // stored.
        if (ByteTables.countUsed(ByteTables.equipmentBag) == ByteTables.equipmentBag.length) {
            showMessage("装备栏已满", 1);
            setMode((byte) 35);
        } else {
            if (GameState.money < ByteTables.statOf(buyItems[buySelectedIndex], 7)) {
                showMessage("您的金钱不够！", 1);
                setMode((byte) 35);
            } else {
                ByteTables.add(buyItems[buySelectedIndex], ByteTables.equipmentBag);
                String itemName1 = MapData.equipmentNames[buyItems[buySelectedIndex][1]][Math.min(5, buyItems[buySelectedIndex][2] / 10)];
                String itemName2 = buyItems[buySelectedIndex][4] > 0 ? "-改" : "";
                String message = "买入一个" + itemName1 + itemName2;
                showMessage(message, 1);
                // Money is deducted only after the item has been added.
                GameState.money -= ByteTables.statOf(buyItems[buySelectedIndex], 7);
                setMode((byte) 35);
            }
        }
    }

    void drawSellMenu(int flags, int color, int opacity) {
        String[] sellOptions = new String[]{"卖出", "查看"};
        drawMenu(flags, color, sellOptions, true, rowJ, opacity);
    }

    void sellItem() {
        // Selling returns a quarter of the price, rounded down, e.g. 150 gives 37.
        int sellPrice = ByteTables.statOf(ByteTables.equipmentBag[cursorIndex], 7) / 4;
        GameState.money += sellPrice;
        String itemName;
        String itemSubName;
        if (ByteTables.equipmentBag[cursorIndex][4] > 0) {
            itemName = MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(5, ByteTables.equipmentBag[cursorIndex][2] / 10)];
            itemSubName = "-改";
        } else {
            itemName = MapData.equipmentNames[ByteTables.equipmentBag[cursorIndex][1]][Math.min(5, ByteTables.equipmentBag[cursorIndex][2] / 10)];
            itemSubName = "";
        }
        // The name is read before removeAt, which discards the entry.
        String sellMessage = new StringBuffer().append("卖出一个").append(itemName).append(itemSubName).toString();
        showMessage(sellMessage, 1);
        ByteTables.removeAt(cursorIndex, ByteTables.equipmentBag);
        setMode((byte) 37);
        // The cursor moves back one row, staying at 0.
        cursorIndex = (byte) (cursorIndex == 0 ? 0 : cursorIndex - 1);
    }
}

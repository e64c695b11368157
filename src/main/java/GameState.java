import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the party, the scene and its map, walking, the figures and the battle.
 */
public final class GameState
{
	static final int[] DX = {0, 0, -1, 1};
	static final int[] DY = {1, -1, 0, 0};
	static int gold;
	static byte[] partyOrder = {0, 1, 2};
	static byte selectedMember;
	static byte[] equippedTreasure = new byte[2];
	static byte[][] rewards;
	// Set, it sends the end of a transition to the results screen (45).
	static String[] messageLines;
	static boolean pendingMessage;
	Sprite[] heroes;
	Sprite hero;
	int partySize = 3;
	byte scene;
	byte figureIndex;
	MapData map;
	int progress;
	boolean ready;
	boolean inputLocked;
	// Frames left of the leader's step.
	int stepFrames;
	boolean sceneLoaded;
	boolean bossBeaten;
	boolean reloadPending;
	int tickCounter;
	int maxRewards = 3;
	// The leader's saved facing, x and y.
	byte leaderFacing;
	short leaderX;
	short leaderY;
	int playTime;
	// Each hero's own numbers: hp, maxHp, sp, maxSp, level, experience, next, then the five stats.
	short[][] heroNumbers = new short[3][12];
	byte[][][] heroGear;
	byte[][][] heroSkills;
	int held = -1;
	Random randomizer = new Random();
	// The battle: the foe, its hp, the acting hero (in partyOrder) and the command cursor.
	byte foe;
	int foeHp;
	byte actor;
	byte command;

	int random(int n)
	{
		return randomizer.nextInt(n);
	}

	void startGame()
	{
		gold = 500;
		scene = 0;
		figureIndex = 0;
		leaderX = 9*16;
		leaderY = 12*16;
		leaderFacing = 0;
		playTime = 0;
		equippedTreasure[0] = 0;
		equippedTreasure[1] = 0;
		partyOrder = new byte[] {0, 1, 2};
		selectedMember = 0;
		heroNumbers = new short[][] { {120, 120, 30, 30, 1, 0, 100, 10, 3, 8, 4, 5}, {100, 100, 40, 40, 1, 0, 100, 9, 5, 6, 5, 6},
				{80, 80, 60, 60, 1, 0, 100, 5, 10, 4, 6, 5} };
		heroGear = new byte[3][4][];
		heroSkills = new byte[3][6][4];
		for(int i = 0; i<3; i++)
		{
			for(int j = 0; j<4; j++)
				heroGear[i][j] = new byte[] {1, (byte)((j == 0)?i:2+3*j+i), 1, 0, 0};
			heroSkills[i][0] = new byte[] {1, (byte)((i == 2)?0:16+4*i), 0, (byte)((i == 2)?10:0)};
		}
		Config.flags = new byte[40];
		ByteTables.equipmentBag = new byte[20][5];
		ByteTables.items = new byte[20][3];
		ByteTables.treasures = new byte[10][2];
		ByteTables.add(new byte[] {1, 3, 1, 1, 0}, ByteTables.equipmentBag);
		ByteTables.add(new byte[] {1, 1, 1, 2, 0}, ByteTables.equipmentBag);
		ByteTables.add(new byte[] {1, 5, 1, 2, 0}, ByteTables.equipmentBag);
		ByteTables.add(new byte[] {1, 0, 3}, ByteTables.items);
		ByteTables.add(new byte[] {1, 3, 2}, ByteTables.items);
		ByteTables.add(new byte[] {1, 10, 1}, ByteTables.items);
		ByteTables.add(new byte[] {1, 16, 2}, ByteTables.items);
		ByteTables.add(new byte[] {1, 24, 1}, ByteTables.items);
		ByteTables.add(new byte[] {1, 0}, ByteTables.treasures);
		ByteTables.add(new byte[] {1, 1}, ByteTables.treasures);
		for(int i = 0; i<MapData.figures.length; i++)
			for(int j = 0; j<MapData.figures[i].length; j++)
				MapData.figures[i][j][2] = 0;
	}

	// Builds the heroes from heroNumbers, heroGear and heroSkills and places the leader.
	void createHero()
	{
		heroes = new Sprite[3];
		for(int i = 0; i<3; i++)
		{
			Sprite s = heroes[i] = new Sprite();
			short[] v = heroNumbers[i];
			s.name = MapData.heroNames[i];
			s.kind = s.heroType = s.slot = (byte)i;
			s.weaponType = (byte)i;
			s.armorType = (byte)(5+i);
			s.headgearType = (byte)(8+i);
			s.accessoryType = (byte)(11+i);
			s.hp = v[0];
			s.maxHp = v[1];
			s.sp = v[2];
			s.maxSp = v[3];
			s.level = v[4];
			s.exp = v[5];
			s.nextExp = v[6];
			System.arraycopy(v, 7, s.base, 0, 5);
			s.gear = heroGear[i];
			s.skills = heroSkills[i];
			s.refreshStats();
		}
		hero = heroes[partyOrder[0]];
		hero.posX = leaderX;
		hero.posY = leaderY;
		hero.facing = leaderFacing;
	}

	// The heroes back into heroNumbers, heroGear and heroSkills.
	void resetState()
	{
		for(int i = 0; i<3; i++)
		{
			Sprite s = heroes[i];
			heroNumbers[i] = new short[] {s.hp, s.maxHp, s.sp, s.maxSp, s.level, s.exp, s.nextExp, 0, 0, 0, 0, 0};
			System.arraycopy(s.base, 0, heroNumbers[i], 7, 5);
			heroGear[i] = s.gear;
			heroSkills[i] = s.skills;
		}
	}

	// Keeps the leader's position and facing.
	void keepLeader(int x, int y, int facing)
	{
		leaderX = (short)x;
		leaderY = (short)y;
		leaderFacing = (byte)facing;
	}

	// One loading step a call; true once loaded.
	boolean loadStep()
	{
		if(progress == 0){
			map = new MapData(scene);
			GameCanvas.loadTexts("dialog.dat");
			if(reloadPending){
				createHero();
				reloadPending = false;
				bossBeaten = false;
				messageLines = null;
				rewards = null;
			}
		}
		if(++progress < 40)
			return false;
		progress = 0;
		sceneLoaded = true;
		return true;
	}

	int getLevel()
	{
		return hero.level;
	}

	// rewards[i] becomes a random gear row at the leader's level or one item.
	void makeReward(int i)
	{
		if(random(2) == 0)
			rewards[i] = new byte[] {1, (byte)random(14), (byte)getLevel(), (byte)random(MapData.qualityColors.length), 0};
		else
			rewards[i] = new byte[] {1, (byte)random(MapData.itemNames.length), 1};
	}

	// The figure standing on a tile, or -1; a beaten foe is gone.
	int figureAt(int x, int y)
	{
		for(int i = 0; i<MapData.figures[scene].length; i++)
		{
			short[] t = MapData.figures[scene][i];
			if(t[0] == x && t[1] == y && !(t[3] == 2 && t[2] != 0))
				return i;
		}
		return -1;
	}

	// Starts a step in the facing direction unless a wall or a figure stands there.
	void step()
	{
		int x = hero.posX/16+DX[hero.facing];
		int y = hero.posY/16+DY[hero.facing];
		if(y >= 0 && y < map.grid.length && x >= 0 && x < map.grid[0].length() && map.grid[y].charAt(x) != '#' && figureAt(x, y) == -1){
			stepFrames = 4;
			inputLocked = true;
		}
	}

	void handleKey(int key)
	{
		int direction = -1;
		switch(key){
		case -2: case 56: direction = 0; break;
		case -1: case 50: direction = 1; break;
		case -3: case 52: direction = 2; break;
		case -4: case 54: direction = 3; break;
		case -5: case 53:
			int f = figureAt(hero.posX/16+DX[hero.facing], hero.posY/16+DY[hero.facing]);
			if(stepFrames != 0 || f == -1)
				return;
			short[] t = MapData.figures[scene][f];
			if(t[3] == 0)
				openDialog(MapData.speakerNames[t[4]], t[4], 10);
			else if(t[2] == 0){
				figureIndex = (byte)f;
				if(t[3] == 2)
					ready = false;
				GameCanvas.setMode((byte)((t[3] == 1)?50:23));
			}
			return;
		}
		if(direction != -1){
			held = direction;
			if(stepFrames == 0){
				hero.facing = (byte)direction;
				step();
			}
		}
	}

	// Opens a line of the text file, spoken by title, in the given state.
	void openDialog(String title, int line, int state)
	{
		GameCanvas.dialogTitle = title;
		GameCanvas.dialogLine = (short)line;
		GameCanvas.dialogTopRow = 0;
		GameCanvas.dialogActive = true;
		GameCanvas.setMode((byte)state);
	}

	void releaseKey()
	{
		held = -1;
	}

	void update()
	{
		if(ready){
			playTime++;
			if(stepFrames > 0){
				hero.posX += DX[hero.facing]*4;
				hero.posY += DY[hero.facing]*4;
				if(--stepFrames == 0){
					inputLocked = false;
					if(map.grid[hero.posY/16].charAt(hero.posX/16) == 'E'){
						short[] exit = MapData.exits[scene];
						scene = (byte)exit[0];
						hero.posX = exit[1]*16;
						hero.posY = exit[2]*16;
						held = -1;
						GameCanvas.setMode((byte)15);
					}
				}
			}
			if(stepFrames == 0 && held != -1){
				hero.facing = (byte)held;
				step();
			}
		}
		prepareRender();
		refresh();
	}

	void prepareRender()
	{
		focusCamera(hero.posX+8, hero.posY-4);
	}

	void focusCamera(int x, int y)
	{
		Viewport.setOrigin(map.toViewX(x), map.toViewY(y));
	}

	void refresh()
	{
		tickCounter++;
	}

	// The visible part of the map: tiles, figures and the leader as coloured squares and letters.
	void drawScene(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for(int y = Viewport.originY/16; y<Math.min(map.grid.length, (Viewport.originY+GameCanvas.screenHeight)/16+1); y++)
			for(int x = Viewport.originX/16; x<Math.min(map.grid[0].length(), (Viewport.originX+GameCanvas.screenWidth)/16+1); x++)
			{
				char c = map.grid[y].charAt(x);
				g.setColor((c == '#')?0x6b4f2a:(c == 'E')?0x303030:(scene == 0)?0xc8b07a:0x4f8a3c);
				g.fillRect(x*16-Viewport.originX, y*16-Viewport.originY, 16, 16);
			}
		for(int i = 0; i<MapData.figures[scene].length; i++)
		{
			short[] t = MapData.figures[scene][i];
			if(t[3] == 2 && t[2] != 0)
				continue;
			String name = (t[3] == 0)?MapData.speakerNames[t[4]]:(t[3] == 1)?"箱":MapData.foeNames[t[4]];
			int color = (t[3] == 0)?0x2050c0:(t[3] == 1)?((t[2] == 0)?0xc08020:0x604020):((tickCounter%4 < 2)?0xc02020:0x901010);
			drawFigure(g, t[0]*16, t[1]*16, color, name.substring(0, 1));
		}
		drawFigure(g, hero.posX, hero.posY, 0xffffff, hero.name.substring(0, 1));
		g.setColor(0xff0000);
		g.fillRect(hero.posX+6+DX[hero.facing]*6-Viewport.originX, hero.posY+6+DY[hero.facing]*6-Viewport.originY, 4, 4);
	}

	private void drawFigure(Graphics g, int x, int y, int color, String letter)
	{
		g.setColor(color);
		g.fillRect(x+1-Viewport.originX, y+1-Viewport.originY, 14, 14);
		g.setColor((color == 0xffffff)?0:0xffffff);
		g.drawString(letter, x+8-Viewport.originX, y+16-Viewport.originY, Graphics.BOTTOM | Graphics.HCENTER);
	}

	// True when every party member's hp is at 0.
	boolean isPartyDown()
	{
		for(int i = 0; i<partySize; i++)
			if(heroes[partyOrder[i]].hp > 0)
				return false;
		return true;
	}

	// The next standing hero after partyOrder index from, or from itself when none stands.
	byte nextStanding(int from)
	{
		for(int i = 1; i<=partySize; i++)
			if(heroes[partyOrder[(from+i)%partySize]].hp > 0)
				return (byte)((from+i)%partySize);
		return (byte)from;
	}

	void startBattle()
	{
		foe = (byte)MapData.figures[scene][figureIndex][4];
		foeHp = MapData.foes[foe][0];
		actor = nextStanding(partySize-1);
		command = 0;
		tickCounter = 0;
		if(GameCanvas.running)
			GameCanvas.instance.sound.playMusic(1);
	}

	void updateBattle()
	{
		if(tickCounter++ == 0 && MapData.foes[foe][3] >= 0){
			openDialog(MapData.foeNames[foe], MapData.foes[foe][3], 24);
			return;
		}
		if(foeHp <= 0){
			gold += MapData.foes[foe][2];
			messageLines = new String[] {"战斗胜利", "获得金钱"+MapData.foes[foe][2]};
			rewards = new byte[1][];
			makeReward(0);
			MapData.figures[scene][figureIndex][2] = 1;
			bossBeaten = MapData.foes[foe][3] >= 0;
		}else if(!isPartyDown())
			return;
		GameCanvas.setMode((byte)15);
		if(GameCanvas.running)
			GameCanvas.instance.sound.playMusic(0);
	}

	// Up and down choose among the attack and the acting hero's skills; confirm acts, the foe
	// strikes a random standing hero, and the next standing hero acts.
	void handleBattleKey(int key)
	{
		Sprite s = heroes[partyOrder[actor]];
		int count = 1+ByteTables.countUsed(s.skills);
		switch(key){
		case -1: case 50:
			command = (byte)((command == 0)?count-1:command-1);
			break;
		case -2: case 56:
			command = (byte)((command == count-1)?0:command+1);
			break;
		case -5: case -6: case 53:
			if(command == 0)
				foeHp -= s.agility+random(s.luck+1);
			else {
				byte[] skill = s.skills[command-1];
				if(s.sp < MapData.skillData[skill[1]][1]){
					GameCanvas.instance.showMessage("技能值不够", 1);
					return;
				}
				s.sp -= MapData.skillData[skill[1]][1];
				foeHp -= MapData.skillData[skill[1]][0]+s.wisdom;
				if(skill[3] < 127)
					skill[3]++;
			}
			if(foeHp > 0){
				Sprite target = heroes[partyOrder[nextStanding(random(partySize))]];
				target.hp = (short)Math.max(0, target.hp-Math.max(1, MapData.foes[foe][1]-target.vitality/2));
			}
			actor = nextStanding(actor);
			command = 0;
			break;
		}
	}

	// The battle screen: the foe and its hp, each hero's hp and sp, the commands.
	void drawBattle(Graphics g)
	{
		g.setColor(0x202040);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xc02020);
		g.fillRect(90, 40, 60, 60);
		g.setColor(0xffffff);
		g.drawString(MapData.foeNames[foe], 120, 104, Graphics.TOP | Graphics.HCENTER);
		g.drawString("HP "+Math.max(0, foeHp), 120, 122, Graphics.TOP | Graphics.HCENTER);
		for(int i = 0; i<partySize; i++)
		{
			Sprite h = heroes[partyOrder[i]];
			g.setColor((i == actor)?0xffff00:(h.hp > 0)?0xffffff:0x808080);
			g.drawString(h.name+" HP "+h.hp+"/"+h.maxHp, 8, 170+i*40, Graphics.TOP | Graphics.LEFT);
			g.drawString("SP "+h.sp+"/"+h.maxSp, 8, 188+i*40, Graphics.TOP | Graphics.LEFT);
		}
		Sprite s = heroes[partyOrder[actor]];
		for(int i = 0; i<=ByteTables.countUsed(s.skills); i++)
		{
			g.setColor((i == command)?0xffff00:0xffffff);
			g.drawString(((i == command)?"> ":"  ")+((i == 0)?"攻击":MapData.skillNames[s.skills[i-1][1]]), 150, 170+i*20, Graphics.TOP | Graphics.LEFT);
		}
	}
}

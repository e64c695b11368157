/**
 * The game's tables, the two scenes with their figures and, as an instance, one scene's map.
 */
public final class MapData
{
	static final String[] typeNames = {"刀", "枪", "扇", "剑", "戟", "重铠", "皮甲", "道袍", "铁盔", "皮帽", "纶巾", "战靴", "皮靴", "布履"};
	static final String[] tierNames = {"铁", "钢", "精钢", "玄铁", "龙纹", "神"};
	// Gear names by type and level tier (level / 10, at most 5).
	static final String[][] equipmentNames = new String[14][6];
	static {
		for(int i = 0; i<14; i++)
			for(int j = 0; j<6; j++)
				equipmentNames[i][j] = tierNames[j]+typeNames[i];
	}
	// Per gear type: agility, wisdom, vitality, charm, luck at level 1, then the price.
	static final short[][] gearStats = { {6, 0, 1, 0, 1, 100}, {5, 0, 2, 0, 1, 100}, {1, 6, 0, 1, 1, 100}, {5, 2, 0, 1, 1, 150},
			{7, 0, 1, 0, 0, 150}, {0, 0, 6, 0, 1, 120}, {1, 0, 5, 0, 1, 100}, {0, 2, 4, 1, 0, 100}, {0, 0, 3, 1, 0, 60},
			{1, 0, 2, 1, 0, 50}, {0, 2, 1, 1, 1, 60}, {2, 0, 1, 0, 1, 50}, {2, 0, 1, 0, 1, 50}, {2, 1, 0, 0, 1, 50} };
	static final String[] statNames = {"敏捷", "智力", "耐力", "魅力", "幸运"};
	static final int[] qualityColors = {0xffffff, 0x31d125, 0x3c8cff, 0xc040ff, 0xff9000};
	static final String[] itemNames = {"金创药", "大还丹", "还魂丹", "清心散", "凝神丹", "醒脑丹", "回春丹", "仙丹", "令牌",
			"火攻书", "落石书", "水攻书", "妖风书", "突击书", "连射书", "落雷书",
			"红玉", "赤玉", "青玉", "碧玉", "黄玉", "金玉", "白玉", "素玉",
			"红宝石", "赤宝石", "青宝石", "碧宝石", "黄宝石", "金宝石", "白宝石", "素宝石"};
	static final String[] itemInfo = {"恢复体力50点", "恢复体力150点", "恢复体力400点", "恢复技能30点", "恢复技能80点",
			"恢复技能200点", "恢复体力100点技能50点", "恢复体力500点技能300点", "官府的令牌，可以卖钱",
			"谋士可学火计", "谋士可学落石", "谋士可学水计", "谋士可学妖风", "猛将可学突击", "神射可学连射", "谋士可学落雷",
			"镶嵌在武器上，可能失败", "镶嵌在武器上，可能失败", "镶嵌在铠甲上，可能失败", "镶嵌在铠甲上，可能失败",
			"镶嵌在头盔上，可能失败", "镶嵌在头盔上，可能失败", "镶嵌在靴子上，可能失败", "镶嵌在靴子上，可能失败",
			"镶嵌在武器上，必定成功", "镶嵌在武器上，必定成功", "镶嵌在铠甲上，必定成功", "镶嵌在铠甲上，必定成功",
			"镶嵌在头盔上，必定成功", "镶嵌在头盔上，必定成功", "镶嵌在靴子上，必定成功", "镶嵌在靴子上，必定成功"};
	// Row 0 HP restored, row 1 SP restored, row 2 price.
	static final short[][] itemEffects = {
			{50, 150, 400, 0, 0, 0, 100, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 30, 80, 200, 50, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{30, 80, 200, 40, 100, 250, 150, 600, 10, 300, 300, 300, 300, 300, 300, 400,
				200, 200, 200, 200, 200, 200, 200, 200, 800, 800, 800, 800, 800, 800, 800, 800} };
	// Four skills to a family; a book teaches the first, and each advances to the next.
	static final String[] skillNames = {"火计", "烈火计", "业火计", "天火计", "落石", "落岩", "山崩", "天崩",
			"水计", "激流", "怒涛", "海啸", "妖风", "狂风", "飓风", "天风", "突击", "猛击", "乱击", "无双",
			"连射", "乱射", "火箭", "神射", "落雷", "雷击", "天雷", "神雷"};
	static final String[] skillInfo = new String[28];
	// Per skill: power, SP cost, then at 9 the proficiency to advance, -1 for the last of each four.
	static final short[][] skillData = new short[28][10];
	static {
		for(int i = 0; i<28; i++)
		{
			skillData[i][0] = (short)(20+15*(i%4));
			skillData[i][1] = (short)(5+4*(i%4));
			skillData[i][9] = (short)((i%4 == 3)?-1:10*(i%4+1));
			skillInfo[i] = "威力"+skillData[i][0]+"，消耗技能"+skillData[i][1]+"点";
		}
	}
	static final String[] treasureNames = {"玉佩", "兵书", "虎符", "铜镜", "香囊", "古琴"};
	static final int[] treasureColors = {0x31d125, 0x3c8cff, 0xff9000, 0xffffff, 0xc040ff, 0xf8d21b};
	static final String[] treasureInfo = {"温润的玉佩", "记载兵法的古书", "调兵的信物", "照人的铜镜", "芬芳的香囊", "名家的古琴"};
	static final String[] kindNames = {"猛将", "神射", "谋士"};
	static final String[] heroNames = {"秦风", "燕青", "苏文"};
	// Frames of image 118: five stats, level, five ranks, experience, two labels, three slots.
	static final byte[][] icons = new byte[17][];
	// Frames of image 137 (digits and a slash) and of image 64 (small digits).
	static final byte[][] numberFrames = new byte[11][];
	static final byte[][] digits = new byte[10][];
	static {
		for(int i = 0; i<17; i++)
			icons[i] = new byte[] {(byte)(i%8*12), (byte)(i/8*12), 12, 12};
		for(int i = 0; i<11; i++)
			numberFrames[i] = new byte[] {(byte)(i*7), 0, 7, 9};
		for(int i = 0; i<10; i++)
			digits[i] = new byte[] {(byte)(i*6), 0, 6, 5};
	}

	// The world. Each scene's grid: '#' wall, '.' ground, 'E' the exit.
	static final String[][] maps = {
		{"####################", "#..................#", "#..................#", "#..................#", "#..................#",
			"#..................#", "#.....##.....##....#", "#..................#", "#..................#", "#..................#",
			"#..................#", "#..................#", "#..................#", "#..................#", "#..####.....####...#",
			"#..................#", "#..................#", "#..................#", "#..................#", "#..................#",
			"#..................#", "#..................#", "#..................#", "#########E##########"},
		{"#########E##########", "#..................#", "#..................#", "#..................#", "#..................#",
			"#....###...........#", "#..................#", "#..................#", "#..........####....#", "#..................#",
			"#..................#", "#..................#", "#..................#", "#..................#", "#...#####..........#",
			"#..................#", "#..................#", "#..................#", "#..................#", "#..................#",
			"#..................#", "#..................#", "#..................#", "####################"} };
	// Per scene, where its exit leads: scene, x, y.
	static final short[][] exits = { {1, 9, 1}, {0, 9, 22} };
	/**
	 * Per scene, its figures {x, y, mark, kind, line or foe}: kind 0 a person who speaks that line
	 * of the text file, 1 a chest, 2 a foe. The mark is set when the chest is opened or the foe
	 * beaten.
	 */
	static final short[][][] figures = {
		{ {3, 3, 0, 0, 0}, {9, 3, 0, 0, 1}, {15, 3, 0, 0, 2}, {6, 9, 0, 0, 3}, {14, 11, 0, 1, 0} },
		{ {4, 4, 0, 1, 0}, {9, 5, 0, 2, 0}, {15, 19, 0, 2, 1} } };
	static final String[] speakerNames = {"武器商", "道具商", "店小二", "村民", "山贼头目"};
	static final String[] foeNames = {"山贼", "山贼头目"};
	// Per foe: hp, strike, gold, and the line it speaks first, -1 for none; the one who speaks is
	// the boss.
	static final short[][] foes = { {80, 12, 60, -1}, {250, 22, 300, 4} };

	String[] grid;

	MapData(int scene)
	{
		grid = maps[scene];
	}

	// The view origin that centres x, kept inside the map.
	int toViewX(int x)
	{
		return Math.max(0, Math.min(x-GameCanvas.screenWidth/2, grid[0].length()*16-GameCanvas.screenWidth));
	}

	int toViewY(int y)
	{
		return Math.max(0, Math.min(y-GameCanvas.screenHeight/2, grid.length*16-GameCanvas.screenHeight));
	}
}

/**
 * The three bags. Gear rows are {used, type 0-13, level, quality, gem}, item rows {used, id 0-31,
 * count} and treasure rows {used, id}. A bag's used rows stand first.
 */
public final class ByteTables
{
	static byte[][] equipmentBag = new byte[20][5];
	static byte[][] items = new byte[20][3];
	static byte[][] treasures = new byte[10][2];
	// Filled by showDetails: the gear's name, its five stats and its price.
	static String[] menuItems;

	static byte countUsed(byte[][] bag)
	{
		byte count = 0;
		for(int i = 0; i<bag.length; i++)
			if(bag[i][0] != 0)
				count++;
		return count;
	}

	// Copies the row into the first free row; a full bag takes nothing.
	static void add(byte[] row, byte[][] bag)
	{
		int i = countUsed(bag);
		if(i < bag.length)
			System.arraycopy(row, 0, bag[i], 0, bag[i].length);
	}

	// Removes row i and closes the gap.
	static void removeAt(int i, byte[][] bag)
	{
		for(; i<bag.length-1; i++)
			bag[i] = bag[i+1];
		bag[bag.length-1] = new byte[bag[0].length];
	}

	// Swaps worn row slot with bag row i.
	static void equip(byte[][] worn, byte[][] bag, int slot, int i)
	{
		byte[] row = worn[slot];
		worn[slot] = bag[i];
		bag[i] = row;
	}

	/**
	 * Stat i (0 agility, 1 wisdom, 2 vitality, 3 charm, 4 luck) or the price (7) of a gear row: the
	 * type's base value grown by the level tier and the quality; a set gem adds 5 to one stat.
	 */
	static int getStat(byte[] row, int i)
	{
		if(row[0] == 0)
			return 0;
		int value = MapData.gearStats[row[1]][i == 7?5:i]*(row[2]/10+2+row[3])/2;
		if(i != 7 && row[4] > 0 && (row[4]-1)%5 == i)
			value += 5;
		return value;
	}

	static void showDetails(byte[] row)
	{
		menuItems = new String[7];
		menuItems[0] = MapData.equipmentNames[row[1]][Math.min(5, row[2]/10)]+((row[4] > 0)?"-改":"");
		for(int i = 0; i<5; i++)
			menuItems[i+1] = MapData.statNames[i]+"："+getStat(row, i);
		menuItems[6] = "价格："+getStat(row, 7);
	}
}

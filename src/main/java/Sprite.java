/**
 * One hero: his numbers, the four worn gear rows (weapon, armour, helmet, boots) and six skill
 * rows {used, skill id, state 0/1/2, proficiency}.
 */
public final class Sprite
{
	String name;
	byte kind;
	byte heroType;
	byte weaponType;
	byte armorType;
	byte headgearType;
	byte accessoryType;
	byte[][] gear;
	byte[][] skills;
	short hp;
	short maxHp;
	short sp;
	short maxSp;
	// The level, at most 60, the experience and the experience for the next level.
	short level;
	short exp;
	short nextExp;
	short agility;
	short wisdom;
	short vitality;
	short charm;
	short luck;
	// The hero's own five stats, in getStat's order.
	short[] base = new short[5];
	byte slot;
	byte rank;
	int posX;
	int posY;
	// 0 down, 1 up, 2 left, 3 right.
	byte facing;

	void refreshStats()
	{
		short[] stats = new short[5];
		for(int i = 0; i<5; i++)
		{
			stats[i] = base[i];
			for(int j = 0; j<gear.length; j++)
				stats[i] += ByteTables.getStat(gear[j], i);
		}
		agility = stats[0];
		wisdom = stats[1];
		vitality = stats[2];
		charm = stats[3];
		luck = stats[4];
		hp = (short)Math.min(hp, maxHp);
		sp = (short)Math.min(sp, maxSp);
	}
}

/*
 * Drives the party screens of a new game with key presses and checks what each step does to the
 * party, the bags and the canvas state. Every test starts with newGame and opens the screen with
 * key 48. press paints one frame after each key, so each assertion reads the state left by that
 * frame. Most of the values checked are static fields of GameCanvas, GameState and ByteTables, not
 * fields of the canvas object.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class CharacterTest extends GameTestBase
{
	// Makes every game.random(n) answer n-1.
	void highRandom()
	{
		// Only nextInt(int) is overridden, so every other Random method behaves as usual, and the
		// replacement holds until the randomizer is set again.
		canvas.game.randomizer = new Random() {
			public int nextInt(int n)
			{
				return n-1;
			}
		};
	}

	@Test
	public void statusChoosesMemberAndActionAndGoesBack()
	{
		newGame();
		// There are three members, so -3 from the first wraps to 2 and two -4 presses go 2, 0, 1.
		// The action cursor wraps the same way over four entries: -1 gives 3, then two -2 presses
		// go 3, 0, 1.
		press(48);
		assertEquals(25, GameCanvas.state);
		press(-3);
		assertEquals(2, GameState.selectedMember);
		press(-4, -4);
		assertEquals(1, GameState.selectedMember);
		press(-1);
		assertEquals(3, canvas.actionIndex);
		press(-2, -2);
		assertEquals(1, canvas.actionIndex);
		press(-7);
		assertEquals(7, GameCanvas.state);
	}

	@Test
	public void gearIsComparedEquippedShownAndDiscarded()
	{
		newGame();
		Sprite leader = member(0);
		int vitality = leader.vitality;
		// The bag's first entry is a sword that fits no slot of the leader, so confirming on it
		// twice changes neither the bag count nor its type byte.
		press(48, -5);
		assertEquals(26, GameCanvas.state);
		assertFalse("the sword fits no slot of the leader", GameCanvas.selectionUsable);
		press(-5, -5);
		assertEquals("a wrong type equips nothing", 3, ByteTables.countUsed(ByteTables.equipmentBag));
		assertEquals(3, ByteTables.equipmentBag[0][1]);
		press(-7, -2, -2);
		assertTrue(GameCanvas.selectionUsable);
		// Equipping the armour at bag index 2 puts it into gear slot 1, clears the bag entry's
		// byte 3 and adds 6 to vitality. frames(12) then paints past the message before more keys
		// are pressed, as the other tests here also do.
		press(-5, -5);
		assertEquals(26, GameCanvas.state);
		assertEquals(2, leader.gear[1][3]);
		assertEquals(0, ByteTables.equipmentBag[2][3]);
		assertEquals(vitality+6, leader.vitality);
		assertEquals("秦风装备上了铁重铠", canvas.messageText);
		frames(12);

		// The detail view (28) lists the name at menuItems[0] and the price at index 6. The second
		// option asks first (29), and confirming it discards the entry, which leaves 2 used
		// entries and the cursor on 1.
		press(-5, -2, -5);
		assertEquals(28, GameCanvas.state);
		assertEquals("铁重铠", ByteTables.menuItems[0]);
		assertEquals("价格：120", ByteTables.menuItems[6]);
		press(-5);
		assertEquals(27, GameCanvas.state);
		press(-2, -5);
		assertEquals(29, GameCanvas.state);
		press(-5);
		assertEquals(2, ByteTables.countUsed(ByteTables.equipmentBag));
		assertEquals(1, canvas.cursorIndex);
	}

	@Test
	public void potionsHealUpToTheMaximumAndAFullBarRefuses()
	{
		newGame();
		Sprite leader = member(0);
		// The leader starts at full health, so the first potion is refused and its stack stays at
		// 3. frames(1) after each hp change lets the screen check the item again before the next
		// key.
		press(48, -2, -5);
		assertEquals(30, GameCanvas.state);
		assertEquals("体力值已满", canvas.message);
		press(-5);
		assertEquals(3, ByteTables.items[0][2]);
		leader.hp = 10;
		frames(1);
		// From 10 the potion gives 60, so it heals 50 and uses one of the stack, 3 to 2. From 100
		// the same heal is capped at maxHp.
		press(-5);
		assertEquals(60, leader.hp);
		assertEquals(2, ByteTables.items[0][2]);
		frames(12);
		leader.hp = 100;
		frames(1);
		press(-5);
		assertEquals(leader.maxHp, leader.hp);
	}

	@Test
	public void skillBooksAndGemsFollowTheirRules()
	{
		newGame();
		highRandom();
		// The skill book of kind 10 does not suit the leader, so confirming on it leaves the entry
		// in place.
		press(48, -2, -5, -2, -2);
		assertEquals("武将类型不合适", canvas.message);
		press(-5);
		assertEquals(10, ByteTables.items[2][1]);

		// With highRandom the roll lands at its top value, so setting this gem fails: socket byte
		// gear[0][4] stays -1 and byte 3 does not go below 0.
		press(-2);
		assertTrue(GameCanvas.selectionUsable);
		press(-5);
		assertEquals("镶嵌失败！", canvas.messageText);
		assertEquals(-1, member(0).gear[0][4]);
		assertEquals("quality stays at least 0", 0, member(0).gear[0][3]);
		frames(12);
		assertEquals("武器不可镶嵌", canvas.message);
		press(-2);
		assertEquals("武器不可镶嵌", canvas.message);

		// For member 1, four steps down reach kind 24, which sets socket 1. Agility still equals
		// base[0] plus getStat of stat 0 over all four gear slots.
		press(-7, -4, -5);
		assertEquals(1, GameState.selectedMember);
		press(-2, -2, -2, -2);
		assertEquals(24, ByteTables.items[canvas.itemCursor][1]);
		press(-5);
		assertEquals("the sure gem holds", 1, member(1).gear[0][4]);
		assertEquals(member(1).agility, member(1).base[0]+ByteTables.getStat(member(1).gear[0], 0)+ByteTables.getStat(member(1).gear[1], 0)
				+ByteTables.getStat(member(1).gear[2], 0)+ByteTables.getStat(member(1).gear[3], 0));
		// After the gem is used, the row under the cursor holds kind 16, and the filled socket
		// refuses it.
		frames(13);
		assertEquals(16, ByteTables.items[canvas.itemCursor][1]);
		assertEquals("武器上已有宝石", canvas.message);

		press(-7, -4, -5, -2, -2);
		assertEquals(2, GameState.selectedMember);
		press(-5);
		assertEquals(4, member(2).skills[1][1]);
		assertEquals("苏文学会了落石", canvas.messageText);
		frames(12);
		// Filling skill slots 2 to 5 and putting a one-count book of kind 11 at item 0 leaves no
		// free slot, so that book is refused.
		for(int i = 2; i<6; i++)
			member(2).skills[i] = new byte[] {1, 8, 0, 0};
		ByteTables.items[0] = new byte[] {1, 11, 1};
		press(-1, -1, -1);
		assertEquals("技能栏已满", canvas.message);
	}

	@Test
	public void aSkillAtItsMarkAdvancesAndOneIsForgotten()
	{
		newGame();
		// -3 picks member 2 and two -2 presses move to the third action, the skill screen (31).
		// Advancing the first skill, at proficiency 10 of 10, asks first (32); confirming raises
		// skills[0][2] to 2 and adds skill kind 1 in slot 1.
		press(48, -3, -2, -2, -5);
		assertEquals(31, GameCanvas.state);
		Sprite scholar = member(2);
		assertTrue("proficiency 10 of 10 can advance", GameCanvas.selectionUsable);
		press(-5);
		assertEquals(32, GameCanvas.state);
		press(-5);
		assertEquals(31, GameCanvas.state);
		assertEquals(1, scholar.skills[1][1]);
		assertEquals(2, scholar.skills[0][2]);
		assertEquals("苏文学会了烈火计", canvas.messageText);
		frames(12);
		assertFalse("an advanced skill is full", GameCanvas.selectionUsable);

		// At proficiency 0 of 20 the second skill cannot advance, so two confirms change nothing.
		press(-4);
		assertFalse("proficiency 0 of 20 cannot advance", GameCanvas.selectionUsable);
		press(-5, -5);
		assertEquals(1, scholar.skills[1][1]);
		// The third option (33) forgets the selected skill, dropping the used slots from 2 to 1
		// and moving the cursor back to 0.
		press(-2, -5);
		assertEquals(33, GameCanvas.state);
		press(-5);
		assertEquals(1, ByteTables.countUsed(scholar.skills));
		assertEquals(0, canvas.menuIndex);

		// A skill at its mark with the other five slots full has no slot for its advanced skill,
		// so advancing shows the full message instead.
		scholar.skills[0] = new byte[] {1, 4, 0, 10};
		for(int i = 1; i<6; i++)
			scholar.skills[i] = new byte[] {1, 8, 0, 0};
		frames(1);
		press(-5, -5);
		assertEquals("技能栏已满", canvas.messageText);
	}

	@Test
	public void treasuresAreWornAndSwapped()
	{
		newGame();
		// -1 wraps the action cursor to its last entry, the treasure screen (46). Wearing moves
		// the bag's first treasure into equippedTreasure; wearing another swaps them, so the
		// earlier one goes back to treasures[0].
		press(48, -1, -5);
		assertEquals(46, GameCanvas.state);
		press(-5);
		assertArrayEquals(new byte[] {1, 0}, GameState.equippedTreasure);
		assertEquals(1, ByteTables.countUsed(ByteTables.treasures));
		press(-5);
		assertArrayEquals(new byte[] {1, 1}, GameState.equippedTreasure);
		assertArrayEquals(new byte[] {1, 0}, ByteTables.treasures[0]);
	}
}

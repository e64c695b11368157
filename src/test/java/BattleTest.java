/*
 * Drives a new game into battle with the field bandit, then checks foe hp, turn order, skill cost
 * and proficiency, victory gold and rewards, defeat, and the boss's opening line. Keys: -5
 * confirms, -1 up, -2 down, -4 right.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameTestBase
{
	// A new game, walked to the field and facing the bandit, whose battle opens.
	void toBandit()
	{
		newGame();
		walk(-2, 11);
		waitFor(7, 80);
		assertEquals(1, canvas.game.scene);
		walk(-2, 3);
		press(-5);
		assertEquals(23, GameCanvas.state);
		waitFor(22, 30);
	}

	int partyHp()
	{
		return member(0).hp+member(1).hp+member(2).hp;
	}

	@Test
	public void attacksAndSkillsHurtTheFoeWhoStrikesBackAndTheNextHeroActs()
	{
		toBandit();
		GameState game = canvas.game;
		// The field bandit is foes[0], whose hp is 80.
		assertEquals(80, game.foeHp);
		// actor starts at nextStanding(partySize-1), which wraps to index 0 while the first hero
		// stands.
		assertEquals(0, game.actor);
		int hp = partyHp();
		press(-5);
		assertTrue(game.foeHp < 80);
		assertTrue("the foe strikes back", partyHp() < hp);
		assertEquals(1, game.actor);

		Sprite archer = member(1);
		int foeHp = game.foeHp;
		// The archer has one skill, so there are two commands, and up from 0 wraps to 1.
		press(-1);
		assertEquals("up wraps to the last skill", 1, game.command);
		press(-5);
		// The archer's skill id is 16+4*1 = 20; since 20%4 is 0, its cost is 5 and its power 20.
		assertEquals(40-5, archer.sp);
		assertEquals(foeHp-20-archer.wisdom, game.foeHp);
		assertEquals(1, archer.skills[0][3]);
		assertEquals(2, game.actor);

		archer.sp = 0;
		game.actor = 1;
		// Down selects the skill; with sp 0 below the cost of 5, the turn returns before actor
		// advances.
		press(-2, -5);
		assertEquals("too little SP does nothing", 1, game.actor);
		assertEquals(foeHp-20-archer.wisdom, game.foeHp);
	}

	@Test
	public void aWinShowsTheResultsAndTheRewardAndTheFoeStaysGone()
	{
		toBandit();
		member(2).hp = 0;
		for(int i = 0; i<40 && GameCanvas.state == 22; i++)
			press(-5);
		assertEquals(15, GameCanvas.state);
		assertEquals(1, MapData.figures[1][1][2]);
		// 500 starting gold plus the bandit's 60.
		assertEquals(560, GameState.gold);
		waitFor(45, 80);
		assertArrayEquals(new String[] {"战斗胜利", "获得金钱60"}, GameState.messageLines);
		frames(1);
		assertEquals("fallen heroes stand again", 1, member(2).hp);
		int bags = ByteTables.countUsed(ByteTables.equipmentBag)+ByteTables.countUsed(ByteTables.items);
		press(-5);
		assertNull(GameState.messageLines);
		waitFor(7, 10);
		frames(12);
		assertEquals(bags+1, ByteTables.countUsed(ByteTables.equipmentBag)+ByteTables.countUsed(ByteTables.items));

		press(-5);
		assertEquals("the beaten foe is gone", 7, GameCanvas.state);
		walk(-2, 1);
		// figureAt skips a marked foe, so the step onto its tile at y 5 goes through.
		assertEquals(5*16, canvas.game.hero.posY);
	}

	@Test
	public void losingEveryHeroEndsTheGame()
	{
		toBandit();
		member(0).hp = 1;
		member(1).hp = 0;
		member(2).hp = 0;
		press(-5);
		assertTrue(canvas.game.isPartyDown());
		frames(1);
		assertEquals(15, GameCanvas.state);
		waitFor(8, 12);
		press(-5);
		assertEquals(21, GameCanvas.state);
		waitFor(2, 12);
	}

	@Test
	public void theBossSpeaksFirstAndBeatingHimShowsTheEnding()
	{
		toBandit();
		canvas.game.foeHp = 1;
		press(-5);
		waitFor(45, 100);
		press(-5);
		waitFor(7, 10);
		frames(12);
		walk(-2, 15);
		walk(-4, 5);
		// The boss stands at 15,19, so the hero at x 14 faces him.
		assertEquals(14*16, canvas.game.hero.posX);
		press(-5);
		waitFor(22, 30);
		frames(1);
		assertEquals(24, GameCanvas.state);
		assertEquals("山贼头目", GameCanvas.dialogTitle);
		assertEquals(4, GameCanvas.dialogLine);
		press(-5);
		assertEquals(22, GameCanvas.state);
		assertEquals(250, canvas.game.foeHp);
		frames(3);
		assertEquals("he speaks once", 22, GameCanvas.state);
		canvas.game.foeHp = 1;
		press(-5);
		assertTrue(canvas.game.bossBeaten);
		waitFor(18, 12);
		waitFor(21, 21);
		waitFor(2, 12);
	}
}

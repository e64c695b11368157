/*
 * Saves a changed game, then changes the same values again, and loads to check that each one came
 * back as saved: scene, position, facing, gold, hp, sp, gear and skill bytes, bags, the worn
 * treasure, a flag and a chest figure. The base runs the record store in memory.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends GameTestBase
{
	@Test
	public void aSavedGameComesBackAsItWasSaved()
	{
		newGame();
		// The walk down leaves scene 0, and two tiles left put the hero at x 7, y 1 tile, facing
		// 2, which the load must return.
		walk(-2, 11);
		waitFor(7, 80);
		walk(-3, 2);
		GameState.gold = 321;
		member(1).hp = 50;
		member(2).sp = 7;
		member(0).gear[0][4] = 3;
		member(2).skills[0][3] = 5;
		ByteTables.removeAt(0, ByteTables.equipmentBag);
		ByteTables.add(new byte[] {1, 7, 4}, ByteTables.items);
		GameState.equippedTreasure[0] = 1;
		GameState.equippedTreasure[1] = 5;
		Config.setFlag(5, 6);
		MapData.figures[0][4][2] = 1;
		// The pause menu's third entry saves (11) and returns to pause (3) with canContinue set.
		press(-6, -2, -5);
		assertEquals(11, GameCanvas.state);
		waitFor(3, 12);
		assertTrue(canvas.canContinue);

		// The values change after the save, so each later check shows that the load restored them,
		// not that they were left alone.
		GameState.gold = 1;
		member(1).hp = 1;
		member(2).sp = 1;
		member(0).gear[0][4] = 0;
		member(2).skills[0][3] = 0;
		ByteTables.items[5][0] = 0;
		ByteTables.add(new byte[] {1, 4, 1, 0, 0}, ByteTables.equipmentBag);
		GameState.equippedTreasure[0] = 0;
		Config.flags[5] = 0;
		MapData.figures[0][4][2] = 0;
		press(-5);
		// These walks take the hero back to scene 0, so the load must also restore the scene.
		walk(-4, 2);
		walk(-1, 2);
		waitFor(7, 80);
		assertEquals(0, canvas.game.scene);

		toMainMenu();
		assertTrue("the start finds the save", canvas.canContinue);
		press(-5);
		waitFor(7, 80);
		GameState game = canvas.game;
		assertEquals(1, game.scene);
		assertEquals(7*16, game.hero.posX);
		assertEquals(16, game.hero.posY);
		assertEquals(2, game.hero.facing);
		assertEquals(321, GameState.gold);
		assertEquals(50, member(1).hp);
		assertEquals(7, member(2).sp);
		assertEquals(3, member(0).gear[0][4]);
		assertEquals(5, member(2).skills[0][3]);
		assertEquals(2, ByteTables.countUsed(ByteTables.equipmentBag));
		assertArrayEquals(new byte[] {1, 7, 4}, ByteTables.items[5]);
		assertArrayEquals(new byte[] {1, 5}, GameState.equippedTreasure);
		assertEquals(1, Config.flags[6]);
		assertEquals(1, MapData.figures[0][4][2]);
	}

	@Test
	public void aMissingSaveIsNotLoaded()
	{
		toMainMenu();
		canvas.deleteSaveData();
		// With the save data deleted, loadGame reports false.
		assertFalse(canvas.loadGame());
	}
}

/*
 * Plays a new game from the main menu and checks state numbers, positions and bags through
 * loading, walking, talking, the pause menu, a chest and hiding the canvas. Positions are in
 * pixels at 16 per tile. walk holds a key for four frames per tile, so each expected position is a
 * tile count times 16.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameTestBase
{
	@Test
	public void newGameAsksThenLoadsRevealsAndPlays()
	{
		toMainMenu();
		canvas.deleteSaveData();
		// With no save, menu entry 1 asks first (13). -7 declines back to the menu (2), and the
		// second try accepts with -6 into loading (1).
		press(-4, -5);
		assertEquals(13, GameCanvas.state);
		press(-7);
		assertEquals(2, GameCanvas.state);
		press(-4, -5, -6);
		assertEquals(1, GameCanvas.state);
		// Loading lasts more than 20 frames and progress rises during it. It then passes through
		// 14 and 16 before the field (7), with 500 gold, scene 0 and the hero at tile x 9.
		frames(20);
		assertEquals(1, GameCanvas.state);
		assertTrue(canvas.game.progress > 0);
		waitFor(14, 30);
		waitFor(16, 12);
		waitFor(7, 2);
		assertEquals(500, GameState.gold);
		assertEquals(0, canvas.game.scene);
		assertEquals(9*16, canvas.game.hero.posX);

		// Without a save, entry 0 starts a new game too.
		toMainMenu();
		press(-5);
		assertEquals(1, GameCanvas.state);
		waitFor(7, 80);
	}

	@Test
	public void walkingIsStoppedByWallsAndPeopleAndTheExitsLeadBetweenTheScenes()
	{
		newGame();
		Sprite leader = canvas.game.hero;
		// Three tiles left take x from 9 to 6 tiles. The later walks end early at the villager,
		// the merchant and the wall, short of the tiles asked for.
		walk(-3, 3);
		assertEquals(6*16, leader.posX);
		walk(-1, 5);
		assertEquals("the villager stops the walk", 10*16, leader.posY);
		walk(-4, 3);
		walk(-1, 8);
		assertEquals("the merchant stops the walk", 4*16, leader.posY);
		walk(-3, 20);
		assertEquals("the wall stops the walk", 16, leader.posX);
		assertTrue(Viewport.originY < 10*16);

		// The walk down reaches the exit (15) and loads scene 1 at y 16 with the viewport at 0.
		// One step up returns to scene 0 at tile y 22, with the viewport origin at 4 tiles.
		walk(-4, 8);
		walk(-2, 19);
		assertEquals(15, GameCanvas.state);
		waitFor(1, 12);
		waitFor(7, 60);
		assertEquals(1, canvas.game.scene);
		assertEquals(16, canvas.game.hero.posY);
		assertEquals(0, Viewport.originY);
		walk(-1, 1);
		waitFor(7, 80);
		assertEquals(0, canvas.game.scene);
		assertEquals(22*16, canvas.game.hero.posY);
		assertEquals(4*16, Viewport.originY);
	}

	@Test
	public void talkingOpensThePagedDialogAndConfirmCloses()
	{
		newGame();
		walk(-3, 3);
		walk(-1, 2);
		// One frame lays out the dialog rows. Four downward presses stop at dialogRows-2, so the
		// view does not scroll past its last two rows, and one press up goes back one row.
		press(-5);
		assertEquals(10, GameCanvas.state);
		assertEquals("村民", GameCanvas.dialogTitle);
		frames(1);
		assertTrue(GameCanvas.dialogRows > 2);
		press(-2, -2, -2, -2);
		assertEquals(GameCanvas.dialogRows-2, GameCanvas.dialogTopRow);
		press(-1);
		assertEquals(GameCanvas.dialogRows-3, GameCanvas.dialogTopRow);
		press(-5);
		assertEquals(7, GameCanvas.state);
		assertFalse(GameCanvas.dialogActive);

		// The merchants' and the innkeeper's lines open their screens.
		walk(-4, 3);
		walk(-1, 8);
		// Two confirms pass the merchant's dialog into its screen (39). The gear merchant (34) and
		// the innkeeper (48) open the same way.
		press(-5, -5);
		assertEquals(39, GameCanvas.state);
		press(-2, -2, -5);
		assertEquals(7, GameCanvas.state);
		walk(-3, 6);
		walk(-1, 1);
		press(-5, -5);
		assertEquals(34, GameCanvas.state);
		press(-2, -2, -5);
		walk(-4, 12);
		walk(-1, 1);
		press(-5, -5);
		assertEquals(48, GameCanvas.state);
	}

	@Test
	public void pauseMenuContinuesShowsHelpAndSettingsAndReturnsToTheMainMenu()
	{
		newGame();
		// -6 opens the pause menu (3), and its entries lead to help (5) and settings (4). -1 wraps
		// to the last entry, which goes through 21 to the main menu.
		press(-6);
		assertEquals(3, GameCanvas.state);
		press(-5);
		assertEquals(7, GameCanvas.state);
		press(-6, -2, -2, -5);
		assertEquals(5, GameCanvas.state);
		press(-7);
		assertEquals(3, GameCanvas.state);
		press(-2, -2, -2, -5);
		assertEquals(4, GameCanvas.state);
		press(-7);
		assertEquals(3, GameCanvas.state);
		press(-1, -5);
		assertEquals(21, GameCanvas.state);
		waitFor(2, 12);
	}

	@Test
	public void aChestIsOpenedOnceAndItsRewardsGoIntoTheBags()
	{
		newGame();
		walk(-4, 5);
		walk(-1, 1);
		int gear = ByteTables.countUsed(ByteTables.equipmentBag);
		int items = ByteTables.countUsed(ByteTables.items);
		// The chest runs state 50 and sets its figure byte 2 to 1 by state 44. The number of new
		// bag entries then equals GameState.rewards.length. Once the byte is set, confirming at
		// the chest stays on the field.
		press(-5);
		assertEquals(50, GameCanvas.state);
		waitFor(44, 10);
		assertEquals(1, MapData.figures[0][4][2]);
		int rewards = GameState.rewards.length;
		waitFor(7, 40);
		assertEquals(rewards, ByteTables.countUsed(ByteTables.equipmentBag)-gear+ByteTables.countUsed(ByteTables.items)-items);
		assertTrue(canvas.messageText.startsWith("获得"));
		frames(12);
		press(-5);
		assertEquals("an open chest gives nothing more", 7, GameCanvas.state);
	}

	@Test
	public void hidingThePausesAndF2Resumes()
	{
		newGame();
		// hideNotify pauses into state 9 on the next frame. That pause ignores -5 and leaves on
		// -7.
		canvas.hideNotify();
		frames(1);
		assertEquals(9, GameCanvas.state);
		canvas.showNotify();
		press(-5);
		assertEquals(9, GameCanvas.state);
		press(-7);
		assertEquals(7, GameCanvas.state);
	}
}

/*
 * Checks the start sequence and each main menu entry by painting frames and pressing keys on a
 * fresh canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void logosSoundPromptLoadingAndTitleLeadToTheMainMenu()
	{
		GameCanvas.setMode((byte)-3);
		canvas = new GameCanvas();
		// The first logo lasts more than 44 frames, then state -2 leads to the sound prompt (12).
		// There -6 sets running and enters loading (20), then the title (0).
		frames(44);
		assertEquals(-3, GameCanvas.state);
		waitFor(-2, 2);
		waitFor(12, 50);
		press(-6);
		assertTrue(GameCanvas.running);
		assertEquals(20, GameCanvas.state);
		waitFor(0, 20);
		// A confirm before the title's frame 38 is ignored.
		press(-5);
		assertEquals("the title waits for its frame 38", 0, GameCanvas.state);
		frames(40);
		press(-5);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void mainMenuEntriesOpenSettingsHelpAboutAndQuit()
	{
		toMainMenu();
		// stateCounter is the menu cursor here: -3 from 0 wraps to 5, and three -4 presses go 5,
		// 0, 1, 2.
		press(-3);
		assertEquals("left wraps to the last entry", 5, GameCanvas.stateCounter);
		press(-4, -4, -4);
		assertEquals(2, GameCanvas.stateCounter);
		press(-5);
		assertEquals(4, GameCanvas.state);
		boolean music = GameCanvas.running;
		// In settings, -1 and -6 each flip running, so the second toggle restores it.
		press(-1);
		assertEquals(!music, GameCanvas.running);
		press(-6);
		assertEquals(music, GameCanvas.running);
		press(-7);
		assertEquals(2, GameCanvas.state);

		press(-4, -4, -4, -5);
		assertEquals(5, GameCanvas.state);
		// Help stops at its last page, 2, and at page 0 going back.
		press(-4, -4, -4, -4);
		assertEquals("help has three pages", 2, GameCanvas.stateCounter);
		press(-3, -3, -3);
		assertEquals(0, GameCanvas.stateCounter);
		press(-7);
		press(-4, -4, -4, -4, -5);
		assertEquals(6, GameCanvas.state);
		press(-4);
		assertEquals("about has one page", 0, GameCanvas.stateCounter);
		press(-7);

		// A MIDlet is wired in so that quitting (19) can end it. GameMIDlet.instance is cleared on
		// the tenth frame, not before.
		GameMIDlet midlet = new GameMIDlet();
		midlet.canvas = canvas;
		GameMIDlet.instance = midlet;
		press(-3, -5);
		assertEquals(19, GameCanvas.state);
		frames(9);
		assertSame(midlet, GameMIDlet.instance);
		frames(1);
		assertNull("the MIDlet has ended", GameMIDlet.instance);
	}
}

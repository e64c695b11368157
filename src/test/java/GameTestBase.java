import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the device as the emulator does, builds the real GameCanvas, presses keys and paints
 * frames. Each test class runs in a JVM of its own.
 */
public abstract class GameTestBase
{
	static Graphics graphics;
	GameCanvas canvas;

	@BeforeClass
	public static void device()
	{
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"});
		graphics = Image.createImage(240, 320).getGraphics();
	}

	void frames(int count)
	{
		for(int i = 0; i<count; i++)
			canvas.paint(graphics);
	}

	// Each key is pressed, released and followed by one frame.
	void press(int... keys)
	{
		for(int key : keys)
		{
			canvas.keyPressed(key);
			canvas.keyReleased(key);
			frames(1);
		}
	}

	// Paints until the state is reached, at most limit frames.
	void waitFor(int state, int limit)
	{
		for(int i = 0; i<limit && GameCanvas.state != state; i++)
			frames(1);
		org.junit.Assert.assertEquals(state, GameCanvas.state);
	}

	// A new canvas through the logos, the sound prompt (music off), loading and the title.
	void toMainMenu()
	{
		GameCanvas.setMode((byte)-3);
		canvas = new GameCanvas();
		waitFor(12, 100);
		press(-7);
		waitFor(0, 20);
		frames(40);
		press(-5);
		waitFor(2, 1);
	}

	// Main menu entry 1, confirmed: a new game, walked in.
	void newGame()
	{
		toMainMenu();
		press(-4, -5, -6);
		waitFor(7, 80);
	}

	// Holds a direction key for the given number of tiles.
	void walk(int key, int tiles)
	{
		canvas.keyPressed(key);
		frames(tiles*4-1);
		canvas.keyReleased(key);
		frames(4);
	}

	Sprite member(int i)
	{
		return canvas.game.heroes[GameState.partyOrder[i]];
	}
}

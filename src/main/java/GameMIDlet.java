/*
 * Shows one GameCanvas and runs a thread that repaints it, waits for the paint, then sleeps 100
 * ms; destroyApp stops the music and clears instance, which ends that loop, and quit does both
 * then notifies destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one GameCanvas and repaints it about ten times a second.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
	static GameMIDlet instance;
	GameCanvas canvas;

	protected void startApp()
	{
		// Makes a second startApp call do nothing.
		if(canvas != null)
			return;
		instance = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(this).start();
	}

	public void run()
	{
		while(instance == this){
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(100);
			}
			catch(InterruptedException e) {
			}
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.sound.pauseAll();
		instance = null;
	}

	static void quit()
	{
		GameMIDlet midlet = instance;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one tune at a time through MMAPI. A machine without sound plays nothing.
 */
public final class SoundManager
{
	Player player;
	int track = -1;

	// Loops /<track>.mid; does nothing when that tune already plays.
	void playMusic(int track)
	{
		if(this.track == track)
			return;
		pauseAll();
		this.track = track;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/"+track+".mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		}
		catch(Exception e) {
			player = null;
		}
	}

	void pauseAll()
	{
		track = -1;
		if(player == null)
			return;
		try {
			player.close();
		}
		catch(Exception e) {
		}
		player = null;
	}
}

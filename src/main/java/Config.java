/**
 * The story flags, saved with the game.
 */
public final class Config
{
	static byte[] flags = new byte[40];

	// Sets flags from to to (both included) to 1.
	static void setFlag(int from, int to)
	{
		for(int i = from; i<=to; i++)
			flags[i] = 1;
	}
}

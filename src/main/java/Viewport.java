/**
 * The view's top-left corner in map pixels; Painter shifts every entry by it.
 */
public final class Viewport
{
	public static int originX;
	public static int originY;
	public static final int width = 240;

	public static void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}
}

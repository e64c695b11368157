import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The draw list. Each call stores one entry in map coordinates with its layer; GameCanvas sorts
 * the list by layer and draws it with drawSprite at the end of each frame.
 */
public final class Painter
{
	static final int MAX = 2048;
	static int spriteCount;
	static int[] spriteDepth = new int[MAX];
	static int[] spriteOrder = new int[MAX];
	// Per entry: kind, x, y, width, height, source x or start angle, source y or arc angle, fill,
	// anchor, colour, outline colour (-1 for none), transform.
	static int[][] entries = new int[MAX][12];
	static String[] texts = new String[MAX];
	static Image[] images = new Image[MAX];
	static Hashtable cache = new Hashtable();

	static Image getImage(int id)
	{
		Image image = (Image)cache.get(new Integer(id));
		if(image == null){
			try {
				image = Image.createImage("/"+id+".png");
			}
			catch(java.io.IOException e) {
				throw new RuntimeException("image "+id+": "+e);
			}
			cache.put(new Integer(id), image);
		}
		return image;
	}

	// Forgets the loaded images except those listed.
	static void releaseImages(int[] keep)
	{
		Hashtable kept = new Hashtable();
		for(int i = 0; i<keep.length; i++)
		{
			Integer id = new Integer(keep[i]);
			if(cache.get(id) != null)
				kept.put(id, cache.get(id));
		}
		cache = kept;
	}

	private static void add(int kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor, int color, int outline, int transform, String text, Image image, int layer)
	{
		if(spriteCount == MAX)
			return;
		int[] e = entries[spriteCount];
		e[0] = kind; e[1] = x; e[2] = y; e[3] = w; e[4] = h; e[5] = a; e[6] = b;
		e[7] = fill?1:0; e[8] = anchor; e[9] = color; e[10] = outline; e[11] = transform;
		texts[spriteCount] = text;
		images[spriteCount] = image;
		spriteDepth[spriteCount] = layer;
		spriteOrder[spriteCount] = spriteCount;
		spriteCount++;
	}

	static void drawRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer)
	{
		add(kind, x, y, w, h, 0, 0, fill, anchor, color, -1, 0, null, null, layer);
	}

	static void drawArc(byte kind, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor, int color, int layer)
	{
		add(kind, x, y, w, h, startAngle, arcAngle, fill, anchor, color, -1, 0, null, null, layer);
	}

	static void drawText(byte kind, String text, int x, int y, int anchor, int color, int layer)
	{
		add(kind, x, y, 0, 0, 0, 0, false, anchor, color, -1, 0, text, null, layer);
	}

	// The text is drawn in the outline colour one pixel around, then in its colour.
	static void drawText(byte kind, String text, int x, int y, int anchor, int outline, int color, int layer)
	{
		add(kind, x, y, 0, 0, 0, 0, false, anchor, color, outline, 0, text, null, layer);
	}

	static void drawImage(int id, int x, int y, int anchor, byte transform, int layer)
	{
		Image image = getImage(id);
		add(3, x, y, image.getWidth(), image.getHeight(), 0, 0, false, anchor, 0, -1, transform, null, image, layer);
	}

	// frame is {x, y, width, height} inside the image.
	static void drawImage(int id, int x, int y, byte[] frame, int anchor, byte transform, int layer)
	{
		drawRegion(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	static void drawImage(int id, int x, int y, short[] frame, int anchor, byte transform, int layer)
	{
		drawRegion(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	static void drawRegion(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte transform, int layer)
	{
		if(w > 0 && h > 0)
			add(3, x, y, w, h, srcX, srcY, false, anchor, 0, -1, transform, null, getImage(id), layer);
	}

	// The digits of value, from frames of the image, right-aligned on x.
	static void drawNumber(int value, int x, int y, byte[][] frames, int imageId, int spacing, int layer)
	{
		String digits = Integer.toString(Math.abs(value));
		for(int i = digits.length()-1; i>=0; i--)
		{
			byte[] frame = frames[digits.charAt(i)-'0'];
			drawImage(imageId, x, y, frame, Graphics.BOTTOM | Graphics.RIGHT, (byte)0, layer);
			x -= frame[2]+spacing;
		}
	}

	// Draws entry i on the screen, shifted by the view origin.
	static void drawSprite(Graphics g, int i)
	{
		int[] e = entries[i];
		int x = e[1]-Viewport.originX;
		int y = e[2]-Viewport.originY;
		g.setColor(e[9]);
		if(e[0] == 3){
			g.drawRegion(images[i], e[5], e[6], e[3], e[4], e[11], x, y, e[8]);
			return;
		}
		if(e[0] == 4){
			if(e[10] != -1){
				g.setColor(e[10]);
				for(int dx = -1; dx<=1; dx++)
					for(int dy = -1; dy<=1; dy++)
						g.drawString(texts[i], x+dx, y+dy, e[8]);
				g.setColor(e[9]);
			}
			g.drawString(texts[i], x, y, e[8]);
			return;
		}
		// Rectangles and arcs take MIDP anchors too.
		if((e[8] & Graphics.HCENTER) != 0)
			x -= e[3]/2;
		else if((e[8] & Graphics.RIGHT) != 0)
			x -= e[3];
		if((e[8] & Graphics.VCENTER) != 0)
			y -= e[4]/2;
		else if((e[8] & Graphics.BOTTOM) != 0)
			y -= e[4];
		if(e[0] == 2){
			if(e[7] == 1)
				g.fillArc(x, y, e[3], e[4], e[5], e[6]);
			else
				g.drawArc(x, y, e[3], e[4], e[5], e[6]);
		}else if(e[7] == 1)
			g.fillRect(x, y, e[3], e[4]);
		else
			g.drawRect(x, y, e[3]-1, e[4]-1);
	}
}

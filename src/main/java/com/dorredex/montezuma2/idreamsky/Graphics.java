package com.dorredex.montezuma2.idreamsky;

/**
 * Drawing calls of the game, with the anchors of the game code (20 is TOP|LEFT, 3 is
 * HCENTER|VCENTER, 0 counts as TOP|LEFT). GraphicsCanvas draws them on an Android canvas.
 */
public abstract class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/** The alpha byte is ignored: colours are always opaque. */
	public abstract void setColor(int rgb);

	public abstract void fillRect(int x, int y, int w, int h);

	public abstract void drawString(String s, int x, int y, int anchor);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
			int xDst, int yDst, int anchor);

	public abstract void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h,
			boolean processAlpha);

	/** Angles in degrees, counter-clockwise from 3 o'clock. */
	public abstract void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	/** Replaces the clip. */
	public abstract void setClip(int x, int y, int w, int h);

	/** Adds to the translation already made. */
	public abstract void translate(int dx, int dy);

	/** Fills the clip with the colour, blended over what is there. */
	public abstract void drawARGB(int a, int r, int g, int b);
}

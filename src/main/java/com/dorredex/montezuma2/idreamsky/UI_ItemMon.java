/*
 * Base for on-screen UI items: the constructor places a rectangle relative to the owning view's
 * size, and each input handler returns false, so subclasses override only the events they consume.
 */
package com.dorredex.montezuma2.idreamsky;

public class UI_ItemMon
{
	public int ID;
	public int[] rect;
    public int[] point = new int[2];

	protected UI_BaseView p;

	public boolean enabled;
	
	public UI_ItemMon(UI_BaseView targetManager, int x, int y, int w, int h, int refX, int refY, int align, int id) {
		p = targetManager;
		ID = id;
		enabled = true;
		int bx = x;
		int by = y;
		int pwidth = p.Width;
		int pheight = p.Height;
		// Align bits: 1 centres x, 2 centres y, 8 measures x from the right edge, 32 measures y
		// from the bottom, and later checks override earlier ones. For example, with view width
		// 240, align 8 and x=10, bx is 230 and `rect[0]` is 230 − refX.
		if ((align & 1) == 1)
			bx = (pwidth >> 1) + x;
		if ((align & 2) == 2)
			by = (pheight >> 1) + y;
		if ((align & 8) == 8)
			bx = pwidth - x;
		if ((align & 32) == 32)
			by = pheight - y;
		// `rect` holds left, top, right, bottom, and `point` is its centre.
		rect = new int[4];
		rect[0] = bx - refX;
		rect[1] = by - refY;
		rect[2] = rect[0] + w;
		rect[3] = rect[1] + h;
        point[0] = rect[0] + (w >> 1);
        point[1] = rect[1] + (h >> 1);
	}

    public boolean keyPressed(int n) {
        return false;
	}

    public boolean keyReleased(int n) {
        return false;
	}

    public boolean keyRepeated(int n) {
        return false;
	}

    public boolean pointerPressed(int x, int y) {
        return false;
	}

    public boolean pointerDragged(int x, int y) {
        return false;
	}

    public boolean pointerReleased(int x, int y) {
        return false;
	}
}

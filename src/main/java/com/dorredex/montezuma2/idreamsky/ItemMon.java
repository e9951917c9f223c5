package com.dorredex.montezuma2.idreamsky;

/**
 * Base for positioned UI items. Every input handler returns false, meaning the event was not
 * consumed; subclasses override the ones they handle.
 */
public class ItemMon {
	
	protected BaseView p;
	public int point[];					// центральна€ точка прямоугольника
	public int rect[];					// границы, XYX2Y2
	public int ID;
	public boolean enabled;
	
	/**
	 * general part
	 * @param x x
	 * @param y y
	 * @param w width
	 * @param h height
	 * @param refX rX
	 * @param refY rY
	 * @param align (base) alignment for parent
	 * @param ID item ID
	 */
	public ItemMon(BaseView parent, int x, int y, int w, int h, int refX, int refY, int align, int ID) {
		p = parent;
		this.ID = ID;
		point = new int[2];
		enabled = true;
		int bx = x, by = y;
		int pwidth = p.Width, pheight = p.Height;
		
		// Align bits: 1 centres x, 2 centres y, 8 measures x from the right edge, 32 measures y
		// from the bottom. Bits 8 and 32 are tested later, so they win over 1 and 2.
		if ( (align & 1) == 1) {
			bx = (pwidth>>1) + x;
		}
		if ( (align & 2) == 2) {
			by = (pheight>>1) + y;
		}
		if ( (align & 8) == 8) {
			bx = pwidth - x;
		}
		if ( (align & 32) == 32) {
			by = pheight - y;
		}
		// define component rect with correct refX, refY,
		rect = new int[4];
		// Example: align 1, parent Width 240, x 10 and refX 20 give bx 130 and rect[0] 110.
		rect[0] = bx - refX;
		rect[1] = by - refY;
		rect[2] = rect[0] + w;
		rect[3] = rect[1] + h;
		// define point
		point[0] = rect[0] + (w>>1);
		point[1] = rect[1] + (h>>1);
	}

	public boolean keyPressed(int keyCode) {
		return false;
	}
	
	public boolean keyReleased(int keyCode) {
		return false;
	}
	
	public boolean keyRepeated(int keyCode) {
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

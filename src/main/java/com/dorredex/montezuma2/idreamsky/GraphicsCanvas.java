package com.dorredex.montezuma2.idreamsky;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Graphics on an Android canvas. MidletViewCanvas hands it a new canvas each frame, already
 * translated by iTranslateX and iTranslateY; colour, clip and translation carry over, so the
 * clip is set again on each new canvas. The clip is kept untranslated and starts as the whole
 * canvas.
 */
public class GraphicsCanvas extends Graphics {

	public android.graphics.Canvas canvas;

	public int iTranslateX = 0;
	public int iTranslateY = 0;

	private android.graphics.Canvas clipped = null;
	private int clipX, clipY, clipW = -1, clipH = -1;
	private final Paint paint = new Paint();

	public GraphicsCanvas() {
	}

	GraphicsCanvas(android.graphics.Canvas canvas) {
		this.canvas = canvas;
	}

	/** The current canvas, with the clip set on it when it is new. */
	private android.graphics.Canvas target() {
		if (canvas != clipped) {
			clipped = canvas;
			if (clipW < 0) {
				clipW = canvas.getWidth();
				clipH = canvas.getHeight();
			}
			applyClip();
		}
		return canvas;
	}

	private void applyClip() {
		int x = clipX - iTranslateX, y = clipY - iTranslateY;
		canvas.clipRect(x, y, x + clipW, y + clipH, Region.Op.REPLACE);
	}

	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		target().drawRect(x, y, x + w, y + h, paint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		Font font = Font.getDefaultFont();
		Paint p = font.paint;
		p.setColor(paint.getColor());
		int w = font.stringWidth(s);
		x -= (anchor & HCENTER) != 0 ? w / 2 : (anchor & RIGHT) != 0 ? w : 0;
		if ((anchor & BASELINE) == 0) {
			int h = font.getHeight();
			y += font.getBaselinePosition()
					- ((anchor & VCENTER) != 0 ? h / 2 : (anchor & BOTTOM) != 0 ? h : 0);
		}
		target().drawText(s, x, y, p);
	}

	/** Nothing is drawn for a missing image. */
	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** Only the transform 0 (none) is used by the game. */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
			int xDst, int yDst, int anchor) {
		xDst -= (anchor & HCENTER) != 0 ? w / 2 : (anchor & RIGHT) != 0 ? w : 0;
		yDst -= (anchor & VCENTER) != 0 ? h / 2 : (anchor & BOTTOM) != 0 ? h : 0;
		target().drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + w, ySrc + h),
				new Rect(xDst, yDst, xDst + w, yDst + h), null);
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h,
			boolean processAlpha) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(rgb, offset, scanlength, 0, 0, w, h);
		b.setHasAlpha(processAlpha);
		target().drawBitmap(b, x, y, null);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		target().drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
	}

	public int getClipX() {
		target();
		return clipX - iTranslateX;
	}

	public int getClipY() {
		target();
		return clipY - iTranslateY;
	}

	public int getClipWidth() {
		target();
		return clipW;
	}

	public int getClipHeight() {
		target();
		return clipH;
	}

	public void setClip(int x, int y, int w, int h) {
		target();
		clipX = x + iTranslateX;
		clipY = y + iTranslateY;
		clipW = w;
		clipH = h;
		applyClip();
	}

	public void translate(int dx, int dy) {
		target();
		iTranslateX += dx;
		iTranslateY += dy;
		canvas.translate(dx, dy);
	}

	public void drawARGB(int a, int r, int g, int b) {
		target().drawARGB(a, r, g, b);
	}
}

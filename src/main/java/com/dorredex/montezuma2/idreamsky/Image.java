package com.dorredex.montezuma2.idreamsky;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an Android bitmap. Images from files, bytes or pixels are immutable; one made
 * by size is mutable, starts white and is drawn on through getGraphics.
 */
public class Image {

	public Bitmap bitmap;

	public String filename;

	protected Image() {
	}

	/** Runs once the factory has set bitmap and filename. */
	protected void init() {
	}

	private static Image create(Bitmap bitmap, String filename) {
		Image img = new Image();
		img.bitmap = bitmap;
		img.filename = filename;
		img.init();
		return img;
	}

	/**
	 * Reads the image from the assets (AppCtrl.getResourceAsStream); throws when the file is
	 * missing or is not an image.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream is = AppCtrl.getResourceAsStream(name);
		if (is == null) {
			throw new IOException("no resource " + name);
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		if (bitmap == null) {
			throw new IOException("not an image: " + name);
		}
		return create(bitmap, name);
	}

	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return create(bitmap, null);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image");
		}
		return create(bitmap, null);
	}

	/** Without processAlpha every pixel is opaque. */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Bitmap bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
		bitmap.setHasAlpha(processAlpha);
		return create(bitmap, null);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Graphics getGraphics() {
		return new GraphicsCanvas(new android.graphics.Canvas(bitmap));
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
	}
}

package com.idreamsky.gc.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the game-center SDK: loads a product's icon from its address into a view, which
 * keeps its picture when there is no icon or it does not load.
 */
public class BitmapRequest {

	public static void fillImageView(final String icon, final ImageView view) {
		if (icon == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(icon).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						view.post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}

package com.dorredex.montezuma2.idreamsky;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The program's host under Robolectric: starts Application as Android does, gives its view a
 * 480x320 surface that keeps the frames the game posts, and passes taps and keys to the view.
 * The game runs on its own threads in real time; the host runs the main looper meanwhile. Music
 * and effects go to Robolectric's MediaPlayer and SoundPool, which record what plays.
 */
class Host implements SurfaceHolder {

	static final int WIDTH = 480, HEIGHT = 320;

	final ActivityController<Application> activity;
	final MidletView view;
	private final Bitmap surface = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Bitmap posted = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final android.graphics.Canvas postedCanvas = new android.graphics.Canvas(posted);
	private int frames;

	/**
	 * Robolectric's SoundPool gives a sound loaded from an AssetFileDescriptor (as SoundPoolManager
	 * loads the effects) no id; this loads each under its offset in the package.
	 * robolectric.properties names it, so the host always has it.
	 */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		static volatile Pool last;

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			last = this;
			return afd == null ? 0 : load(String.valueOf(afd.getStartOffset()), priority);
		}
	}

	/** Starts the program; one program a test process, as AppCtrl keeps its thread in a static. */
	Host() {
		// Robolectric's MediaPlayer refuses a data source it has no media info for (SoundManager
		// then keeps no player); every track here is an hour long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		activity = Robolectric.buildActivity(Application.class).create().start().resume().visible();
		view = AppCtrl.midletview;
		view.surfHolder = this;
		view.surfaceCreated(this);
		view.surfaceChanged(this, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
	}

	/** Lets the game run for the given time, running the main looper. */
	void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds; fails after the given time. */
	void until(String what, long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " on "
						+ GameView.getCurrent() + ", window " + MenuSteps.window());
			}
			run(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A tap: press, a few ticks, release, a few ticks. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(150);
		touch(MotionEvent.ACTION_UP, x, y);
		run(200);
	}

	/** A press moved to another point and released there. */
	void drag(int x, int y, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(150);
		touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		run(100);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		run(150);
		touch(MotionEvent.ACTION_UP, toX, toY);
		run(200);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		handled();
	}

	/**
	 * Waits, up to two seconds, until the game has drawn two frames: a tick has taken the event.
	 * A game tick that runs long would otherwise see two taps as one.
	 */
	private void handled() {
		int end = frames() + 2;
		long limit = System.currentTimeMillis() + 2000;
		while (frames() < end && System.currentTimeMillis() < limit) {
			run(10);
		}
	}

	/** A key press and release, as Android's key events. */
	void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		handled();
		run(150);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		handled();
		run(200);
	}

	/** The last frame the game posted. */
	synchronized Bitmap frame() {
		return posted.copy(Bitmap.Config.ARGB_8888, false);
	}

	synchronized int frames() {
		return frames;
	}

	void save(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// The surface.

	public android.graphics.Canvas lockCanvas() {
		return new android.graphics.Canvas(surface);
	}

	public android.graphics.Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public synchronized void unlockCanvasAndPost(android.graphics.Canvas canvas) {
		postedCanvas.drawBitmap(surface, 0, 0, null);
		frames++;
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Surface getSurface() {
		return null;
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, WIDTH, HEIGHT);
	}
}

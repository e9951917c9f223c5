/*
 * Device display facade kept as a single shared instance. getDisplay creates it lazily, and its
 * constructor looks up the Android vibrator service once through AppCtrl.context. setCurrent
 * switches screens by storing the active Displayable and Canvas in AppCtrl's static fields and
 * firing the unset/set hooks. Colour, border and image-size queries check their argument and
 * return fixed values.
 */
package com.dorredex.montezuma2.idreamsky;

import android.content.Context;
import android.os.Vibrator;

public class Display {

	public static final int ALERT = 3;

	public static final int CHOICE_GROUP_ELEMENT = 2;

	public static final int COLOR_BACKGROUND = 0;

	public static final int COLOR_BORDER = 4;

	public static final int COLOR_FOREGROUND = 1;

	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;

	public static final int COLOR_HIGHLIGHTED_BORDER = 5;

	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;

	public static final int LIST_ELEMENT = 1;

	private static Display display = null;

	private static Vibrator vibrator = null;

	public Display() {
		if (vibrator == null) {
			vibrator = (Vibrator) AppCtrl.context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * The MIDlet argument is not used; every caller after the first gets the same instance.
	 */
	public static Display getDisplay(MIDlet m) {

		if (display == null) {
			display = new Display();

		}

		return display;
	}

	public int getColor(int colorSpecifier) {

		switch (colorSpecifier) {
		case COLOR_BACKGROUND:
		case COLOR_FOREGROUND:
		case COLOR_HIGHLIGHTED_BACKGROUND:
		case COLOR_HIGHLIGHTED_FOREGROUND:
		case COLOR_BORDER:
		case COLOR_HIGHLIGHTED_BORDER:
			break;
		default:
			throw new IllegalArgumentException();
		}
		return 0xDDDDDD;
	}

	public int getBorderStyle(boolean highlighted) {
		return 0;
	}

	public boolean isColor() {
		return true;
	}

	public int numAlphaLevels() {
		return 0xFF;
	}

	public int numColors() {
		return 0xFFFFFF;
	}

	public Displayable getCurrent() {
		return AppCtrl.currentDisplayable;
	}

	public void setCurrent(Displayable nextDisplayable) {

		// The old screen's onUnsetCurrent runs before the swap and the new screen's onSetCurrent
		// runs after it, all under this object's lock.
		synchronized (this) {

			if (AppCtrl.currentDisplayable != null) {
				AppCtrl.currentDisplayable.onUnsetCurrent();

			}

			AppCtrl.currentDisplayable = nextDisplayable;

			// currentCanvas changes only for Canvas screens; switching to another Displayable or
			// to null leaves the previous canvas recorded.
			if (nextDisplayable != null && nextDisplayable instanceof Canvas) {
				AppCtrl.currentCanvas = (Canvas) nextDisplayable;

			}

			if (AppCtrl.currentDisplayable != null) {
				AppCtrl.currentDisplayable.onSetCurrent();

			}
		}
	}

	/**
	 * The alert is only checked for null and is not shown; nextDisplayable becomes current
	 * directly.
	 */
	public void setCurrent(Alert alert, Displayable nextDisplayable) {

		if (alert == null || nextDisplayable == null) {
			throw new NullPointerException();

		}

		if (nextDisplayable instanceof Alert) {
			throw new IllegalArgumentException();

		}

		setCurrent(nextDisplayable);

	}

	public void setCurrentItem(Item item) {
		if (item == null) {
			throw new NullPointerException();

		}

		// The item must sit inside a container that is not an Alert; that container is then shown.
		if (item.container == null || item.container instanceof Alert) {
			throw new IllegalStateException();

		}

		setCurrent(item.container);

	}

	public void callSerially(Runnable r) {
		// Each call starts its own thread, so the runnable runs asynchronously with respect to the
		// caller.
		new Thread(r).start();
	}

	public boolean flashBacklight(int duration) {
		if (duration < 0) {
			throw new IllegalArgumentException();
		}

		return false; // backlight not supported
	}

	public boolean vibrate(int duration) {

		if (duration < 0) {
			throw new IllegalArgumentException();
		}

		boolean success = false;

		// Returns true once vibration is requested, and false when no vibrator service was
		// obtained.
		if (vibrator != null) {
			vibrator.vibrate(duration);
			success = true;
		}
		return success;
	}

	public int getBestImageWidth(int imageType) {
		switch (imageType) {
		case LIST_ELEMENT:
		case CHOICE_GROUP_ELEMENT:
		case ALERT:
			break;
		default:
			throw new IllegalArgumentException();
		}

		return 0;
	}

	public int getBestImageHeight(int imageType) {
		switch (imageType) {
		case LIST_ELEMENT:
		case CHOICE_GROUP_ELEMENT:
		case ALERT:
			break;
		default:
			throw new IllegalArgumentException();
		}

		return 0;
	}

}

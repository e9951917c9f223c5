package com.dorredex.montezuma2.idreamsky;

/**
 * A Displayable the game draws itself. Display.setCurrent reaches showNotify and hideNotify
 * through the onSetCurrent and onUnsetCurrent hooks, and repaint draws at once through the
 * view of AppCtrl.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;

	/**
	 * The size comes from the view, as a Canvas reads it before it becomes current.
	 */
	protected Canvas() {
		MidletView view = AppCtrl.midletview;
		if (view != null) {
			iWidth = view.iWidth;
			iHeight = view.iHeight;
		}
	}

	protected abstract void paint(Graphics g);

	public void repaint() {
		MidletView view = AppCtrl.midletview;
		if (view != null) {
			view.draw(this);
		}
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Maps the DPAD codes of MidletView (19 up, 20 down, 21 left, 22 right, 23 centre) to the
	 * game actions; any other code has none.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case 19: return UP;
		case 20: return DOWN;
		case 21: return LEFT;
		case 22: return RIGHT;
		case 23: return FIRE;
		default: return 0;
		}
	}

	/**
	 * The window is always full screen (AppCtrl.onCreate).
	 */
	public void setFullScreenMode(boolean mode) {
	}

	@Override
	protected void onSetCurrent() {
		showNotify();
	}

	@Override
	protected void onUnsetCurrent() {
		hideNotify();
	}
}

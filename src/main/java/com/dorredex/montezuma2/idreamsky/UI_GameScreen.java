package com.dorredex.montezuma2.idreamsky;

/**
 * <p>Main class for work with UI screens.</p>
 * <p>Handles validation, input processing and painting of the screen.</p>
 */
public class UI_GameScreen extends UI_BaseView {

	private boolean isInited;
	private boolean isStart;
	protected int[][] touch;
	protected boolean valid;
	
	public boolean keySoftLeft, keySoftRight; 
	
	
	public UI_GameScreen() {
		this.Height = GameView.Height;
		this.Width = GameView.Width;
	}

    public static int getGameAction(int keyCode) {
		return Gamelet.gameView.getGameAction(keyCode);
	}
	
	/**
	 * <p>The initialization is called at the first call of _validate().</p>
	 * <p>Initialization is called only once.</p>
	 * @see #validate()
	 */
	public void init() {
	}

	/** 
	 * <p>Called from _validate() when the screen is not valid.</p>
	 **/
	public void validate() {
	}

	/**
	 * <p>Paint everything with call the method {@link #paintUI()}.</p>
	 */
	public final void paint() {
		// Order matters: the screen body is painted first, then the items on top, with hooks
		// before and after.
		if (isStart) {
			onBeforePaintUI();
			
			paintUI();
			
			drawItems();
			
			onAfterPaintUI();
		}
	}

	/**
	 * <p>Control logic.</p>
	 */
	public final void _process() {
		// Input recorded by the _pointer and _key methods is replayed here, each kind at most once
		// per frame. Only the last recorded event of each kind survives. Touch mode ignores keys,
		// and key mode ignores the pointer.
		if (isStart) {
			if (Game.isTouch) {
				/** Эмуляция нажатие на клавишу */
				if (isPressed) {
					pointerPressed(pressedPos[0], pressedPos[1]);
					isPressed = false;
				}

				if (isDragged) {
					pointerDragged(draggedPos[0], draggedPos[1]);
					isDragged = false;
				}

				/** Эмуляция отпускания клавиши */
				if (isReleased) {
					pointerReleased(releasedPos[0], releasedPos[1]);
					isReleased = false;
				}

			} else {

				/** Эмуляция нажатия клавиши */
				if (isKeyPressed) {
					keyPressed(keyCodePressed);
					isKeyPressed = false;
				}

				/** Эмуляция отпускания клавиши */
				if (isKeyReleased) {
					keyReleased(keyCodeReleased);
					isKeyReleased = false;
				}
			}
			/** Общий для всех UI вызов */
			process();
		}
	}
	
	/**
	 * <p>Initialization and setting changes.</p>
	 */
	public final void _validate() {
		// init() runs once, no matter how often the screen is validated.
		if (!isInited) {
			init();
			isInited = true;
		}
		
		// Each validation clears the touch selection and the released item. The key-mode selection
		// is kept.
		if (Game.isTouch) {
			selected = -1;
		}
		released = -1;

		if (!valid) {
			validate();
			System.gc();
		}
		valid = true;
	}

	/**
	 * Marks the screen as not valid.
	 */
	public final void _invalidate() {
		valid = false;
	}

	/**
	 * 
	 * @return The state is valid or not
	 */
	public final boolean _isValid() {
		return valid;
	}

	/** Starts painting and processing */
	public final void start() {
		isStart = true;
	}
	
	/** Stops painting and processing */
	public final void stop() {
		isStart = false;
	}
	

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		
		// Soft keys only set flags and never move the selection.
		if (keyCode == GameView.KEY_LEFTSOFT || keyCode == GameView.KEY_LEFTSOFT2) {
			keySoftLeft = true;
		}
		else if (keyCode == GameView.KEY_RIGHTSOFT || keyCode == GameView.KEY_RIGHTSOFT2) {
			keySoftRight = true;
		} else
		if (itemsCount > 0) {
			int key = convertKey(keyCode);
			// Key 4 activates the selected item. Keys 0–3 move the selection to the nearest item
			// in that direction, unless the selected enabled item consumes the key itself.
			if (key == 4 &&
					selected >= 0) {
				onItemPressed(items[selected]);
			} else
			if ((key == 1 || key == 0 || 
					key == 2 || key == 3) && 
					!(selected >= 0 && 
						items[selected].enabled &&
						items[selected].keyPressed(keyCode))) {
				/** Move selection to the nearest item in the key direction */
				selected = GameUtil.getNearPoint(selected, key, items, itemsCount, new int[] {1,1,1,1});
			}
			// Marks the key as handled.
			this.keyCode = 0;
		}
	}
	
	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		// Releasing any key clears both soft-key flags.
		keySoftLeft = keySoftRight = false;
	}

	/**
	 * Called with the result of a modal window.
	 */
	public void modalResult(UI_Window wnd, int mr) {
	}

}

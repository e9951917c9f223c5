package com.dorredex.montezuma2.idreamsky;

/**
 * <p>The base class of the UI_ classes.</p>
 * <p>
 * Support for key and touch events.<br>
 * Manages UI items (addButton, onItemPressed, downTouch, etc.).
 * Subclasses may override drawItem(UI_ItemMon item, int state) and onItemPressed(UI_ItemMon item).
 * </p>
 */
public class UI_BaseView {

	protected boolean isDragged;

	
	protected int keyCodePressed, keyCodeReleased;
	protected boolean isKeyPressed;
	protected boolean isKeyReleased;
	protected boolean isPressed, isReleased;
	protected int pX, pY;
	/** Index of the selected and released item */
	protected int selected = -1, released = -1;
	/**
	 * Latest pointer coordinates, stored by the _pointer methods and replayed later by
	 * UI_GameScreen._process().
	 */
	protected int[] pressedPos = new int[2], draggedPos = new int[2], releasedPos = new int[2];
	/** The container items */
	protected UI_ItemMon[] items;
	/**
	 * Number of used slots in items; slots from itemsCount up to itemCapacity are null.
	 */
	protected int itemsCount;
	
	/**
	 * <p>The key code that is pressed at the moment.</p>
	 * <p>Set in keyPressed(int) and cleared in keyReleased(int)</p>
	 * @see #keyPressed(int)
	 * @see #keyReleased(int)
	 */
	protected int keyCode;

    /**
     * View origin. Pointer coordinates are made relative to it before hit testing.
     */
    protected int x, y, Width, Height;


	/** Get view height.
	 * @return Height
	 */
	public int getHeight() { return Height; }

	/** Get view width.
	 * @return Width */
	public int getWidth() { return Width; }

	public void addButton(int[] rect, int textID) {
		addButton(rect[0], rect[1], rect[2], rect[3], textID, 0, 0, 0);
	}

	public void addButton(int[] rect, int textID, int align) {
		addButton(rect[0], rect[1], rect[2], rect[3], textID, 0, 0, align);
	}

	public void addButton(int[] rect, int textID, int refX, int refY, int align) {
		addButton(rect[0], rect[1], rect[2], rect[3], textID, refX, refY, align);
	}


	public void addButton(int x, int y, int w, int h, int textID) {
		// ID -1 lets addItem() use the item's index as its ID.
		addButton(x, y, w, h, textID, -1, 0, 0, 0);
	}

	/**
	 * <p>Add a button for further interaction with it.</p>
	 * @param x - button x
	 * @param y - button y
	 * @param w - button width
	 * @param h - button height
	 * @param textID
	 * @param refX
	 * @param refY
	 * @param align
	 */
	public void addButton(int x, int y, int w, int h, int textID, int refX, int refY, int align) {
		addButton(x, y, w, h, textID, -1, refX, refY, align);
	}

	/**
	 * <p>Add a button for further interaction with it.</p>
	 * @param x - button x
	 * @param y - button y
	 * @param w - button width
	 * @param h - button height
	 * @param textID
	 * @param ID - custom button id
	 * @param refX
	 * @param refY
	 * @param align
	 */
	public void addButton(int x, int y, int w, int h, int textID, int ID, int refX, int refY, int align) {
		UI_Button b = new UI_Button(this, x, y, w, h, textID, ID, refX, refY, align);
		addItem(b, ID);
	}

	/**
	 * Add item to list.
	 * If the item added, it is expected to paint it
	 * @see #drawItem(UI_ItemMon, int)
	 * @param item - элемент для добавления
	 * @param ID - id добавляемого элемента
	 */
	public void addItem(UI_ItemMon item, int ID) {
		// Adding an item resets the selection: none in touch mode, the first item in key mode.
		if (Game.isTouch) {
			selected = -1;
		} else selected = 0;

		if (items == null) {
			items = new UI_ItemMon[itemCapacity];
		} else {
			// When full, the array grows by ITEMS_CAPACITY_STEP, e.g. from 10 to 20 slots when the
			// 11th item is added.
			if (itemsCount >= itemCapacity) {
				UI_ItemMon[] tmp = new UI_ItemMon[itemCapacity + ITEMS_CAPACITY_STEP];
				for (int i = 0; i < itemCapacity; i++) {
					tmp[i] = items[i];
				}
				items = tmp;
				itemCapacity += ITEMS_CAPACITY_STEP;
			}
		}
		// A negative ID is replaced by the item's index. Explicit IDs are kept as given, even if
		// repeated.
		item.ID = (ID >= 0) ? ID : itemsCount;
		items[itemsCount] = item;
		itemsCount++;
	}
	
	/**
	 * <p>Draw button.</p>
	 * @param b
	 * @param state
	 */
	protected void drawButton(UI_Button b, int state) {
		// rect holds left, top, right, bottom. For example, {10,20,110,60} gives w 100 and h 40.
		int w = b.rect[2] - b.rect[0];
		int h = b.rect[3] - b.rect[1];
		UI_Loader.drawButton(b.rect[0], b.rect[1], w, h, UI_StringManager.getProperty("T" + b.textID), /*align*/0, state);
	}
	
	/**
	 * <p>Drawing an item.</p>
	 * @param item - item for drawing
	 * @param state - button state
	 */
	protected void drawItem(UI_ItemMon item, int state) {
		if (item instanceof UI_Button) {
			drawButton((UI_Button)item, state);
		}
	}


    /**
     * Must stay declared before itemCapacity, because field initializers run in textual order.
     */
    protected int ITEMS_CAPACITY_STEP = 10;
    protected int itemCapacity = ITEMS_CAPACITY_STEP;

	/**
	 * <p>Draws all items.</p>
	 * @see #drawItem(UI_ItemMon, int)
	 */
	protected void drawItems() {
		if (items != null) {
			int l = itemsCount;
			for (int i = 0; i < l; i++) {
				// State 1 marks the selected item and 0 all others.
				drawItem(items[i], selected == i ? 1 : 0);
			}
		}
	}

	/**
	 * Get index of the UI_ItemMon that best overlaps the touch area
	 * @param items - items for search
	 * @param xx - touch x
	 * @param yy - touch y
	 * 
	 * @return item index. Otherwise -1
	 */
	public int downTouch(UI_ItemMon[] items, int xx, int yy) {
		// Only the first itemsCount entries are examined. The winner is the item with the largest
		// share of its own area covered by the touch rectangle.
		int[] downBox = UI_Loader.getTouchRect(xx, yy, 0);
		int[] r = new int[4];
		int maxS = 0;
		int maxItem = -1;
		int[] inter;
		
		int n = itemsCount;
		for (int i = 0; i < n; i++) {
			r[0] = items[i].rect[0]; r[1] = items[i].rect[1]; r[2] = items[i].rect[2]; r[3] = items[i].rect[3];
			if ((inter = UI_Loader.intersect(r, downBox)) != null) {
				int rS = UI_Loader.getS(r);
				int interS = UI_Loader.getS(inter);
				if (interS > 0) {
					// Fixed-point ratio. For example, interS 50 and rS 200 give 50*65536/200*100 =
					// 1638400. The strict > keeps the earlier item on a tie.
					long s = interS * 65536L / rS * 100L;
					if (s > maxS) {
						maxS = (int)s;
						maxItem = i;
					}
				}
			}
		}
		return maxItem;
	}
	
	/**
	 * <p>Conversion of keyCode to the value in the gameAction of custom 0..4 or 5...5+N
	 * (N - number of special keys).</p>
	 * @param keyCode
	 * @return converted key value
	 */
	public static final int convertKey(int keyCode) {
		return Gamelet.gameView.convertKey(keyCode);
	}

	/**
	 * Handles a key press.
	 * @param keyCode
	 */
	public void keyPressed(int keyCode) {
		this.keyCode = keyCode;
	}
	/**
	 * Clears the current key whichever key was released.
	 */
	public void keyReleased(int keyCode) {
		this.keyCode = 0;
	}
	public void keyRepeated(int keyCode) {
		// A repeat is queued again as a fresh press.
		_keyPressed(keyCode);
	}

	public final void _keyPressed(int keyCode) {
		isKeyPressed = true;
		keyCodePressed = keyCode;
	}

	public final void _keyReleased(int keyCode) {
		isKeyReleased = true;
		keyCodeReleased = keyCode;
	}

	public final void _keyRepeated(int keyCode) {
		keyRepeated(keyCode);
	}

	public void pointerPressed(int x, int y) {
		if (items != null) {
			selected = downTouch(items, x - this.x, y - this.y);
		}
	}
	public void pointerDragged(int x, int y) {
	}
	public void pointerReleased(int x, int y) {
		if (items != null) {
			released = downTouch(items, x - this.x, y - this.y);
			// A click counts only when the pointer is released over the item it was pressed on.
			// The selection is cleared afterwards.
			if (released != selected) {
				released = -1;
			}
			if (released >= 0) {
				onItemPressed(items[released]);
			}
			selected = -1;
		}
	}

	/**
	 * Only records the position and a flag; _process() handles it later. Ignored when not in touch
	 * mode.
	 */
	public final void _pointerPressed(int x, int y) {
		if (Game.isTouch) {
			pX = x; pY = y;
			pressedPos[0] = x; pressedPos[1] = y;
			isPressed = true;			
		}
	}

	public final void _pointerDragged(int x, int y) {
		if (Game.isTouch) {
			pX = x; pY = y;
			draggedPos[0] = x; draggedPos[1] = y;
			isDragged = true;
		}
	}

	public final void _pointerReleased(int x, int y) {
		if (Game.isTouch) {
			pX = x; pY = y;
			releasedPos[0] = x; releasedPos[1] = y;
			isReleased = true;			
		}
	}

	
	/**
	 * Processing when you select an item.
	 * @see #addButton(int, int, int, int, int, int, int, int, int)
	 * @param b - The selected button
	 */
	public void onItemPressed(UI_ItemMon b) {}
	
	
	public void onBeforePaintUI() {}
	/** Paints the UI */
	public void paintUI() {}
	public void onAfterPaintUI() {}
	
	/** Per-frame processing of the UI. */
	public void process() {
	}
	
}

/*
 * Base for screens made of touchable items such as buttons. It keeps a growing array of ItemMon
 * entries and draws them with the selected one highlighted. A press and release on the same item
 * becomes an onItemPressed call. The underscore-prefixed key and pointer methods only latch flags
 * and positions. The plain pointer methods do hit testing relative to the view's x and y offset.
 */
package com.dorredex.montezuma2.idreamsky;

public class BaseView {
    
    protected int Width;
    
    protected int Height;

    protected int pX;
    
    protected int pY;

    protected boolean isPressed;
    
    protected boolean isDragged ;
    
    protected boolean isReleased;
    
    protected boolean isKeyPressed;
    
    protected boolean isKeyReleased;   
    
    protected int keyCode;

    /**
     * Index of the highlighted item; -1 means none, the default on touch devices.
     */
    protected int selected = -1;
    
    protected int released = -1;

    protected int x ;
    
    protected int y ;
    
    protected int keyCodePressed;
    
    protected int keyCodeReleased;
    
    protected int[] pressedPos = new int[2];
    
    protected int[] draggedPos = new int[2];
    
    protected int[] releasedPos = new int[2];

    protected ItemMon[] items;
    
    protected int itemsCount;
    
    protected int ITEMS_CAPACITY_STEP = 10;
    
    protected int itemCapacity = ITEMS_CAPACITY_STEP;

    public BaseView(){
		
	}

    public void onBeforePaintUI() {}
    
    public void paintUI(){}

    public void onAfterPaintUI() {}

    public void process(){};
    
    public int getHeight(){
		return Height;
	}

	public int getWidth(){
		return Width;
	}

	public void addButton(int[] rect, int textID){
		addButton(rect[0], rect[1], rect[2], rect[3], textID, 0, 0, 0);
	}

	public void addButton(int[] rect, int textID, int align){
		addButton(rect[0], rect[1], rect[2], rect[3], textID, 0, 0, align);
	}

	public void addButton(int[] rect, int textID, int refX, int refY, int align){
		addButton(rect[0], rect[1], rect[2], rect[3], textID, refX, refY, align);
	}

	public void addButton(int x, int y, int w, int h, int textID){
        addButton(x, y, w, h, textID, -1, 0, 0, 0);
	}

	public void addButton(int x, int y, int w, int h, int textID, int refX, int refY, int align){
        addButton(x, y, w, h, textID, -1, refX, refY, align);
	}

	/**
	 * An ID of -1 lets addItem use the item's position as its ID.
	 */
	public void addButton(int x, int y, int w, int h, int textID, int ID, int refX, int refY, int align){
		Button b = new Button(this, x, y, w, h, textID, ID, 0, refX, refY, align);
		addItem(b, ID);
	}

	public void addButton(int x, int y, int w, int h, int textID, int ID, int style, int refX, int refY, int align){
		Button b = new Button(this, x, y, w, h, textID, ID, style, refX, refY, align);
		addItem(b, ID);
	}
	
	/**
	 * Keeps the item's own non-negative ID; otherwise its position is used.
	 */
	public void addItem(ItemMon item){
		addItem(item, item.ID >= 0 ? item.ID: -1);
	}

	/**
	 * Each add resets the selection to -1 on touch devices or 0 otherwise. A full array grows by
	 * ten: adding an eleventh item copies ten entries into a new array of twenty. A negative ID
	 * becomes the current count, so the first item added without an ID gets 0.
	 */
	public void addItem(ItemMon item, int ID){
		if(Game.isTouch)
			selected = -1;
		else
			selected = 0;
		if(items == null)
			items = new ItemMon[itemCapacity];
		else if(itemsCount >= itemCapacity){
			ItemMon[] tmp = new ItemMon[itemCapacity + ITEMS_CAPACITY_STEP];
			for(int i = 0; i < itemCapacity; i++)
				tmp[i] = items[i];
			items = tmp;
			itemCapacity += ITEMS_CAPACITY_STEP;
		}
		item.ID = ID < 0 ? itemsCount : ID;
		items[itemsCount] = item;
		itemsCount++;
	}

	/**
	 * Negative styles are not drawn. rect holds two corners, so width and height are their
	 * differences. A textID of -1 draws no label; any other value is looked up under the key T
	 * plus the id.
	 */
	protected void drawButton(Button b, int state){
		if(b.style >= 0){
			int w = b.rect[2] - b.rect[0];
			int h = b.rect[3] - b.rect[1];
			String s = b.textID == -1 ? null : StringManager.getProperty("T" + b.textID);
			Loader.drawButton(b.rect[0], b.rect[1], w, h, s, b.style, state);
		}
	}

	protected void drawItem(ItemMon item, int state){
		if(item instanceof Button)
			drawButton((Button) item, state);
	}

	protected void drawItems(){
		if(items != null){
			int l = itemsCount;
			for (int i = 0; i < l; i++) {
				drawItem(items[i], selected == i ? 1 : 0);
			}
		}
	}

	/**
	 * Returns the index of the item whose rect covers the largest share of its own area inside the
	 * touch box from Loader.getTouchRect. The overlap area is shifted left 16 bits before the
	 * division to keep precision. For example, an overlap of 500 on an area of 1000 scores
	 * (500<<16)/1000*100 = 3276800. With no overlap, the result is -1. Coordinates must already be
	 * relative to the view.
	 */
	public int downTouch(ItemMon[] items, int xx, int yy){
		int[] downBox = Loader.getTouchRect(xx, yy, 0);
		int[] r = new int[4];
		long s;
		int maxS = 0;
		int id = -1;
		int n = itemsCount;
		for(int i = 0; i < n; i++){
			r[0] = items[i].rect[0];
			r[1] = items[i].rect[1];
			r[2] = items[i].rect[2];
			r[3] = items[i].rect[3];
			int[] inter = Loader.intersect(r, downBox);
			if(inter != null){
				int rS = Loader.getS(r);
				int interS = Loader.getS(inter);
				if(interS > 0){
					s = (((long)interS << 16) / rS) * 100;
					if(s > maxS){
						maxS = (int) s;
						id = i;
					}
				}
			}
		}
		return id;
	}

	public static final int convertKey(int keyCode){
        return Gamelet.gameView.convertKey(keyCode);
	}
	
	public void keyPressed(int keyCode) {
        this.keyCode = keyCode;
	}
	
	public void keyReleased(int keyCode) {
        this.keyCode = 0;
	}
	
	public void keyRepeated(int keyCode) {
	}
	
    /**
     * Records the code and raises isKeyPressed without calling keyPressed.
     */
    public final void _keyPressed(int keyCode){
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

	public void pointerPressed(int x, int y){
		if(items != null){
			selected = downTouch(items, x - this.x, y - this.y);
		}
	}

	public void pointerDragged(int x, int y) {
	}

	/**
	 * A tap counts only when the release hits the same item as the press. The selection is cleared
	 * either way.
	 */
	public void pointerReleased(int x, int y){
		if(items != null){
			released = downTouch(items, x - this.x, y - this.y);
			if(released != selected)
				released = -1;
			if(released >= 0)
				onItemPressed(items[released]);
			selected = -1;
		}
	}

	/**
	 * Pointer positions are recorded only on touch devices; pX and pY hold the latest recorded
	 * point.
	 */
	public final void _pointerPressed(int x, int y){
		if(Game.isTouch){
			pX = x;
			pY = y;
			pressedPos[0] = x;
			pressedPos[1] = y;
			isPressed = true;
		}
	}

	public final void _pointerDragged(int x, int y) {
		if(Game.isTouch){
			pX = x;
			pY = y;
			draggedPos[0] = x;
			draggedPos[1] = y;
			isDragged = true;
		}
	}

	public final void _pointerReleased(int x, int y) {
        if (Game.isTouch) {
			pX = x;
			pY = y;
			releasedPos[0] = x;
			releasedPos[1] = y;
			isReleased = true;
		}
	}

	public void onItemPressed(ItemMon b){
	}

	/**
	 * Resets both key latches and their codes; pointer flags are left alone.
	 */
	public final void clearKeys(){
		keyCode = 0;
		keyCodePressed = 0;
		keyCodeReleased = 0;
		isKeyPressed = false;
		isKeyReleased = false;
	}

}

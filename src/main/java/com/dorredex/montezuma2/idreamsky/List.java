/*
 * Keeps a selectable list on top of ItemMon. Each item is stored as a row of text ID, ID and
 * enabled flag, in an array that grows in steps of 10, and selected indexes the current row. Keys
 * 2/3 move the selection in vertical lists and 1/0 in horizontal ones.
 */
package com.dorredex.montezuma2.idreamsky;

public class List extends ItemMon {

	public static final int LT_VERTICAL = 0;
	public static final int LT_HORIZONTAL = 1;
	
	public int[][] items;					// textID, ID, enabled
	public int selected;
	public int itemsCount;					// number of items
	public int type;						// 0 Ч выбор значений с помощью up-down; 1 Ч press-release
	
	protected int LIST_CAPACITY_STEP = 10;
	protected int itemsCapacity;
	/**
	 * @param type 0 Ч выбор значений с помощью up-down; 1 Ч press-release
	 */
	public List(BaseView parent, int x, int y, int w, int h, int type, int refX, int refY, int align) {
		super(parent, x, y, w, h, refX, refY, align, -1);
		
		this.type = type;
		itemsCapacity = LIST_CAPACITY_STEP;	
	}
	
	/**
	 * Every add resets the selection to row 0, and a negative ID is replaced by the row index;
	 * e.g. the 11th add copies the rows into a 20-row array.
	 */
	public void add(int textID, int ID) {
		selected = 0;
		if (items == null) 
			items = new int [itemsCapacity][3];
		else
		{
			if (itemsCount >= itemsCapacity) {
				int[][] tmp = new int [itemsCapacity + LIST_CAPACITY_STEP][3];
				for (int i = 0; i < itemsCapacity; i++)
					tmp[i] = items[i];
				
				items = tmp;
				
				itemsCapacity += LIST_CAPACITY_STEP;
			}
		}

		items[itemsCount][0] = textID;
		items[itemsCount][1] = (ID < 0? itemsCount : ID);
		items[itemsCount][2] = 1;

		itemsCount++;
	}
	
	/**
	 * At row 0 it wraps to the last row without checking that row's flag. Otherwise it steps back,
	 * skipping disabled rows in vertical lists; if no enabled row lies below, it restores the old
	 * selection and returns false, e.g. flags [0,0,1] with selected 2 stay at 2.
	 */
	public boolean prevItem() {
		boolean result = true;
		
		int old = selected;
		if (selected != 0)
		{
			while(true)
			{
				result = selected > 0;
				if (selected > 0)
					selected--;
				else {
					selected = old;
					return false;
				}
				if (type == LT_HORIZONTAL || items[selected][2] == 1)
					return result;
			}
		}
		else {
			selected = (itemsCount - 1);
			
			return result;
		}
	}

	/**
	 * Mirrors prevItem: the last row wraps to 0 unchecked, and other rows step forward past
	 * disabled rows.
	 */
	public boolean nextItem() {
		boolean result = true;
		
		int old = selected; 
		if (selected != itemsCount - 1)
		{
			while(true)
			{
				result = selected < itemsCount - 1;
				if (selected < itemsCount - 1)
					selected++;
				else {
					selected = old;
					return false;
				}
				if (type == LT_HORIZONTAL || items[selected][2] == 1)
					return result;
			}
		}
		else {
			selected = 0;
			
			return result;
		}
	}

	public boolean keyPressed(int keyCode) {
		int key = BaseView.convertKey(keyCode);
		
		if (type == LT_VERTICAL) {
			if ( key == 2 )
				return prevItem();
			else if ( key == 3 )
				return nextItem();
		}else {
			if ( key == 1 )
				return prevItem();
			else if ( key == 0 )
				return nextItem();
		}
		
		return false;
	}
	
	public int getSelectedID() {
		return (selected >= 0 && items[selected][2] == 1? items[selected][1] : -1);
	}
}

/*
 * Keeps a growable list of rows holding {mi, id, enabled flag} and moves a selection through the
 * enabled rows with the up and down keys.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Hashtable;

public class UI_List extends UI_ItemMon {
    public int[][] items;
    public int selected = -1;
    public int itemsCount;
    protected int LIST_CAPACITY_STEP = 10;
    protected int itemsCapacity = LIST_CAPACITY_STEP;

    public UI_List(UI_BaseView targetManager, int x, int y, int w, int h, int refX, int refY, int align) {
        super(targetManager, x, y, w, h, refX, refY, align, -1);
    }

    public void add(int mi, int id) {
        // Every add resets the selection: -1 on touch devices, 0 otherwise.
        if (Game.isTouch)
            selected = -1;
        else
            selected = 0;

        if (items == null) {
            items = new int[itemsCapacity][3];
        }
        else
        if (itemsCount >= itemsCapacity) {
            // Grows by 10 rows, copying the row references into the larger array.
            int[][] tmp = new int[itemsCapacity + LIST_CAPACITY_STEP][3];
            for (int i = 0; i < itemsCapacity; i++) {
                tmp[i] = items[i];
            }
            items = tmp;
            itemsCapacity += LIST_CAPACITY_STEP;
        }
        items[itemsCount][0] = mi;
        // A negative id is replaced by the row's index.
        items[itemsCount][1] = id >= 0 ? id : itemsCount;
        // Only rows whose flag is 1 can be selected by `keyPressed`.
        items[itemsCount][2] = 1;
        itemsCount++;
    }

    @Override
    public boolean keyPressed(int n) {
        // After `convertKey`, 2 steps up and 3 steps down. If no enabled row lies that way,
        // `selected` ends at the first or last row and false is returned.
        n = Gamelet.gameView.convertKey(n);
        if (n == 2) {
            for (;;) {
                if (selected <= 0)
                    return false;
                selected--;
                if (items[selected][2] == 1) {
                    return true;
                }
            }
        } else if (n == 3) {
            for (;;) {
                if (selected >= itemsCount - 1)
                    return false;
                selected++;
                if (items[selected][2] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSelectedID() {
        // Returns -1 when nothing is selected.
        return (this.selected >= 0) ? this.items[this.selected][1] : -1;
    }

    static boolean jNeedActivation(Hashtable hts, String verstr, int seed)
    {
        return false;
    }
    static int lActivateURL(Hashtable htslic, String urlparams, int keyParam)
    {
        return -101;
    }
}

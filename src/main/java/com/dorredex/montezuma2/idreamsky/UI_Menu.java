/*
 * Menu screen base with default hooks: `onDrawMenuText` returns null, and `onDrawMenuAnimation`
 * returns the current index unchanged.
 */
package com.dorredex.montezuma2.idreamsky;

public class UI_Menu extends UI_GameScreen {
    public int numMenu = 0;
    public int[] animModel;

    public String onDrawMenuText(int menuIdx, int elemIdx, int[] animFlags) {
        return null;
    }

    public int onDrawMenuAnimation(int menuIdx, int elemIdx, int curAnimIdx, final int[] animFlags) {
        return curAnimIdx;
    }

}

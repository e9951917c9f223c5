/*
 * Canvas base for Android that adds key codes for the soft keys, back, menu and A/B/X/Y. It reads
 * and replaces the process-wide key remap table held in MidletView, and picks a device type from
 * the build model.
 */
package com.dorredex.montezuma2.idreamsky;

import android.os.Build;

public abstract class AndroidCanvas extends Canvas {

    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    
    public final static int DEVICE_TYPE_COMMON = 0;
    public final static int DEVICE_TYPE_ODROID = 1;
    
    public static final int KEY_BACK = 1048560;
    public static final int KEY_MENU = 1048561;
    public static final int KEY_A = 1048562;
    public static final int KEY_B = 1048563;
    public static final int KEY_X = 1048564;
    public static final int KEY_Y = 1048565;
    
    /**
     * Rows are expected to be pairs, but only the first row's length is checked. A null or empty
     * map is stored as it is.
     */
    protected void setKeyMap(int map[][]) {
        if (map != null && map.length > 0) {
            if (map[0].length != 2) throw new IllegalArgumentException();
        }
        MidletView.keyRemap = map;
    }
    
    protected int[][] getKeyMap() {
        return MidletView.keyRemap;
    }
    
    public static int getDeviceType() {
        return ("ODROID1".equals(Build.MODEL) ? DEVICE_TYPE_ODROID : DEVICE_TYPE_COMMON);
    }

}

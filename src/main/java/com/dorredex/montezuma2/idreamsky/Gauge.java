/*
 * Provides a minimal gauge item. The constructor checks its arguments and clamps the starting
 * value, and the getters return what it stored. Every setter is empty, so label, layout, commands,
 * value and maximum never change after construction.
 */
package com.dorredex.montezuma2.idreamsky;

public class Gauge extends Item {
    public static final int INDEFINITE = -1;
    public static final int CONTINUOUS_IDLE = 0;
    public static final int INCREMENTAL_IDLE = 1;
    public static final int CONTINUOUS_RUNNING = 2;
    public static final int INCREMENTAL_UPDATING = 3;
    protected boolean bInteractive = false;
    protected int iMaxValue = 0;
    protected int iCurValue = 0;

    public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
        // An interactive gauge needs a maximum of at least 1. A non-interactive one also accepts
        // INDEFINITE, but then the initial value must be one of the four state constants: (false,
        // -1, 5) throws, while (false, -1, 2) keeps 2.
        if ((interactive && maxValue < 1)
                || (!interactive && maxValue < 1 && maxValue != INDEFINITE)
                || (maxValue == INDEFINITE && initialValue != CONTINUOUS_IDLE
                    && initialValue != INCREMENTAL_IDLE
                    && initialValue != CONTINUOUS_RUNNING
                    && initialValue != INCREMENTAL_UPDATING)) {
            throw new IllegalArgumentException();
        }
        bInteractive = interactive;
        iMaxValue = maxValue;
        iCurValue = initialValue;
        // Clamps only for a positive maximum: with max 10, 15 becomes 10 and -3 becomes 0.
        if (iMaxValue > 0) {
            if (iCurValue < 0) {
                iCurValue = 0;
            } else if (iCurValue > iMaxValue) {
                iCurValue = iMaxValue;
            }
        }
        // setLabel is empty, so the label is discarded.
        setLabel(label);
    }

    public void setLabel(String label) {
    }
    public void setLayout(int layout) {
    }
    public void addCommand(Command cmd) {
    }
    public void setItemCommandListener(ItemCommandListener l) {
    }
    public void setPreferredSize(int width, int height) {
    }
    public void setDefaultCommand(Command cmd) {
    }
    public void setValue(int value) {
    }
    /**
     * setValue is empty, so this always returns the constructor's value.
     */
    public int getValue() {
        return iCurValue;
    }
    public void setMaxValue(int maxValue) {
    }
    public int getMaxValue() {
        return iMaxValue;
    }
    public boolean isInteractive() {
        return bInteractive;
    }
}

/*
 * Holds a command's short label, optional long label, type and priority, all set once by the
 * constructor and read through getters. The constructor rejects a null short label and any type
 * outside SCREEN..ITEM (1 to 8). The priority is not range-checked.
 */
package com.dorredex.montezuma2.idreamsky;

public class Command {

    protected String strShortLabel = null;

    protected String strLongLabel = null;

    protected int iCommandType = 0;

    protected int iPriority = 0;

    public static final int SCREEN = 1;

    public static final int BACK = 2;

    public static final int CANCEL = 3;

    public static final int OK = 4;

    public static final int HELP = 5;

    public static final int STOP = 6;
    
    public static final int EXIT = 7;

    public static final int ITEM = 8;

    public Command(String shortLabel, String longLabel, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
        if (shortLabel == null) {
            throw new NullPointerException("shortLabel == null");
        }

        if (commandType < Command.SCREEN || commandType > Command.ITEM) {
            throw new IllegalArgumentException("Illegal commandType");
        }

        strShortLabel = shortLabel;
        strLongLabel = longLabel;
        iCommandType = commandType;
        iPriority = priority;
    }

    /**
     * Leaves the long label null, so getLongLabel returns null for commands built this way.
     */
    public Command(String label, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
        this(label, null, commandType, priority);
    }

    public String getLabel(){
        return strShortLabel;
    }

    public String getLongLabel() {
        return strLongLabel;
    }

    public int getCommandType() {
        return iCommandType;
    }

    public int getPriority() {
        return iPriority;
    }

}

/*
 * Callback receiving a command that was invoked on a specific item.
 */
package com.dorredex.montezuma2.idreamsky;

public interface ItemCommandListener {

    void commandAction(Command command, Item item);
}

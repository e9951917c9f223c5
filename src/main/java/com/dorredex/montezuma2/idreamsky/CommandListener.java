/*
 * Callback that receives a Command together with the Displayable it was issued on.
 */
package com.dorredex.montezuma2.idreamsky;

public interface CommandListener {
    
    public void commandAction(Command c, Displayable d);

}

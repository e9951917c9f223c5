/*
 * IOException subclass with only a message-less constructor, so callers can catch it apart from
 * other I/O failures.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException{
    
    public ConnectionNotFoundException(){
        super();
    }

}

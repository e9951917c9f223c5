/*
 * A connection whose only operation is close, which may throw IOException.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.IOException;

public interface Connection {
    
    public abstract void close() throws IOException;

}

/*
 * Connection that can also supply output streams, plain or wrapped for writing typed Java values.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
    
    public DataOutputStream openDataOutputStream()
	    throws IOException;

    public OutputStream openOutputStream()
	    throws IOException;    
}

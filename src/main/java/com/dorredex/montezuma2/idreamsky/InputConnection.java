package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that can be read; both open methods throw IOException on failure.
 */
public interface InputConnection extends Connection {

	/**
	 * Open and return a data input stream for a connection.
	 * @return A data input stream
	 * @throws IOException If an I/O error occurs
	 */
    public DataInputStream openDataInputStream() throws IOException;

	/**
	 * Open and return an input stream for a connection.
	 * @return An input stream
	 * @throws IOException If an I/O error occurs
	 */
    public InputStream openInputStream() throws IOException;

}

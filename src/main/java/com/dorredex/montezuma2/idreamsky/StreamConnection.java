/*
 * Declares a connection type that is both an input and an output connection.
 */
package com.dorredex.montezuma2.idreamsky;

public interface StreamConnection extends InputConnection, OutputConnection {
}

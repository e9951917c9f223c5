/*
 * Connection type that exposes a resource's content encoding, length and type.
 */
package com.dorredex.montezuma2.idreamsky;

public abstract interface ContentConnection extends StreamConnection {
   public abstract String getEncoding();

   public abstract long getLength();

   public abstract String getType();
}

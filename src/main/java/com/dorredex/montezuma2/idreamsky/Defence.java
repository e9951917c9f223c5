/*
 * Declares a single compile-time boolean flag, set to false.
 */
package com.dorredex.montezuma2.idreamsky;

public interface Defence {
	boolean DEFENCE=false;//使用加密
}

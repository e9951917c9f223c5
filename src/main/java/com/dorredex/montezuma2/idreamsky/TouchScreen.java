/*
 * Holds one interface constant, TOUCH_SCREEN_SUPPORTED, fixed at true.
 */
package com.dorredex.montezuma2.idreamsky;

//==============================================================================
public interface
TouchScreen
{
	public boolean TOUCH_SCREEN_SUPPORTED = true;
}

/*
 * A MIDlet whose start, pause and destroy callbacks all do nothing.
 */
package com.dorredex.montezuma2.idreamsky;


public class _EMPTY_MIDLET_ extends MIDlet
	{

		protected void startApp()
			{
			}

		protected void destroyApp(boolean unconditional)
			{
			}

		protected void pauseApp()
			{
			}
		
	}

package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (a service that has ended): sessions are not reported.
 */
public class FlurryAgent {

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}

package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK: nothing is reported and no online config is fetched.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

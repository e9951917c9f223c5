/*
 * Routes lifecycle events to two analytics agents. init must store the activity first, because
 * onStart and onStop pass it to FlurryAgent and onResume and onPause pass it to MobclickAgent.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.mobclick.android.MobclickAgent;

public class FlurryUmeng {
	static Activity activity;
	public static void init(Activity activity) {
		FlurryUmeng.activity = activity;
		MobclickAgent.updateOnlineConfig(activity);

	}
	public static void onStart() {
		FlurryAgent.enableAppCircle();
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	}

	public static void onStop() {
		FlurryAgent.onEndSession(activity);
	}

	public static void onResume() {
		MobclickAgent.onResume(activity);
	}

	public static void onPause() {
		MobclickAgent.onPause(activity);
	}
}

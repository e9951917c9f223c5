package com.idreamsky.gc;

import android.app.ActivityThread;
import android.widget.Toast;

/**
 * Stand-in for the game-center SDK: its toasts.
 */
public class DGCInternal {

	private static final DGCInternal instance = new DGCInternal();

	public static DGCInternal getInstance() {
		return instance;
	}

	public void makeToast(String text) {
		Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
	}
}

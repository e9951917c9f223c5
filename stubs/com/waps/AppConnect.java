package com.waps;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the offer-wall SDK (an ad service, not rebuilt). It keeps a points balance that
 * starts at 0 and answers each request through the notifier; its offer wall has no offers, so
 * nothing in the program earns points.
 */
public class AppConnect {

	public static final String CURRENCY = "points";

	private static AppConnect instance;

	private int points = 0;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("not enough " + CURRENCY);
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "No offers", Toast.LENGTH_SHORT).show();
	}

	/** Ends the session with the service; the stand-in has none. */
	public void finalize() {
	}
}

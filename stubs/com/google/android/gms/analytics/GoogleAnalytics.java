/*
 * Stand-in for Google Analytics' GoogleAnalytics, which is not served here: it hands out trackers
 * that reach no service.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics istanza;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (istanza == null) istanza = new GoogleAnalytics();
		return istanza;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}

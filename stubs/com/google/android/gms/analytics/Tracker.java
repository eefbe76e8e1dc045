/*
 * Stand-in for Google Analytics' Tracker, which is not served here: no service is reached, so each
 * hit is written to the log under the tag GAv4, with the screen it belongs to.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("GAv4", "hit " + params + " screen " + screenName);
	}
}

/*
 * Tells whether a network is connected, using the application context that AnalyticsApplication
 * holds.
 */
package it.taldetia.gps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Controllo {

	// True when the device has a connected network.
	public static boolean controllaInternet() {
		ConnectivityManager cm = (ConnectivityManager) AnalyticsApplication.getContesto()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so it is checked before isConnected is called.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

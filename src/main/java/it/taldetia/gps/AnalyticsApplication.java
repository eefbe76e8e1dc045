package it.taldetia.gps;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: it keeps the one Tracker of the app, and gives its context to the classes that
 * are called statically (Controllo, GestioneWeb, DataBase).
 */
public class AnalyticsApplication extends Application {
	private static AnalyticsApplication istanza;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		istanza = this;
	}

	static Context getContesto() {
		return istanza;
	}

	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}

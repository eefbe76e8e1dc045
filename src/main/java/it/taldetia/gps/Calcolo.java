package it.taldetia.gps;

import android.location.Location;

public class Calcolo {

	// Metres between the two points.
	public static float getDistanza(Location da, Location a) {
		return da.distanceTo(a);
	}

	// Degrees east of true north, from the first point towards the second.
	public static float getBearing(Location da, Location a) {
		return da.bearingTo(a);
	}
}

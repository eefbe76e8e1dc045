package it.taldetia.gps;

import android.hardware.SensorEvent;

/**
 * Rotations from an orientation event, whose first value is the heading in degrees from north.
 */
public class Ruota {

	// The arrow: the bearing ang to the target less the heading, from 0 to 360.
	public static float getQ(SensorEvent event, double ang) {
		return (float) ((ang - event.values[0] + 720) % 360);
	}

	// The compass: turned back by the heading, so that its north stays north.
	public static float getQ1(SensorEvent event, double ang) {
		return 360 - event.values[0];
	}
}

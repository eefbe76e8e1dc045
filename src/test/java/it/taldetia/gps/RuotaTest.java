/*
 * Checks Ruota's two rotations on orientation events whose heading is set and whose other two
 * values are zero.
 */
package it.taldetia.gps;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RuotaTest {

	private SensorEvent direzione(float gradi) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { gradi, 0f, 0f }).build();
	}

	@Test
	public void frecciaEBussolaTolgonoLaDirezioneEStannoTra0E360() {
		// getQ1 ignores its second argument: 360 − 90 = 270.
		assertEquals(270f, Ruota.getQ1(direzione(90f), 0), 0.001f);
		assertEquals(270f, Ruota.getQ(direzione(90f), 0), 0.001f);
		// A bearing to the west is negative; so is the difference when the heading is larger.
		assertEquals(270f, Ruota.getQ(direzione(0f), -90), 0.001f);
		// (0 − 350 + 720) % 360 = 10. The +720 keeps the operand positive, so the result stays in
		// 0 to 360.
		assertEquals(10f, Ruota.getQ(direzione(350f), 0), 0.001f);
		// (40 − 10 + 720) % 360 = 30.
		assertEquals(30f, Ruota.getQ(direzione(10f), 40), 0.001f);
	}
}

/*
 * Stand-in for Google Analytics' HitBuilders, which is not served here: a screen view hit is a map
 * that names its kind.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("tipo", "screenview");
			return hit;
		}
	}
}

/*
 * Stand-in for Google Mobile Ads' AdRequest, which is not served here: there is no ad service to
 * send the request to, so it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder setRequestAgent(String requestAgent) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

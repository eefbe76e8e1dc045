package it.taldetia.gps;

public class GestioneWeb {

	// The app's web page, the same address that the recommendation sends.
	public static String indirizzoWeb() {
		return AnalyticsApplication.getContesto().getString(R.string.indirizzoWeb);
	}
}

package it.taldetia.gps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web map centred on the point lat, lon, with a marker there. Tipo: 0 normale, 1 satellitare,
 * 2 terreno, 3 ibrido.
 */
public class Mappa extends AppCompatActivity {
	private static final String[] TIPI = { "m", "k", "p", "h" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mappa);

		double lat = getIntent().getDoubleExtra("lat", 0.0);
		double lon = getIntent().getDoubleExtra("lon", 0.0);
		int tipo = getIntent().getIntExtra("Tipo", 0);

		WebView webView = (WebView) findViewById(R.id.webViewMappa);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://maps.google.com/maps?q=" + lat + "," + lon + "&t=" + TIPI[tipo] + "&z=16");
	}
}

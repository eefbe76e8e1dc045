/*
 * Drives MainActivity through start-up, location fixes, saving, finding and editing points, maps,
 * menu and the web view, checking visible views, dialogs and started intents. Each test calls
 * avvia to build the activity with shadowed location and sensor services. It then feeds fixes
 * through fix, moves the main looper on with attendi or idle, and answers dialogs with premi.
 * Points are saved in the real DataBase, and Coordinate and Mappa are built from the intents the
 * activity starts. The banner word and the GAv4 log line come from the AdView and Tracker classes
 * on the classpath.
 */
package it.taldetia.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by avvia. controller drives the lifecycle, and lm and sm are the shadowed services that
	 * fixes and sensor events go through.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private LocationManager lm;
	private SensorManager sm;
	/**
	 * Registered by avvia and used as the source of the events in ilSensoreRuotaBussolaEFreccia.
	 */
	private final Sensor orientamento = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	/** The app from its launcher entry, with a GPS and an orientation sensor; rete turns on the network provider. */
	private MainActivity avvia(boolean gps, boolean rete) {
		// The services are taken from the not yet created activity, so the providers and the
		// sensor are in place before setup runs create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class);
		lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		sm = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(orientamento);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, rete);
		activity = controller.setup().get();
		return activity;
	}

	private void attendi(int secondi) {
		// Runs every main-looper task due within that many seconds of virtual time, so delayed
		// runnables fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondi));
	}

	private void fix(String provider, double lat, double lon, float precisione) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(precisione);
		// simulateLocation hands the fix to the listeners registered on lm. idle then runs
		// whatever they posted to the main looper.
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibile(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String testo(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The latest dialog shown in this test, or null when none has been shown.
	 */
	private AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * bottone is one of the DialogInterface.BUTTON_ constants. idle lets the click take effect
	 * before the next assertion.
	 */
	private void premi(int bottone) {
		dialogo().getButton(bottone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Menu menu() {
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is read from the support Toolbar used as action bar. onPrepareOptionsMenu is
		// called so that enabled states match the current fix.
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Saves the current fix under the category at grid position categoria. As the tests read back,
	 * 0 is home and 1 is car. The positive button confirms.
	 */
	private void salvaPunto(int categoria) {
		activity.findViewById(R.id.button_salva).performClick();
		GridView griglia = (GridView) shadowOf(dialogo()).getView().findViewById(R.id.gridview);
		griglia.performItemClick(null, categoria, categoria);
		premi(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void avvioMostraAttesaWebPubblicitaEMenu() {
		avvia(true, false);
		// Before any fix, the waiting text and progress bar show; with a network, the web view
		// shows and the offline text stays hidden.
		assertEquals(View.VISIBLE, visibile(R.id.text_wait));
		assertEquals(View.VISIBLE, visibile(R.id.progressBar1));
		assertEquals(View.VISIBLE, visibile(R.id.webView1));
		assertEquals(View.INVISIBLE, visibile(R.id.textachword));
		WebView web = activity.findViewById(R.id.webView1);
		assertEquals(activity.getString(R.string.indirizzoWeb), shadowOf(web).getLastLoadedUrl());
		assertEquals("Pubblicità", testo(R.id.adView));
		// The first GAv4 line is the hit the Tracker logs, which names its screen.
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("screen GPS"));

		Menu menu = menu();
		// Three items; sending the position stays disabled until a fix arrives.
		assertEquals(3, menu.size());
		assertFalse(menu.findItem(R.id.itemInviaPosizione).isEnabled());
		assertNotNull(menu.findItem(R.id.itemConsiglia));
		assertNotNull(menu.findItem(R.id.itemBack));
	}

	@Test
	public void senzaReteMostraIlTestoPubblicitario() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Controllo.controllaInternet returns false from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		avvia(true, false);
		assertEquals(View.INVISIBLE, visibile(R.id.webView1));
		assertEquals(View.VISIBLE, visibile(R.id.textachword));
	}

	@Test
	public void gpsSpentoApreImpostazioniOChiude() {
		avvia(false, false);
		// With GPS off, a dialog asks to turn it on: the positive button opens location settings
		// and the negative one finishes the activity.
		assertEquals(activity.getString(R.string.attivaGps), shadowOf(dialogo()).getTitle());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		premi(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void senzaFixAvvisaNessunSatellite() {
		avvia(true, false);
		// runnable_in's onResume, 5 s after the start, starts the 25 s wait again.
		attendi(29);
		// 29 s is just before and 31 s just after 5 + 25 = 30 s.
		assertNull(dialogo());
		attendi(2);
		assertEquals(activity.getString(R.string.no_satelliti), shadowOf(dialogo()).getTitle());
		// The network provider is off: the settings button is there too.
		premi(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		// The positive button here finishes the activity.
		premi(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unFixMostraBussolaSalvaEFornitore() {
		avvia(true, true);
		// Six seconds let the 5 s start-up runnable run before the first fix.
		attendi(6);
		fix("gps", 45.0, 9.0, 10f);
		assertEquals(View.INVISIBLE, visibile(R.id.text_wait));
		assertEquals(View.INVISIBLE, visibile(R.id.progressBar1));
		assertEquals(View.VISIBLE, visibile(R.id.imageViewBussola));
		assertEquals(View.VISIBLE, visibile(R.id.button_salva));
		assertEquals(View.VISIBLE, visibile(R.id.imageViewGps));
		// The position text names its source: GPS for a gps fix, and W/N for the network fix that
		// follows.
		assertTrue(testo(R.id.textViewPosizione).startsWith("GPS"));
		// The network provider is asked for once runnable_in has run, 5 s after the start.
		fix("network", 45.0, 9.0, 30f);
		assertEquals(View.VISIBLE, visibile(R.id.imageViewAntenna));
		assertEquals(View.INVISIBLE, visibile(R.id.imageViewGps));
		assertTrue(testo(R.id.textViewPosizione).startsWith("W/N"));
		// Once fixes have arrived, thirty more seconds bring no no-satellite dialog.
		attendi(30);
		assertNull(dialogo());
	}

	@Test
	public void lasciareLAppPrimaDi5SecondiNonChiedeIlSensoreInBackground() {
		avvia(true, true);
		// Paused and stopped before the 5 s mark, the activity has no sensor listener 6 s later.
		// After resuming, another 6 s brings the listener.
		controller.pause().stop();
		attendi(6);
		assertFalse(shadowOf(sm).hasListener(activity));
		controller.restart().resume();
		attendi(6);
		assertTrue(shadowOf(sm).hasListener(activity));
	}

	@Test
	public void ilSensoreRuotaBussolaEFreccia() {
		avvia(true, false);
		attendi(6);
		fix("gps", 45.0, 9.0, 10f);
		salvaPunto(0);
		// The saved point now lies about 1.1 km due south, since 0.01 degrees of latitude is about
		// 1.11 km.
		fix("gps", 45.01, 9.0, 10f);
		activity.findViewById(R.id.imageButtonCasa).performClick();
		// Heading 90 degrees. Only the presence of a rotation animation on compass and arrow is
		// checked, not the angle.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientamento).setValues(new float[] { 90f, 0f, 0f }).build());
		assertNotNull(activity.findViewById(R.id.imageViewBussola).getAnimation());
		assertNotNull(activity.findViewById(R.id.imageView1).getAnimation());
	}

	@Test
	public void salvaUnPuntoConDataEPrecisione() {
		avvia(true, false);
		fix("gps", 45.0, 9.0, 10f);
		salvaPunto(1);
		// The newest car row: its note is the accuracy 10f as the text 10.0, and its date ends in
		// hour:minute.
		Locate punto = DataBase.leggi("car");
		assertEquals(45.0, punto.getLatitudine(), 0);
		assertEquals("10.0", punto.getNote());
		assertTrue(punto.getDate().matches(".* \\d{1,2}:\\d\\d"));
		assertEquals(View.VISIBLE, visibile(R.id.imageButtonCar));

		// Created again, the app still lists the saved category.
		avvia(true, false);
		fix("gps", 45.0, 9.0, 10f);
		assertEquals(View.VISIBLE, visibile(R.id.imageButtonCar));
		// The new activity reads the same database: car is listed and home is not.
		assertEquals(View.INVISIBLE, visibile(R.id.imageButtonCasa));
	}

	@Test
	public void conPrecisioneScarsaSalvaAvvisaPrima() {
		avvia(true, false);
		attendi(6);
		// At 80 m accuracy, saving first shows a warning with that value in its title. Accepting
		// it opens the category grid.
		fix("gps", 45.0, 9.0, 80f);
		activity.findViewById(R.id.button_salva).performClick();
		assertEquals(activity.getString(R.string.attenzione) + " 80.0", shadowOf(dialogo()).getTitle());
		premi(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(shadowOf(dialogo()).getView().findViewById(R.id.gridview));

		// After the warning, another screen and back: the compass comes back too.
		controller.pause().resume();
		attendi(6);
		assertTrue(shadowOf(sm).hasListener(activity));
	}

	@Test
	public void trovaUnPuntoDistanzaFrecciaOBersaglio() {
		avvia(true, false);
		fix("gps", 45.0, 9.0, 10f);
		salvaPunto(0);
		// 0.02 degrees of longitude at latitude 45 is 0.02 × about 78.7 km, which is about 1.57
		// km. It is shown as 1.6, with a dot or comma depending on the locale.
		fix("gps", 45.0, 9.02, 10f);
		activity.findViewById(R.id.button_cerca).performClick();
		assertEquals(View.VISIBLE, visibile(R.id.frame_lat));
		activity.findViewById(R.id.imageButtonCasa).performClick();
		assertTrue(testo(R.id.text_distanza).matches("Distanza km\\. 1[.,]6"));
		assertEquals(View.VISIBLE, visibile(R.id.imageView1));
		assertEquals(View.VISIBLE, visibile(R.id.image_home));
		fix("gps", 45.0, 9.005, 10f);
		// 0.005 × about 78.7 km is about 394 m, so the distance switches to metres.
		assertEquals("Distanza mt. 394", testo(R.id.text_distanza));
		fix("gps", 45.0, 9.00001, 10f);
		// Less than a metre away, the arrow hides and the target image shows.
		assertEquals(View.INVISIBLE, visibile(R.id.imageView1));
		assertEquals(View.VISIBLE, visibile(R.id.image_target));

		// A poor fix asks first, then finds the point on continua.
		activity.findViewById(R.id.button_cerca).performClick();
		fix("gps", 45.0, 9.02, 80f);
		activity.findViewById(R.id.imageButtonCasa).performClick();
		// Until the warning is accepted, the arrow stays hidden.
		assertEquals(View.INVISIBLE, visibile(R.id.imageView1));
		premi(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, visibile(R.id.imageView1));
	}

	@Test
	public void coordinateCambiaIlPuntoERifiutaUnCampoVuoto() {
		avvia(true, false);
		fix("gps", 45.0, 9.0, 10f);
		salvaPunto(0);
		fix("gps", 45.0, 9.02, 10f);
		// A long click opens Coordinate with the stored point: the latitude, the accuracy as text
		// and the category name go in the extras.
		activity.findViewById(R.id.imageButtonCasa).performLongClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Coordinate.class.getName(), intent.getComponent().getClassName());
		assertEquals(45.0, intent.getDoubleExtra("latitudine", 0), 0);
		assertEquals("10.0", intent.getStringExtra("precisione"));
		assertEquals("home", intent.getStringExtra("scelta"));

		// Pausing first lets the later resume show the edited point.
		controller.pause();
		Coordinate coordinate = Robolectric.buildActivity(Coordinate.class, intent).setup().get();
		EditText latitudine = coordinate.findViewById(R.id.edit_latitudine);
		// An empty latitude shows the invalid-value toast, keeps Coordinate open and leaves the
		// row at 45.0.
		latitudine.setText("");
		coordinate.findViewById(R.id.button_salva).performClick();
		assertEquals(coordinate.getString(R.string.valore_non_valido), ShadowToast.getTextOfLatestToast());
		assertFalse(coordinate.isFinishing());
		assertEquals(45.0, DataBase.leggi("home").getLatitudine(), 0);

		latitudine.setText("45.05");
		coordinate.findViewById(R.id.button_salva).performClick();
		assertTrue(coordinate.isFinishing());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// From 45.0, 9.02 to 45.05, 9.0: 5.56 km north and 1.57 km west, which is about 5.8 km.
		assertTrue(testo(R.id.text_distanza).matches("Distanza km\\. 5[.,]8"));
		// The accuracy note passed back through Coordinate is unchanged.
		assertEquals("10.0", DataBase.leggi("home").getNote());
	}

	@Test
	public void ogniTipoDiMappaApreMappaSulPunto() {
		avvia(true, false);
		fix("gps", 45.0, 9.0, 10f);
		salvaPunto(0);
		// Indexes 0 to 3 map to the same letters as Mappa's TIPI.
		String[] tipi = { "m", "k", "p", "h" };
		for (int tipo = 0; tipo < 4; tipo++) {
			activity.findViewById(R.id.imageButtonMappa).performClick();
			shadowOf(dialogo()).clickOnItem(tipo);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(tipo, intent.getIntExtra("Tipo", -1));
			Mappa mappa = Robolectric.buildActivity(Mappa.class, intent).setup().get();
			String indirizzo = shadowOf((WebView) mappa.findViewById(R.id.webViewMappa)).getLastLoadedUrl();
			// A double joined to a string prints 45.0 and 9.0, hence q=45.0,9.0.
			assertTrue(indirizzo, indirizzo.contains("q=45.0,9.0&t=" + tipi[tipo]));
		}
	}

	@Test
	public void menuInviaConsigliaESfondo() {
		avvia(true, false);
		fix("gps", 45.5, 9.25, 10f);
		assertTrue(menu().findItem(R.id.itemInviaPosizione).isEnabled());
		// The chooser wraps an email whose text carries the current latitude.
		shadowOf(activity).clickMenuItem(R.id.itemInviaPosizione);
		Intent scelta = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent email = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("45.5"));

		shadowOf(activity).clickMenuItem(R.id.itemConsiglia);
		email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The recommendation email carries the indirizzoWeb string.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.indirizzoWeb)));

		shadowOf(activity).clickMenuItem(R.id.itemBack);
		// The third background choice, index 2, turns the main layout blue.
		shadowOf(dialogo()).clickOnItem(2);
		assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.mainLayou).getBackground()).getColor());
	}

	@Test
	public void dopoIlPrimoToccoILinkSiApronoFuori() {
		avvia(true, false);
		WebView web = activity.findViewById(R.id.webView1);
		// Before any touch, the client returns false and the web view loads the link itself. After
		// a touch-down it returns true and starts an ACTION_VIEW intent for the link.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
		long ora = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
		Intent fuori = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fuori.getAction());
		assertEquals("https://example.org/", fuori.getDataString());
	}
}

/*
 * Shows the device's current position against a saved point picked by category: it draws the
 * distance, a rotating image and a compass, and it lets the user save the current fix under one of
 * six category keys. onCreate only wires views, dialogs and the location listener. Location and
 * sensor updates are requested in onResume, after the delayed runnable_in sets primaVolta and
 * calls onResume again. Each fix updates latitudine, longitudine and precisione, recomputes
 * distance and bearing through calcolo when a saved point is loaded, and redraws an accuracy
 * circle. onSensorChanged rotates the images using the shared ang. A second delayed runnable warns
 * when no fix arrives within secondiNoGps, and each fix cancels it.
 */
package it.taldetia.gps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

	private Button salva;
	/**
	 * Category buttons start hidden; leggi1 shows only those whose key has a saved record, and
	 * finestre_salva hides all of them again.
	 */
	private ImageButton cerca, home, car, farma, funghi, pesce, sdraio;
	private ImageButton mappa;
	private TextView wait, distanza, txt_data, txt_posizione, pubblicita;
	/**
	 * im is rotated by onSensorChanged toward the bearing and swapped for im_target when dist is
	 * under 5 while interruttore is set; im_home and the other category images mark which category
	 * icon_inv has loaded.
	 */
	private ImageView im, im_bussola, im_home, im_car, im_farma, im_funghi, im_pesce, im_sdraio, im_target,gps_ico,antenna_ico;
	private ProgressBar mProgress;
	/**
	 * Accuracy threshold compared with precisione (Location.getAccuracy is in metres). Above it
	 * the category and save buttons first show a warning dialog, and the accuracy circle is drawn
	 * only below it.
	 */
	final int precisione_minima=50;
	/**
	 * Delay in milliseconds before runnable_in sets primaVolta and calls onResume, which then
	 * registers the sensor and network updates.
	 */
	final int secondiIniziali=5000; // 5 sec
	/**
	 * Delay in milliseconds before lancia_handler's no-satellite dialog; the dialog shows only if
	 * no fix has hidden the progress bar by then.
	 */
	final int secondiNoGps=25000; //25 sec

	private WebView webView;
	/**
	 * Title and message handed to alertDialogAbilita; each caller overwrites them just before the
	 * call.
	 */
	private String mess,mess1;
	private FrameLayout frame, frame_lat;


	private Paint paint;
	private RelativeLayout ll;
	/**
	 * Recreated on every fix at the layout's measured size, then set as the layout background.
	 */
	private Bitmap bg;
	private Canvas canvas;
	/**
	 * Fill colour for each redrawn background; showDialogBack changes it and it persists across
	 * fixes.
	 */
	private int coloreSfondo = Color.WHITE;
	private String messaggio;
	private Context context = null;
	/**
	 * Holds the most recently created dialog, either the no-satellite warning or the category
	 * grid; the grid's item click dismisses whatever this field holds.
	 */
	private Dialog dialog=null;
	private SensorManager sm = null;
	private Sensor miosensor;
	private LocationManager locationManager = null;
	private LocationListener ascoltoGps;

	/**
	 * Stay 0.0 until the first fix; onPrepareOptionsMenu relies on that to disable sending the
	 * position.
	 */
	private double latitudine = 0.0, longitudine = 0.0;
	/**
	 * Coordinates of the loaded saved point, filled by leggi and copied into location_dest before
	 * each calcolo.
	 */
	private double latitudine_salv = 0.0;
	private double longitudine_salv = 0.0;
	/**
	 * dist is in the units returned by Calcolo.getDistanza and is shown as metres; ang is the
	 * bearing that onSensorChanged passes to Ruota on every sensor event.
	 */
	private double dist = 0.0, ang = 0.0;
	/**
	 * Equals 1 until the first fix, which creates location_dest and sets this to 0 so it runs only
	 * once.
	 */
	private int pp__location_dest = 1;
	/**
	 * Last rotation applied to im (z) and im_bussola (z1), so each new animation starts where the
	 * previous one ended.
	 */
	private float z = 360f, z1 = 360f;
	/**
	 * location_dest is null until the first fix; concludi, salva_ok, dialog_home and calcolo all
	 * need a fix to have arrived first.
	 */
	private Location location_gps, location_dest;
	/**
	 * Set by leggi when no record exists for scelta; calcolo is skipped while it is true.
	 */
	private boolean locateIsEmpty = false;
	/**
	 * scelta is the category key ("home", "car", "farma", "funghi", "pesce" or "sdraio"), empty
	 * until one is chosen; onResume calls concludi whenever it is non-empty.
	 */
	private String scelta="", data_dest;
	/**
	 * Record id from the last leggi, passed back to DataBase.writeToFile and to Coordinate.
	 */
	private int _id;
	private Runnable runnable;
    private Runnable runnable_in;
	private Handler handler;
    private Handler handler_in;
	public final int CATEGORY_ID = 0;
    /**
     * Set to false only by the Salva button, so a grid choice in dialog_home calls salva_ok only
     * when the grid was opened for saving; the choice resets it to true.
     */
    private boolean no_salva = true;
    /**
     * precisione is the current accuracy as text, e.g. "12.0", parsed with Float.valueOf by the
     * click handlers; precisione_salv is the note stored with the saved record.
     */
    private String precisione,precisione_salv;
    private float q = 0f, q1 = 0f;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
    /**
     * Lets calcolo switch between im and im_target; concludi and a confirmed save set it, and
     * opening the search clears it.
     */
    private boolean interruttore=false;
    /**
     * Becomes true when runnable_in fires; alertDialogAbilita clears it, so the next onResume
     * re-arms runnable_in instead of re-registering listeners.
     */
    private boolean primaVolta=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		/********************************
		 * Carica pubblicita google
		 *****************************************/
		AdView adView = (AdView) findViewById(R.id.adView);
		// Loads the banner into the adView declared in the main layout.
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(adRequest);
		/********************************* Fine Pubblicita Google *****************************************/

		/********************************* Analytics *****************************************/

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// Obtain the shared Tracker instance.
		Tracker mTracker = application.getDefaultTracker();
		// Records one screen view under the name "GPS" on the tracker shared by
		// AnalyticsApplication.
		mTracker.setScreenName("GPS");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		/********************************* Analytics *****************************************/

		context = this;

		salva = (Button) findViewById(R.id.button_salva);
		cerca = (ImageButton) findViewById(R.id.button_cerca);
		mappa = (ImageButton) findViewById(R.id.imageButtonMappa);
		wait = (TextView) findViewById(R.id.text_wait);
		txt_data = (TextView) findViewById(R.id.text_data);
		txt_posizione = (TextView) findViewById(R.id.textViewPosizione);
		distanza = (TextView) findViewById(R.id.text_distanza);
		pubblicita = (TextView) findViewById(R.id.textachword);
		im = (ImageView) findViewById(R.id.imageView1);
		im_target = (ImageView) findViewById(R.id.image_target);
		im_bussola = (ImageView) findViewById(R.id.imageViewBussola);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		
		
			
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		webView = (WebView) findViewById(R.id.webView1);
		frame = (FrameLayout) findViewById(R.id.frame_web);
		frame_lat = (FrameLayout) findViewById(R.id.frame_lat);
		miosensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		home = (ImageButton) findViewById(R.id.imageButtonCasa);
		car = (ImageButton) findViewById(R.id.imageButtonCar);
		farma = (ImageButton) findViewById(R.id.imageButtonFarma);
		funghi = (ImageButton) findViewById(R.id.imageButtonFungo);
		pesce = (ImageButton) findViewById(R.id.imageButtonPesce);
		sdraio = (ImageButton) findViewById(R.id.imageButtonSdraio);
		im_home = (ImageView) findViewById(R.id.image_home);
		im_car = (ImageView) findViewById(R.id.image_car);
		im_farma = (ImageView) findViewById(R.id.image_farma);
		im_funghi = (ImageView) findViewById(R.id.image_fungo);
		im_pesce = (ImageView) findViewById(R.id.image_pesce);
		im_sdraio = (ImageView) findViewById(R.id.image_sdraio);
		gps_ico =	(ImageView) findViewById(R.id.imageViewGps);
		antenna_ico =(ImageView) findViewById(R.id.imageViewAntenna);

		paint = new Paint();
		paint.setColor(Color.parseColor("#CD5C5C"));

		ll = (RelativeLayout) findViewById(R.id.mainLayou);

		// Controlla connessione internet
		if (Controllo.controllaInternet()) {
			webView.setVisibility(View.VISIBLE);
			pubblicita.setVisibility(View.INVISIBLE);
			webView.setWebViewClient(new MyWebViewClient());
			webView.loadUrl(GestioneWeb.indirizzoWeb());
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the touch still reaches the WebView, and the swapped client
					// then handles whatever link the touch opens.
					webView.setWebViewClient(new Client());
					return false;
				}
			});

		} else {
			webView.setVisibility(View.INVISIBLE);
			pubblicita.setVisibility(View.VISIBLE);
		}

		// after X sec. run codice sotto :
        handler_in = new Handler();
			runnable_in = new Runnable() {
				public void run() {
					primaVolta=true;
					onResume();

				}
			};
        // First scheduling of runnable_in; if the activity pauses before it fires, onPause cancels
        // it and onResume posts it again.
        handler_in.postDelayed(runnable_in, secondiIniziali);
		//////////////////////////////////////////////////////////////////////////////////////////////
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				 isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				
			// With GPS off, the dialog offers the location settings or closes the activity.
			if(!isGPSEnabled){
				mess=getString(R.string.attivaGps);
				mess1=getString(R.string.messaggioAttivaGps);
			  alertDialogAbilita(mess,mess1,"abilita");
			}
			
			// Avvisa se il segnale GPS non arriva
			if (isGPSEnabled)lancia_handler();
			
		// home
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "home";
				// Example: precisione "62.0" is above 50, so an "attenzione_leggi" warning appears
				// and its Continue button runs concludi; "12.0" runs concludi at once.
				if (Float.valueOf(precisione) > precisione_minima){
				    mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
			}
		});
		// A long press skips the accuracy check, loads the home record and opens Coordinate with
		// the saved values. Returning false leaves the event unconsumed, so the click listener can
		// also run when the finger lifts.
		home.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "home";
				
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// car
		car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "car";
				// Same accuracy gate as home; only the key differs.
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
				
			}
		});
		// Same long-press path as home, using the "car" record.
		car.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "car";
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// farma
		farma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "farma";
				// Same accuracy gate as home for the "farma" key.
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
			}
		});
		farma.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "farma";
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// funghi
		funghi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "funghi";
				// Same accuracy gate as home for the "funghi" key.
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
			}
		});
		funghi.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "funghi";
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// pesce
		pesce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "pesce";
				// Same accuracy gate as home for the "pesce" key.
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
			}
		});
		pesce.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "pesce";
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// sdraio
		sdraio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scelta = "sdraio";
				// Same accuracy gate as home for the "sdraio" key.
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_leggi");
				}
				else
				concludi();
			}
		});
		sdraio.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				scelta = "sdraio";
				leggi();
				lanciaCoordinate();
				return false;
			}
		});

		// Finestre Cerca Punto
		cerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing interruttore stops calcolo from toggling im and im_target while the
				// user picks a category. leggi1 reveals the categories that have records, and
				// finestre_cerca hides the navigation views.
				interruttore=false;
				leggi1();
				finestre_cerca();
			}
		});

		// Mappa

		mappa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the map-type chooser, which starts Mappa with the saved point.
				showDialog();
			}
		});

		// Salva
		salva.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finestre_salva hides the category buttons, and no_salva=false arms the grid so
				// that a choice calls salva_ok. A poor fix first shows "attenzione_salva", whose
				// Save button opens the same grid.
				finestre_salva();
				no_salva = false;
				if (Float.valueOf(precisione) > precisione_minima){
					mess=getString(R.string.attenzione)+" "+precisione;
					mess1=getString(R.string.messaggioAttenzione);
					alertDialogAbilita(mess,mess1,"attenzione_salva");
				}
				else
				dialog_home();
			}

		});

		
// LOCATION LISTENER		
			ascoltoGps = new LocationListener() {

				@Override
				public void onStatusChanged(String source, int status, Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String source) {

				}

				@Override
				public void onProviderDisabled(String source) {

				}

				@Override
				public void onLocationChanged(Location location) {
					// Kept as the origin for every calcolo, including calls made from the dialogs.
					location_gps = location;
			

					// On the first fix only, location_dest is created as a copy of this fix so
					// that later setLatitude and setLongitude calls have an object to modify.
					if (pp__location_dest == 1) {
						leggi();
						leggi1();
						finestre();
						pp__location_dest = 0;
						location_dest = new Location(location);
					}

					latitudine = location.getLatitude();
					longitudine = location.getLongitude();
					// Stored as text, e.g. 12.0f becomes "12.0", for the Float.valueOf checks in
					// the click handlers.
					precisione=String.valueOf(location.getAccuracy());
					
					if (!locateIsEmpty)
						calcolo();

					// HANDLER
					if (handler != null) {
						// Any fix cancels the pending no-satellite dialog until onResume posts it
						// again.
						handler.removeCallbacks(runnable);

					}
					// finestre hides the progress bar, which also stops a later no-satellite
					// runnable from showing its dialog.
					finestre();
					latitudine = location.getLatitude();
					longitudine = location.getLongitude();
					
                    // Shows either the antenna or the GPS icon, plus the accuracy, depending on
                    // which provider produced this fix.
                    if(location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)){
                    		gps_ico.setVisibility(View.INVISIBLE);
                    		antenna_ico.setVisibility(View.VISIBLE);
                    		txt_posizione.setVisibility(View.VISIBLE);
                    		txt_posizione.setText("W/N "+getString(R.string.approssimazione)+" "+location.getAccuracy());
                    } else if(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
                    		gps_ico.setVisibility(View.VISIBLE);
                    		antenna_ico.setVisibility(View.INVISIBLE);
                    		txt_posizione.setVisibility(View.VISIBLE);
                    		txt_posizione.setText("GPS "+getString(R.string.approssimazione)+" "+location.getAccuracy());
                    	}
                    
                    // Measured sizes are 0 before the first layout pass, and a 0-sized bitmap
                    // cannot be created, so drawing waits for layout.
                    if (ll.getMeasuredWidth() != 0 && ll.getMeasuredHeight() != 0) {
						
						bg = Bitmap.createBitmap(ll.getMeasuredWidth(),	ll.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bg);

						// Circle radius is accuracy×2 pixels, drawn only when the accuracy is
						// under 50, larger than dist, and dist is under 50. Example: accuracy 20
						// and dist 8 give a 40 px circle; accuracy 20 and dist 30 fall to the else
						// branch.
						if(location.getAccuracy()<precisione_minima && location.getAccuracy()>dist && dist<precisione_minima){
							
							canvas.drawColor(coloreSfondo);
							    canvas.drawCircle(ll.getMeasuredWidth() / 2, ll.getMeasuredHeight() / 2, location.getAccuracy()*2, paint);
								ll.setBackgroundDrawable(new BitmapDrawable(bg));
						} else {
							canvas.drawColor(coloreSfondo);
							// A radius of 0 leaves only the background fill visible.
							canvas.drawCircle(ll.getMeasuredWidth() / 2, ll.getMeasuredHeight() / 2, 0, paint);
							ll.setBackgroundDrawable(new BitmapDrawable(bg));
						}

					}
					
				}

			};
		// LOCATION LISTENER
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
	}

	private void lancia_handler() {
		// Each call replaces handler and runnable; callers remove the previous callbacks first so
		// only one warning stays pending.
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				try {
					// ALERT DIALOG Errore/Info per mancata ricezione segnale GPS
					AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
					builder1.setCancelable(false);
					builder1.setTitle(getString(R.string.no_satelliti));
					// When the network provider is off, the message also asks to enable wireless
					// positioning, and the neutral button below opens location settings.
					if(isNetworkEnabled)builder1.setMessage(getString(R.string.messaggio_no_satelliti));
					else builder1.setMessage(getString(R.string.messaggio_no_satelliti)+"\n "+getString(R.string.attivaWireless));
					
					   // chiudi
					    builder1.setPositiveButton(getString(R.string.chiudi), new DialogInterface.OnClickListener(){
				             @Override
				             public void onClick(DialogInterface dialog, int which){
				                 // Close ends the activity instead of waiting any longer for a
				                 // fix.
				                 finish();
				             }
				         });
					    // attiva
					    if(!isNetworkEnabled){
					    builder1.setNeutralButton(getString(R.string.si_attiva), new DialogInterface.OnClickListener(){
				             @Override
				             public void onClick(DialogInterface dialog, int which){
				            	 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                 context.startActivity(intent);
				             }
				         });
					    }
					    // continua
					    builder1.setNegativeButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
						         @Override
						         public void onClick(DialogInterface dialog, int which) {
						         }
						        });
					    
					    // The progress bar stays visible only until finestre runs on a fix, so the
					    // dialog appears only while no fix has arrived.
					    if(mProgress.getVisibility()==View.VISIBLE)
					    {
					    dialog = builder1.create();
						dialog.show();
					    }
				} catch (Exception e) {
					// Exceptions from building or showing the dialog are printed and not rethrown,
					// so the timer cannot crash the activity.
					e.printStackTrace();
				}
			}
		};
		handler.postDelayed(runnable, secondiNoGps);
	}
	
	/**
	 * Loads the record for scelta, points location_dest at latitudine_salv and longitudine_salv,
	 * and computes distance and bearing; location_dest must already exist from the first fix.
	 * interruttore=true lets calcolo switch between im and im_target.
	 */
	private void concludi() {
		interruttore=true;
		leggi();
		location_dest.setLatitude(latitudine_salv);
		location_dest.setLongitude(longitudine_salv);
		calcolo();
		frame_lat.setVisibility(View.INVISIBLE);
		cerca.setVisibility(View.VISIBLE);
		mappa.setVisibility(View.VISIBLE);

	}

	/**
	 * DataBase.leggi returns a Locate for the key or null. On null only the flag and the views
	 * change, and latitudine_salv and longitudine_salv keep their previous values.
	 */
	private void leggi() {
		Locate locate = DataBase.leggi(scelta);
		if (locate == null) {
			locateIsEmpty = true;
			im_target.setVisibility(View.INVISIBLE);
			txt_data.setText(getResources().getString(R.string.no_point));
		    distanza.setVisibility(View.INVISIBLE);
		} else {
			// Marks which category is loaded before the fields are copied from the record.
			icon_inv();
			distanza.setVisibility(View.VISIBLE);
			locateIsEmpty = false;
			_id=locate.getId();
			latitudine_salv = locate.getLatitudine();
			longitudine_salv = locate.getLongitudine();
			// The record's note holds the accuracy text written at save time, later passed to
			// Coordinate.
			precisione_salv = locate.getNote();
			data_dest = locate.getDate();
			messaggio = getString(R.string.punto_salvato);
			txt_data.setText(messaggio + " " + data_dest);
		}
	}

	/**
	 * Hides all six category images, then shows only the one for scelta. Its click listener
	 * reloads the record and opens Coordinate, and the listener is set again on each call.
	 */
	private void icon_inv() {

		im_home.setVisibility(View.INVISIBLE);
		im_car.setVisibility(View.INVISIBLE);
		im_farma.setVisibility(View.INVISIBLE);
		im_funghi.setVisibility(View.INVISIBLE);
		im_pesce.setVisibility(View.INVISIBLE);
		im_sdraio.setVisibility(View.INVISIBLE);

		if (scelta.equals("home")) {
			im_home.setVisibility(View.VISIBLE);
			im_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}

		if (scelta.equals("car")) {
			im_car.setVisibility(View.VISIBLE);
			im_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}
		if (scelta.equals("funghi")) {
			im_funghi.setVisibility(View.VISIBLE);
			im_funghi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}
		if (scelta.equals("farma")) {
			im_farma.setVisibility(View.VISIBLE);
			im_farma.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}
		if (scelta.equals("pesce")) {
			im_pesce.setVisibility(View.VISIBLE);
			im_pesce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}
		if (scelta.equals("sdraio")) {
			im_sdraio.setVisibility(View.VISIBLE);
			im_sdraio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leggi();
					lanciaCoordinate();
				}
			});
		}

	}

	private void leggi1() {
		// DataBase.leggi1 returns the saved category keys. Buttons are only made visible here,
		// never hidden, and an empty list leaves txt_data unchanged.
		if (!DataBase.leggi1().isEmpty()) {
			List<String> lista = DataBase.leggi1();
			txt_data.setText(getResources().getString(R.string.cerca));

			for (int i = 0; i < lista.size(); i++) {
				if (lista.get(i).equals("home")) {
					home.setVisibility(View.VISIBLE);
				}
				if (lista.get(i).equals("car")) {
					car.setVisibility(View.VISIBLE);
				}
				if (lista.get(i).equals("farma")) {
					farma.setVisibility(View.VISIBLE);
				}
				if (lista.get(i).equals("funghi")) {
					funghi.setVisibility(View.VISIBLE);
				}
				if (lista.get(i).equals("pesce")) {
					pesce.setVisibility(View.VISIBLE);
				}
				if (lista.get(i).equals("sdraio")) {
					sdraio.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Switches from the waiting screen to the main one, so each call hides the progress bar and
	 * the web content and shows the compass.
	 */
	private void finestre() {
		salva.setVisibility(View.VISIBLE);
		txt_data.setVisibility(View.VISIBLE);
		frame.setVisibility(View.INVISIBLE);
		pubblicita.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);
		wait.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.INVISIBLE);
		im_bussola.setVisibility(View.VISIBLE);
	}

	/**
	 * Prompts for a save and hides the category buttons so the grid in dialog_home is the only way
	 * to pick a key.
	 */
	private void finestre_salva() {
		txt_data.setText(getString(R.string.salvaNew));

		home.setVisibility(View.INVISIBLE);
		car.setVisibility(View.INVISIBLE);
		farma.setVisibility(View.INVISIBLE);
		funghi.setVisibility(View.INVISIBLE);
		pesce.setVisibility(View.INVISIBLE);
		sdraio.setVisibility(View.INVISIBLE);
	}

	/**
	 * Search mode: shows the category frame and hides the navigation, distance and marker views
	 * until concludi or a save restores them.
	 */
	private void finestre_cerca() {
		frame_lat.setVisibility(View.VISIBLE);
		cerca.setVisibility(View.INVISIBLE);
		mappa.setVisibility(View.INVISIBLE);
		distanza.setVisibility(View.INVISIBLE);
		im_home.setVisibility(View.INVISIBLE);
		im_car.setVisibility(View.INVISIBLE);
		im_farma.setVisibility(View.INVISIBLE);
		im_funghi.setVisibility(View.INVISIBLE);
		im_pesce.setVisibility(View.INVISIBLE);
		im_sdraio.setVisibility(View.INVISIBLE);
		im.setVisibility(View.INVISIBLE);
		im_target.setVisibility(View.INVISIBLE);
	}

	/**
	 * Needs both location_gps and location_dest to be non-null; ang is stored for the next sensor
	 * event.
	 */
	private void calcolo() {

		dist = Calcolo.getDistanza(location_gps, location_dest);

		ang = Calcolo.getBearing(location_gps, location_dest);

		if (interruttore) {
			// Under 5 metres the target image replaces im, but only when interruttore is set.
			if (dist < 5) {
				im.setVisibility(View.INVISIBLE);
				im_target.setVisibility(View.VISIBLE);
			} else {
				im.setVisibility(View.VISIBLE);
				im_target.setVisibility(View.INVISIBLE);
			}
		}

		messaggio = getString(R.string.distanza);

		 DecimalFormat formato=new DecimalFormat("#.#");

		// Example: 742.6 shows "mt. 743"; 1234 shows "km. 1.2" through the "#.#" format.
		if (dist < 1000) {
			distanza.setText(messaggio + " mt. " + (Math.round(dist)));
		} else {
			distanza.setText(messaggio + " km. " + formato.format(dist/1000));
		}
	}

	// ALERT DIALOG SALVA PUNTO
	private void salva_ok() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.salvaNew)).setCancelable(false)
				.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// SCRIVO IN DATABASE
						Date date = new Date();
			            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						// The minutes take two digits, so 9:05 is written as 9:05.
						data_dest = dateFormat.format(date) + " " + date.getHours()
								+ ":" + String.format("%02d", date.getMinutes());
                        
						// Writes the current fix and its accuracy under scelta, using the last
						// loaded _id and locateIsEmpty. leggi then reloads the record, so
						// location_dest takes the just-written coordinates.
						DataBase.writeToFile(_id, latitudine, longitudine, data_dest, scelta, precisione,locateIsEmpty);
						leggi();
						location_dest.setLatitude(latitudine_salv);
						location_dest.setLongitude(longitudine_salv);
						if (!locateIsEmpty) {
							interruttore=true;
							calcolo();
						}
						messaggio = getString(R.string.punto_salvato);
						Toast.makeText(context, messaggio, Toast.LENGTH_LONG).show();
						leggi1();
						txt_data.setText(messaggio + " " + data_dest);
						frame_lat.setVisibility(View.INVISIBLE);
						cerca.setVisibility(View.VISIBLE);
						mappa.setVisibility(View.VISIBLE);
					}
				}).setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Cancel returns to the search view with the category buttons refreshed.
						leggi1();
						finestre_cerca();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

	private void dialog_home() {
		// Layout dal FILE categorydialog
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflates the category grid; positions 0 to 5 map to the six keys in the switch below.
		View layout = inflater.inflate(R.layout.categorydialog, (ViewGroup) findViewById(R.id.layout_root));
		GridView gridview = (GridView) layout.findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(context));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				switch (position) {
				case 0:
					scelta = "home";
		            // Only when opened from Salva does a choice lead to the save confirmation;
		            // opened otherwise, the grid just selects the category.
		            if (no_salva == false) {
								salva_ok();
								no_salva = true;
		            }
					break;
				case 1:
					scelta = "car";
		            if (no_salva == false) {
							salva_ok();
							no_salva = true;
					}
					break;

				case 2:
					scelta = "farma";
		            if (no_salva == false) {
								salva_ok();
								no_salva = true;
		            }
					break;

				case 3:
					scelta = "funghi";
		            if (no_salva == false) {
							salva_ok();
							no_salva = true;
		            }
					break;

				case 4:
					scelta = "pesce";
		            if (no_salva == false) {
							salva_ok();
							no_salva = true;
		            }
					break;

				case 5:
					scelta = "sdraio";
		            if (no_salva == false) {
							salva_ok();
							no_salva = true;
		            }
					break;

				default:
					break;
				}
				 // Whatever was picked, the record for scelta is loaded and, if it exists,
				 // distance is recomputed; this needs location_dest from a fix.
				 leggi();
				 location_dest.setLatitude(latitudine_salv);
				 location_dest.setLongitude(longitudine_salv);
				 if (!locateIsEmpty) {
					 calcolo();
				 }

				// Dismisses the dialog held in the field, which is the grid created below unless
				// another dialog replaced it meanwhile.
				dialog.dismiss();
				finestre();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setView(layout);
		dialog = builder.create();
		dialog.show();
	}

// Alert dialog per attivare il GPS o avvisare sulla precisione
	private void alertDialogAbilita(String mess, String mess1,String cosaFare) {
	   
		// Clearing primaVolta makes the onResume that follows this dialog post runnable_in again
		// instead of re-registering sensor and network updates.
		primaVolta = false;
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		 // imposta il titolo
		 alertDialog.setTitle(mess); // Titolo
		 // imposta il messaggio
		 alertDialog.setMessage(mess1); 
		 // cosaFare picks the buttons: "abilita" gives settings and close, "attenzione_salva"
		 // gives save and cancel, "attenzione_leggi" and "mappe" give only continue. Any other
		 // value shows a dialog without buttons.
		 if(cosaFare.equalsIgnoreCase("abilita")){
		 // si attiva
		 alertDialog.setPositiveButton(getString(R.string.si_attiva), new DialogInterface.OnClickListener() {
		 // Codice da eseguire se si è premuto il pulsante positivo
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	         context.startActivity(intent);
		 }
		 });
		 
		 // CHIUDI
		 
		 alertDialog.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
		// Codice da eseguire se si è premuto il pulsante negativo
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 // Closing here ends the activity, since it cannot work without the GPS provider.
		 finish();
		 }

		 });
		}
		else if(cosaFare.equalsIgnoreCase("attenzione_salva")){
			alertDialog.setPositiveButton(getString(R.string.salva), new DialogInterface.OnClickListener() {
				// Codice da eseguire se si è premuto il pulsante positivo
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog_home();
				}
			});
			alertDialog.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
				// Codice da eseguire se si è premuto il pulsante negativo
				@Override
				public void onClick(DialogInterface dialog, int which) {
					leggi1();
				}
			});
		}
		else if(cosaFare.equalsIgnoreCase("attenzione_leggi")){
			alertDialog.setPositiveButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
				// Codice da eseguire se si è premuto il pulsante positivo
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // Continue accepts the poor accuracy and loads the chosen point anyway.
					 concludi();
				 }
				 });
		}
		else if(cosaFare.equalsIgnoreCase("mappe")){
			alertDialog.setPositiveButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
				// Codice da eseguire se si è premuto il pulsante positivo
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 return;
				 }
				 });
		}
		 
		 alertDialog.show(); // mostra il dialog
		}

	// Apre Coordinate con il punto salvato
	private void lanciaCoordinate() {
		// Passes the saved point and its metadata to Coordinate under fixed keys, with "from" set
		// to 1.
		Intent intent = new Intent(context, Coordinate.class);
		intent.putExtra("latitudine", latitudine_salv);
		intent.putExtra("longitudine", longitudine_salv);
		intent.putExtra("from", 1);
		intent.putExtra("_id", _id);
		intent.putExtra("data_dest", data_dest);
		intent.putExtra("scelta", scelta);
		intent.putExtra("precisione", precisione_salv);
		startActivity(intent);
	}
	
	// prepara le opzioni del menu
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
           // A latitude of exactly 0.0 means no fix has arrived yet, so sending the position is
           // disabled.
           if(latitudine==0.0){
			menu.findItem(R.id.itemInviaPosizione).setEnabled(false);
           } else{
        	menu.findItem(R.id.itemInviaPosizione).setEnabled(true);
           }
			return super.onPrepareOptionsMenu(menu);
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ScegliSpedizione.scegli builds the Intent to start, with mode 1 for the position item
		// and 2 for the recommend item; unknown items go to the superclass.
		ScegliSpedizione invia = new ScegliSpedizione(this);
        boolean gestito = true;
		switch (item.getItemId()) {
		case R.id.itemInviaPosizione:
			// application
			 startActivity(invia.scegli(latitudine,longitudine,1));
			break;
		case R.id.itemConsiglia:

			startActivity(invia.scegli(latitudine,longitudine,2));

			break;
		case R.id.itemBack:

			showDialogBack();

			break;
		default:
			gestito = super.onOptionsItemSelected(item);
		}

		return gestito;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Activity
	@Override
	public void onResume() {
		super.onResume();
		if(handler_in !=null) handler_in.removeCallbacks(runnable_in);
		// While primaVolta is false (before runnable_in has run, or after alertDialogAbilita), each
		// resume waits secondiIniziali again for runnable_in: onPause and onStop cancel it.
		if(handler_in !=null && !primaVolta) handler_in.postDelayed(runnable_in, secondiIniziali);
		if (handler != null) handler.removeCallbacks(runnable);
		// Sensor and network updates start only after primaVolta is set, while GPS updates are
		// requested on every resume when the GPS provider is enabled.
		if(primaVolta){
			 isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			 isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			 sm.registerListener(this, miosensor, SensorManager.SENSOR_DELAY_NORMAL);
			 if (isNetworkEnabled) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ascoltoGps);	
		}
		 if (isGPSEnabled) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ascoltoGps);
			
			// The no-fix timer is re-armed on every resume, and a chosen category is reloaded
			// through concludi, which needs location_dest to exist.
			lancia_handler();
			if(!scelta.equals(""))concludi();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases location updates, both pending runnables and the orientation listener, so
		// nothing fires while paused.
		locationManager.removeUpdates(ascoltoGps);
		if(handler_in !=null) handler_in.removeCallbacks(runnable_in);
		if (handler != null) handler.removeCallbacks(runnable);
		sm.unregisterListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Repeats the onPause release, so every resume starts from no listeners and no pending
		// runnables.
		if(handler_in !=null) handler_in.removeCallbacks(runnable_in);
		if (handler != null) handler.removeCallbacks(runnable);
		locationManager.removeUpdates(ascoltoGps);
		sm.unregisterListener(this);
	}

	// MAPPA
	private void showDialog() {

		// The chosen label is matched back to its string to set the map type "Tipo" (0 normal, 1
		// satellite, 2 terrain, 3 hybrid), and Mappa starts at the saved coordinates.
		final CharSequence[] items = { getString(R.string.normale),
				getString(R.string.satellitare), getString(R.string.terreno),
				getString(R.string.ibrido) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.segliMappa));

		// OK only closes the dialog; the choice itself acts immediately through the item listener.
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

			}
		});

		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_scelta, int item) {

				Intent intent = new Intent(context, Mappa.class);
				intent.putExtra("lat", latitudine_salv);
				intent.putExtra("lon", longitudine_salv);
				intent.putExtra("Tipo", 0);
				if (getString(R.string.normale).equals(items[item])) {
					intent.putExtra("Tipo", 0);
					startActivity(intent);
				} 
				else if (getString(R.string.satellitare).equals(items[item])) {
					intent.putExtra("Tipo", 1);
					startActivity(intent);
				} 
				else if (getString(R.string.terreno).equals(items[item])) {
					intent.putExtra("Tipo", 2);
					startActivity(intent);
				} 
				else if (getString(R.string.ibrido).equals(items[item])) {
					intent.putExtra("Tipo", 3);
					startActivity(intent);
				}


			}
		});

		builder.show();
	}

	// Sfondo
	private void showDialogBack() {

		final CharSequence[] items = { "RED", "GREEN", "BLUE" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cambiaSfondo));

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

			}
		});

		// The chosen colour fills the layout now and is also used as the fill for each background
		// redrawn on later fixes.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_scelta, int item) {
				if ("RED".equals(items[item])) {
					coloreSfondo = Color.RED;
				} else if ("GREEN".equals(items[item])) {
					coloreSfondo = Color.GREEN;
				} else if ("BLUE".equals(items[item])) {
					coloreSfondo = Color.BLUE;
				}
				ll.setBackgroundColor(coloreSfondo);

			}
		});
		builder.show();
	}

	// WEBVIEW
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the link itself.
			return false;
		}
	}

	// WEBVIEW
	private class Client extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Hands the URL to whichever app handles ACTION_VIEW, and returning true stops the
			// WebView from loading it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	//Sensore
	@Override
	public void onSensorChanged(SensorEvent sensor) {

		// Ruota derives both target angles from the event and ang. Each 1 ms animation rotates
		// from the previous angle to the new one and stays there through fillAfter. z and z1 are
		// updated last so the next event starts from this position.
		synchronized (this) {

			/* Calcolo tramite la classe Ruota */

			q = Ruota.getQ(sensor, ang);
			q1 = Ruota.getQ1(sensor, ang);

			// Aggiorno Z1
			RotateAnimation animation1 = new RotateAnimation(z1, q1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation1.setInterpolator(new LinearInterpolator());
			animation1.setDuration(1);
			animation1.setFillAfter(true);

			// Aggiorno Z
			RotateAnimation animation = new RotateAnimation(z, q, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(1);
			animation.setFillAfter(true);

			// Only visible images animate; a hidden image loses its rotation.
			if (im.getVisibility() == View.VISIBLE) {
				im.startAnimation(animation);
			} else {
				im.clearAnimation();
			}

			if (im_bussola.getVisibility() == View.VISIBLE) {
				im_bussola.startAnimation(animation1);

			} else {
				im_bussola.clearAnimation();
			}

			z = q;
			z1 = q1;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {


	}
}

/*
 * Shows one saved point, read from the intent extras, and lets its latitude and longitude be
 * edited. Category, date and accuracy are only displayed, and they are written back unchanged.
 * Saving goes through DataBase.writeToFile with isEmpty false, so it updates the existing row
 * chosen by _id instead of adding a new one.
 */
package it.taldetia.gps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A saved point: its category, date and accuracy, and its coordinates, which can be changed and
 * saved to the same point.
 */
public class Coordinate extends AppCompatActivity {
	private EditText latitudine, longitudine;
	private int _id;
	private String data_dest, scelta, precisione;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coordinate);

		// _id picks the row that the save rewrites. The three strings below go back into that row
		// untouched.
		_id = getIntent().getIntExtra("_id", 0);
		data_dest = getIntent().getStringExtra("data_dest");
		scelta = getIntent().getStringExtra("scelta");
		precisione = getIntent().getStringExtra("precisione");

		((TextView) findViewById(R.id.text_categoria)).setText(getString(R.string.categoria) + " " + scelta);
		((TextView) findViewById(R.id.text_data)).setText(getString(R.string.data) + " " + data_dest);
		((TextView) findViewById(R.id.text_precisione)).setText(getString(R.string.precisione) + " " + precisione);
		latitudine = (EditText) findViewById(R.id.edit_latitudine);
		longitudine = (EditText) findViewById(R.id.edit_longitudine);
		latitudine.setText(String.valueOf(getIntent().getDoubleExtra("latitudine", 0.0)));
		longitudine.setText(String.valueOf(getIntent().getDoubleExtra("longitudine", 0.0)));

		Button salva = (Button) findViewById(R.id.button_salva);
		salva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double lat, lon;
				try {
					// trim drops surrounding spaces. An empty or non-numeric field throws
					// NumberFormatException: an emptied latitude field, for example, shows the
					// toast, keeps the activity open and leaves the row as it was.
					lat = Double.parseDouble(latitudine.getText().toString().trim());
					lon = Double.parseDouble(longitudine.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(Coordinate.this, getString(R.string.valore_non_valido), Toast.LENGTH_LONG).show();
					return;
				}
				// finish runs only after the update, so the screen that opened this one sees the
				// new coordinates when it resumes.
				DataBase.writeToFile(_id, lat, lon, data_dest, scelta, precisione, false);
				finish();
			}
		});
	}
}

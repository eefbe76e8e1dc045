/*
 * Keeps saved points in an SQLite table, one row per save, with coordinates, date, category
 * (scelta) and note. Each static method builds its own helper on the application context, runs one
 * query or write, and closes the helper in finally. As a result no connection stays open between
 * calls. leggi reads the newest row of a category, leggi1 lists the categories, and writeToFile
 * inserts or updates a row.
 */
package it.taldetia.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved points, one for each category (scelta), in an SQLite database of the application.
 */
public class DataBase extends SQLiteOpenHelper {
	private static final String TABELLA = "punti";

	private DataBase(Context context) {
		super(context, "punti.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABELLA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "latitudine REAL, longitudine REAL, data TEXT, scelta TEXT, note TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The stored point of the category, or null when it has none.
	public static Locate leggi(String scelta) {
		DataBase dataBase = new DataBase(AnalyticsApplication.getContesto());
		try {
			// Ordering by _id DESC with a limit of 1 picks the latest row when a category was
			// saved more than once. When there are no rows, moveToFirst fails and null is
			// returned.
			Cursor c = dataBase.getReadableDatabase().query(TABELLA,
					new String[] { "_id", "latitudine", "longitudine", "data", "note" },
					"scelta = ?", new String[] { scelta }, null, null, "_id DESC", "1");
			try {
				if (!c.moveToFirst()) return null;
				// The indexes follow the projection: 0 is _id, 1 latitude, 2 longitude, 3 data and
				// 4 note.
				return new Locate(c.getInt(0), c.getDouble(1), c.getDouble(2), c.getString(3), c.getString(4));
			} finally {
				c.close();
			}
		} finally {
			dataBase.close();
		}
	}

	// The categories that have a stored point.
	public static List<String> leggi1() {
		List<String> lista = new ArrayList<String>();
		DataBase dataBase = new DataBase(AnalyticsApplication.getContesto());
		try {
			// The leading true makes the query DISTINCT, so a category saved twice is listed once.
			// An empty table gives an empty list.
			Cursor c = dataBase.getReadableDatabase().query(true, TABELLA, new String[] { "scelta" },
					null, null, null, null, null, null);
			try {
				while (c.moveToNext()) lista.add(c.getString(0));
			} finally {
				c.close();
			}
		} finally {
			dataBase.close();
		}
		return lista;
	}

	// Stores a new point for the category when isEmpty, else updates the point _id.
	public static void writeToFile(int _id, double latitudine, double longitudine, String data,
			String scelta, String note, boolean isEmpty) {
		ContentValues valori = new ContentValues();
		valori.put("latitudine", latitudine);
		valori.put("longitudine", longitudine);
		valori.put("data", data);
		valori.put("scelta", scelta);
		valori.put("note", note);
		DataBase dataBase = new DataBase(AnalyticsApplication.getContesto());
		try {
			SQLiteDatabase db = dataBase.getWritableDatabase();
			// insert gives the row a new _id and ignores the one passed in. update rewrites every
			// column of the row whose _id matches, and changes nothing if no row matches.
			if (isEmpty) db.insert(TABELLA, null, valori);
			else db.update(TABELLA, valori, "_id = ?", new String[] { String.valueOf(_id) });
		} finally {
			dataBase.close();
		}
	}
}

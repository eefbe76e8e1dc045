package it.taldetia.gps;

/**
 * One stored point. The note holds the accuracy of the fix it was saved from.
 */
public class Locate {
	private int _id;
	private double latitudine, longitudine;
	private String date, note;

	public Locate(int _id, double latitudine, double longitudine, String date, String note) {
		this._id = _id;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.date = date;
		this.note = note;
	}

	public int getId() {
		return _id;
	}

	public double getLatitudine() {
		return latitudine;
	}

	public double getLongitudine() {
		return longitudine;
	}

	public String getDate() {
		return date;
	}

	public String getNote() {
		return note;
	}
}

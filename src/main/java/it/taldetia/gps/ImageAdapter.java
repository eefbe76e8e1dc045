/*
 * Supplies a GridView with the six category images, sizing each new view to a fixed square and
 * reusing recycled ones.
 */
package it.taldetia.gps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The category images of dialog_home, in the order of its switch.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] immagini = { R.drawable.home, R.drawable.car, R.drawable.farma, R.drawable.funghi,
			R.drawable.pesce, R.drawable.sdraio };

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return immagini.length;
	}

	public Object getItem(int position) {
		return immagini[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// 80 dp converted to pixels: at density 2.0 the side is 160 px. The int cast drops any
			// fraction.
			int lato = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(lato, lato));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			// A recycled view already has its size and scale type, so only its image needs setting
			// below.
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(immagini[position]);
		return imageView;
	}
}

/*
 * Binds each MyFont in the list to a row inflated from the given layout, which must contain the
 * font_list_name and font_list_sample views. A download font that has no typeface yet shows its
 * sample image. Every other font shows its family name drawn in its own typeface, and only one of
 * the two views is visible.
 */
package com.weltera.addwordstopictures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of FontDialog's list. A row shows the font's name in its own typeface, or the sample image
 * of a download font that is not on the device yet.
 */
public class FontListAdapter extends ArrayAdapter<MyFont> {
	/** The adapter's own list, which FontDialog fills and empties. */
	public ArrayList<MyFont> fonts;
	/**
	 * The row layout, inflated whenever the list gives no recycled row.
	 */
	private final int resource;

	public FontListAdapter(Context context, int resource, ArrayList<MyFont> fonts) {
		super(context, resource, fonts);
		this.resource = resource;
		this.fonts = fonts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		TextView nameView = (TextView) row.findViewById(R.id.font_list_name);
		ImageView sampleView = (ImageView) row.findViewById(R.id.font_list_sample);
		MyFont font = fonts.get(position);
		// A download font gets a typeface only once its file exists and loads, so a null typeface
		// marks one that isn't usable yet.
		boolean showSample = font.isDownloadFont() && font.getTypeface() == null;
		if (showSample) {
			sampleView.setImageResource(font.getDownloadComponent().getSampleResource());
		} else {
			nameView.setText(font.getFamilyName());
			nameView.setTypeface(font.getTypeface());
		}
		// Both visibilities are always set, because a recycled row may last have shown the other
		// kind of font.
		nameView.setVisibility(showSample ? View.GONE : View.VISIBLE);
		sampleView.setVisibility(showSample ? View.VISIBLE : View.GONE);
		return row;
	}
}

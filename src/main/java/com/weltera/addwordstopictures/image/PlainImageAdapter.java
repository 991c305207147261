/*
 * Adapts an array of theme ids to grid cells. It makes a ThemeImageView for each new cell, and
 * when the grid hands back a recycled view, it gives that view a fresh ThemeManager for the new
 * position's id.
 */
package com.weltera.addwordstopictures.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The template grid. Its items are the template ids of ThemeManager.themes().
 */
public class PlainImageAdapter extends ArrayAdapter<Integer> {

	public PlainImageAdapter(Context context, Integer[] themes) {
		// Resource 0 is never inflated, since getView builds its own views.
		super(context, 0, themes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeManager themeManager = new ThemeManager(getItem(position));
		// Views the grid hands back were made here, so they are always ThemeImageViews and can
		// take a new ThemeManager.
		if (convertView == null) {
			return new ThemeImageView(getContext(), themeManager);
		}
		((ThemeImageView) convertView).setThemeManager(themeManager);
		return convertView;
	}
}

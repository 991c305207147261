/*
 * Stacks a full-width preview of the current ThemeManager over a horizontally scrolling row of 48
 * dp swatches, one for each template id. Tapping a swatch builds a fresh ThemeManager for that id,
 * gives it the current width and height, and makes it the theme of both the layout and the
 * preview, so getThemeManager returns a different object after each switch. Size changes from the
 * size selector go to whichever ThemeManager is current at the time.
 */
package com.weltera.addwordstopictures.image;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The edit dialog's body: the theme's picture, and a row of templates to switch to. DialogHeader's
 * size choice sets the theme's size. A locked template is taken only with the image pack;
 * otherwise the image pack is requested.
 */
public class ThemeEditLayout extends LinearLayout implements ImageActivity.SizeSelectListener {

	public interface OnImagePackListener {
		void onRequest();

		boolean isImagePackAvailable();
	}

	private ThemeManager themeManager;
	private final ThemeImageView themeView;
	private OnImagePackListener imagePackListener;

	public ThemeEditLayout(Context context, ThemeManager aThemeManager) {
		super(context);
		themeManager = aThemeManager;
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;

		themeView = new ThemeImageView(context, themeManager);
		themeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(themeView);

		LinearLayout row = new LinearLayout(context);
		int cell = (int) (48 * density);
		for (final Integer id : ThemeManager.themes()) {
			ThemeImageView swatch = new ThemeImageView(context, new ThemeManager(id));
			swatch.setLayoutParams(new LayoutParams(cell, cell));
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectTemplate(id);
				}
			});
			row.addView(swatch);
		}
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.addView(row);
		addView(scrollView);
	}

	public ThemeManager getThemeManager() {
		return themeManager;
	}

	public void setOnImagePackListener(OnImagePackListener listener) {
		imagePackListener = listener;
	}

	@Override
	public void onSizeChanged(Rect newSize) {
		themeManager.setSize(newSize.width(), newSize.height());
		// The preview draws from the ThemeManager, so a redraw shows the new size.
		themeView.invalidate();
	}

	private void selectTemplate(int id) {
		ThemeManager selected = new ThemeManager(id);
		// A template that isn't allowed is taken only when the image pack is available; with no
		// listener, the tap is ignored.
		if (!selected.isAllowedTemplate()
				&& (imagePackListener == null || !imagePackListener.isImagePackAvailable())) {
			if (imagePackListener != null) {
				imagePackListener.onRequest();
			}
			return;
		}
		// The current size carries over, so switching templates keeps the chosen size.
		selected.setSize(themeManager.getWidth(), themeManager.getHeight());
		themeManager = selected;
		themeView.setThemeManager(selected);
	}
}

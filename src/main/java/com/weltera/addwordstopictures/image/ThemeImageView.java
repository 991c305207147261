/*
 * Draws one square grid cell for a template: the template's width and height are scaled to fit the
 * cell, and the fitted rectangle is centred, filled with the template's colour and outlined in
 * grey. The ThemeManager passed in, or set later, supplies the size and colour at every draw.
 */
package com.weltera.addwordstopictures.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A square cell that draws a template's thumbnail: its colour in the shape of its size, framed.
 */
public class ThemeImageView extends View {
	private ThemeManager themeManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ThemeImageView(Context context, ThemeManager aThemeManager) {
		super(context);
		themeManager = aThemeManager;
	}

	public void setThemeManager(ThemeManager aThemeManager) {
		themeManager = aThemeManager;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The width is used for both sides, so the cell is always square whatever height the
		// parent offers.
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 200 by 200 cell and a 2048 by 1024 template give scale 200/2048, so a 200 by
		// 100 rectangle from (0, 50) to (200, 150). The inset then pulls it in one pixel so the
		// stroke stays inside the view.
		float scale = Math.min((float) getWidth() / themeManager.getWidth(),
				(float) getHeight() / themeManager.getHeight());
		float width = themeManager.getWidth() * scale;
		float height = themeManager.getHeight() * scale;
		rect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
				(getWidth() + width) / 2, (getHeight() + height) / 2);
		rect.inset(1, 1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(themeManager.getColor());
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff808080);
		canvas.drawRect(rect, paint);
	}
}

/*
 * Draws the picture scaled down to fit the view, never enlarged, and centred. Each TextImageView
 * child is placed so that its centre sits at its fractional centerX and centerY within that image
 * rectangle. onLayout recomputes imageRect, onMove turns drag distances in pixels back into
 * fractions of it, and getRenderedBitmap maps the same fractions onto a full-size bitmap, scaling
 * the text by the ratio of the bitmap's width to the shown width. As the texts' listener, it keeps
 * one text or none selected and opens TextInputDialog to edit a text.
 */
package com.weltera.addwordstopictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Shows previewImageBitmap, fitted and centred, with the TextImageViews laid over it, and renders
 * those texts onto a bitmap of any size in the same proportions.
 */
public class PreviewLayout extends LinearLayout implements TextImageView.TextImageViewEventListener {

	public interface OnTouchImageListener extends EventListener {
		void onTouch(PreviewLayout v);
	}

	Bitmap previewImageBitmap;
	/**
	 * Kept in step with the child views: addTextView and updateImageView(null) change both
	 * together.
	 */
	final ArrayList<TextImageView> textImageViews = new ArrayList<TextImageView>();
	/** Kept while one image is shown, so its font list loads once. */
	FontDialog fontDialog;

	private OnTouchImageListener onTouchImageListener;
	/** Where the image is drawn; empty while there is no image or no layout yet. */
	private final RectF imageRect = new RectF();

	public PreviewLayout(Context context) {
		super(context);
		// A layout skips onDraw by default; this lets it draw the picture under its children.
		setWillNotDraw(false);
	}

	public void setOnTouchImageListener(OnTouchImageListener listener) {
		onTouchImageListener = listener;
	}

	/**
	 * Shows the bitmap; null clears the image and the texts on it.
	 */
	public void updateImageView(Bitmap bitmap) {
		previewImageBitmap = bitmap;
		if (bitmap == null) {
			// When a new non-null bitmap replaces the old one, the texts stay at their fractional
			// places.
			removeAllViews();
			textImageViews.clear();
		}
		requestLayout();
		invalidate();
	}

	public void addTextView(String text, MyFont font, Paint.Align alignment) {
		TextImageView view = new TextImageView(getContext(), text, font, alignment);
		view.setTextImageViewEventListener(this);
		addView(view);
		textImageViews.add(view);
		// A new text starts selected, so it shows the editing border.
		onSelect(view);
	}

	/**
	 * Draws every text onto the bitmap, placed and sized as on the preview in proportion to the
	 * bitmap, and returns it. The bitmap must be mutable.
	 */
	public Bitmap getRenderedBitmap(Bitmap bitmap) {
		if (bitmap == null || imageRect.isEmpty()) {
			return bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		float scale = bitmap.getWidth() / imageRect.width();
		for (TextImageView view : textImageViews) {
			canvas.save();
			// Moves the origin to the text's centre on the bitmap and scales about it, then shifts
			// back by half the view's size, so the view's centre lands on that point.
			canvas.translate(view.centerX * bitmap.getWidth(), view.centerY * bitmap.getHeight());
			canvas.scale(scale, scale);
			canvas.translate(-view.getWidth() / 2f, -view.getHeight() / 2f);
			view.drawText(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers, or 0 when the parent leaves it unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// Children are measured without limits, so each text takes its natural size however long
		// it is.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		imageRect.setEmpty();
		if (previewImageBitmap != null) {
			int bitmapWidth = previewImageBitmap.getWidth();
			int bitmapHeight = previewImageBitmap.getHeight();
			// The 1 caps the scale so small pictures keep their size; a 2000×1000 bitmap in a
			// 1000×1000 view gets scale 0.5 and is drawn 1000×500 with top 250.
			float scale = Math.min(1f, Math.min((float) getWidth() / bitmapWidth, (float) getHeight() / bitmapHeight));
			float left = (getWidth() - bitmapWidth * scale) / 2;
			float top = (getHeight() - bitmapHeight * scale) / 2;
			imageRect.set(left, top, left + bitmapWidth * scale, top + bitmapHeight * scale);
		}
		for (TextImageView view : textImageViews) {
			// The text's centre goes to its fraction of the image rectangle, less half its
			// measured size.
			int x = (int) (imageRect.left + view.centerX * imageRect.width()) - view.getMeasuredWidth() / 2;
			int y = (int) (imageRect.top + view.centerY * imageRect.height()) - view.getMeasuredHeight() / 2;
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (previewImageBitmap != null) {
			// A null source rectangle draws the whole bitmap, stretched into imageRect.
			canvas.drawBitmap(previewImageBitmap, null, imageRect, null);
		}
	}

	/**
	 * A tap beside the texts unselects them and reports the tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, including ACTION_DOWN, is what makes the later ACTION_UP
		// arrive here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onSelect(null);
			if (onTouchImageListener != null) {
				onTouchImageListener.onTouch(this);
			}
		}
		return true;
	}

	@Override
	public void onSelect(TextImageView selected) {
		for (TextImageView view : textImageViews) {
			view.isEditing = view == selected;
			// Resource 0 removes the background.
			view.setBackgroundResource(view.isEditing ? R.drawable.grey_border : 0);
		}
	}

	@Override
	public void onMove(TextImageView view, float dx, float dy) {
		// Dividing by the image size turns pixels into fractions: a 100 px drag across an image
		// shown 500 px wide raises centerX by 0.2.
		view.centerX += dx / imageRect.width();
		view.centerY += dy / imageRect.height();
		// A new layout is needed rather than a redraw, because positions are set in onLayout.
		requestLayout();
	}

	@Override
	public void onEdit(final TextImageView view) {
		TextInputDialog dialog = new TextInputDialog(getContext(), view.getText().toString(),
				view.font, view.alignment);
		dialog.setOnCompletionListener(new TextInputDialog.OnCompletionEventListener() {
			@Override
			public void onComplete(TextInputDialog dialog, String text, MyFont font, Paint.Align alignment) {
				// An empty text leaves the old text, font and alignment as they were.
				if (text != null && text.length() != 0) {
					view.update(text, font, alignment);
				}
			}
		});
		dialog.show();
	}
}

/*
 * A TextView with white, shadowed text that keeps its font, its alignment and its fractional
 * centre, so it can be saved to a Bundle and rebuilt from one. Its touches go to the listener: a
 * down selects it, a move beyond the touch slop starts a drag reported in raw-pixel steps, and an
 * up with no drag edits it, but only if it was selected before that down. drawText paints the text
 * layout alone, so the parent can render it onto the final picture without the selection border.
 */
package com.weltera.addwordstopictures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.EventListener;

/**
 * One text laid over the picture, in its MyFont and alignment. Its place is the position of its
 * centre, as fractions of the picture's width and height, so it keeps its place on any size of
 * the picture. A touch selects it, a drag moves it, and a tap on the selected text edits it.
 */
public class TextImageView extends TextView {

	public interface TextImageViewEventListener extends EventListener {
		void onSelect(TextImageView view);

		void onMove(TextImageView view, float dx, float dy);

		void onEdit(TextImageView view);
	}

	/** Marks the selected text, which shows the editing background. */
	boolean isEditing;
	MyFont font;
	Paint.Align alignment;
	/**
	 * Fractions of the image's size; 0.5 is the image's centre.
	 */
	float centerX = 0.5f;
	float centerY = 0.5f;

	private TextImageViewEventListener listener;
	private float lastX;
	private float lastY;
	private boolean moved;
	/**
	 * The selection state from before this touch's own onSelect call, which always marks the view
	 * selected.
	 */
	private boolean wasEditing;

	public TextImageView(Context context, String text, MyFont font, Paint.Align alignment) {
		super(context);
		int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		// The unit is scaled pixels, TextView's default.
		setTextSize(32);
		setTextColor(Color.WHITE);
		setShadowLayer(3, 1, 1, Color.BLACK);
		update(text, font, alignment);
	}

	public TextImageView(Context context, Bundle bundle) {
		// The font is looked up by family name, so a font that is gone or has no typeface falls
		// back to the first font; the alignment string must be a Paint.Align name.
		this(context, bundle.getString("text"), MyFont.findFont(context, bundle.getString("font")),
				Paint.Align.valueOf(bundle.getString("alignment")));
		centerX = bundle.getFloat("centerX");
		centerY = bundle.getFloat("centerY");
	}

	void update(String text, MyFont font, Paint.Align alignment) {
		this.font = font;
		this.alignment = alignment;
		setText(text);
		setTypeface(font.getTypeface());
		// Paint.Align.LEFT falls to the default case.
		switch (alignment) {
			case CENTER:
				setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			case RIGHT:
				setGravity(Gravity.RIGHT);
				break;
			default:
				setGravity(Gravity.LEFT);
				break;
		}
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("text", getText().toString());
		bundle.putString("font", font.getFamilyName());
		bundle.putString("alignment", alignment.name());
		bundle.putFloat("centerX", centerX);
		bundle.putFloat("centerY", centerY);
		return bundle;
	}

	public void setTextImageViewEventListener(TextImageViewEventListener aListener) {
		listener = aListener;
	}

	/**
	 * Draws the text alone, without the editing background, with the view's top left at the
	 * canvas origin.
	 */
	void drawText(Canvas canvas) {
		// TextView sets its paint's colour only in onDraw, so a text not yet drawn on screen
		// would render in the paint's default black.
		getPaint().setColor(getCurrentTextColor());
		canvas.save();
		// Offsets by the padding so the layout lands where the view itself would draw it.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view moves under the finger, which
				// would shift coordinates local to the view.
				lastX = event.getRawX();
				lastY = event.getRawY();
				moved = false;
				wasEditing = isEditing;
				listener.onSelect(this);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - lastX;
				float dy = event.getRawY() - lastY;
				// Before a drag starts, the summed horizontal and vertical distance must exceed
				// the slop, so 5 + 4 = 9 px passes a slop of 8; once moving, every move is
				// reported. lastX and lastY update only when a move is reported, so small early
				// moves add up.
				if (moved || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					moved = true;
					lastX = event.getRawX();
					lastY = event.getRawY();
					listener.onMove(this, dx, dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!moved && wasEditing) {
					listener.onEdit(this);
				}
				break;
		}
		// Consuming every event keeps the touch from reaching PreviewLayout, which would unselect
		// the texts.
		return true;
	}
}

/*
 * Builds an AlertDialog with a multi-line text field, a button that shows and changes the font,
 * and a radio group with one button for each Paint.Align value. The font button opens the
 * FontDialog kept on the hosting PhontoActivity's preview, so the context must be that activity. A
 * pick there updates the button and the font that Done hands back. Done reports the current text,
 * which may be empty, the font and the checked alignment to the listener set with
 * setOnCompletionListener.
 */
package com.weltera.addwordstopictures;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.EventListener;

/**
 * Asks for a text, its font (through PhontoActivity's FontDialog) and its alignment. Done hands
 * them to the completion listener; Cancel hands nothing.
 */
public class TextInputDialog {

	public interface OnCompletionEventListener extends EventListener {
		void onComplete(TextInputDialog dialog, String text, MyFont font, Paint.Align alignment);
	}

	/**
	 * Indexed by Paint.Align ordinal, so its order must match LEFT, CENTER, RIGHT.
	 */
	private static final int[] ALIGNMENT_LABELS = { R.string.left, R.string.center, R.string.right };

	private final AlertDialog dialog;
	private final Button fontButton;
	/**
	 * Changes when the user picks in the FontDialog, so Done reports the latest pick.
	 */
	private MyFont font;
	private OnCompletionEventListener listener;

	public TextInputDialog(final Context context, String text, MyFont aFont, Paint.Align alignment) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setHint(R.string.text);
		editText.setText(text);
		layout.addView(editText);

		fontButton = new Button(context);
		fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFontDialog(context);
			}
		});
		// Must follow the creation of fontButton, since setFont writes to it.
		setFont(aFont);
		layout.addView(fontButton);

		// A button's id is its alignment's ordinal plus one, since ids must not be 0.
		final RadioGroup alignmentGroup = new RadioGroup(context);
		alignmentGroup.setOrientation(RadioGroup.HORIZONTAL);
		for (Paint.Align align : Paint.Align.values()) {
			RadioButton button = new RadioButton(context);
			button.setId(align.ordinal() + 1);
			button.setText(ALIGNMENT_LABELS[align.ordinal()]);
			alignmentGroup.addView(button);
		}
		// CENTER, whose ordinal is 1, checks the button with id 2.
		alignmentGroup.check(alignment.ordinal() + 1);
		layout.addView(alignmentGroup);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.text);
		builder.setView(layout);
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (listener != null) {
					// Subtracting 1 undoes the id offset: id 3 gives values()[2], which is RIGHT.
					// The constructor checks a button, so an id is always there.
					listener.onComplete(TextInputDialog.this, editText.getText().toString(), font,
							Paint.Align.values()[alignmentGroup.getCheckedRadioButtonId() - 1]);
				}
			}
		});
		// Cancel closes the dialog without calling the completion listener.
		builder.setNegativeButton(R.string.cancel, null);
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}

	public void setOnCompletionListener(OnCompletionEventListener aListener) {
		listener = aListener;
	}

	private void setFont(MyFont aFont) {
		font = aFont;
		fontButton.setText(font.getFamilyName());
		// Shows the font's name in the font itself.
		fontButton.setTypeface(font.getTypeface());
	}

	/**
	 * Opens the FontDialog that the preview keeps for the current image, making it on first use.
	 */
	private void showFontDialog(Context context) {
		// The cast fails unless the context is a PhontoActivity.
		PreviewLayout preview = ((PhontoActivity) context).preview;
		if (preview.fontDialog == null) {
			// Made once per preview, with the font of the first dialog that opens it, and reused
			// afterwards.
			preview.fontDialog = new FontDialog(context, font.getFamilyName());
		}
		// The listener is replaced on every open, so the shared FontDialog reports to the dialog
		// that opened it last.
		preview.fontDialog.setOnSelectListener(new FontDialog.FontDialogSelectListener() {
			@Override
			public void onFontSelect(MyFont selected) {
				setFont(selected);
			}
		});
		preview.fontDialog.show();
	}
}

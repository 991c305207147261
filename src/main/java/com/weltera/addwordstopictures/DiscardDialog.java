/*
 * Builds an alert dialog whose body is a two-row list instead of a message. Tapping a row calls
 * the matching listener callback and then closes the dialog, while the cancel button only closes
 * it. The dialog is created before the list is attached, so the row click handler can dismiss it.
 */
package com.weltera.addwordstopictures;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.EventListener;

public class DiscardDialog {

	private AlertDialog dialog;

	public interface OnItemSelectListener extends EventListener {
		void onDiscardImage();
		void onAppFinish();
	}

	/**
	 * The dialog is built first and its view set last, so the `dialog` field is already assigned
	 * when the click handler below captures it.
	 */
	protected DiscardDialog(Context context, final OnItemSelectListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.discard);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.cancel, null);
		dialog = builder.create();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_1);
		adapter.add(context.getString(R.string.discard_image));
		adapter.add(context.getString(R.string.close_app));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		ListView listView = new ListView(context);
		listView.setLayoutParams(params);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Row positions follow the order of the two `adapter.add` calls: row 0 discards
				// the image and row 1 closes the app. Reordering those adds changes which callback
				// fires, and any other position fires none.
				switch (position) {
					case 0:
						listener.onDiscardImage();
						break;
					case 1:
						listener.onAppFinish();
						break;
				}
				// Dismissing after the callback means the listener runs while the dialog is still
				// on screen.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setView(listView);
	}

	public void show() {
		dialog.show();
	}

}

/*
 * Relays the discard dialog's two choices to the activity: finishing it, or clearing the preview
 * image and rebuilding the menu.
 */
package com.weltera.addwordstopictures;

class DiscardDialogListener implements DiscardDialog.OnItemSelectListener {

	final PhontoActivity activity;

	DiscardDialogListener(PhontoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppFinish() {
		activity.finish();
	}

	@Override
	public void onDiscardImage() {
		activity.preview.updateImageView(null);
		activity.invalidateOptionsMenu();
	}

}

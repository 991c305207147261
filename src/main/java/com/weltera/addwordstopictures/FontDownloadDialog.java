/*
 * Builds a dialog that shows a download font's sample image under its family name. Pressing
 * Download opens a non-cancelable horizontal progress dialog and runs FontDownloadManager.download
 * in an AsyncTask's background thread. Percentages from the download go through publishProgress to
 * the progress bar on the main thread. The boolean result then decides, also on the main thread,
 * whether the listener receives the font or the user sees an error dialog.
 */
package com.weltera.addwordstopictures;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.EventListener;

/**
 * Shows a download font's sample and a Download button. The download shows its progress, then
 * reports the font, or tells the user that it failed.
 */
public class FontDownloadDialog {

	/**
	 * Called on the main thread from onPostExecute, and only after download has returned without
	 * an IOException.
	 */
	public interface OnDownloadListener extends EventListener {
		void onComplete(MyFont font);
	}

	private final AlertDialog dialog;

	public FontDownloadDialog(final Context context, final MyFont font, final OnDownloadListener listener) {
		ImageView sampleView = new ImageView(context);
		sampleView.setImageResource(font.getDownloadComponent().getSampleResource());
		// Converts 8 dp to pixels; on a screen of density 2.0 the padding is 16 px.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		sampleView.setPadding(padding, padding, padding, padding);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(font.getFamilyName());
		builder.setView(sampleView);
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				download(context, font, listener);
			}
		});
		// A null listener makes Cancel simply close the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}

	private void download(final Context context, final MyFont font, final OnDownloadListener listener) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getText(R.string.downloading));
		// Because it can't be cancelled, the user can't dismiss it while the task still calls
		// setProgress and dismiss on it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					FontDownloadManager.download(context, font.getDownloadComponent(),
							new FontDownloadManager.OnProgressListener() {
								@Override
								public void onProgress(int percent) {
									// publishProgress hands the value to onProgressUpdate on the
									// main thread, where the progress dialog may be changed.
									publishProgress(percent);
								}
							});
					return true;
				} catch (IOException e) {
					Log.e("FontDownloadDialog", "Download failed: " + e.getMessage());
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				// Dismissed before either outcome, so it doesn't stay over the listener's work or
				// the error dialog.
				progressDialog.dismiss();
				if (downloaded) {
					listener.onComplete(font);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.error);
					builder.setMessage(R.string.download_failed);
					builder.setPositiveButton("OK", null);
					builder.show();
				}
			}
		}.execute();
	}
}

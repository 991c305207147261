/*
 * Streams a download font's file from the address in the font_server_url string into a ".part"
 * file in the downloaded-fonts folder, then renames it to the font's file name. Progress is
 * reported in percent, but only when the server sends a content length. A non-200 status, a body
 * shorter than its declared length, or a failed rename is raised as IOException, and the
 * connection is always disconnected. FontDownloadDialog calls it from a background task.
 */
package com.weltera.addwordstopictures;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches download fonts over HTTP from the font server (font_server_url) into
 * PHONTO_FONT_DOWNLOADED_FILE.
 */
public class FontDownloadManager {
	/** The folder on external storage that holds downloaded fonts. */
	public static final File PHONTO_FONT_DOWNLOADED_FILE = new File(
			Environment.getExternalStorageDirectory(), "Phonto" + File.separator + "downloaded_fonts");

	/**
	 * Receives values from 0 to 100 on the thread that runs download, and only when the content
	 * length is known.
	 */
	public interface OnProgressListener {
		void onProgress(int percent);
	}

	/**
	 * Downloads the component's file. A partial file never takes the font's name, so a failed
	 * download leaves no font behind.
	 */
	public static void download(Context context, FontDownloadComponent component,
			OnProgressListener listener) throws IOException {
		String fileName = component.getDownloadFileName();
		// The file name is appended directly to the server string, so that string must end where a
		// file name can follow.
		URL url = new URL(context.getString(R.string.font_server_url) + fileName);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			// The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream
			// below throws instead.
			PHONTO_FONT_DOWNLOADED_FILE.mkdirs();
			File part = new File(PHONTO_FONT_DOWNLOADED_FILE, fileName + ".part");
			// This is -1 when the server sends no length; then no progress is reported and the
			// short-body check is skipped.
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				int read;
				while ((read = in.read(buffer)) >= 0) {
					out.write(buffer, 0, read);
					total += read;
					if (length > 0) {
						// total is a long, so total * 100 can't overflow for large files; 40,000
						// of 160,000 bytes reports 25.
						listener.onProgress((int) (total * 100 / length));
					}
				}
				// A stream that ends early still reads -1, so only the declared length can show
				// that the download was cut off.
				if (length > 0 && total < length) {
					throw new IOException(url + ": connection closed after " + total + " of " + length + " bytes");
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(new File(PHONTO_FONT_DOWNLOADED_FILE, fileName))) {
				throw new IOException("Failed to store " + fileName);
			}
		} finally {
			connection.disconnect();
		}
	}
}

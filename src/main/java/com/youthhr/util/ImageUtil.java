/*
 * Helpers for the app's working image files. tmpFile places files in a Phonto/tmp folder on
 * external storage, and the saveToFile overloads write a Bitmap or copy a stream into a file. I/O
 * errors are logged and turned into false. convertToMutable returns a copy of a bitmap that can be
 * drawn on.
 */
package com.youthhr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and bitmaps of the app's working images. Failures are logged and reported as false or
 * null, never thrown.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * A file of that name in the app's temporary folder on external storage, which is created if
	 * missing. Other apps read shared images from here.
	 */
	public static File tmpFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Phonto" + File.separator + "tmp");
		if (!dir.exists()) {
			// Creates any missing parent folders too, so the first call on fresh storage still
			// returns a usable path.
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	public static boolean saveToFile(Bitmap bitmap, File file) {
		return saveToFile(bitmap, file, Bitmap.CompressFormat.PNG);
	}

	public static boolean saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG ignores the quality value of 95; it only affects lossy formats such as JPEG. A
			// failed encode returns false without throwing.
			return bitmap.compress(format, 95, out);
		} catch (IOException e) {
			Log.e(TAG, "Failed to write " + file, e);
			return false;
		} finally {
			// Runs on success and on failure. A failure while closing is dropped, so the value
			// already chosen stands.
			if (out != null) try { out.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Copies the stream's bytes into the file. The stream is left open for the caller to close.
	 */
	public static boolean saveToFile(InputStream in, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the stream. A zero-length read continues the loop
			// rather than ending it.
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Failed to write " + file, e);
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) {}
		}
	}

	/**
	 * A mutable copy of the bitmap, or null when it can't be made.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap bitmap) {
		Bitmap.Config config = bitmap.getConfig();
		// Keeps the source's pixel config when it has one and falls back to ARGB_8888 otherwise.
		// copy returns null when the copy can't be made.
		return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
	}
}

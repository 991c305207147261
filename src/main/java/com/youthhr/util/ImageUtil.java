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
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	public static boolean saveToFile(Bitmap bitmap, File file) {
		return saveToFile(bitmap, file, Bitmap.CompressFormat.PNG);
	}

	public static boolean saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		return bitmap != null && write(bitmap, format, null, file);
	}

	/**
	 * Copies the stream's bytes into the file. The stream is left open for the caller to close.
	 */
	public static boolean saveToFile(InputStream in, File file) {
		return in != null && write(null, null, in, file);
	}

	/**
	 * Writes the bitmap, or else the stream's bytes, into a file beside the target and moves it
	 * into place only when complete, so a failed write leaves the target as it was (the working
	 * image keeps one name, and a failed write must not spoil the copy still in use).
	 */
	private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, InputStream in, File file) {
		File part = new File(file.getPath() + ".part");
		boolean done = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(part);
			if (bitmap != null) {
				done = bitmap.compress(format, 95, out);
			} else {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) >= 0) {
					out.write(buffer, 0, read);
				}
				done = true;
			}
			out.close();
			out = null;
			done = done && part.renameTo(file);
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Failed to write " + file, e);
			done = false;
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) {}
			if (!done) {
				part.delete();
			}
		}
		return done;
	}

	/**
	 * A mutable copy of the bitmap, or null when it can't be made.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap.Config config = bitmap.getConfig();
		try {
			return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "No memory for a mutable copy", e);
			return null;
		}
	}
}

/*
 * Builds the fonts the app offers and caches them in static lists: the three built-in families,
 * the loadable .ttf and .otf files of the system fonts folder, the download fonts named in
 * resource arrays, and the user's fonts folder. getFonts and getUserFonts fill their lists on
 * first use under the class lock, and clearAllFonts drops both so the next call rebuilds them.
 * findFont searches both lists by family name and turns a saved name, from preferences or a
 * Bundle, back into a font. A download font's typeface stays null until its downloaded file exists
 * and setTypefaceFromFontFile loads it.
 */
package com.weltera.addwordstopictures;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A font the user can pick: one of Typeface's built-in families, a font file of the device, a
 * font offered for download (it holds a FontDownloadComponent), or a user font installed in
 * Phonto/fonts. The lists are loaded once and kept until clearAllFonts.
 */
public class MyFont {
	private static final String TAG = "MyFont";
	/**
	 * A folder that can't be listed adds no fonts.
	 */
	private static final String SYSTEM_FONT_DIR = "/system/fonts";

	/** All fonts; null until getFonts loads them. */
	public static ArrayList<MyFont> fontList;
	/** The user's fonts; null until getUserFonts loads them. */
	public static ArrayList<MyFont> userFontList;

	/**
	 * Not final, because a download font receives it later from setTypefaceFromFontFile.
	 */
	private Typeface typeface;
	private final String familyName;
	private final String fontFilePath;
	private FontDownloadComponent downloadComponent;
	/**
	 * Set from the download_font_japanese array; getJapaneseFonts filters on it.
	 */
	private boolean japanese;

	private MyFont(String familyName, Typeface typeface, String fontFilePath) {
		this.familyName = familyName;
		this.typeface = typeface;
		this.fontFilePath = fontFilePath;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public String getFamilyName() {
		return familyName;
	}

	/**
	 * The font's file: the downloaded file for a download font, null for a built-in family.
	 */
	public String getFontFilePath() {
		// A download font's path always comes from the downloads folder and its file name, whether
		// or not the file exists yet.
		if (downloadComponent != null) {
			return new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE,
					downloadComponent.getDownloadFileName()).getPath();
		}
		return fontFilePath;
	}

	public boolean isDownloadFont() {
		return downloadComponent != null;
	}

	public FontDownloadComponent getDownloadComponent() {
		return downloadComponent;
	}

	/**
	 * Leaves typeface null when the file is missing or fails to load, because createTypeface
	 * returns null then.
	 */
	public void setTypefaceFromFontFile() {
		typeface = createTypeface(new File(getFontFilePath()));
	}

	/**
	 * The returned list is the cached one itself, so callers share it.
	 */
	public static synchronized ArrayList<MyFont> getFonts(Context context) {
		if (fontList == null) {
			ArrayList<MyFont> fonts = new ArrayList<MyFont>();
			fonts.add(new MyFont("sans-serif", Typeface.SANS_SERIF, null));
			fonts.add(new MyFont("serif", Typeface.SERIF, null));
			fonts.add(new MyFont("monospace", Typeface.MONOSPACE, null));
			fonts.addAll(loadFontFiles(new File(SYSTEM_FONT_DIR)));

			Resources res = context.getResources();
			// The three arrays run in parallel: entry i of each describes the same download font,
			// so samples and japanese need at least as many entries as files.
			String[] files = res.getStringArray(R.array.download_font_files);
			TypedArray samples = res.obtainTypedArray(R.array.download_font_samples);
			int[] japanese = res.getIntArray(R.array.download_font_japanese);
			for (int i = 0; i < files.length; i++) {
				// Named by the file name without its extension, so "Foo.ttf" becomes "Foo".
				MyFont font = new MyFont(baseName(files[i]), null, null);
				font.downloadComponent = new FontDownloadComponent(files[i], samples.getResourceId(i, 0));
				font.japanese = japanese[i] == 1;
				// A font already downloaded gets its typeface now, so it lists like an ordinary
				// font.
				if (font.downloadComponent.isFileExists()) {
					font.setTypefaceFromFontFile();
				}
				fonts.add(font);
			}
			// A TypedArray must be recycled once its values are read.
			samples.recycle();
			// Assigned only after the list is complete, so other readers never see a partial list.
			fontList = fonts;
		}
		return fontList;
	}

	/**
	 * Builds a new list on every call, in getFonts order.
	 */
	public static ArrayList<MyFont> getJapaneseFonts(Context context) {
		ArrayList<MyFont> fonts = new ArrayList<MyFont>();
		for (MyFont font : getFonts(context)) {
			if (font.japanese) {
				fonts.add(font);
			}
		}
		return fonts;
	}

	/**
	 * The .ttf and .otf files in Phonto/fonts on external storage, where FontInstallActivity
	 * installs them.
	 */
	public static synchronized ArrayList<MyFont> getUserFonts(Context context) {
		if (userFontList == null) {
			userFontList = loadFontFiles(new File(Environment.getExternalStorageDirectory(),
					"Phonto" + File.separator + "fonts"));
		}
		return userFontList;
	}

	public static synchronized void clearAllFonts() {
		// Lists already handed out keep their contents; only later calls rebuild.
		fontList = null;
		userFontList = null;
	}

	/**
	 * The font last chosen, or the first font when none was chosen or it is gone.
	 */
	public static MyFont getDefaultFont(Context context) {
		return findFont(context, context.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE)
				.getString("defaultFontFamilyName", null));
	}

	public static void setDefaultTypefaceFromMyFont(Context context, MyFont font) {
		context.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE).edit()
				.putString("defaultFontFamilyName", font.getFamilyName()).commit();
	}

	/**
	 * The font of that family among all and user fonts, or the first font when there is none.
	 */
	static MyFont findFont(Context context, String familyName) {
		// The list is copied so that appending the user fonts leaves the cached list unchanged.
		// Since getFonts' fonts come first, a family name found in both lists resolves to
		// getFonts' entry.
		ArrayList<MyFont> fonts = new ArrayList<MyFont>(getFonts(context));
		fonts.addAll(getUserFonts(context));
		for (MyFont font : fonts) {
			// Download fonts not yet downloaded are skipped, so a saved choice of one falls back
			// to the first font; a null familyName never matches.
			if (font.getFamilyName().equals(familyName) && font.getTypeface() != null) {
				return font;
			}
		}
		// Never empty, since getFonts always starts with the built-ins, so this is sans-serif.
		return fonts.get(0);
	}

	private static ArrayList<MyFont> loadFontFiles(File dir) {
		ArrayList<MyFont> fonts = new ArrayList<MyFont>();
		File[] files = dir.listFiles();
		if (files == null) {
			return fonts;
		}
		// Sorted by path, so the fonts appear in file-name order.
		Arrays.sort(files);
		for (File file : files) {
			// Lowercased only for the extension test; the font's name keeps its original case.
			String name = file.getName().toLowerCase();
			if (name.endsWith(".ttf") || name.endsWith(".otf")) {
				Typeface typeface = createTypeface(file);
				if (typeface != null) {
					fonts.add(new MyFont(baseName(file.getName()), typeface, file.getPath()));
				}
			}
		}
		return fonts;
	}

	private static Typeface createTypeface(File file) {
		try {
			return Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to load " + file + ": " + e.getMessage());
			return null;
		}
	}

	private static String baseName(String fileName) {
		int lastDot = fileName.lastIndexOf('.');
		// The test lastDot > 0 keeps a name such as ".ttf" whole, and a name without a dot stays
		// as it is.
		return lastDot > 0 ? fileName.substring(0, lastDot) : fileName;
	}
}

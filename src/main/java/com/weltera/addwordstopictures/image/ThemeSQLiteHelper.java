/*
 * Keeps template records in one SQLite table, where each row stores a template id and size under a
 * type and a saved flag. The flag is 1 for My templates and 0 for Recent. Inserts always use the
 * plain image type. Reads and position-based deletes order rows by descending autoincrement id, so
 * position 0 is always the newest row of that list. open must run before any other method.
 */
package com.weltera.addwordstopictures.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores themes: saved ones (My templates, saved = 1) and used ones (Recent, saved = 0). Lists
 * and positions run newest first. Type 1 is the plain image kind.
 */
public class ThemeSQLiteHelper extends SQLiteOpenHelper {
	private static final int TYPE_PLAIN_IMAGE = 1;
	private static final String TABLE = "themes";
	private static final String WHERE = "type = ? AND saved = ?";
	private static final String NEWEST_FIRST = "_id DESC";

	/**
	 * Null until open is called; every query, insert and delete goes through it.
	 */
	private SQLiteDatabase database;

	public ThemeSQLiteHelper(Context context) {
		super(context, "themes.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE themes (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
				+ "saved INTEGER NOT NULL, theme_id INTEGER NOT NULL, width INTEGER NOT NULL, "
				+ "height INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		database = getWritableDatabase();
	}

	public long insertSavedPlainImageTheme(ThemeManager themeManager) {
		return insert(themeManager, 1);
	}

	public long insertTempPlainImageTheme(ThemeManager themeManager) {
		return insert(themeManager, 0);
	}

	public ArrayList<ThemeManager> findAllPlainImageThemeManagers(int saved) {
		ArrayList<ThemeManager> themeManagers = new ArrayList<ThemeManager>();
		// Rebuilds ThemeManagers from the three columns in this order, newest first.
		Cursor cursor = database.query(TABLE, new String[] { "theme_id", "width", "height" }, WHERE,
				args(TYPE_PLAIN_IMAGE, saved), null, null, NEWEST_FIRST);
		while (cursor.moveToNext()) {
			ThemeManager themeManager = new ThemeManager(cursor.getInt(0));
			themeManager.setSize(cursor.getInt(1), cursor.getInt(2));
			themeManagers.add(themeManager);
		}
		cursor.close();
		return themeManagers;
	}

	/** Deletes the theme at that position of the list; returns the rows deleted. */
	public int deleteThemeAtPosition(int position, int type, int saved) {
		// The limit "position,1" skips position rows and keeps one. For example, position 2 gives
		// "2,1", which selects the third-newest row of that type and flag.
		Cursor cursor = database.query(TABLE, new String[] { "_id" }, WHERE, args(type, saved), null,
				null, NEWEST_FIRST, position + ",1");
		int deleted = 0;
		// A position past the end of the list yields no row, so nothing is deleted and 0 is
		// returned.
		if (cursor.moveToFirst()) {
			// Deleting by _id removes only that one row, even when other rows share its template
			// and size.
			deleted = database.delete(TABLE, "_id = ?", new String[] { cursor.getString(0) });
		}
		cursor.close();
		return deleted;
	}

	public int deleteAll(int type, int saved) {
		return database.delete(TABLE, WHERE, args(type, saved));
	}

	private long insert(ThemeManager themeManager, int saved) {
		ContentValues values = new ContentValues();
		values.put("type", TYPE_PLAIN_IMAGE);
		values.put("saved", saved);
		values.put("theme_id", themeManager.getThemeId());
		values.put("width", themeManager.getWidth());
		values.put("height", themeManager.getHeight());
		// Returns the new row's id, or -1 when the insert fails.
		return database.insert(TABLE, null, values);
	}

	private static String[] args(int type, int saved) {
		return new String[] { String.valueOf(type), String.valueOf(saved) };
	}
}

/*
 * Inflates its screen from R.xml.preferences; PreferenceActivity saves each change itself as the
 * user makes it.
 */
package com.weltera.addwordstopictures;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits pref_image_size and pref_image_compress in the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity; the annotation silences that
	 * warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

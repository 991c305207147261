/*
 * Stand-in for the Appirater rating prompt library, which no package registry serves. It counts
 * the app's ordinary launches and, past LAUNCHES_UNTIL_PROMPT of them, asks once to rate the app:
 * Rate opens the store's page for the app, Later asks again after as many launches more, and
 * No thanks never asks again. The answer is kept in the app's preferences.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {
	public static final int LAUNCHES_UNTIL_PROMPT = 10;
	private static final String PREFS = "appirater";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_DONE = "dont_show_again";

	public static void appLaunched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONE, false)) {
			return;
		}
		int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
		prefs.edit().putInt(KEY_LAUNCHES, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate this app");
		builder.setMessage("If you enjoy this app, would you take a moment to rate it?");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONE, true).commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putInt(KEY_LAUNCHES, 0).commit();
			}
		});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONE, true).commit();
			}
		});
		builder.show();
	}
}

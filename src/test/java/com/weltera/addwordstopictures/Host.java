/*
 * Sets up the device side each test needs and gives the shared helpers. setUp must run first in
 * every test, before launch. It mounts external storage, makes background tasks run inline,
 * empties MyFont's lists, creates the downloads folder and binds a fresh StandInStore as the
 * billing service. launch, idle and startFontServer then drive the app on top of that.
 */
package com.weltera.addwordstopictures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import fontserver.FontServer;

/** The host's part, as a device gives it: mounted storage, the store, the font server. */
final class Host {
	/**
	 * Replaced in every setUp; tests call markOwned on it to make an item report as owned.
	 */
	static StandInStore store;

	static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background work runs at once, so idling the main looper finishes each task.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MyFont.clearAllFonts();
		FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE.mkdirs();
		store = new StandInStore();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Any bindService with this action and package then gets this store as its binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInStore.class.getName()), store);
	}

	static HttpServer startFontServer() throws IOException {
		// The port comes from the app's font_server_url, so the app's downloads reach this server.
		return FontServer.start(URI.create(app().getString(R.string.font_server_url)).getPort(), new File("stubs/fonts"));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the manifest's launcher activity with the given intent, or a plain launch. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (intent == null) {
			intent = launch;
		}
		// The class always comes from the launcher component, even when another intent is passed.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Stand-in for the ad service's full-screen ad: an ad network is not rebuilt here, so loading
 * only marks it ready and displaying shows nothing.
 */
package com.youthhr.ad;

import android.app.Activity;
import android.util.Log;

public class AdInterstitial {
	private boolean loaded;

	public void load(Activity activity) {
		loaded = true;
	}

	public void display(Activity activity) {
		Log.d("AdInterstitial", "display, loaded=" + loaded);
	}
}

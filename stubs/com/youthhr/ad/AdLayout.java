/*
 * Stand-in for the ad service's banner view: an ad network is not rebuilt here. It is a plain
 * strip of the banner's height that says "Ad", so the layout around it can be seen and run.
 */
package com.youthhr.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdLayout extends TextView {

	public AdLayout(Activity activity, DisplayMetrics metrics) {
		super(activity);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * metrics.density + 0.5f)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xff1565c0);
		setTextColor(0xffffffff);
	}

	public void loadAd() {
		setText("Ad");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setText(null);
	}
}

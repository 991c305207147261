/*
 * Checks the launcher's first screen with no image loaded. The ad area must exist and the preview
 * must show with no bitmap. In the options menu built through onCreateOptionsMenu and
 * onPrepareOptionsMenu, the load-image item 2 must show while item 9 stays hidden.
 */
package com.weltera.addwordstopictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void launcherShowsEmptyPreviewAdAndMenu() throws Exception {
		Activity activity = Host.launch(null);
		PhontoActivity phonto = (PhontoActivity) activity;
		assertNotNull(activity.findViewById(R.id.ad_layout));
		assertTrue(phonto.preview.isShown());
		assertNull(phonto.preview.previewImageBitmap);

		// A RoboMenu lets items be looked up by id without showing an action bar.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.load_image), menu.findItem(2).getTitle());
		assertTrue(menu.findItem(2).isVisible());
		assertFalse("image items stay hidden without an image", menu.findItem(9).isVisible());
	}
}

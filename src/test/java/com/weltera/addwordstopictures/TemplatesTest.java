/*
 * Tests the template picker, ImageActivity, reached from PhontoActivity's load dialog, with
 * StandInStore answering billing calls. open launches PhontoActivity, chooses row 1 of menu item
 * 2's list, and builds ImageActivity from the intent started for a result. use confirms the chosen
 * template and hands the result back to PhontoActivity. The grid's items are ThemeManager objects:
 * tab 0 lists all templates, tab 1 saved ones and tab 2 recently used ones, and the last template
 * needs the image pack.
 */
package com.weltera.addwordstopictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.vending.billing.StandInStore;
import com.weltera.addwordstopictures.image.ImageActivity;
import com.weltera.addwordstopictures.image.PlainImageAdapter;
import com.weltera.addwordstopictures.image.ThemeManager;
import com.weltera.addwordstopictures.image.ThemeSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {
	/**
	 * Index of the last template, which the tests treat as the locked one; the all-templates grid
	 * holds LOCKED + 1 items.
	 */
	static final int LOCKED = ThemeManager.themes().length - 1;
	PhontoActivity phonto;
	Intent request;
	ActivityController<ImageActivity> controller;

	@Before
	public void setUp() {
		Host.setUp();
	}

	private ImageActivity open() throws Exception {
		phonto = (PhontoActivity) Host.launch(null);
		Host.idle();
		// Item 2 opens the load dialog; row 1 of its list starts ImageActivity for a result.
		shadowOf(phonto).clickMenuItem(2);
		((ListView) shadowOf(dialog()).getView()).performItemClick(null, 1, 1);
		request = shadowOf(phonto).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(ImageActivity.class, request).setup();
		Host.idle();
		return controller.get();
	}

	private static GridView grid(ImageActivity a) {
		return a.findViewById(R.id.grid);
	}

	private static int id(GridView g, int position) {
		return ((ThemeManager) g.getItemAtPosition(position)).getThemeId();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(ImageActivity a, int position) {
		grid(a).performItemClick(null, position, position);
		Host.idle();
	}

	private static void size(int position) {
		((Spinner) dialog().findViewById(R.id.image_activity_spinner)).setSelection(position);
		Host.idle();
	}

	private static void click(int which) {
		dialog().getButton(which).performClick();
		Host.idle();
	}

	private static void seed(ImageActivity a, ThemeManager t, int saved) {
		ThemeSQLiteHelper h = new ThemeSQLiteHelper(a);
		h.open();
		// A saved value of 1 goes to the saved table and anything else to the temp one; a negative
		// row id would mean the insert failed.
		assertTrue((saved == 1 ? h.insertSavedPlainImageTheme(t) : h.insertTempPlainImageTheme(t)) >= 0);
		h.close();
	}

	/**
	 * Copies the result through a Parcel so the ThemeManager extra is read back as a new object,
	 * as across a real return. The extras class loader is set so that read can find ThemeManager.
	 * The result then goes to PhontoActivity for the request that open stored.
	 */
	private void use(ImageActivity a) {
		click(AlertDialog.BUTTON_POSITIVE);
		Parcel p = Parcel.obtain();
		shadowOf(a).getResultIntent().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent data = Intent.CREATOR.createFromParcel(p);
		data.setExtrasClassLoader(ThemeManager.class.getClassLoader());
		shadowOf(phonto).receiveResult(request, shadowOf(a).getResultCode(), data);
		Host.idle();
	}

	/**
	 * Width over height of the preview bitmap; 1024 by 1365 gives about 0.75.
	 */
	private float shownRatio() {
		Bitmap shown = phonto.preview.previewImageBitmap;
		return (float) shown.getWidth() / shown.getHeight();
	}

	@Test
	public void loadDialogOpensTemplatesOnceStoreAnswers() throws Exception {
		ImageActivity a = open();
		assertEquals(ImageActivity.class.getName(), request.getComponent().getClassName());
		assertTrue(grid(a).getAdapter() instanceof PlainImageAdapter);
		// Every template is shown, the locked one included.
		assertEquals(LOCKED + 1, grid(a).getCount());
		controller.destroy();
		// Destroying ImageActivity is expected to unbind the billing connection.
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
	}

	@Test
	public void freeTemplateAtChosenSizeIsTheWorkingImageThatSaveWrites() throws Exception {
		ImageActivity a = open();
		pick(a, 1);
		// Size choice 2 is expected to give a 1024 by 1365 image, checked by ratio on screen and
		// by the saved file's size.
		size(2);
		use(a);
		assertEquals(1024f / 1365, shownRatio(), 0.01);
		// Item 8 is expected to write the working image as a file in Pictures/Phonto; a free
		// template gives black at (500, 500).
		shadowOf(phonto).clickMenuItem(8);
		Host.idle();
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phonto").listFiles();
		Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(1024, b.getWidth());
		assertEquals(1365, b.getHeight());
		assertEquals(0xff000000, b.getPixel(500, 500));
	}

	@Test
	public void savedTemplateShowsFirstInMyTemplatesAndUsedOneInRecent() throws Exception {
		ImageActivity a = open();
		ActionBar bar = a.getActionBar();
		bar.setSelectedNavigationItem(1);
		assertEquals(a.getString(R.string.saved_template_appear_here), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(a).getCount());
		bar.setSelectedNavigationItem(0);
		// Saves template 0 at size 1 and template 1 at size 3 with the neutral button; the newest,
		// template 1, must come first, 2730 high at size 3.
		for (int i = 0; i < 2; i++) {
			pick(a, i);
			size(2 * i + 1);
			click(AlertDialog.BUTTON_NEUTRAL);
		}
		bar.setSelectedNavigationItem(1);
		assertEquals(2, grid(a).getCount());
		assertEquals(1, id(grid(a), 0));
		assertEquals(2730, ((ThemeManager) grid(a).getItemAtPosition(0)).getHeight());
		// Position 1 is now template 0; saving it again from this tab adds a third entry on top,
		// so the list reads 0, 1, 0.
		pick(a, 1);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, grid(a).getCount());
		assertEquals(0, id(grid(a), 0));
		// Position 2 is the first saved template 0; using it finishes ImageActivity, and a fresh
		// one lists only that template in tab 2.
		pick(a, 2);
		use(a);
		assertTrue(a.isFinishing());
		a = open();
		a.getActionBar().setSelectedNavigationItem(2);
		assertEquals(1, grid(a).getCount());
		assertEquals(0, id(grid(a), 0));
	}

	@Test
	public void longPressDeletesOneAndRemoveAllEmptiesMyTemplatesAndRecent() throws Exception {
		ImageActivity a = open();
		// i / 2 gives templates 0, 0, 1, 1, 2, 2, and i % 2 alternates temp and saved rows. Each
		// of tabs 1 and 2 therefore holds templates 0, 1 and 2, listed newest first as 2, 1, 0.
		for (int i = 0; i < 6; i++) {
			seed(a, new ThemeManager(i / 2), i % 2);
		}
		ActionBar bar = a.getActionBar();
		for (int tab = 1; tab < 3; tab++) {
			bar.setSelectedNavigationItem(tab);
			GridView g = grid(a);
			// A long-press on position 1 deletes template 1 after confirmation, leaving 2 and 0;
			// the inner loop checks this again after switching tabs reloads the grid.
			g.getOnItemLongClickListener().onItemLongClick(g, null, 1, 1);
			click(AlertDialog.BUTTON_POSITIVE);
			for (int reload = 0; reload < 2; reload++) {
				assertEquals(2, g.getCount());
				assertEquals(2, id(g, 0));
				assertEquals(0, id(g, 1));
				bar.setSelectedNavigationItem(0);
				bar.setSelectedNavigationItem(tab);
			}
			// Menu.FIRST + 1 removes every entry of the shown tab after confirmation, and the tab
			// must stay empty after a reload.
			shadowOf(a).clickMenuItem(Menu.FIRST + 1);
			click(AlertDialog.BUTTON_POSITIVE);
			assertEquals(0, g.getCount());
			bar.setSelectedNavigationItem(0);
			bar.setSelectedNavigationItem(tab);
			assertEquals(0, g.getCount());
		}
	}

	@Test
	public void lockedTemplateAsksForImagePackUntilOwned() throws Exception {
		ImageActivity a = open();
		String ask = a.getString(R.string.phonto_store_image_pack);
		// Picking the locked template asks both times; confirming goes to the store, which reports
		// billing unavailable for an unowned item, so nothing unlocks.
		for (int i = 0; i < 2; i++) {
			pick(a, LOCKED);
			assertEquals(ask, shadowOf(dialog()).getMessage());
			click(AlertDialog.BUTTON_POSITIVE);
		}
		pick(a, 0);
		AlertDialog edit = dialog();
		ViewGroup layout = edit.findViewById(R.id.image_activity_theme_layout);
		// In template 0's edit dialog, the first row inside the layout's second child holds one
		// view per template, so child LOCKED is the locked one.
		ViewGroup row = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		row.getChildAt(LOCKED).performClick();
		assertEquals(ask, shadowOf(dialog()).getMessage());
		// With the item owned, the store answers the buy request with code 7 (already owned),
		// which the app is expected to report as a restored transaction.
		Host.store.markOwned("com.qless.textonphotos.writeonpictures.imagepack");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.transaction_restored), ShadowToast.getTextOfLatestToast());
		row.getChildAt(LOCKED).performClick();
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The locked template is now accepted and returned in the result under the ThemeManager
		// extra.
		assertEquals(LOCKED, ((ThemeManager) shadowOf(a).getResultIntent().getParcelableExtra("ThemeManager")).getThemeId());
		// A new ImageActivity picks up the ownership: the locked template opens the size dialog
		// instead of asking.
		a = open();
		pick(a, LOCKED);
		assertNotNull(dialog().findViewById(R.id.image_activity_spinner));
	}

	/**
	 * Registers store for the same bind intent that Host.setUp uses, so the next ImageActivity
	 * binds to it instead of Host.store.
	 */
	private static void bind(StandInStore store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "S"), store);
	}

	@Test
	public void purchaseOnTheStoreScreenUnlocks() throws Exception {
		// This store's buy bundle has a BUY_INTENT and no RESPONSE_CODE, which Bundle.getInt reads
		// as 0.
		bind(new StandInStore() {
			@Override
			public Bundle getBuyIntent(int v, String p, String s, String t, String d) {
				Bundle b = new Bundle();
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.app(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}
		});
		ImageActivity a = open();
		pick(a, LOCKED);
		click(AlertDialog.BUTTON_POSITIVE);
		// Answers the store screen the app launched through the PendingIntent with RESULT_OK, as a
		// completed purchase.
		shadowOf(a).callOnActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
		pick(a, LOCKED);
		assertNotNull(dialog().findViewById(R.id.image_activity_spinner));
	}

	@Test
	public void lostOrFailingStoreNeitherCrashesNorShowsTemplates() throws Exception {
		ImageActivity a = open();
		// Cuts the billing connection; picking the locked template and confirming must not crash
		// without it.
		shadowOf(Host.app()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		pick(a, LOCKED);
		click(AlertDialog.BUTTON_POSITIVE);
		// getPurchases now answers an empty bundle with no response code or item list; the next
		// ImageActivity must report the failure and leave its grid without an adapter.
		bind(new StandInStore() {
			@Override
			public Bundle getPurchases(int v, String p, String t, String c) {
				return new Bundle();
			}
		});
		a = open();
		assertEquals(a.getString(R.string.failed_to_retrieve_data), ShadowToast.getTextOfLatestToast());
		assertNull(grid(a).getAdapter());
	}
}

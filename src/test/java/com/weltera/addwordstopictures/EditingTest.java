/*
 * Drives the editing screen end to end under Robolectric with native graphics. Each test starts
 * the activity that the launcher intent, or a given intent, resolves to, loads a generated red and
 * blue picture through the picker flow, and then acts through menu items, taps, drags and dialogs.
 * It then checks the working file, the preview, saved files and the dialogs shown. The helpers
 * share the controller c and activity a, so start must run before any helper that reads a.
 * Host.idle follows each step so queued work has finished before anything is asserted.
 */
package com.weltera.addwordstopictures;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.youthhr.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

/** What the editing screen does, each use through PhontoActivity as the manifest starts it, then its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingTest {
	/**
	 * Kept so that restartKeepsPictureAndTexts can recreate the activity; a must be fetched again
	 * from it afterwards.
	 */
	ActivityController<? extends PhontoActivity> c;
	PhontoActivity a;

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void loadPhotoTurnedByExif() throws Exception {
		File f = picture("p.jpg", 800, 600, Bitmap.CompressFormat.JPEG);
		// Tags the 800 by 600 JPEG with orientation "6". The assertions below expect this to load
		// as a 600 by 800 picture with the red half on top.
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		Robolectric.setupContentProvider(Media.class, "media").file = f;
		start(null);
		assertFalse(menu().findItem(4).isVisible());
		load(Uri.parse("content://media/external/images/media/7"));
		Bitmap tmp = tmp();
		assertEquals(600, tmp.getWidth());
		assertEquals(800, tmp.getHeight());
		// The point (590, 10) lies near the top and (590, 790) near the bottom of the 600 by 800
		// result. Red at the first and not at the second means the left half ended up on top.
		assertTrue("left half turned to the top", red(tmp, 590, 10) && !red(tmp, 590, 790));
		assertTrue(a.preview.previewImageBitmap.getHeight() > a.preview.previewImageBitmap.getWidth());
		// Item 4 is hidden while no picture is loaded and shown once one is.
		assertTrue(menu().findItem(4).isVisible());
	}

	@Test
	public void openSharedPicture() throws Exception {
		Uri u = Uri.fromFile(picture("p.png", 400, 300, Bitmap.CompressFormat.PNG));
		for (String action : new String[] { ACTION_VIEW, ACTION_SEND, ACTION_EDIT }) {
			Intent i = new Intent(action);
			// The reference comparison holds because action is taken from the very constants
			// listed above.
			if (action == ACTION_SEND) {
				// SEND carries the picture as EXTRA_STREAM, while VIEW and EDIT carry it as the
				// intent's data.
				i.setType("image/png").putExtra(EXTRA_STREAM, u);
			} else {
				i.setDataAndType(u, "image/png");
			}
			start(i);
			assertNotNull(action + " shows the picture", a.preview.previewImageBitmap);
		}
	}

	@Test
	public void addTextInFontAndAlignment() throws Exception {
		loaded();
		// Empty text confirmed with button -1, AlertDialog.BUTTON_POSITIVE, must add no text view.
		add("", -1, Paint.Align.LEFT, -1);
		assertTrue(a.preview.textImageViews.isEmpty());
		add("Hi\nthere", 1, Paint.Align.RIGHT, -1);
		TextImageView v = a.preview.textImageViews.get(0);
		assertEquals("Hi\nthere", v.getText().toString());
		// With right alignment, the shorter first line "Hi" starts further right than "there".
		assertTrue("right-aligned lines", v.getLayout().getLineLeft(0) > v.getLayout().getLineLeft(1));
		// In this font list, index 1 is the serif family and index 2, used below, is monospace.
		assertEquals("serif", v.font.getFamilyName());
		assertEquals(Paint.Align.RIGHT, v.alignment);
		assertTrue(v.isEditing);
		assertSame(a.preview, v.getParent());
	}

	@Test
	public void selectMoveAndEditText() throws Exception {
		loaded();
		add("Hi", 1, Paint.Align.LEFT, -1);
		FontDialog fonts = a.preview.fontDialog;
		TextImageView v = a.preview.textImageViews.get(0);
		int left = v.getLeft();
		drag(v, 40, 0);
		// A 40-pixel move shifts the view's left edge by 40, give or take one pixel.
		assertEquals(left + 40, v.getLeft(), 1);
		// The latest dialog is the text dialog that add opened and closed, so this checks that the
		// drag did not reopen an editor.
		assertFalse("a drag opens no editor", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A tap on the preview at (1, 1) clears the selection.
		tap(a.preview, 1, 1);
		assertFalse(v.isEditing);
		tap(v, 0, 0);
		assertTrue(v.isEditing);
		assertFalse("the first tap selects", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(v, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hi", ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getText().toString());
		fill(d, "Bye", 2, Paint.Align.CENTER, -1);
		assertEquals("Bye", v.getText().toString());
		assertEquals("monospace", v.font.getFamilyName());
		assertEquals(Paint.Align.CENTER, v.alignment);
		assertEquals(1, a.preview.textImageViews.size());
		// Editing an existing text reuses the FontDialog created for this image; loading another
		// picture below drops it.
		assertSame("the font list loads once per image", fonts, a.preview.fontDialog);
		load(Uri.fromFile(picture("q.png", 40, 30, Bitmap.CompressFormat.PNG)));
		assertNull(a.preview.fontDialog);
		assertTrue(a.preview.textImageViews.isEmpty());
		// A new picture removes every text view from the preview's children as well as from
		// textImageViews.
		assertEquals(0, a.preview.getChildCount());
	}

	@Test
	public void rotateTurnsWorkingFile() throws Exception {
		loaded();
		pick(4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view receives only a down event at (5, 5) before the positive button is
		// pressed.
		shadowOf(d).getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// As on a device, the rotation runs in the background after the dialog has closed.
		java.util.List<Runnable> background = new java.util.ArrayList<>();
		// Queues AsyncTask work in background instead of running it. The first idle lets the
		// dialog close, running the queue does the rotation, and the second idle delivers the
		// result to the UI thread.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		d.getButton(-1).performClick();
		Host.idle();
		background.forEach(Runnable::run);
		Host.idle();
		Bitmap tmp = tmp();
		// The 800 by 600 working picture becomes 600 by 800 with its red left half on top, as in
		// loadPhotoTurnedByExif.
		assertEquals(600, tmp.getWidth());
		assertEquals(800, tmp.getHeight());
		assertTrue(red(tmp, 590, 10) && !red(tmp, 590, 790));
		assertTrue(a.preview.previewImageBitmap.getHeight() > a.preview.previewImageBitmap.getWidth());
	}

	@Test
	public void previewShowsRenderedText() throws Exception {
		loaded();
		add("Hi", -1, Paint.Align.LEFT, -1);
		pick(5);
		// Item 5 shows a dialog whose content's first child is an ImageView; this takes the bitmap
		// it displays.
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(a.preview.previewImageBitmap.getWidth(), shown.getWidth());
		// The source picture is only red and blue, so white pixels in the shown bitmap can only
		// come from the drawn text.
		assertTrue(white(shown)[2] > 20);
		// Zero white pixels in previewImageBitmap shows the text was drawn into a separate bitmap
		// rather than onto the preview's own.
		assertEquals("the preview keeps its own bitmap", 0, white(a.preview.previewImageBitmap)[2]);
	}

	@Test
	public void saveWritesFullSizePictureWithText() throws Exception {
		loaded();
		add("Hi", -1, Paint.Align.LEFT, -1);
		TextImageView v = a.preview.textImageViews.get(0);
		drag(v, -30, 0);
		pick(7);
		// Item 7 saves, and on success a "Saved" toast appears.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phonto").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved file keeps the loaded picture's full 800-pixel width rather than the preview's
		// size.
		assertEquals(800, b.getWidth());
		int[] w = white(b);
		float scale = 800f / a.preview.previewImageBitmap.getWidth();
		// centerX is a fraction of the width, so it is multiplied by 800 and compared with the
		// midpoint of the white columns, with a tolerance of 24 pixels (3%).
		assertEquals("placed in proportion", v.centerX * 800, (w[0] + w[1]) / 2f, 800 * 0.03);
		Rect r = new Rect();
		v.getPaint().getTextBounds("Hi", 0, 2, r);
		// Example: with a 400-pixel preview the scale is 2, so text 30 pixels wide on screen
		// should span 60 white columns, give or take 9 (15%).
		assertEquals("sized in proportion", r.width() * scale, w[1] - w[0], r.width() * scale * 0.15);
	}

	@Test
	public void shareToAnyAppAndInstalledOnes() throws Exception {
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		// Registers an installed package so that item 11, which targets it, appears, while item 12
		// stays absent.
		shadowOf(Host.app().getPackageManager()).installPackage(fb);
		loaded();
		assertNull("Twitter is not installed", menu().findItem(12));
		pick(6);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ACTION_SEND, i.getAction());
		// Item 6 sends to any app: the SEND intent names no package, and its stream points at a
		// decodable image file.
		assertNull(i.getPackage());
		assertNotNull(BitmapFactory.decodeFile(((Uri) i.getParcelableExtra(EXTRA_STREAM)).getPath()));
		pick(11);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.facebook.katana", i.getPackage());
		// Item 11 sends straight to the installed package, with text that includes "#Phonto".
		assertTrue(i.getStringExtra(EXTRA_TEXT).contains("#Phonto"));
	}

	@Test
	public void settingsGuideLoadAndSave() throws Exception {
		start(null);
		pick(3);
		// Item 3 starts the settings screen; it is built from the intent that was actually
		// started.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListPreference size = (ListPreference) s.findPreference("pref_image_size");
		ListPreference format = (ListPreference) s.findPreference("pref_image_compress");
		assertEquals("large", size.getValue());
		assertEquals("JPEG", format.getValue());
		// size and format are now the ListPreferences on screen, checked for defaults of large and
		// JPEG and for their fixed choice lists.
		assertArrayEquals(new String[] { "original", "large", "medium", "small" }, size.getEntryValues());
		assertArrayEquals(new String[] { "JPEG", "PNG" }, format.getEntryValues());
		// setValue stores the choice in preferences, so the load and save that follow use small
		// and PNG.
		size.setValue("small");
		format.setValue("PNG");
		load(Uri.fromFile(picture("big.jpg", 2400, 1800, Bitmap.CompressFormat.JPEG)));
		// Under small, a 2400 by 1800 picture becomes 600 wide, and the 450 height checked below
		// keeps its 4:3 shape.
		assertEquals(600, tmp().getWidth());
		pick(7);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phonto").listFiles();
		assertTrue(saved[0].getName().endsWith(".png"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), o);
		assertEquals("image/png", o.outMimeType);
		assertEquals(450, o.outHeight);
	}

	@Test
	public void backDiscardsImageOrClosesApp() throws Exception {
		loaded();
		// With a picture loaded, Back opens a list dialog. Row 0 discards the picture and keeps
		// the activity open; row 1, used later, finishes it.
		back();
		((ListView) alert().getView()).performItemClick(null, 0, 0);
		assertNull(a.preview.previewImageBitmap);
		// Item 9, which add uses to open the text dialog, is hidden once the picture is gone.
		assertFalse(menu().findItem(9).isVisible());
		assertFalse(a.isFinishing());
		load(Uri.fromFile(picture("p.jpg", 800, 600, Bitmap.CompressFormat.JPEG)));
		back();
		((ListView) alert().getView()).performItemClick(null, 1, 1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backOnEmptyScreenAsksNothing() throws Exception {
		start(null);
		back();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.isFinishing());
	}

	@Test
	public void restartKeepsPictureAndTexts() throws Exception {
		loaded();
		add("Hi", 1, Paint.Align.CENTER, -1);
		drag(a.preview.textImageViews.get(0), 30, 20);
		Bitmap before = a.preview.previewImageBitmap;
		float x = a.preview.textImageViews.get(0).centerX;
		// recreate runs the activity through teardown and setup. This checks that the picture, the
		// text with its font, alignment and centerX, and the menu state all survive, while the
		// selection does not.
		c.recreate();
		a = c.get();
		Host.idle();
		assertEquals(before.getWidth(), a.preview.previewImageBitmap.getWidth());
		TextImageView v = a.preview.textImageViews.get(0);
		assertEquals("Hi", v.getText().toString());
		assertEquals("serif", v.font.getFamilyName());
		assertEquals(Paint.Align.CENTER, v.alignment);
		assertEquals(x, v.centerX, 0.001);
		assertFalse(v.isEditing);
		assertTrue(menu().findItem(4).isVisible());
	}

	@Test
	public void cancelAddsNothingAndATapOnTheImageLoadsNothing() throws Exception {
		loaded();
		// Button -2, AlertDialog.BUTTON_NEGATIVE, cancels the text dialog, so nothing is added.
		add("Hi", -1, Paint.Align.LEFT, -2);
		assertTrue(a.preview.textImageViews.isEmpty());
		tap(a.preview, 1, 1);
		// The latest dialog is the cancelled text dialog; no load dialog opened from the tap on a
		// preview that already holds a picture.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void loadAndSaveFailuresShowAlerts() throws Exception {
		start(null);
		// A missing file leaves the preview empty and shows the failed_to_save_temp_image message.
		load(Uri.fromFile(new File("/no/such.jpg")));
		assertNull(a.preview.previewImageBitmap);
		assertEquals(a.getString(R.string.failed_to_save_temp_image), alert().getMessage());
		loaded();
		// A plain file at the save folder's path makes the save fail, which gives an alert titled
		// failed_to_save_image and no toast.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phonto").createNewFile());
		pick(7);
		assertEquals(a.getString(R.string.failed_to_save_image), alert().getTitle());
		assertNull(ShadowToast.getTextOfLatestToast());
		// With storage marked removed, both saving and tapping an empty preview in a freshly
		// started screen show media_not_mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick(7);
		assertEquals(a.getString(R.string.media_not_mounted), alert().getMessage());
		start(null);
		tap(a.preview, 1, 1);
		assertEquals(a.getString(R.string.media_not_mounted), alert().getMessage());
	}

	/** The gallery's provider: a MediaStore row for the file, and its bytes. */
	public static class Media extends ContentProvider {
		File file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			// Returns one row for any URI. The three values fill the requested columns in order,
			// so MatrixCursor rejects a projection that does not have exactly three columns.
			c.addRow(new Object[] { file.getPath(), file.getName(), "image/jpeg" });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri u) {
			return "image/jpeg";
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	void start(Intent in) throws Exception {
		PackageManager pm = Host.app().getPackageManager();
		if (in == null) {
			in = pm.getLaunchIntentForPackage(Host.app().getPackageName());
		}
		// Resolves the intent through the installed manifest, so the test runs whatever activity
		// the manifest maps it to. asSubclass throws if that is not a PhontoActivity.
		Class<?> type = Class.forName(pm.resolveActivity(in, 0).activityInfo.name);
		c = Robolectric.buildActivity(type.asSubclass(PhontoActivity.class), in).setup();
		a = c.get();
		Host.idle();
	}

	void loaded() throws Exception {
		start(null);
		// Every loaded() test starts from the same 800 by 600 red and blue JPEG.
		load(Uri.fromFile(picture("p.jpg", 800, 600, Bitmap.CompressFormat.JPEG)));
	}

	/** Taps the empty preview (or Load), takes "from device" and hands the picker's result back. */
	void load(Uri u) {
		if (a.preview.previewImageBitmap == null) {
			tap(a.preview, 1, 1);
		} else {
			pick(2);
		}
		((ListView) alert().getView()).performItemClick(null, 0, 0);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ACTION_GET_CONTENT, picker.getAction());
		// -1 is Activity.RESULT_OK; the returned intent carries the chosen URI as its data.
		shadowOf(a).receiveResult(picker, -1, new Intent().setData(u));
		Host.idle();
	}

	static ShadowAlertDialog alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	RoboMenu menu() {
		// A new menu on every call runs onPrepareOptionsMenu against the activity's current state,
		// so visibility always reflects the latest step.
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	void pick(int id) {
		MenuItem i = menu().findItem(id);
		// A hidden item fails the test here rather than being run silently.
		assertTrue(i.isVisible());
		a.onOptionsItemSelected(i);
		Host.idle();
	}

	void add(String text, int font, Paint.Align align, int button) {
		pick(9);
		fill(ShadowAlertDialog.getLatestAlertDialog(), text, font, align, button);
	}

	/** Fills the text dialog, choosing the font'th font unless font is -1, and presses button. */
	void fill(AlertDialog d, String text, int font, Paint.Align align, int button) {
		// Child 0 of the dialog view is the text field, child 1 the font button and child 2 the
		// group of alignment buttons.
		ViewGroup v = (ViewGroup) shadowOf(d).getView();
		((EditText) v.getChildAt(0)).setText(text);
		if (font >= 0) {
			v.getChildAt(1).performClick();
			Host.idle();
			((ListView) ((ViewGroup) alert().getView()).getChildAt(1)).performItemClick(null, font, font);
		}
		((ViewGroup) v.getChildAt(2)).getChildAt(align.ordinal()).performClick();
		d.getButton(button).performClick();
		Host.idle();
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	static void tap(View v, float x, float y) {
		// Down and up at one point with no move between them, so the view sees a tap rather than a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle();
	}

	static void drag(View v, float dx, float dy) {
		// Coordinates are relative to the view. The drag starts at (100, 100) and ends offset by
		// dx and dy, with one move event between.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		Host.idle();
	}

	/** A picture whose left half is red and right half blue. */
	static File picture(String name, int w, int h, Bitmap.CompressFormat format) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Paint p = new Paint();
		p.setColor(Color.RED);
		// Paints columns 0 to w/2 - 1 red; for an 800-wide picture that is columns 0 to 399.
		new Canvas(b).drawRect(0, 0, w / 2, h, p);
		File f = new File(Host.app().getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(format, 90, out);
		}
		return f;
	}

	/** The working copy as a turned or shrunk picture leaves it. */
	static Bitmap tmp() {
		// Returns null when the working file does not exist or can't be decoded.
		return BitmapFactory.decodeFile(ImageUtil.tmpFile("Phonto-tmp.png").getPath());
	}

	static boolean red(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		// The loose thresholds accept the colour shifts that JPEG compression introduces.
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	/** Leftmost and rightmost column of white pixels, and their count. */
	static int[] white(Bitmap b) {
		int w = b.getWidth();
		int[] p = new int[w * b.getHeight()];
		b.getPixels(p, 0, w, 0, 0, w, b.getHeight());
		// Starts at {w, -1, 0}, so a bitmap with no white pixels returns exactly that. i % w turns
		// a row-major index into its column.
		int[] r = { w, -1, 0 };
		for (int i = 0; i < p.length; i++) {
			if (Color.red(p[i]) > 200 && Color.green(p[i]) > 200 && Color.blue(p[i]) > 200) {
				r[0] = Math.min(r[0], i % w);
				r[1] = Math.max(r[1], i % w);
				r[2]++;
			}
		}
		return r;
	}
}

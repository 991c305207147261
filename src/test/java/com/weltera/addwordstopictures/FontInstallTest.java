/*
 * Checks the font install screen under Robolectric. Fonts arrive as a viewed content URI, a sent
 * stream, a plain file or a zip. Each test confirms the manifest routes its intent to
 * FontInstallActivity, drives the resulting dialogs, and then checks what lands in the
 * Phonto/fonts folder on external storage. The Shared provider serves the same real font for every
 * content URI and reports the URI's last segment as its display name, so names under test come
 * from the URI.
 */
package com.weltera.addwordstopictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltera.addwordstopictures.fontinstall.FontInstallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontInstallTest {
	/**
	 * A path relative to the test run's working directory, read both by the provider and when
	 * building zips.
	 */
	static final File FONT = new File("stubs/fonts/Elegant.ttf");
	File ext;
	File fonts;
	Activity activity;

	public static class Shared extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Ignores the requested projection and always answers with a single DISPLAY_NAME
			// column.
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(FONT, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		Host.setUp();
		Robolectric.setupContentProvider(Shared.class, "shared");
		ext = Environment.getExternalStorageDirectory();
		fonts = new File(ext, "Phonto/fonts");
	}

	void start(Intent intent) {
		assertEquals(FontInstallActivity.class.getName(),
				Host.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// Built only after the manifest check above, so a routing change fails the assertion
		// instead of silently testing the activity directly.
		activity = Robolectric.buildActivity(FontInstallActivity.class, intent).setup().get();
		Host.idle();
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		latest().getButton(button).performClick();
		Host.idle();
	}

	ListView openZip(String... entries) throws Exception {
		File zip = new File(ext, "fonts.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : entries) {
			out.putNextEntry(new ZipEntry(name));
			// Entries named with a leading "Bad" get three zero bytes; every other entry gets the
			// real font's bytes, whatever its extension.
			out.write(name.startsWith("Bad") ? new byte[3] : Files.readAllBytes(FONT.toPath()));
		}
		out.close();
		start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip"));
		// The list is taken as the first child of font_install_root.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.font_install_root)).getChildAt(0);
	}

	String label(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.install_text)).getText().toString();
	}

	@Test
	public void viewedFontInstallsIntoMyFonts() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://shared/Nice.ttf"), "font/ttf");
		start(view);
		assertEquals("Nice.ttf", shadowOf(latest()).getTitle().toString());
		// The title shows the file name, and the dialog's text shows the name without its
		// extension.
		assertEquals("Nice", ((TextView) shadowOf(latest()).getView()).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.font_install_success), shadowOf(latest()).getMessage().toString());
		// The first positive press installs the font and the second closes the success message,
		// which finishes the activity.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals("Nice", MyFont.getUserFonts(activity).get(0).getFamilyName());

		start(view);
		// On a second view of the same font, the install button is not shown.
		assertFalse(latest().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
	}

	@Test
	public void fileThatIsNoFontIsRefused() throws Exception {
		File bad = new File(ext, "Bad.otf");
		Files.write(bad.toPath(), new byte[3]);
		start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(bad), "application/octet-stream"));
		// Three zero bytes don't load as a font. The message appends a newline and the file name,
		// and nothing is written to the fonts folder.
		assertEquals(activity.getString(R.string.failed_to_load_font) + "\nBad.otf", shadowOf(latest()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, fonts.list().length);
	}

	@Test
	public void zipListsFontsFirstAndInstallsEachOnItsOwn() throws Exception {
		ListView list = openZip("readme.txt", "A.ttf", "../escape.txt", "B.OTF");
		// Four entries give three rows: the "../" entry is left out. Fonts come first, so A.ttf
		// and B.OTF fill rows 0 and 1 whatever the case of their extensions, and readme.txt falls
		// to row 2.
		assertEquals(3, list.getCount());
		assertEquals("readme.txt", ((File) list.getItemAtPosition(2)).getName());
		File first = (File) list.getItemAtPosition(0);
		// The escaping entry would land in the parent of the extraction folder; the test checks
		// that no such file was written there.
		assertFalse(new File(first.getParentFile().getParent(), "escape.txt").exists());

		shadowOf(list).performItemClick(0);
		Host.idle();
		press(AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		// Installing from a zip keeps the screen open for the other rows, unlike a single font.
		assertFalse(activity.isFinishing());
		assertArrayEquals(new String[] { first.getName() }, fonts.list());
		// Only the clicked row changes to installed, and the fonts folder holds only that file.
		assertEquals(activity.getString(R.string.installed), label(list, 0));
		assertEquals(activity.getString(R.string.install), label(list, 1));

		shadowOf(list).performItemClick(2);
		Host.idle();
		assertEquals("readme.txt", shadowOf(latest()).getTitle().toString());
		// A non-font row opens a dialog that shows the entry in a WebView, titled with its name.
		assertTrue(shadowOf(latest()).getView() instanceof WebView);
	}

	@Test
	public void sentContentStreamInstalls() throws Exception {
		start(new Intent(Intent.ACTION_SEND).setType("font/ttf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared/Sent.ttf")));
		// One positive press installs it under the display name the provider reports for the URI.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(fonts, "Sent.ttf").exists());
	}
}

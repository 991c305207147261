/*
 * Drives PhontoActivity's font picker under Robolectric. Each test launches the activity with a
 * small bitmap in its preview and opens the dialog of menu item 9. It then clicks that dialog's
 * id-less button to open the font list dialog, whose ListView rows are MyFont objects. State
 * outside the activity carries between the steps of a test: the downloads folder, the user font
 * folder, MyFont's static lists and the default Locale. For that reason setUp empties the
 * downloads, and tearDown restores the locale and stops any server a test started.
 */
package com.weltera.addwordstopictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsTest {
	PhontoActivity a;
	HttpServer server;
	/**
	 * Saved when the instance is built, so tearDown can undo the Japanese test's
	 * Locale.setDefault(Locale.JAPAN); JUnit builds a fresh instance for each test.
	 */
	Locale locale = Locale.getDefault();
	/**
	 * Folder that downloaded fonts land in; tests copy into it directly or check it for the
	 * downloaded file.
	 */
	File dl = FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Must run after Host.setUp has created the folder, since listFiles gives null for a
		// missing directory. Deleting leftovers keeps a font downloaded in one test from counting
		// as present in the next.
		for (File f : dl.listFiles()) f.delete();
		open();
	}

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		Locale.setDefault(locale);
	}

	void open() throws Exception {
		a = (PhontoActivity) Host.launch(null);
		// Without an image the image menu items stay hidden, as LaunchTest checks for item 9, so a
		// 9x9 bitmap is set before the menu is used.
		a.preview.updateImageView(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
		Host.idle();
	}

	/**
	 * Depth-first search that adds v itself and every descendant of class c to out, in child
	 * order, so get(0) is the first match in layout order.
	 */
	static <T extends View> ArrayList<T> find(View v, Class<T> c, ArrayList<T> out) {
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
		return out;
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Selects menu item 9 and returns the first Button in its dialog that has no id. AlertDialog's
	 * own positive, neutral and negative buttons carry ids, so they are passed over. Gives null if
	 * no such button exists.
	 */
	Button fontButton() {
		a.onOptionsItemSelected(new RoboMenuItem(9));
		Host.idle();
		for (Button b : find(latest().getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
			if (b.getId() == View.NO_ID) return b;
		return null;
	}

	/**
	 * Clicking the font button must show a new dialog; the first ListView found in it is taken as
	 * the font list.
	 */
	ListView openFonts(Button b) {
		b.performClick();
		Host.idle();
		assertTrue(latest().isShowing());
		return find(latest().getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	/**
	 * Family names joined by List.toString, e.g. "[Mine, More]", so a whole list compares as one
	 * string; every row must be a MyFont or the cast throws.
	 */
	static String names(ListView l) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) names.add(((MyFont) l.getItemAtPosition(i)).getFamilyName());
		return names.toString();
	}

	/**
	 * Copies a font from stubs/fonts into dir under a new name, creating dir first; Files.copy
	 * without options throws FileAlreadyExistsException if the name is taken.
	 */
	static File copy(String font, File dir, String name) throws Exception {
		dir.mkdirs();
		return Files.copy(new File("stubs/fonts", font).toPath(), new File(dir, name).toPath()).toFile();
	}

	void tap(ListView l, int position) {
		shadowOf(l).performItemClick(position);
		Host.idle();
	}

	/**
	 * With only 300dp of height the list can scroll, so the reopened list's first visible position
	 * can be row 2.
	 */
	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void chosenFontBecomesDefaultAndDialogReopensOnIt() throws Exception {
		Button b = fontButton();
		ListView l = openFonts(b);
		Dialog d = latest();
		// Under the default locale the rows are the three system families, then the downloadable
		// ones, and the Japanese tab is absent; row 2 is monospace.
		assertEquals("[sans-serif, serif, monospace, Typewriter, Elegant, Gothic-ja]", names(l));
		assertNull(d.findViewById(FontDialog.RADIO_BUTTON_JA));
		tap(l, 2);
		assertFalse(d.isShowing());
		assertEquals("monospace", b.getText().toString());
		assertSame(Typeface.MONOSPACE, b.getTypeface());

		// Clearing MyFont's static lists and launching a new activity shows the choice comes back
		// from stored state, not from the previous activity's memory.
		MyFont.clearAllFonts();
		open();
		b = fontButton();
		assertEquals("monospace", b.getText().toString());
		l = openFonts(b);
		assertTrue(((RadioButton) latest().findViewById(FontDialog.RADIO_BUTTON_ALL)).isChecked());
		assertEquals(2, l.getFirstVisiblePosition());
	}

	@Test
	public void myFontsListReloadAndLongPressDelete() throws Exception {
		// Mine.ttf is a real font, Broken.ttf three junk bytes and Notes.txt a font under another
		// extension; only Mine is expected. The listed name is the file name without extension,
		// since Mine.ttf actually holds Elegant.
		File dir = new File(Environment.getExternalStorageDirectory(), "Phonto/fonts");
		File mine = copy("Elegant.ttf", dir, "Mine.ttf");
		Files.write(new File(dir, "Broken.ttf").toPath(), new byte[] { 1, 2, 3 });
		copy("Typewriter.ttf", dir, "Notes.txt");
		ListView l = openFonts(fontButton());
		AlertDialog d = latest();
		d.findViewById(FontDialog.RADIO_BUTTON_USER).performClick();
		Host.idle();
		assertEquals("[Mine]", names(l));

		// An uppercase .OTF extension must count too; the dialog's first ImageButton then reloads
		// the folder.
		copy("Typewriter.ttf", dir, "More.OTF");
		find(d.getWindow().getDecorView(), ImageButton.class, new ArrayList<ImageButton>()).get(0).performClick();
		Host.idle();
		assertEquals("[Mine, More]", names(l));

		// Calls the listener directly for row 0 (Mine) and confirms the dialog that follows; both
		// the file and its MyFont.userFontList entry must go.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(mine.exists());
		assertEquals("[More]", names(l));
		assertEquals(1, MyFont.userFontList.size());
	}

	@Test
	public void japaneseTabListsJapaneseFontsAndReopensOnIt() throws Exception {
		// Placed in the downloads folder directly, so the font counts as downloaded without a
		// server; the locale is set before the dialog opens.
		copy("Gothic-ja.ttf", dl, "Gothic-ja.ttf");
		Locale.setDefault(Locale.JAPAN);
		Button b = fontButton();
		ListView l = openFonts(b);
		latest().findViewById(FontDialog.RADIO_BUTTON_JA).performClick();
		Host.idle();
		assertEquals("[Gothic-ja]", names(l));
		tap(l, 0);
		assertEquals("Gothic-ja", b.getText().toString());
		assertNotNull(b.getTypeface());

		// A new activity, without MyFont.clearAllFonts, must reopen on the Japanese tab.
		open();
		l = openFonts(fontButton());
		assertTrue(((RadioButton) latest().findViewById(FontDialog.RADIO_BUTTON_JA)).isChecked());
		assertEquals("[Gothic-ja]", names(l));
	}

	@Test
	public void downloadFontFromServerThenSelectIt() throws Exception {
		// Serves stubs/fonts on the port named in font_server_url.
		server = Host.startFontServer();
		Button b = fontButton();
		ListView l = openFonts(b);
		// Row 3 is Typewriter, not yet downloaded, so tapping it first asks in a dialog titled
		// with its name.
		tap(l, 3);
		AlertDialog d = latest();
		assertEquals("Typewriter", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The download must be complete: its byte count equals the served file's.
		assertEquals(new File("stubs/fonts/Typewriter.ttf").length(), new File(dl, "Typewriter.ttf").length());
		ProgressDialog p = null;
		// Keeps the last ProgressDialog among those shown; it must read 100 when done.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof ProgressDialog) p = (ProgressDialog) x;
		assertEquals(100, p.getProgress());
		// Once downloaded, the row's MyFont gets a real typeface, which the row's name view and
		// later the font button must share.
		Typeface t = ((MyFont) l.getItemAtPosition(3)).getTypeface();
		assertNotSame(Typeface.DEFAULT, t);
		TextView name = l.getChildAt(3).findViewById(R.id.font_list_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertSame(t, name.getTypeface());
		tap(l, 3);
		assertEquals("Typewriter", b.getText().toString());
		assertSame(t, b.getTypeface());
	}

	@Test
	public void failedOrCutDownloadTellsUserAndLeavesNoFont() throws Exception {
		ListView l = openFonts(fontButton());
		// Pass 0 has no server on the port, so the connection fails. Pass 1 answers 200 with a
		// declared length of 99999 bytes but sends 999 and closes. Both must show download_failed,
		// leave no Elegant.ttf and keep row 4 without a typeface.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// Bound to the same port as font_server_url so the app reaches it.
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(a.getString(R.string.font_server_url)).getPort()), 0);
				server.createContext("/", x -> {
					x.sendResponseHeaders(200, 99999);
					x.getResponseBody().write(new byte[999]);
					x.close();
				});
				server.start();
			}
			tap(l, 4);
			latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
			assertEquals(a.getString(R.string.download_failed), shadowOf(latest()).getMessage().toString());
			assertFalse(new File(dl, "Elegant.ttf").exists());
			assertNull(((MyFont) l.getItemAtPosition(4)).getTypeface());
		}
	}
}

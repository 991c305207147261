/*
 * Launches the app as a device would and saves a PNG of its first screen. idle runs the posted
 * work so the window is laid out before the decor view is drawn into a bitmap of its own width and
 * height.
 */
package com.weltera.addwordstopictures;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, its host here: the device's part, then the launcher activity,
 * whose window is written to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Host.startFontServer();
		Activity activity = Host.launch(null);
		Host.idle();
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws if the width or height is zero, so the decor must have been laid out
		// by this point.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		File file = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}

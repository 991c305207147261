package com.weltera.addwordstopictures.item;

import android.app.Activity;

/**
 * The Items screen. No menu opens it yet.
 */
public class ItemActivity extends Activity {
}

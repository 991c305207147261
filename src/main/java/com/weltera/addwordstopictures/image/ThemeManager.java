/*
 * Holds one plain template: a template id that indexes a fixed colour table, and the pixel size
 * that createBitmap fills with that colour. themes lists every id in the table, and
 * isAllowedTemplate marks the free ones. Instances travel through Parcels as three ints, and clone
 * returns an independent copy. Size starts at 2048 by 2048 until setSize changes it.
 */
package com.weltera.addwordstopictures.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One plain template picture: a template id, which picks its colour, and the size of the picture
 * that createBitmap paints. The first FREE_TEMPLATES templates are free; the others need the
 * image pack.
 */
public class ThemeManager implements Parcelable, Cloneable {
	private static final int[] COLORS = {
			0xffffffff, 0xff000000, 0xff9e9e9e, 0xfff44336, 0xff2196f3, 0xff4caf50,
			0xffffeb3b, 0xffff9800, 0xff9c27b0, 0xffe91e63, 0xff00bcd4, 0xff795548 };
	private static final int FREE_TEMPLATES = 6;

	private int themeId;
	private int width = 2048;
	private int height = 2048;

	public ThemeManager(int themeId) {
		this.themeId = themeId;
	}

	/** The template ids that the grid shows. */
	public static Integer[] themes() {
		Integer[] ids = new Integer[COLORS.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		return ids;
	}

	public boolean isAllowedTemplate() {
		// Ids 0 to 5 pass. Any id below FREE_TEMPLATES passes, negative ones included.
		return themeId < FREE_TEMPLATES;
	}

	public int getThemeId() {
		return themeId;
	}

	public int getColor() {
		// themeId must lie between 0 and COLORS.length - 1. Any other id throws
		// ArrayIndexOutOfBoundsException here and in createBitmap.
		return COLORS[themeId];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int aWidth, int aHeight) {
		width = aWidth;
		height = aHeight;
	}

	/** Paints the template at its size. */
	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(getColor());
		return bitmap;
	}

	@Override
	public ThemeManager clone() {
		try {
			// All fields are ints, so the shallow copy shares nothing with the original.
			return (ThemeManager) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(themeId);
		out.writeInt(width);
		out.writeInt(height);
	}

	public static final Parcelable.Creator<ThemeManager> CREATOR = new Parcelable.Creator<ThemeManager>() {
		@Override
		public ThemeManager createFromParcel(Parcel in) {
			ThemeManager themeManager = new ThemeManager(in.readInt());
			// Java evaluates arguments left to right, so width is read before height, matching the
			// order writeToParcel wrote them.
			themeManager.setSize(in.readInt(), in.readInt());
			return themeManager;
		}

		@Override
		public ThemeManager[] newArray(int size) {
			return new ThemeManager[size];
		}
	};
}

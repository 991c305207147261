/*
 * Holds the downloaded file name and sample resource id for one downloadable font, plus a type tag
 * whose only value is set here. It checks whether that file exists under
 * `FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE`.
 */
package com.weltera.addwordstopictures;

import android.util.Log;

import java.io.File;

public class FontDownloadComponent implements Cloneable {
	static final int FONT_DOWNLOAD_TYPE_PHONTO = 1;

	private int downloadType = FONT_DOWNLOAD_TYPE_PHONTO;
	private String downloadFileName;
	private int sampleResource;

	public FontDownloadComponent(String aDownloadFileName, int aSampleResource) {
		downloadFileName = aDownloadFileName;
		sampleResource = aSampleResource;
	}

	@Override
	public Object clone() {
		FontDownloadComponent obj = null;
		try{
			obj = (FontDownloadComponent)super.clone();
			obj.downloadType = downloadType;
			obj.downloadFileName = downloadFileName;
			obj.sampleResource = sampleResource;
		}
		catch(Exception e){
			Log.e("MyFontDownloadComponent", "FontDownloadComponent clone error! " + e.getMessage());
		}
		return obj;
	}

	public boolean isFileExists() {
		// Resolves the file name as a child of the `FontDownloadManager` path, so it only reports
		// whether the file is present there.
		File fontFile = new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, downloadFileName);
		return fontFile.exists();
	}

	public int getDownloadType() {
		return downloadType;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public int getSampleResource() {
		return sampleResource;
	}
}

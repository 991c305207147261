/*
 * Renders the files unpacked from a zip as list rows. A .ttf or .otf file is shown by name in its
 * own typeface, with an install label whose look depends on whether a same-named file already
 * exists in the fonts folder. Other files get their plain name and no label. The activity sets the
 * fonts folder after construction and calls notifyDataSetChanged after an install so the labels
 * update.
 */
package com.weltera.addwordstopictures.fontinstall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltera.addwordstopictures.R;

import java.io.File;

public class ZipFileListAdapter extends ArrayAdapter<File> {

	final String TAG = "ZipFileListAdapter";
	/**
	 * Keeps the array so getView can index rows by position directly.
	 */
	public File[] files; 
	private LayoutInflater mInflater;
	private File fontDir;
	
	public ZipFileListAdapter(Context context, int textViewResourceId, File[] files) {
		super(context, textViewResourceId, files);
		this.files = files;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFontDir(File aFontDir) {
	    this.fontDir = aFontDir;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout)convertView;
		// Recycled rows are reused, and the row layout must have a LinearLayout root containing
		// the font_text and install_text views.
		if (view == null) {
			view = (LinearLayout)mInflater.inflate(R.layout.font_install_list, null);
		}
		TextView textView = (TextView)view.findViewById(R.id.font_text);
		TextView installButton = (TextView)view.findViewById(R.id.install_text);
		File file = files[position];
		String name = file.getName();
    	int lastDot = name.lastIndexOf(".");
    	String extension = null;
    	if (lastDot >= 0) {
    		extension = name.substring(lastDot);
    	}
    	
    	textView.setText(name);
    	if (extension != null && (extension.toLowerCase().equals(".ttf") || extension.toLowerCase().equals(".otf"))) {
			// A Typeface is built from the file again on every bind.
			textView.setTypeface(Typeface.createFromFile(file));
			textView.setTextSize(28);
			// If setFontDir was never called, the label keeps whatever the layout or a recycled
			// row left in it.
			if (fontDir != null) {
    		    File newFile = new File(fontDir, name);
    		    if (newFile.exists()) {
    		        installButton.setText(R.string.installed);
    		        installButton.setTextColor(0xffa0a0a0);
    		        installButton.setBackgroundResource(0);
    		        installButton.setPadding(0, 0, 0, 0);
    		    }
    		    else {
    		        installButton.setText(R.string.install);
    		        installButton.setTextColor(Color.WHITE);
    		        installButton.setBackgroundResource(R.drawable.grey_border);
    		        installButton.setPadding(6, 4, 6, 4);
    		    }
			}
			installButton.setVisibility(View.VISIBLE);
    	}
    	else {
			// Typeface, size and visibility are reset here because a recycled row may last have
			// shown a font.
			textView.setTypeface(null);
			textView.setTextSize(16);
			installButton.setVisibility(View.GONE);
			
    	}
		return view;
	}
}

/*
 * Takes a font or zip that was shared to or opened by the activity and offers to install its fonts
 * into a fonts folder on external storage. A content URI is first copied to a cache file. A zip is
 * unpacked on an AsyncTask into a cache subfolder and shown as a list with fonts first. A font is
 * checked by loading it as a Typeface, previewed in a dialog, and copied into the fonts folder
 * when the user taps install. The listView field also acts as the mode flag: when it is null the
 * activity is handling one font and finishes when its dialogs close, otherwise dialogs return to
 * the list.
 */
package com.weltera.addwordstopictures.fontinstall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltera.addwordstopictures.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontInstallActivity extends Activity {
    private static final String TAG = "FontInstallActivity";
    private ListView listView;
    /**
     * Destination for installed fonts, assigned in onCreate only when a usable URI exists. It is
     * also handed to the list adapter so rows can show whether a font is already installed.
     */
    private File fontDir;
    /**
     * Set only when the incoming URI used the content scheme. It then holds the file URI of the
     * cache copy, or null if the copy failed, and onPause clears it after deleting that copy.
     */
    private Uri tmpFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_install);
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.font_install_root);
        rootLayout.setBackgroundResource(R.drawable.background);

        Intent intent = getIntent();
        // A share intent carries the file in EXTRA_STREAM while a view intent carries it as data,
        // so the stream extra is tried first.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            uri = intent.getData();
        }
        String scheme = uri != null ? uri.getScheme() : null;
        // A content URI has no file path, so its bytes are copied into a cache file and the rest
        // of onCreate works on that file URI. If the copy fails, uri becomes null and the activity
        // shows nothing beyond its layout.
        if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            String mimeType = intent.getType();
            uri = writeContentUriToFile(uri, mimeType);
            tmpFile = uri;
        }
        if (uri != null) {
            fontDir = new File(Environment.getExternalStorageDirectory(), "Phonto"+File.separator+"fonts");
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }

            // The MIME type decides first, and otherwise the suffix after the URI's last dot does,
            // case-insensitively. For example 'fonts.ZIP' counts as a zip, but a URI whose last
            // dot is in a folder name gives a longer suffix and does not match.
            boolean isZip = false;
            String mimeType = intent.getType();
            if (mimeType != null && (mimeType.equals("application/zip") || mimeType.equals("application/x-compressed") || mimeType.equals("application/x-zip-compressed"))) {
                isZip = true;
            }
            else {
                String filePath = uri.toString();
                int lastDot = filePath.lastIndexOf(".");
                if (lastDot >= 0) {
                    String extension = filePath.substring(lastDot);
                    if (extension != null && extension.toLowerCase().equals(".zip")) {
                        isZip = true;
                    }
                }
            }

            if (isZip) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10.f);
                listView = new ListView(this);
                listView.setBackgroundColor(Color.BLACK);
                listView.setLayoutParams(params);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items are the File objects from the unpacked folder. Fonts go to the
                        // install dialog, and any other file is shown in a WebView inside a
                        // dialog.
                        final File file = (File)parent.getItemAtPosition(position);
                        if (isFontFile(file)) {
                            installFontFile(Uri.fromFile(file));
                        }
                        else {
    						 LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                            WebView webView = new WebView(FontInstallActivity.this);
    						 webView.setLayoutParams(layoutparam);
                            webView.loadUrl("file:///"+file.getAbsolutePath());
                            AlertDialog.Builder builder = new AlertDialog.Builder(FontInstallActivity.this);
                            
                            builder.setTitle(file.getName());
                            builder.setPositiveButton("OK", null);
                            builder.setNegativeButton("Open", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared type comes from the entry's last extension. .pdf,
                                    // .html and the listed image extensions get their own types,
                                    // and anything else, including a name with no dot, is sent as
                                    // text/plain.
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    String ext = null;
                                    String filename = file.getName();
                                    int lastDot = filename.lastIndexOf(".");
                                    if (lastDot >= 0) {
                                        ext = filename.substring(lastDot);
                                    }
                                    if (ext != null) {
                                        ext = ext.toLowerCase();
                                        if (ext.equals(".pdf")) {
                                            intent.setType("application/pdf");
                                        }
                                        else if (ext.equals(".html")) {
                                            intent.setType("text/html");
                                        }
                                        else if (ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png") || ext.equals(".gif")) {
                                            intent.setType("image/*");
                                        }
                                        else {
                                            intent.setType("text/plain");
                                        }
                                    }
                                    else {
                                        intent.setType("text/plain");
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    try {
                                    	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // If no app handles the intent, the exception is swallowed
                                        // and the dialog simply closes.
                                        startActivity(intent);
                                    }
                                    catch (ActivityNotFoundException e) {
                                        // No activity to resolve intent
                                    }
                                }
                            });
                            builder.setView(webView);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                rootLayout.addView(listView);
                // Unpacking does file I/O, so it runs off the UI thread. onPostExecute then fills
                // the list on the UI thread, and a null result leaves the list empty.
                new AsyncTask<Uri, Void, File[]>() {
            
                    @Override
                    protected File[] doInBackground(Uri... params) { 
                        Uri uri = params[0];
                        // The URI's path is treated as a file path here, either the original URI's
                        // path or that of the cache copy.
                        File file = new File(uri.getPath());
                        return unpackZip(file); 
                    }
                    @Override
                    protected void onPreExecute() { }
                    @Override
                    protected void onPostExecute(File[] files) {
                        if (files != null) {
                            ZipFileListAdapter zipListAdapter = new ZipFileListAdapter(FontInstallActivity.this, R.layout.font_install_list, files);
                            // The adapter needs the fonts folder to tell installed fonts from new
                            // ones.
                            zipListAdapter.setFontDir(fontDir);
                            listView.setAdapter(zipListAdapter);
                            zipListAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute(uri);
            }
            else {
                // When the input is not a zip, the URI itself is treated as a font file.
                installFontFile(uri);
            }
        }
    }
    
    @Override
    public void onPause() {
        // The cache copy is removed whenever the activity pauses, and tmpFile is cleared only if
        // the file was there to delete.
        if (tmpFile != null) { 
            File file = new File(tmpFile.getPath());
            if (file.exists()) {
                file.delete();
                tmpFile = null;
            }
        }
        super.onPause();
    }

    /**
     * Validates the file by loading it as a Typeface, then shows a dialog that previews its base
     * name in that typeface. An install button appears only when no file of the same name is in
     * fontDir yet. This relies on fontDir having been set in onCreate.
     */
    private void installFontFile(Uri uri) {
        String state = Environment.getExternalStorageState();
        // Both reading the font and copying it need mounted external storage, so the method fails
        // early with an alert.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            showAlert(R.string.error, R.string.media_not_mounted);
            return;
        }
        final String fileName = uri.getLastPathSegment();
        if (fileName == null) {
            Log.e(TAG, "File Name is missing");
            showAlert(R.string.error, R.string.failed_to_load_font);
            return;
        }

        String name = null;
        // The preview text is the part before the first dot, so 'My.Font.ttf' gives 'My' and
        // '.ttf' gives an empty string. A name made only of dots splits into an empty array, so
        // the whole name is used.
        String[] components = fileName.split("\\.");
        if (components.length > 0) {
            name = components[0];
        }
        else {
            name = fileName;
        }
        final File file = new File(uri.getPath());
        Typeface typeface = null;
        try {
            typeface =  Typeface.createFromFile(file);
            // Since Android 8 a file that is not a font gives the default typeface instead of
            // an exception.
            if (typeface == Typeface.DEFAULT) {
                throw new RuntimeException("Not a font: " + fileName);
            }
        }
        catch (Exception e) {
            // Any load failure ends here with an alert, and in single-font mode that alert's OK
            // button finishes the activity.
            Log.e(TAG, e.getMessage());
            showAlert(R.string.error, getString(R.string.failed_to_load_font) + "\n" + fileName);
            return;
        }
        final File newFile = new File(fontDir, fileName);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(fileName);
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
        float density = getResources().getDisplayMetrics().density;
        // This is 8dp of padding converted to pixels, for example 16 px at density 2.0.
        int padding = (int)(8 * density);
        TextView fontTextView = new TextView(this);
        fontTextView.setText(name);
        fontTextView.setTypeface(typeface);
        // The value is in sp units, so at density 2.0 the text size is 44.
        fontTextView.setTextSize(22 * density);
        fontTextView.setLayoutParams(layoutparam);
        fontTextView.setPadding(padding, padding, padding, padding);
        builder.setView(fontTextView);
        
        // A font that already has a same-named file in fontDir gets no install button, so an
        // existing file is never overwritten. Only the close button remains.
        if (!newFile.exists()) {
            builder.setPositiveButton(R.string.install, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileChannel src = null;
                    FileChannel dest = null;
                    try {
                        src = new FileInputStream(file).getChannel();
                        dest = new FileOutputStream(newFile).getChannel();
                        // Copies from offset 0 for the source's full size into the new file.
                        src.transferTo(0L, src.size(), dest);
                        AlertDialog.Builder builder = new AlertDialog.Builder(FontInstallActivity.this);
                        builder.setTitle(fileName);
                        builder.setMessage(R.string.font_install_success);
                        builder.setPositiveButton("OK", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In list mode the adapter is refreshed so this row shows as
                                // installed. In single-font mode the activity ends instead.
                                if (listView != null) {
                                    ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
                                    adapter.notifyDataSetChanged();
                                }
                                else {
                                    finish();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    catch (IOException e) {
                        // A copy failure shows the exception message, and both channels are still
                        // closed in finally.
                        showAlert(R.string.error, String.format("Failed to copy font file\n%s", e.getMessage()));
                        e.printStackTrace();
                    }
                    finally {
                        if (src != null) try {src.close();} catch (IOException e) {}
                        if (dest != null) try {dest.close();} catch (IOException e) {}
                    }
                }
            });
        }
        // Close finishes the activity only in single-font mode. In list mode the user goes back to
        // the list.
        builder.setNegativeButton(R.string.close, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listView == null) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copies a content URI's bytes into a cache file named from the provider's DISPLAY_NAME and
     * returns that file's URI. It returns null when the query gives no cursor or no row, when a
     * non-zip has no usable name, or when the copy throws.
     */
    private Uri writeContentUriToFile(Uri uri, String mimeType) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                File cacheDir = getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is unavailable, so a
                // fixed cache folder under the storage root is used instead.
                if (cacheDir == null) {
                    cacheDir = new File(Environment.getExternalStorageDirectory(), "Phonto"+File.separator+"cache");
                }
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    cursor.moveToFirst();
                    name = cursor.getString(index);
                }
                cursor.close();
                if (name != null) {
                    // Only the last path element is kept, so a display name like 'a/b/c.ttf'
                    // becomes 'c.ttf'. Empty, '.' and '..' do not name a file inside cacheDir and
                    // are rejected.
                    name = new File(name).getName();
                    if (name.length() == 0 || name.equals(".") || name.equals("..")) {
                        name = null;
                    }
                }
                if (name == null) {
                    // Without a usable name, a zip MIME type still gets a name made of the current
                    // time in milliseconds, so the copy keeps a .zip extension. Any other type
                    // makes the method return null.
                    if (mimeType != null && mimeType.toLowerCase().indexOf("zip") >= 0) {
                        name = System.currentTimeMillis() + ".zip";
                    }
                    else {
                        return null;
                    }
                }
                File writeFile = new File(cacheDir, name);
                // A leftover file of the same name from an earlier copy is removed first.
                if (writeFile.exists()) writeFile.delete();
                ContentResolver cr = getContentResolver();
                InputStream inputStream = null;
                FileOutputStream writeStream = null;
                try {
                    inputStream = cr.openInputStream(uri);
                    byte[] bytes = new byte[1024];
                    int read;
                    writeStream = new FileOutputStream(writeFile);
                    // read returns -1 only at end of stream, so the loop copies everything and
                    // writes nothing extra on a 0-byte read.
                    while ((read = inputStream.read(bytes)) >= 0) {
                        writeStream.write(bytes, 0, read);
                    }
                    return Uri.fromFile(writeFile);
                }
                catch (IOException e) {
                }
                finally {
                    if (writeStream != null) try { writeStream.close(); } catch (IOException e) {}
                    if (inputStream != null) try { inputStream.close(); } catch (IOException e) {}
                }
            }
            else {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * Extracts the zip's entries into a fresh '.fontinstall' subfolder of the cache and returns
     * that folder's top-level items, fonts first. It returns null if storage is not mounted or
     * reading fails, and it runs on the AsyncTask's background thread.
     */
    private File[] unpackZip(File file) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "Phonto"+File.separator+"cache");
        }
        File destDir = new File(cacheDir, ".fontinstall");
        if (destDir.exists()) {
            // An old extraction folder is first renamed to its path plus the current milliseconds,
            // which frees the fixed name for mkdirs right away. The renamed copy is then deleted,
            // and if the rename fails the folder is deleted where it is.
            File newName = new File(destDir.getAbsolutePath()+System.currentTimeMillis());
            if (destDir.renameTo(newName)) {
                deleteDirectory(newName);
            }
            else {
                deleteDirectory(destDir);
            }
        }
        destDir.mkdirs();
        InputStream iStream = null;
        ZipInputStream zipstream = null;
        try {
            iStream = new FileInputStream(file);
            zipstream = new ZipInputStream(new BufferedInputStream(iStream));
            ZipEntry ze = null;
            try {
                byte[] buffer = new byte[1024];       
                while ((ze = zipstream.getNextEntry()) != null) {
                    // The trailing separator in the check below stops a sibling path such as
                    // '.fontinstall2/x' from passing the prefix test. An entry like '../x.ttf'
                    // resolves outside destDir and is skipped.
                    String filename = ze.getName();    
                    // Skip entries whose path would leave the extraction folder
                    if (!new File(destDir, filename).getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        File entryDir = new File(destDir, filename);
                        entryDir.mkdirs();
                        continue;
                    }       
                    // zipstream.read returns -1 at the end of the current entry rather than the
                    // whole archive, so each output file receives only its own bytes.
                    FileOutputStream fileoutputstream = new FileOutputStream(new File(destDir, filename));                 
                    try {
                        int count;
                        while ((count = zipstream.read(buffer)) != -1) {
                            fileoutputstream.write(buffer, 0, count);
                        }
                    }
                    finally {
                        fileoutputstream.close();
                    }
                }
                
                // Only the top level of destDir is listed, and subfolders appear as items
                // themselves.
                File[] files = destDir.listFiles();
                ArrayList<File> array = new ArrayList<File>();
                for (int i = 0; i < files.length; i++) {
                    File extractedFile = files[i];
                    if (isFontFile(extractedFile)) {
                        // Fonts are inserted at the front and other files appended, which puts
                        // fonts first in reverse listFiles order. For example [a.ttf, r.txt,
                        // b.otf] becomes [b.otf, a.ttf, r.txt].
                        array.add(0, extractedFile);
                    }
                    else {
                        array.add(extractedFile);
                    }
                }
                return array.toArray(new File[array.size()]);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (iStream != null) {
                try { iStream.close(); } catch (IOException e) {}
            }
            if (zipstream != null) {
                try { zipstream.close(); } catch (IOException e) {}
            }
        }
        return null;
    }
    
    /**
     * Deletes the folder's contents depth-first, then the folder itself, and returns whether that
     * last delete succeeded. For a plain file, listFiles gives null, so the file is simply
     * deleted.
     */
    private static boolean deleteDirectory(final File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for(int i=0; i<files.length; i++) {
                    if(files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    }
                    else {
                        files[i].delete();
                    }
                }
            }
        }
        return(path.delete());
    }
    
    /**
     * Tests the suffix after the last dot, case-insensitively. 'A.TTF' and 'b.otf' match, while
     * 'font.ttf.txt' and a name with no dot do not.
     */
    private boolean isFontFile(File file) {
        String name = file.getName();
        int lastDot = name.lastIndexOf(".");
        if (lastDot >= 0) {
            String extension = name.substring(lastDot);
            if (extension != null && (extension.toLowerCase().equals(".ttf") || extension.toLowerCase().equals(".otf"))) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Its OK button ends the activity only in single-font mode, where there is no list to return
     * to. A title of 0 or less and a null message are left out.
     */
    private void showAlert(int title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title > 0) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        builder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listView == null) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Same as the String variant, except the message is a resource id and a value of 0 or less
     * omits it.
     */
    private void showAlert(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title > 0) builder.setTitle(title);
        if (message > 0) builder.setMessage(message);
        builder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listView == null) {
                    finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

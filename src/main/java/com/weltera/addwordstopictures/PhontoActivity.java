/*
 * Runs the main editing screen: it loads a picture from a share or view intent, a gallery pick or
 * a generated plain image, keeps a full-resolution working copy in a temporary file referenced by
 * tmpUri, and shows a copy sized to fit the preview, where the user adds text views. Decoding,
 * EXIF-based rotation, sampling, rendering text and writing files run in AsyncTasks, whose
 * onPreExecute and onPostExecute show and hide one shared progress dialog. Saving and sharing
 * reload the working copy, let the preview render its text onto it, and write the result either to
 * a temporary file handed to a send intent or to a Pictures subfolder. Menu actions that need an
 * image stay hidden until the preview holds a bitmap, so each successful load calls
 * invalidateOptionsMenu. Banner and interstitial ads are created only while the ad_free preference
 * is false.
 */
package com.weltera.addwordstopictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sbstrm.appirater.Appirater;
import com.weltera.addwordstopictures.image.ImageActivity;
import com.weltera.addwordstopictures.image.ThemeManager;
import com.weltera.addwordstopictures.item.ItemActivity;
import com.youthhr.ad.AdInterstitial;
import com.youthhr.ad.AdLayout;
import com.youthhr.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhontoActivity extends Activity {
	public static final String TAG = "Phonto Debug";
	/**
	 * Menu item ids. onPrepareOptionsMenu looks up 11 to 13 with a null check, because
	 * onCreateOptionsMenu adds them only when the matching app package is installed.
	 */
	private static final int MENU_ID_LOAD = 2;
	private static final int MENU_ID_SETTINGS = 3;
	private static final int MENU_ID_ROTATE = 4;
	private static final int MENU_ID_PREVIEW = 5;
	private static final int MENU_ID_SHARE = 6;
	private static final int MENU_ID_SAVE = 7;
	private static final int MENU_ID_SAVE_BUTTON = 8;
	private static final int MENU_ID_ADD_TEXT = 9;
	private static final int MENU_ID_FACEBOOK = 11;
	private static final int MENU_ID_TWITTER = 12;
	private static final int MENU_ID_INSTAGRAM = 13;
	private static final int MENU_ID_ITEMS = 14;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. A
	 * REQUEST_SEND result is only logged.
	 */
	private static final int REQUEST_GALLERY = 0;
	private static final int REQUEST_SEND = 1;
	private static final int REQUEST_PLAIN_IMAGE = 2;
	private static final int REQUEST_ITEM = 3;

	/**
	 * Points at the working copy on disk. saveTmpBitmap and saveTmpImage set it only after a
	 * successful write. loadBitmap, rotation and drawTextOnBitmap all read their full-resolution
	 * pixels from this file, never from the preview bitmap.
	 */
	private Uri tmpUri;
	/**
	 * Package-private so that DiscardDialogListener can clear the image. Its previewImageBitmap
	 * being null or non-null decides the menu visibility, the meaning of a tap, and what the back
	 * key does.
	 */
	PreviewLayout preview;
	/**
	 * Rotation chosen in the rotate dialog, in steps of 90 degrees and kept within 0 to 270 by the
	 * modulo. It is reset to 0 when that dialog is dismissed and after every new image load.
	 */
	private int imageAngle = 0;
	/**
	 * Shared by every background task. hideProgressDialog nulls it, so the next showProgressDialog
	 * builds a new one.
	 */
	private ProgressDialog progressDialog;
	private AdLayout adLayout;
	private AdInterstitial adInterstitial;
	private LinearLayout root;

	private static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
	private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
	private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

	/**
	 * Callbacks that drawTextOnBitmap invokes from onPostExecute, on the UI thread. onError gets a
	 * string resource id, and an exception that may be null.
	 */
	protected static interface OnDrawTextListener {
		public void onTextDraw(Uri uri);

		public void onError(int messageId, Exception e);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create Phonto work directory.
		String state = android.os.Environment.getExternalStorageState();
		// The font download directory is only created when external storage is mounted. Otherwise
		// creation is left to a later launch.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// Create PHONTO_FONT_DOWNLOADED_FILE to store
			// downloaded fonts.
			File path = FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE;
			if (!path.exists()) {
				path.mkdirs();
			}
		}

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		root = new LinearLayout(this);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.background);

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);

		// adLayout
		adLayout = null;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// When ad_free is true, no banner is created, and adLayout stays null for the rest of this
		// activity's life. Every later use therefore checks it for null.
		boolean isAdFree = prefs.getBoolean("ad_free", false);

		if (!isAdFree) {
			adLayout = new AdLayout(this, metrics);
			adLayout.setId(R.id.ad_layout);
			root.addView(adLayout);
			adLayout.loadAd();
		}

		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.alignWithParent = true;
		// The bottom-alignment and below-banner rules are only added when a banner exists to sit
		// under.
		if (adLayout != null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.BELOW, adLayout.getId());
		}

		LinearLayout imageTile = new LinearLayout(this);
		imageTile.setLayoutParams(params);
		// Six density-independent pixels, rounded to the nearest pixel. For example, at density
		// 2.0 the value is 6 * 2.0 + 0.5 = 12.5, which truncates to 12 px.
		int imageTileMargin = (int) (6 * metrics.density + 0.5f);
		imageTile.setPadding(imageTileMargin, imageTileMargin, imageTileMargin,
				imageTileMargin);

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		preview = new PreviewLayout(this);
		preview.setGravity(Gravity.CENTER);
		preview.setLayoutParams(params);
		// Tapping an empty preview opens the image source chooser. Once a bitmap is shown, a tap
		// does nothing here.
		preview.setOnTouchImageListener(new PreviewLayout.OnTouchImageListener() {

			@Override
			public void onTouch(PreviewLayout v) {
				if (v.previewImageBitmap == null) {
					loadNewImage();
				}
			}

		});

		imageTile.addView(preview);
		root.addView(imageTile);
		this.setContentView(root);

		// インテント取得
		Intent i = this.getIntent();

		// インテント（渡された情報）からアクションを取得
		String action = i.getAction();

		// アクションのチェック
		if (Intent.ACTION_VIEW.equals(action)
				|| Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_EDIT.equals(action)) {
			// For ACTION_SEND the image usually arrives in EXTRA_STREAM. For VIEW and EDIT it
			// arrives as the intent data, which is why getData is the fallback.
			Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri == null) {
				uri = i.getData();
			}
			if (uri != null) {
				// Loaded once the preview is laid out, since resizeBitmap needs its size.
				final Uri sharedUri = uri;
				preview.post(new Runnable() {
					@Override
					public void run() {
						updateImageInBackground(sharedUri);
					}
				});
			}
		}
		else {
			// The rating prompt counter only advances on a normal launch, not when another app
			// hands over an image.
			Appirater.appLaunched(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// State is saved only when both a working file and a preview bitmap exist. Otherwise the
		// flag is false, and onRestoreInstanceState restores nothing.
		if (tmpUri != null && preview.previewImageBitmap != null) {

			savedInstanceState.putBoolean("previewHasDrawable", true);
			// Only the path of the temporary file is stored. The pixels stay on disk and are
			// decoded again on restore.
			savedInstanceState.putString("imagePath", tmpUri.getPath());
			// The preview bitmap's size is stored so that the restore can resize to the same
			// dimensions without waiting for layout, since resizeBitmap(Bitmap) depends on the
			// preview's measured size.
			savedInstanceState.putInt("thumbnailWidth",
					preview.previewImageBitmap.getWidth());
			savedInstanceState.putInt("thumbnailHeight",
					preview.previewImageBitmap.getHeight());

			int i = 0;
			// A text view whose toBundle returns null is skipped without using up an index. The
			// keys therefore stay contiguous, for example textImageView0 and textImageView1 for
			// two saved views, which matches the 0..cnt-1 loop on restore.
			for (TextImageView textImageView : preview.textImageViews) {
				Bundle bundle = textImageView.toBundle();
				if (bundle != null) {
					savedInstanceState.putBundle("textImageView" + i, bundle);
					i++;
				}
			}

			savedInstanceState.putInt("numOfTextImageViews", i);

		}
		else {
			savedInstanceState.putBoolean("previewHasDrawable", false);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// restore image.
		boolean previewHasDrawable = savedInstanceState
				.getBoolean("previewHasDrawable");
		if (previewHasDrawable) {
			File imageFile = new File(
					savedInstanceState.getString("imagePath"));
			// If the temporary file is gone, nothing is restored and the preview stays empty.
			if (imageFile.exists()) {
				tmpUri = Uri.fromFile(imageFile);

				AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.processing);
					}

					@Override
					protected void onPostExecute(Bitmap resizedBitmap) {
						// Text views are recreated only after the image is in place and only if
						// decoding succeeded. They come back non-editing, with no background, and
						// wired to the preview as their event listener, so they behave like views
						// that were added normally.
						if (resizedBitmap != null) {
							preview.updateImageView(resizedBitmap);

							int cnt = savedInstanceState.getInt(
									"numOfTextImageViews", 0);
							for (int i = 0; i < cnt; i++) {
								Bundle bundle = savedInstanceState
										.getBundle("textImageView" + i);
								TextImageView v = new TextImageView(
										PhontoActivity.this, bundle);
								v.isEditing = false;
								v.setBackgroundResource(0);
								v.setTextImageViewEventListener(preview);

								preview.addView(v);
								preview.textImageViews.add(v);
							}

							invalidateOptionsMenu();
						}

						hideProgressDialog();
					};

					@Override
					protected Bitmap doInBackground(Void... params) {
						// An immutable decode is enough here, because the result is only scaled
						// down for display.
						Bitmap bitmap = loadBitmap(false);
						return resizeBitmap(
								bitmap,
								savedInstanceState.getInt("thumbnailWidth"),
								savedInstanceState.getInt("thumbnailHeight"));
					}
				};
				task.execute();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// 広告除去
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isAdFree = prefs.getBoolean("ad_free", false);
		// Covers the case where ad_free becomes true after onCreate already added a banner: the
		// banner is paused and taken out of the layout.
		if (isAdFree) {
			if (adLayout != null) {
				adLayout.pause();
				root.removeView(adLayout);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps a spinner from outliving the visible activity while a task is
		// still running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		if (adLayout != null) {
			adLayout.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adLayout != null) {
			adLayout.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (adLayout != null) {
			adLayout.destroy();
		}
		// The preview's font dialog is closed and dropped together with the activity.
		if (preview.fontDialog != null) {
			preview.fontDialog.dismiss();
			preview.fontDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Decodes the working file at full size, with scaling and dithering off. It returns null when
	 * tmpUri is null, when decoding fails, or when decoding throws.
	 */
	private Bitmap loadBitmap(boolean mutable) {
		Bitmap bitmap = null;

		if (tmpUri != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inScaled = false;
				if (mutable) {
					options.inMutable = true;
				}
				bitmap = BitmapFactory.decodeFile(tmpUri.getPath(), options);
			} catch (Exception e) {
				return bitmap;
			}

			// inMutable is not always honoured, so a still-immutable result is converted. Callers
			// that draw text onto the bitmap need to be able to write to it.
			if (mutable && bitmap != null && !bitmap.isMutable()) {
				bitmap = ImageUtil.convertToMutable(this, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Always writes to the same temporary name, so each new image replaces the previous working
	 * copy. tmpUri moves only on success, so a failed write leaves it pointing at the earlier
	 * file.
	 */
	private boolean saveTmpBitmap(Bitmap bitmap) {
		File temp = ImageUtil.tmpFile("Phonto-tmp.png");
		if (ImageUtil.saveToFile(bitmap, temp)) {
			tmpUri = Uri.fromFile(temp);
			return true;
		}
		return false;
	}

	/**
	 * The extension follows the MIME type: "image/png" gives Phonto-tmp.png, while a JPEG type or
	 * a null type gives Phonto-tmp.jpg. The stream's bytes are copied as they are, not re-encoded.
	 */
	private boolean saveTmpImage(InputStream ins, String mimeType) {
		File temp = ImageUtil.tmpFile("Phonto-tmp."
				+ (mimeType != null && mimeType.toLowerCase().indexOf("png") != -1 ? "png"
						: "jpg"));
		if (ImageUtil.saveToFile(ins, temp)) {
			tmpUri = Uri.fromFile(temp);
			return true;
		}
		return false;
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add text and Save are always shown in the action bar, and Load is shown there when it
		// fits. The remaining items go to the overflow menu.
		MenuItem menuItem_add = menu.add(Menu.NONE, MENU_ID_ADD_TEXT, Menu.NONE,
				R.string.add_text);
		menuItem_add.setIcon(android.R.drawable.ic_menu_edit);
		menuItem_add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem menuItem_load = menu.add(Menu.NONE, MENU_ID_LOAD, Menu.NONE,
				R.string.load_image);
		menuItem_load.setIcon(android.R.drawable.ic_menu_gallery);
		menuItem_load.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem menuItem_save = menu.add(Menu.NONE, MENU_ID_SAVE_BUTTON, Menu.NONE, R.string.save);
		menuItem_save.setIcon(android.R.drawable.ic_menu_save);
		menuItem_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem menuItem_settings = menu.add(Menu.NONE, MENU_ID_SETTINGS, Menu.NONE, R.string.settings);
		menuItem_settings.setIcon(android.R.drawable.ic_menu_manage);

		MenuItem menuItem_rotate = menu.add(Menu.NONE, MENU_ID_ROTATE, Menu.NONE, R.string.rotate);
		menuItem_rotate.setIcon(android.R.drawable.ic_menu_rotate);

		MenuItem menuItem_preview = menu.add(Menu.NONE, MENU_ID_PREVIEW, Menu.NONE, R.string.preview);
		menuItem_preview.setIcon(android.R.drawable.ic_menu_view);

		MenuItem menuItem_facebook = null;
		MenuItem menuItem_twitter = null;
		MenuItem menuItem_instagram = null;
		// Each app is probed separately. A NameNotFoundException only leaves that one item out,
		// and the rest of the menu is still built.
		PackageManager pkgMgr = this.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pkgMgr.getApplicationInfo(PACKAGE_NAME_FACEBOOK, 0);
			if (ai != null) {
				menuItem_facebook = menu.add(Menu.NONE, MENU_ID_FACEBOOK, Menu.NONE, "Facebook");
				menuItem_facebook.setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			ai = pkgMgr.getApplicationInfo(PACKAGE_NAME_TWITTER, 0);
			if (ai != null) {
				menuItem_twitter = menu.add(Menu.NONE, MENU_ID_TWITTER, Menu.NONE, "Twitter");
				menuItem_twitter.setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			ai = pkgMgr.getApplicationInfo(PACKAGE_NAME_INSTAGRAM, 0);
			if (ai != null) {
				menuItem_instagram = menu.add(Menu.NONE, MENU_ID_INSTAGRAM, Menu.NONE, "Instagram");
				menuItem_instagram.setIcon(android.R.drawable.ic_menu_share);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		MenuItem menuItem_share = menu.add(Menu.NONE, MENU_ID_SHARE, Menu.NONE, R.string.share);
		menuItem_share.setIcon(android.R.drawable.ic_menu_share);

		MenuItem menuItem_saveInMenu = menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, R.string.save);
		menuItem_saveInMenu.setIcon(android.R.drawable.ic_menu_save);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each image-dependent item follows the same flag. With no bitmap, only Load and Settings
		// remain visible.
		boolean enable = (preview != null && preview.previewImageBitmap != null);
		menu.findItem(MENU_ID_ROTATE).setVisible(enable);
		menu.findItem(MENU_ID_PREVIEW).setVisible(enable);
		menu.findItem(MENU_ID_SHARE).setVisible(enable);
		menu.findItem(MENU_ID_SAVE).setVisible(enable);
		menu.findItem(MENU_ID_SAVE_BUTTON).setVisible(enable);
		menu.findItem(MENU_ID_ADD_TEXT).setVisible(enable);
		MenuItem facebookItem = menu.findItem(MENU_ID_FACEBOOK);
		if (facebookItem != null) {
			facebookItem.setVisible(enable);
		}
		MenuItem twitterItem = menu.findItem(MENU_ID_TWITTER);
		if (twitterItem != null) {
			twitterItem.setVisible(enable);
		}
		MenuItem instagramItem = menu.findItem(MENU_ID_INSTAGRAM);
		if (instagramItem != null) {
			instagramItem.setVisible(enable);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
			case MENU_ID_LOAD: {

				loadNewImage();
				ret = true;
				break;
			}
			case MENU_ID_SETTINGS: {
				Intent intent = new Intent(PhontoActivity.this, SettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				ret = true;
				break;
			}
			case MENU_ID_ROTATE: {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
							private boolean hasError;
							private int errorMessageId;

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// An angle of 0 means the user never tapped the image, so pressing
								// Done does nothing.
								if (imageAngle != 0) {
									// The angle is copied first because dismissing the dialog
									// after this click resets imageAngle to 0, possibly before
									// doInBackground reads it.
									final int angle = imageAngle;
									AsyncTask<Uri, Void, Bitmap> task = new AsyncTask<Uri, Void, Bitmap>() {

										@Override
										protected void onPreExecute() {
											showProgressDialog(R.string.processing);
										}

										@Override
										protected void onPostExecute(Bitmap resizedBitmap) {
											if (resizedBitmap != null) {
												preview.updateImageView(resizedBitmap);
											}

											if (hasError) {
												showAlert(R.string.error, errorMessageId);
											}

											hideProgressDialog();
										};

										@Override
										protected Bitmap doInBackground(Uri... params) {
											Bitmap resizedBitmap = null;

											if (params.length == 1 && params[0] != null) {
												Matrix m = new Matrix();
												m.setRotate(angle);
												Bitmap bitmap = PhontoActivity.this
														.loadBitmap(false);
												// The full-resolution bitmap is rotated and then
												// saved as the new working copy, so saving later
												// starts from the rotated pixels. Only the resized
												// copy goes to the preview.
												bitmap = Bitmap.createBitmap(bitmap, 0, 0,
														bitmap.getWidth(), bitmap.getHeight(), m,
														false);
												if (saveTmpBitmap(bitmap)) {
													resizedBitmap = resizeBitmap(bitmap);
												}
												else {
													Log.e(TAG,
															"Failed to write temporary image file.");
													hasError = true;
													errorMessageId = R.string.failed_to_save_temp_image;
												}

											}
											return resizedBitmap;
										}
									};
									task.execute(tmpUri);
								}
							}
						});

				alertDialogBuilder.setNegativeButton(R.string.cancel, null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				final ImageView rotateImageView = new ImageView(this);
				rotateImageView.setLayoutParams(params);
				rotateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				rotateImageView.setImageBitmap(preview.previewImageBitmap);
				rotateImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The animation runs from the current angle to 90 degrees further around
						// the image centre. The stored value wraps, so a fourth step goes from 270
						// back to 0.
						RotateAnimation anim = new RotateAnimation(imageAngle, imageAngle + 90,
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
								0.5f);
						imageAngle = (imageAngle + 90) % 360;
						anim.setInterpolator(new LinearInterpolator());
						anim.setDuration(220);
						anim.setFillEnabled(true);
						// fillAfter holds the end pose, so the dialog image keeps showing the
						// chosen orientation between taps.
						anim.setFillAfter(true);
						rotateImageView.startAnimation(anim);
						rotateImageView.invalidate();
						return false;
					}
				});

				alertDialogBuilder.setTitle(R.string.rotate_message);
				//-- アラートダイアログにカスタムレイアウトをセット。 --//
				alertDialogBuilder.setView(rotateImageView);

				AlertDialog rotateDialog = alertDialogBuilder.create();
				// The angle is reset however the dialog closes, including Cancel and the back key,
				// so the next rotate dialog starts from 0.
				rotateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						imageAngle = 0;
					}

				});

				rotateDialog.show();

				ret = true;
				break;
			}
			case MENU_ID_PREVIEW: {

				AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {

					@Override
					protected void onPreExecute() {
						showProgressDialog(R.string.processing);
					}

					@Override
					protected void onPostExecute(Bitmap renderedBitmap) {

						hideProgressDialog();

						if (renderedBitmap == null) {
							showAlert(R.string.error, R.string.general_error);
						}
						else {
							final Dialog previewDialog = new Dialog(PhontoActivity.this);
							DisplayMetrics metrics = new DisplayMetrics();
							((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getMetrics(metrics);
							// The image view is sized to 80% of the screen. On a 1080x1920 display
							// this gives 864x1536 px, and FIT_CENTER keeps the image's aspect
							// ratio inside that box.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									(int) (metrics.widthPixels * 0.8),
									(int) (metrics.heightPixels * 0.8), 1.0f);
							final ImageView renderedImageView = new ImageView(PhontoActivity.this);
							renderedImageView.setLayoutParams(layoutParams);
							renderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							renderedImageView.setImageBitmap(renderedBitmap);
							previewDialog.setTitle(R.string.preview);
							previewDialog.setContentView(renderedImageView);
							// Any touch on the rendered image closes the preview.
							renderedImageView.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									previewDialog.dismiss();
									return false;
								}
							});
							previewDialog.show();
						}
					};

					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						Bitmap renderedBitmap = null;
						if (params.length == 1 && params[0] != null) {
							Bitmap bitmap = params[0];
							Bitmap.Config config = bitmap.getConfig();
							// A bitmap can report a null config. ARGB_8888 is then used so that
							// copy() still yields a mutable bitmap that the text can be rendered
							// onto, leaving the displayed preview bitmap unchanged.
							if (config == null) {
								config = Bitmap.Config.ARGB_8888;
							}
							bitmap = bitmap.copy(config, true);
							renderedBitmap = preview.getRenderedBitmap(bitmap);
						}
						return renderedBitmap;
					}
				};
				task.execute(preview.previewImageBitmap);

				ret = true;
				break;
			}
			case MENU_ID_SHARE: {
				// A non-null name makes drawTextOnBitmap write a temporary file that is not added
				// to the media library. The generic share then lets the user pick any app.
				drawTextOnBitmap("Phonto", new OnDrawTextListener() {
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, null, null);
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				ret = true;
				break;
			}
			case MENU_ID_SAVE:
			case MENU_ID_SAVE_BUTTON: {

				// A null name makes drawTextOnBitmap write a timestamped file into Pictures/Phonto
				// and have the media scanner index it.
				drawTextOnBitmap(null, new OnDrawTextListener() {
					public void onTextDraw(Uri imageUri) {
						Toast.makeText(PhontoActivity.this, R.string.saved_successfully,
								Toast.LENGTH_SHORT).show();

						// 広告除去でない場合に広告を表示する
						if (adInterstitial != null) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(PhontoActivity.this);
							boolean isAdFree = prefs.getBoolean(
									"ad_free", false);
							if (!isAdFree) {
								adInterstitial.display(PhontoActivity.this);
							}
						}
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});

				ret = true;
				break;
			}
			case MENU_ID_ADD_TEXT: {
				showInputTextDialog();

				ret = true;
				break;
			}
			case MENU_ID_FACEBOOK: {
				// The three app-specific shares differ only in the target package and the text
				// passed along with the image.
				drawTextOnBitmap("Phonto", new OnDrawTextListener() {
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_FACEBOOK,
								"Edited with #Phonto. http://app.example");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				ret = true;
				break;
			}
			case MENU_ID_TWITTER: {
				drawTextOnBitmap("Phonto", new OnDrawTextListener() {
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_TWITTER,
								"Edited with #Phonto. @example_app");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				ret = true;
				break;
			}
			case MENU_ID_INSTAGRAM: {
				drawTextOnBitmap("Phonto", new OnDrawTextListener() {
					@Override
					public void onTextDraw(Uri imageUri) {
						startImageActivity(imageUri, PACKAGE_NAME_INSTAGRAM,
								"Edited with #Phonto. @example_app");
					}

					@Override
					public void onError(int messageId, Exception e) {
						showAlert(messageId, e != null ? e.getMessage() : null);
					}
				});
				ret = true;
				break;
			}
			case MENU_ID_ITEMS: {
				Intent intent = new Intent(PhontoActivity.this, ItemActivity.class);
				startActivityForResult(intent, REQUEST_ITEM);

				ret = true;
				break;
			}
			default: {
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}

		return ret;
	}

	private void startImageActivity(Uri uri, String packageName, String text) {
		// Sends the image as EXTRA_STREAM with a wildcard image type. A package name limits the
		// chooser to that one app. If no matching activity exists, the call fails quietly.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, uri);
		if (text != null) {
			i.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (packageName != null) {
			i.setPackage(packageName);
		}
		try {
			startActivityForResult(i, REQUEST_SEND);
		} catch (ActivityNotFoundException anfe) {
		}
	}

	protected void drawTextOnBitmap(final String fileName,
			final OnDrawTextListener listener) {
		// Nothing happens, not even a callback, when no image has been loaded.
		if (tmpUri != null) {
			// check media mounted state
			String state = Environment.getExternalStorageState();
			if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				showAlert(R.string.error, R.string.media_not_mounted);
			}
			else {
				// The font dialog reference is dropped before rendering.
				preview.fontDialog = null;

				try {
					AsyncTask<String, Void, Uri> task = new AsyncTask<String, Void, Uri>() {

						private Exception exception;

						@Override
						protected void onPreExecute() {
							showProgressDialog(R.string.processing);
						}

						@Override
						protected void onPostExecute(Uri imageUri) {

							hideProgressDialog();

							if (imageUri == null) {
								listener.onError(R.string.failed_to_save_image, exception);
							}
							else {
								listener.onTextDraw(imageUri);
							}
						};

						@Override
						protected Uri doInBackground(String... fileNameParams) {
							String name = null;
							if (fileNameParams.length == 1) {
								name = fileNameParams[0];
							}

							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(PhontoActivity.this);
							String ext;
							String mimeType;
							Bitmap.CompressFormat compressFormat;

							// Any stored value other than "PNG", including the default, saves a
							// JPEG.
							String formatString = prefs.getString("pref_image_compress", "JPEG");
							if (formatString.equals("PNG")) {
								ext = "png";
								mimeType = "image/png";
								compressFormat = Bitmap.CompressFormat.PNG;
							}
							else {
								ext = "jpg";
								mimeType = "image/jpeg";
								compressFormat = Bitmap.CompressFormat.JPEG;
							}

							// A named output counts as temporary, so it is not added to the media
							// library.
							boolean isTmp = (name != null);
							// The working file is reloaded at full resolution and as a mutable
							// bitmap, so the text is rendered at full quality rather than at
							// preview size.
							Bitmap bitmap = loadBitmap(true);
							bitmap = preview.getRenderedBitmap(bitmap);

							File savedFile;
							String path;
							if (name != null) {
								savedFile = ImageUtil.tmpFile(name + "." + ext);
								path = savedFile.getPath();
							}
							else {
								File outDir = null;
								try {
									outDir = new File(Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
											"Phonto");
									if (!outDir.exists() && !outDir.mkdirs()) {
										throw new Exception(getString(R.string.failed_to_create_directory)
												+ " " + outDir.getPath());
									}
								} catch (Exception e) {
									exception = e;
									return null;
								}
								// The file is named by the current time in milliseconds. If that
								// name is already taken, the loop rebuilds the name until one is
								// free, so an existing picture is never overwritten.
								path = outDir.getAbsolutePath() + File.separator + System.currentTimeMillis()
										+ "." + ext;
								savedFile = new File(path);
								while (savedFile.exists()) {
									path = outDir.getAbsolutePath() + File.separator
											+ System.currentTimeMillis() + "." + ext;
									savedFile = new File(path);
								}
							}
							try {
								boolean saved = ImageUtil.saveToFile(bitmap, savedFile, compressFormat);
								// The rendered full-size bitmap is recycled whether the write
								// succeeded or not, because nothing else holds it.
								bitmap.recycle();
								if (saved) {
									if (!isTmp) {
										String[] paths = new String[] { path };
										String[] mimeTypes = new String[] { mimeType };
										// Only files in the public folder are scanned, so that
										// gallery apps list them. Temporary share files are left
										// out.
										MediaScannerConnection.scanFile(PhontoActivity.this, paths,
												mimeTypes, null);
									}

									return Uri.fromFile(savedFile);
								}
							} catch (Exception e) {
								exception = e;
								Log.w("ExternalStorage", "Error writing " + savedFile, e);
							}
							return null;
						}
					};
					task.execute(fileName);
				} catch (Exception e) {
					showAlert(R.string.general_error, e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEND && resultCode == RESULT_OK) {

			Log.d(TAG, "onActivityResult REQUEST_SEND !!");

		}
		else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			preview.setVisibility(View.INVISIBLE);
			Uri uri = data.getData();
			updateImageInBackground(uri);

		}
		else if (requestCode == REQUEST_PLAIN_IMAGE && resultCode == RESULT_OK) {
			preview.setVisibility(View.INVISIBLE);
			// The plain-image screen returns a ThemeManager that can produce the bitmap. Creating
			// it, saving it as the working copy and resizing it all happen off the UI thread.
			ThemeManager themeManager = data.getParcelableExtra("ThemeManager");

			class PlainImageLoadingTask extends AsyncTask<ThemeManager, Void, Bitmap> {

				@Override
				protected void onPreExecute() {
					// The old image and the loaded fonts are cleared before the new image arrives.
					showProgressDialog(R.string.loading_image);
					preview.updateImageView(null);

					preview.fontDialog = null;
					MyFont.clearAllFonts();
				}

				@Override
				protected void onPostExecute(Bitmap resizedBitmap) {
					if (resizedBitmap != null) {

						preview.updateImageView(resizedBitmap);
						imageAngle = 0;
						invalidateOptionsMenu();
					}

					preview.setVisibility(View.VISIBLE);
					hideProgressDialog();
				};

				@Override
				protected Bitmap doInBackground(ThemeManager... params) {
					Bitmap resizedBitmap = null;

					if (params.length == 1 && params[0] != null) {
						ThemeManager manager = params[0];
						Bitmap bitmap = manager.createBitmap();
						// As with gallery images, the full bitmap becomes the working file and
						// only its resized copy is displayed. If saving fails, the preview stays
						// empty.
						if (saveTmpBitmap(bitmap)) {
							resizedBitmap = resizeBitmap(bitmap);
						}
					}
					return resizedBitmap;
				};
			}

			new PlainImageLoadingTask().execute(themeManager);
		}
		else if (requestCode == REQUEST_ITEM && resultCode == RESULT_OK) {
			preview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Decodes a content URI in the background. It writes a working copy, possibly sampled down,
	 * rotated to match EXIF or scaled, and then shows a copy sized to the preview. If storage is
	 * not mounted, it shows an alert and starts no task.
	 */
	private void updateImageInBackground(Uri uri) {

		// check media mounted state
		String state = Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			showAlert(R.string.error, R.string.media_not_mounted);
		}
		else {
			class ImageLoadingTask extends AsyncTask<Uri, Void, Bitmap> {

				private boolean hasError;
				private int errorMessageId;

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.loading_image);
					preview.updateImageView(null);

					preview.fontDialog = null;
					MyFont.clearAllFonts();
				}

				@Override
				protected void onPostExecute(Bitmap resizedBitmap) {
					if (resizedBitmap != null) {

						preview.updateImageView(resizedBitmap);
						imageAngle = 0;
						invalidateOptionsMenu();
					}

					if (hasError) {
						showAlert(R.string.error, errorMessageId);
					}
					else {
						// The interstitial is created once, after the first successful load, and
						// only while ads are enabled. Saving later displays it.
						if (adInterstitial == null) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(PhontoActivity.this);
							boolean isAdFree = prefs.getBoolean("ad_free",
									false);
							if (!isAdFree) {
								adInterstitial = new AdInterstitial();
								adInterstitial.load(PhontoActivity.this);
							}
						}
					}

					preview.setVisibility(View.VISIBLE);
					hideProgressDialog();
				};

				@Override
				protected Bitmap doInBackground(Uri... uriParams) {
					Bitmap resizedBitmap = null;

					if (uriParams.length == 1 && uriParams[0] != null) {
						Uri uri = uriParams[0];

						final ContentResolver cr = getContentResolver();
						int orientation = 0;
						String mimeType = null;
						Cursor cursor = null;
						try {
							String[] cols = { MediaStore.Images.ImageColumns.DATA,
									MediaStore.Images.ImageColumns.DISPLAY_NAME,
									MediaStore.Images.ImageColumns.MIME_TYPE };
							// The media columns give a file path for reading EXIF and the MIME
							// type for the raw copy. A URI without these columns, or any failure
							// here, just leaves orientation at 0 and the MIME type null.
							cursor = cr.query(uri, cols, null, null, null);
							if (cursor != null && cursor.moveToFirst()) {
								ExifInterface exif = new ExifInterface(cursor.getString(0));
								mimeType = cursor.getString(2);

								int orientationExif = exif.getAttributeInt(
										ExifInterface.TAG_ORIENTATION,
										ExifInterface.ORIENTATION_UNDEFINED);
								// Orientation codes not listed here leave orientation at 0, so no
								// rotation is applied.
								switch (orientationExif) {
								case ExifInterface.ORIENTATION_ROTATE_90:
									orientation = 90;
									break;
								case ExifInterface.ORIENTATION_ROTATE_180:
								case ExifInterface.ORIENTATION_FLIP_VERTICAL:
									orientation = 180;
									break;
								case ExifInterface.ORIENTATION_ROTATE_270:
									orientation = 270;
									break;
								}
							}
						} catch (Exception e) {
							Log.d(TAG, "Failed to read exif data: " + e.getMessage());
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						InputStream ins = null;
						try {
							ins = cr.openInputStream(uri);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The first pass reads only the dimensions into outWidth and
							// outHeight. The stream is then closed and reopened for every later
							// pass, because each decode uses it up.
							options.inJustDecodeBounds = true;

							BitmapFactory.decodeStream(ins, null, options);
							ins.close();
							ins = null;

							// Used only by the "medium" scaling below.
							final int CANVAS_MAX_LENGTH = 640;

							// preferences のセッティング画像サイズ取得
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(PhontoActivity.this);
							String sizeString = prefs.getString("pref_image_size",
									"large");

							// sampling
							if (orientation == 0
									&& (sizeString.equals("original") || options.outWidth
											* options.outHeight < 3240000)) {
								ins = cr.openInputStream(uri);

								// Above 12,250,000 pixels the working copy is decoded at half
								// width and height and re-encoded. Smaller images keep their
								// original bytes.
								if (options.outWidth * options.outHeight > 12250000) {
									options.inJustDecodeBounds = false;
									options.inDither = false;
									options.inScaled = false;
									options.inSampleSize = 2;
									Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
									if (!saveTmpBitmap(bitmap)) {
										throw new IOException("Failed to write temporary image file.");
									}
								} else if (!saveTmpImage(ins, mimeType)) {
									throw new IOException("Failed to write temporary image file.");
								}
								ins.close();
								ins = null;

								DisplayMetrics dm = new DisplayMetrics();
								((WindowManager) getSystemService(WINDOW_SERVICE))
										.getDefaultDisplay().getMetrics(dm);
								// Picks a power-of-two sample size for the display decode only,
								// based on how many screens wide or tall the image is. On a
								// 1080x1920 screen, a 4400x3000 "original" image exceeds 4 * 1080
								// = 4320 in width, so sampleSize is 4.
								int sampleSize = 1;
								if (options.outWidth > dm.widthPixels * 8
										|| options.outHeight > dm.heightPixels * 8) {
									sampleSize = 8;
								} else if (options.outWidth > dm.widthPixels * 4
										|| options.outHeight > dm.heightPixels * 4) {
									sampleSize = 4;
								} else if (options.outWidth > dm.widthPixels * 2
										|| options.outHeight > dm.heightPixels * 2) {
									sampleSize = 2;
								}

								options.inJustDecodeBounds = false;
								options.inDither = false;
								options.inScaled = false;
								options.inSampleSize = sampleSize;
								ins = cr.openInputStream(uri);
								Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
								ins.close();
								ins = null;

								resizedBitmap = resizeBitmap(bitmap);

							} else {
								// Slow path. A 4000x3000 image (12,000,000 pixels) set to "large"
								// is above 4,194,304 pixels, so sampleSize is 2 and it decodes at
								// 2000x1500. "original" or an unknown setting stays at 1 unless
								// the image passes 12,250,000 pixels. "small" samples by 4 only
								// when the pixel-count condition is false.
								int sampleSize = 1;
								if (options.outWidth * options.outHeight > 4194304) {

									if (sizeString.equals("large")
											|| sizeString.equals("medium")
											|| options.outWidth * options.outHeight > 12250000) {
										sampleSize = 2;
									} else if (sizeString.equals("small")) {
										sampleSize = 4;
									}
								}
								options.inJustDecodeBounds = false;
								options.inDither = false;
								options.inScaled = false;
								options.inSampleSize = sampleSize;

								ins = cr.openInputStream(uri);
								Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
								ins.close();
								ins = null;

								Matrix m = null;
								// The EXIF rotation is applied to the pixels, so the working copy
								// is stored upright.
								if (orientation != 0) {
									m = new Matrix();
									m.postRotate(orientation);
								}

								// Medium scales the short side towards 640 px but never below
								// 0.666. For example, 2000x1500 (3,000,000 pixels) gives 640 /
								// 1500 = 0.43, which is raised to 0.666 and yields about 1332x999.
								if (sizeString.equals("medium")
										&& bitmap.getWidth() * bitmap.getHeight() > 2250000) {
									float ratio;
									if (bitmap.getWidth() > bitmap.getHeight()) {
										ratio = (float) CANVAS_MAX_LENGTH / bitmap.getHeight();
									} else {
										ratio = (float) CANVAS_MAX_LENGTH / bitmap.getWidth();
									}

									if (ratio < 0.666f) {
										ratio = 0.666f;
									}
									if (m == null) {
										m = new Matrix();
									}

									m.postScale(ratio, ratio);
								}

								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
										bitmap.getHeight(), m, true);

								// The sampled, rotated and scaled bitmap becomes the working file,
								// so later saves use it rather than the original source.
								if (saveTmpBitmap(bitmap)) {
									resizedBitmap = resizeBitmap(bitmap);
								}
								else {
									Log.e(TAG, "Failed to write temporary image file.");
									hasError = true;
									errorMessageId = R.string.failed_to_save_temp_image;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "Failed to load image " + e.getMessage());
							Log.e(TAG, "Failed to write temporary image file.");
							hasError = true;
							errorMessageId = R.string.failed_to_save_temp_image;
						} finally {
							// Closes a stream left open when an exception interrupted one of the
							// decode passes.
							if (ins != null) {
								try {
									ins.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

					return resizedBitmap;
				}
			}

			new ImageLoadingTask().execute(uri);
		}
	}

	/**
	 * Fits the bitmap to the preview's current size. Before the first layout that size is 0x0, so
	 * the parent's bounds are used instead. If the parent also has no size, it returns null.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		Bitmap ret = null;
		if (preview != null) {
			int w = preview.getWidth();
			int h = preview.getHeight();
			if (w == 0 || h == 0) {
				Log.i(TAG, "Preview 0x0. begin calculating resolution from parent...");
				LinearLayout parent = (LinearLayout) preview.getParent();
				if (parent != null) {
					w = parent.getRight() - parent.getLeft();
					h = parent.getBottom() - parent.getTop();

					if (w == 0 || h == 0) {
						Log.e(TAG, "Preview Resolution is undefined.");
						return ret;
					}
				}
			}

			ret = resizeBitmap(bitmap, w, h);
		}
		return ret;
	}

	/**
	 * Returns the bitmap itself when it fits, a scaled copy when it does not, and null for a null
	 * bitmap or a zero dimension.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		Bitmap ret = null;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (w == 0 || h == 0) {
				return ret;
			}
			else if (w < maxWidth && h < maxHeight) {
				ret = bitmap;
			}
			else {
				float widthScale = maxWidth * 1.0f / w;
				float heightScale = maxHeight * 1.0f / h;

				// scale by the smaller factor so the image fits inside the bounds
				Matrix matrix = new Matrix();
				// For example, a 2000x1000 bitmap in 1000x1000 bounds gives widthScale 0.5 and
				// heightScale 1.0. The width factor 0.5 is used, producing 1000x500.
				if (widthScale > heightScale) {
					matrix.postScale(heightScale, heightScale);
				}
				else {
					matrix.postScale(widthScale, widthScale);
				}
				ret = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

			}
		}

		return ret;
	}

	private void showInputTextDialog() {
		// The dialog opens with empty text, the default font and left alignment. Empty or null
		// text is ignored when it completes.
		TextInputDialog dialog = new TextInputDialog(PhontoActivity.this, "",
				MyFont.getDefaultFont(PhontoActivity.this), Paint.Align.LEFT);
		dialog.setOnCompletionListener(new TextInputDialog.OnCompletionEventListener() {

			@Override
			public void onComplete(TextInputDialog dialog, String text, MyFont font, Paint.Align alignment) {
				if (text != null && text.length() != 0) {
					preview.addTextView(text, font, alignment);
				}
			}
		});
		dialog.show();
	}

	/**
	 * On ICE_CREAM_SANDWICH and later, the user chooses between picking from the device and
	 * generating a plain image. On earlier versions the system picker opens directly.
	 */
	private void loadNewImage() {
		// check media mounted state
		String state = Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			showAlert(R.string.error, R.string.media_not_mounted);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				AlertDialog.Builder builder = new AlertDialog.Builder(PhontoActivity.this);
				builder.setTitle(R.string.load_image);

				final ArrayList<String> entries = new ArrayList<String>();
				entries.add(getString(R.string.load_from_device));
				entries.add(getString(R.string.load_plain_image));
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PhontoActivity.this, android.R.layout.simple_list_item_1, entries);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						1.0f);
				final ListView listView = new ListView(this);
				listView.setLayoutParams(params);
				listView.setAdapter(adapter);

				builder.setView(listView);

				final AlertDialog dlg = builder.create();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The positions follow the order in which entries were added: 0 opens the
						// system picker and 1 opens the plain-image screen. Either result comes
						// back through onActivityResult.
						switch (position) {
						case 0:
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, REQUEST_GALLERY);
							break;
						case 1:
							intent = new Intent(PhontoActivity.this, ImageActivity.class);
							startActivityForResult(intent, REQUEST_PLAIN_IMAGE);
							break;
						}
						dlg.dismiss();
					}
				});

				dlg.show();

			} else {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		}
	}

	/**
	 * Reuses a dialog that is already showing and only changes its message. It cannot be
	 * cancelled, so only hideProgressDialog closes it.
	 */
	private void showProgressDialog(int stringResId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}

		progressDialog.setMessage(getText(stringResId));
		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showAlert(int messageId, String extraMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// A messageId of 0 means no title is set. Together with a null extra message, this is how
		// the error callbacks can show only the parts they have.
		if (messageId > 0) {
			alertDialogBuilder.setTitle(messageId);
		}
		if (extraMessage != null) {
			alertDialogBuilder.setMessage(extraMessage);
		}
		alertDialogBuilder.setPositiveButton("OK", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showAlert(int messageId, int extraMessageId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		if (messageId > 0) {
			alertDialogBuilder.setTitle(messageId);
		}
		if (extraMessageId > 0) {
			alertDialogBuilder.setMessage(extraMessageId);
		}
		alertDialogBuilder.setPositiveButton("OK", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here, so it never opens the options menu through the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		// Back while an image is shown asks whether to discard it or close the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && preview.previewImageBitmap != null) {
			new DiscardDialog(this, new DiscardDialogListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

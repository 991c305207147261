/*
 * Shows a font picker with a radio row that filters the list between all fonts, user fonts and,
 * only when the default locale equals `Locale.JAPAN`, Japanese fonts. Each filter change refills
 * one shared `FontListAdapter`. It copies straight from MyFont when the matching static list is
 * already non-null, otherwise it loads in an `AsyncTask` behind a spinner dialog with the list
 * hidden. Tapping a download font that has no typeface opens `FontDownloadDialog`. Tapping any
 * other font sets it as default, reports it to the listener, saves the filter in shared
 * preferences and closes the picker. `show()` fills an empty list before displaying.
 */
package com.weltera.addwordstopictures;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Locale;

public class FontDialog {

	public interface FontDialogSelectListener extends EventListener {
		void onFontSelect(MyFont font);
	}

	/**
	 * Resource ids double as the radio buttons' view ids and as the value stored under
	 * `fontRadioId`, so a saved preference matches a button id directly.
	 */
	public final static int RADIO_BUTTON_ALL = R.id.font_dialog_radio_all;
	public final static int RADIO_BUTTON_JA = R.id.font_dialog_radio_ja;
	public final static int RADIO_BUTTON_USER = R.id.font_dialog_radio_user;

	private AlertDialog dialog;
	private FontListAdapter fontListAdapter;
	private FontDialogSelectListener listener;
	private RadioGroup radioGroup;
	private LinearLayout layout;
	private ProgressDialog progressDialog;
	/**
	 * Set from the constructor and updated on each pick. When the dialog shows, the list scrolls
	 * to the first row with this family name.
	 */
	private String selectedFontFamilyName;

	public FontDialog(final Context context, String fontFamilyName) {
		SharedPreferences pref = context.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE);
		// With no saved value, the picker opens on the all-fonts filter.
		int fontRadioId = pref.getInt("fontRadioId", RADIO_BUTTON_ALL);

		selectedFontFamilyName = fontFamilyName;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.font);

		// Starts empty. `show()` fills it before the first display.
		fontListAdapter = new FontListAdapter(context, R.layout.font_list, new ArrayList<MyFont>());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
		);
		layout = new LinearLayout(context);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);

		// A height of 0 with weight 1 makes the list take whatever vertical space the radio row
		// and the user-font bar leave.
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				0,
				1.0f);

		final ListView listView = new ListView(context);

		// This bar, holding the help button and the reload button, sits in `layout` only while the
		// user-font filter is active. The checked-change handler adds it and removes it.
		final LinearLayout userFontLayout = new LinearLayout(context);
		LinearLayout.LayoutParams userFontLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		userFontLayout.setLayoutParams(userFontLayoutParams);
		userFontLayout.setPadding(6, 6, 6, 6);

		Button userFontIntroView = new Button(context);
		// Weights 10 and 1 give the help button about 10/11 of the row width and the reload button
		// about 1/11.
		LinearLayout.LayoutParams userFontIntroViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				10.0f);
		userFontIntroView.setText(R.string.how_to_install_fonts);
		userFontIntroView.setLayoutParams(userFontIntroViewLayoutParams);
		userFontIntroView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showUserFontIntroDialog(context);
			}
		});

		userFontLayout.addView(userFontIntroView);

		ImageButton userFontsReloadButton = new ImageButton(context);
		LinearLayout.LayoutParams userFontReloadButtonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		userFontsReloadButton.setLayoutParams(userFontReloadButtonLayoutParams);
		userFontsReloadButton.setImageResource(R.drawable.reload);
		userFontsReloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the static user list also makes a later switch to the user filter take
				// the background-load path, not the fast path.
				MyFont.userFontList = null;
				new AsyncTask<Void, Void, ArrayList<MyFont>>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(context);
						// The list stays hidden until `onPostExecute` refills it and shows it
						// again.
						listView.setVisibility(View.INVISIBLE);
					}

					@Override
					protected void onPostExecute(ArrayList<MyFont> userFonts) {
						fontListAdapter.fonts.clear();
						// A null result leaves the list empty rather than failing.
						if (userFonts != null) {
							for (MyFont font : userFonts) {
								fontListAdapter.fonts.add(font);
							}
						}
						fontListAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						hideProgressDialog();
					}

					@Override
					protected ArrayList<MyFont> doInBackground(Void... params) {
						return MyFont.getUserFonts(context);
					}
				}.execute();
			}
		});

		userFontLayout.addView(userFontsReloadButton);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		RadioButton allButton = new RadioButton(context);
		allButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
		allButton.setText(R.string.all);
		allButton.setLayoutParams(buttonParams);
		// Each button is pre-checked from the saved id. If JA was saved but the locale is not
		// Japan, no button is checked, so `getCheckedRadioButtonId()` returns -1 and `show()`
		// falls to its default branch and loads all fonts.
		allButton.setChecked(fontRadioId == RADIO_BUTTON_ALL);
		allButton.setId(RADIO_BUTTON_ALL);

		RadioButton userButton = new RadioButton(context);
		userButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
		userButton.setText(R.string.my_font);
		userButton.setLayoutParams(buttonParams);
		userButton.setChecked(fontRadioId == RADIO_BUTTON_USER);
		userButton.setId(RADIO_BUTTON_USER);

		RadioButton jaButton = null;
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			jaButton = new RadioButton(context);
			jaButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
			jaButton.setText(R.string.japanese);
			jaButton.setLayoutParams(buttonParams);
			jaButton.setChecked(fontRadioId == RADIO_BUTTON_JA);
			jaButton.setId(RADIO_BUTTON_JA);
		}

		LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(radioGroupParams);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		radioGroup.setGravity(Gravity.CENTER);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {
				// Returns while the constructor is still running and `dialog` is unassigned. This
				// covers the call that fires when a pre-checked button is added to the group
				// below, so nothing loads during construction.
				if (dialog == null) {
					return;
				}
				switch (checkedId) {
					case RADIO_BUTTON_ALL:
						// Fast path: if MyFont's static list is already loaded, the adapter is
						// refilled synchronously and the method returns. A null list falls through
						// via `break` to the background load below.
						if (MyFont.fontList != null) {
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> fonts = MyFont.getFonts(context);
							for (MyFont font : fonts) {
								fontListAdapter.fonts.add(font);
							}
							layout.removeView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
					case RADIO_BUTTON_JA:
						if (MyFont.fontList != null) {
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> fonts = MyFont.getJapaneseFonts(context);
							for (MyFont font : fonts) {
								fontListAdapter.fonts.add(font);
							}
							layout.removeView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
					case RADIO_BUTTON_USER:
						if (MyFont.userFontList != null) {
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> fonts = MyFont.getUserFonts(context);
							for (MyFont font : fonts) {
								fontListAdapter.fonts.add(font);
							}
							layout.addView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
				}
				// Reached only when the selected filter's static list was null. `checkedId` is
				// captured at change time, so all three steps below act on the same filter.
				new AsyncTask<Void, Void, ArrayList<MyFont>>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(context);
						listView.setVisibility(View.INVISIBLE);
					}

					@Override
					protected void onPostExecute(ArrayList<MyFont> fonts) {
						fontListAdapter.fonts.clear();
						// The user-font bar is added or removed only after loading, so it appears
						// together with the new list.
						switch (checkedId) {
							case RADIO_BUTTON_USER:
								layout.addView(userFontLayout);
								break;
							default:
								layout.removeView(userFontLayout);
								break;
						}
						if (fonts != null) {
							for (MyFont font : fonts) {
								fontListAdapter.fonts.add(font);
							}
						}
						fontListAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						hideProgressDialog();
					}

					@Override
					protected ArrayList<MyFont> doInBackground(Void... params) {
						ArrayList<MyFont> fonts;
						switch (checkedId) {
							case RADIO_BUTTON_JA:
								fonts = MyFont.getJapaneseFonts(context);
								break;
							case RADIO_BUTTON_USER:
								fonts = MyFont.getUserFonts(context);
								break;
							default:
								fonts = MyFont.getFonts(context);
								break;
						}
						return fonts;
					}
				}.execute();
			}
		});

		radioGroup.addView(allButton);
		radioGroup.addView(userButton);
		if (jaButton != null) radioGroup.addView(jaButton);

		layout.addView(radioGroup);

		listView.setLayoutParams(listParams);
		listView.setAdapter(fontListAdapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// `position` indexes the adapter's `fonts` list directly, so that list must stay
				// in step with the rows shown.
				final MyFont font = fontListAdapter.fonts.get(position);
				// A download font with no typeface yet starts a download instead of a selection.
				// On completion the typeface is read from the file and rows are redrawn, and the
				// picker stays open so the font can then be tapped again.
				if (font.isDownloadFont() && font.getTypeface() == null) {
					FontDownloadDialog dialog = new FontDownloadDialog(context, font,
							new FontDownloadDialog.OnDownloadListener() {
						@Override
						public void onComplete(MyFont myFont) {
							if (myFont != null) {
								myFont.setTypefaceFromFontFile();
								fontListAdapter.notifyDataSetChanged();
							}
						}
					});
					dialog.show();
				} else {
					// Selection path: the default typeface is set before the listener is told, and
					// `listener` is called without a null check.
					MyFont.setDefaultTypefaceFromMyFont(context, font);
					listener.onFontSelect(font);
					selectedFontFamilyName = font.getFamilyName();
					SharedPreferences pref = context.getSharedPreferences("phonto_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// Saving the checked id makes the next `FontDialog` open on the same filter.
					// This is written only when a font is actually chosen.
					editor.putInt("fontRadioId", radioGroup.getCheckedRadioButtonId());
					editor.commit();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Long press deletes only under the user-font filter. It returns true in every
				// case, which consumes the long press so no click follows it.
				if (radioGroup.getCheckedRadioButtonId() == FontDialog.RADIO_BUTTON_USER) {
					final MyFont font = fontListAdapter.fonts.get(position);
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setTitle(R.string.font);
					dialogBuilder.setMessage(String.format(context.getString(R.string.delete_confirm), font.getFamilyName()));
					dialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							String filePath = font.getFontFilePath();
							if (filePath != null) {
								File file = new File(filePath);
								// The font is dropped from the static user list and from the
								// adapter only when the file was actually deleted. A failed delete
								// leaves both unchanged.
								if (file.delete()) {
									MyFont.userFontList.remove(font);
									fontListAdapter.remove(font);
									fontListAdapter.notifyDataSetChanged();
								}
							}
						}
					});
					dialogBuilder.setNegativeButton(R.string.cancel, null);
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
				}
				return true;
			}
		});
		layout.addView(listView);
		// The checked-change handler was skipped during construction, so the user-font bar is
		// added here when the saved filter is the user one.
		if (fontRadioId == RADIO_BUTTON_USER) {
			layout.addView(userFontLayout);
		}

		dialogBuilder.setView(layout);

		dialog = dialogBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// A null or empty family name skips scrolling.
				if (selectedFontFamilyName == null || selectedFontFamilyName.length() <= 0) {
					return;
				}
				// `i` counts rows until the first family match. For example, a match in the third
				// row calls `setSelectionFromTop(2, 0)`, which puts that row at the top.
				int i = 0;
				for (MyFont font : fontListAdapter.fonts) {
					if (font.getFamilyName().equals(selectedFontFamilyName)) {
						listView.setSelectionFromTop(i, 0);
						break;
					}
					i++;
				}
			}
		});
	}

	public void show() {
		if (dialog != null) {
			// An already filled list shows at once. An empty one is loaded for the checked filter
			// first, and the dialog appears after loading, even if nothing was found.
			if (fontListAdapter.fonts.size() > 0) {
				dialog.show();
			} else {
				new AsyncTask<Void, Void, ArrayList<MyFont>>() {
					@Override
					protected void onPreExecute() {
						showProgressDialog(dialog.getContext());
					}

					@Override
					protected void onPostExecute(ArrayList<MyFont> fonts) {
						hideProgressDialog();
						if (fonts != null) {
							for (MyFont font : fonts) {
								fontListAdapter.fonts.add(font);
							}
						}
						dialog.show();
					}

					@Override
					protected ArrayList<MyFont> doInBackground(Void... params) {
						ArrayList<MyFont> fonts;
						// -1, meaning no button is checked, goes to the default branch and loads
						// all fonts.
						switch (radioGroup.getCheckedRadioButtonId()) {
							case RADIO_BUTTON_JA:
								fonts = MyFont.getJapaneseFonts(dialog.getContext());
								break;
							case RADIO_BUTTON_USER:
								fonts = MyFont.getUserFonts(dialog.getContext());
								break;
							default:
								fonts = MyFont.getFonts(dialog.getContext());
								break;
						}
						return fonts;
					}
				}.execute();
			}
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setOnSelectListener(FontDialogSelectListener aListener) {
		listener = aListener;
	}

	private void showUserFontIntroDialog(Context context) {
		String url = "http://www.app-help.example/android/install_fonts";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// `FLAG_ACTIVITY_NEW_TASK` is required when an activity is started from the application
		// context rather than from an activity.
		context.getApplicationContext().startActivity(intent);
	}

	private void showProgressDialog(Context context) {
		// `hideProgressDialog` nulls the field, so each load builds a new spinner with the context
		// passed in.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.loading));
			// Not cancelable, so the spinner cannot be dismissed before loading finishes.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

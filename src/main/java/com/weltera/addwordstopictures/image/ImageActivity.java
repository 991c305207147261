/*
 * Lets the user browse plain-image templates, edit one in a dialog, and return the chosen template
 * to the calling activity. An action-bar drop-down switches the grid between three sources:
 * built-in templates from ThemeManager.themes(), and two lists read from ThemeSQLiteHelper (My
 * templates with flag 1, Recent with flag 0). isImagePackAvailable is filled from BillingHelper
 * after the service connects, and it decides whether locked built-in templates open the editor or
 * the purchase prompt. The edit dialog can save to My templates. Choosing a template stores it in
 * the Recent table and then finishes with it as the result.
 */
package com.weltera.addwordstopictures.image;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.weltera.addwordstopictures.R;
import com.weltera.addwordstopictures.billing.BillingHelper;

import java.util.ArrayList;
import java.util.EventListener;

public class ImageActivity extends Activity
{
    public static String TAG = "ImageActivity";

    /**
     * Request code passed to the purchase flow; onActivityResult acts only on results that carry
     * this value.
     */
    private static final int REQUEST_IMAGE_PACK = 200;

    private static final int MENU_ID_REMOVE_ALL = Menu.FIRST + 1;

    /**
     * Bound in onCreate and unbound in onDestroy, so it lives exactly as long as the activity.
     */
    private BillingHelper billingHelper;
    private GridView gridView;

    /**
     * Index of the list currently shown: 0 built-in, 1 My templates, 2 Recent. The options menu,
     * the Remove All dialog and navigationItemDidSelected all branch on it.
     */
    private int lastSelectedNaviPosition;
    /**
     * Held only in memory; it is rebuilt from the billing check on each onCreate and set to true
     * after a purchase succeeds or is restored.
     */
    private boolean isImagePackAvailable;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // From Honeycomb on the window gets an action bar; older versions get a custom title and
        // the MyTheme style instead. The same check later decides grid padding, dialog style and
        // menu flags.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        else
        {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setTheme(R.style.MyTheme);
        }

        setContentView(R.layout.activity_image);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);

        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeAdapter.add(getString(R.string.templates));
        typeAdapter.add(getString(R.string.my_templates));
        typeAdapter.add(getString(R.string.recent_templates));

        // Starting at 0 makes the drop-down's first callback for position 0 return early, so the
        // built-in grid is filled only when the billing check completes.
        lastSelectedNaviPosition = 0;

        final ActionBar bar = getActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(typeAdapter,
                new ActionBar.OnNavigationListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(
                            int itemPosition, long itemId)
                    {
                        // Here, we can work with the selected item.
                        navigationItemDidSelected(itemPosition);
                        return true;
                    }
                });

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // The screen counts as a tablet when its width in density-independent pixels is at least
        // 600; the spacing is then 18 dp instead of 10 dp, rounded to whole pixels.
        boolean isTablet = outMetrics.widthPixels / outMetrics.density >= 600;
        final int horizontalSpacing = (int) ((isTablet ? 18 : 10) * outMetrics.density + 0.5f);
        final int verticalSpacing = horizontalSpacing;
        final int columnNum = 2;

        gridView = (GridView) findViewById(R.id.grid);
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
            gridView.setPadding(horizontalSpacing, verticalSpacing,
                    horizontalSpacing, verticalSpacing);

        // Three spacings are subtracted: the left padding, the gap between the two columns, and
        // the right padding. For example, with width 1080 px and density 3.0 the width is 360 dp,
        // so spacing = (int)(30 + 0.5) = 30 and each column is (1080 - 90) / 2 = 495 px.
        gridView.setColumnWidth((outMetrics.widthPixels
                - (3 * horizontalSpacing)) / columnNum);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setVerticalScrollBarEnabled(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                GridView gridView = (GridView) parent;
                Object object = gridView.getItemAtPosition(position);
                // The built-in adapter gives Integer items, which become a fresh ThemeManager. The
                // saved lists give ThemeManager items, and the editor gets that object's clone()
                // rather than the list's own entry.
                if (object instanceof Integer)
                {
                    ThemeManager themeManager = new ThemeManager((Integer) object);
                    // A built-in template that isAllowedTemplate() rejects opens the purchase
                    // prompt until the pack is known to be available.
                    if (isImagePackAvailable == false
                            && !themeManager.isAllowedTemplate())
                    {
                        showBuyImagePackConfirmDialog();
                    }
                    else
                    {
                        showEditDialog(themeManager);
                    }
                }
                else if (object instanceof ThemeManager)
                {
                    showEditDialog(((ThemeManager) object).clone());
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ActionBar bar = getActionBar();
                final int typeIndex = bar.getSelectedNavigationIndex();
                // Only the saved lists (index 1 or 2) support deleting by long press. A long press
                // on the built-in list is still consumed by returning true, but it does nothing.
                if (typeIndex != 0)
                {
                    showDeleteConfirmDialog(typeIndex, position);
                }
                return true;
            }
        });

        billingHelper = new BillingHelper(this);
        // The purchase check can run only after the service connects, so the built-in grid is
        // populated from inside this callback chain.
        billingHelper.bindBillingService(new BillingHelper.OnServiceConnectListner()
        {
            @Override
            public void onDisconnect() {
            }

            @Override
            public void onConnect(IInAppBillingService service)
            {
                BillingHelper.OnCheckPurchasedItemsListner analyzer = new BillingHelper.OnCheckPurchasedItemsListner()
                {
                    @Override
                    public void onComplete(boolean contains, int purchaseNum)
                    {
                        // This is the only place the first grid adapter is set; the flag is
                        // assigned before the adapter so cells that read it see the current value.
                        isImagePackAvailable = contains;
                        gridView.setAdapter(new PlainImageAdapter(ImageActivity.this,
                                ThemeManager.themes()));
                    }

                    @Override
                    public void onError()
                    {
                        // On a failed check the grid stays empty until the user picks another
                        // list, and isImagePackAvailable stays false.
                        showToast(R.string.failed_to_retrieve_data);
                    }
                };
                billingHelper.checkPurchasedItems(
                        "com.qless.textonphotos.writeonpictures.imagepack", analyzer);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        billingHelper.unbindBillingService();
    }
    /**
     * Handles the result of the image pack purchase flow started with
     * REQUEST_IMAGE_PACK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK unlocks the pack for this session; a cancel is only logged, and any other
        // result code is ignored.
        if (requestCode == REQUEST_IMAGE_PACK)
        {
            switch (resultCode)
            {
            case RESULT_OK:
                isImagePackAvailable = true;
                showToast(R.string.transaction_success);
                break;
            case RESULT_CANCELED:
                Log.d("IN-APP BILLING", "Request Cancelled !!");
                break;
            }
        }
    }
/**
 * Called when the user selects an item in the navigation list.
 * @param   itemPosition  Position of the selected item in the navigation list.
 */
    private void navigationItemDidSelected(int itemPosition)
    {
        // Reselecting the list already shown does nothing, so the grid is not rebuilt and no
        // database read happens.
        if (lastSelectedNaviPosition == itemPosition)
            return;

        lastSelectedNaviPosition = itemPosition;

        ArrayList<ThemeManager> themeManagers = null;

        if (itemPosition == 0)
        {
            gridView.setAdapter(new PlainImageAdapter(this,
                    ThemeManager.themes()));
        }
        else
        {
            ThemeSQLiteHelper helper = new ThemeSQLiteHelper(this);
            helper.open();

            // The flag passed to ThemeSQLiteHelper picks the table part: 1 for My templates and 0
            // for Recent. The same pairing is used again by the delete and Remove All paths.
            switch (itemPosition)
            {
            case 1:
                themeManagers = helper.findAllPlainImageThemeManagers(1);
                break;
            case 2:
                themeManagers = helper.findAllPlainImageThemeManagers(0);
                break;
            }

            // If the lookup gives null, the grid keeps whichever adapter it had before.
            if (themeManagers != null)
            {
                gridView.setAdapter(new PlainImageCustomAdapter(this,
                        themeManagers));
            }

            helper.close();

            // Only the My templates list shows a hint when it is empty; an empty Recent list is
            // shown with no message.
            switch (itemPosition)
            {
            case 1:
                if (themeManagers == null || themeManagers.size() == 0)
                {
                    showToast(R.string.saved_template_appear_here);
                }
                break;

            default:
                break;
            }
        }
    }
/**
 * showBuyImagePackConfirmDialog method will show an alert dialog to users 
 * when they try to select a plain image template but it’s not part of the 
 * free templates.
 */
    private void showBuyImagePackConfirmDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.phonto_store);
        builder.setMessage(R.string.phonto_store_image_pack);
        builder.setPositiveButton(R.string.phonto_store_buy_now,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The return code is checked straight away; a flow that actually starts
                        // reports back later through onActivityResult with REQUEST_IMAGE_PACK.
                        int starting = billingHelper.tryStartPurchaseIntent(
                                ImageActivity.this,
                                "com.qless.textonphotos.writeonpictures.imagepack",
                                REQUEST_IMAGE_PACK);
                        // 7: the item is already owned
                        if (starting == 7)
                        {
                            isImagePackAvailable = true;
                            showToast(R.string.transaction_restored);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteConfirmDialog(final int typeIndex,
            final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(String.format(getString(R.string.delete_confirm),
                getString(R.string.template)));

        builder.setPositiveButton(R.string.delete, new
                DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ThemeSQLiteHelper helper = new ThemeSQLiteHelper(
                        ImageActivity.this);
                helper.open();
                // The flags match navigationItemDidSelected: list 1 deletes with (1, 1) and list 2
                // with (1, 0), so the grid position maps to the same row order that was loaded.
                switch (typeIndex)
                {
                case 1:
                    helper.deleteThemeAtPosition(position, 1, 1);
                    break;
                case 2:
                    helper.deleteThemeAtPosition(position, 1, 0);
                    break;
                }
                helper.close();

                // The cast holds because this dialog is opened only for list 1 or 2, and those
                // lists always get a PlainImageCustomAdapter. The row is removed in memory too, so
                // the grid updates without reloading.
                PlainImageCustomAdapter adapter = (PlainImageCustomAdapter) gridView.getAdapter();
                adapter.remove(adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
    }
/**
 * showEditDialog method is used to display the photo editing alert dialog.
 * It is called from onItemClick() .
 */
    private void showEditDialog(ThemeManager themeManager)
    {

        ThemeEditLayout themeLayout = new ThemeEditLayout(this, themeManager);
        // The id is needed because the button bar on older versions is laid out with a BELOW rule
        // that points at this id.
        themeLayout.setId(R.id.image_activity_theme_layout);
        // The editor asks the activity for the current purchase state on demand and can open the
        // same purchase prompt that the grid uses.
        themeLayout.setOnImagePackListener(new ThemeEditLayout.OnImagePackListener()
        {
            @Override
            public void onRequest()
            {
                showBuyImagePackConfirmDialog();
            }

            @Override
            public boolean isImagePackAvailable()
            {
                return ImageActivity.this.isImagePackAvailable;
            }
        });

        DialogHeader header = new DialogHeader(this);
        // The header's size spinner sends each chosen size to the edit layout; the header is only
        // attached to the dialog in the Honeycomb branch.
        header.setSizeSelectListener(themeLayout);

        Dialog themeDialog = null;
        // Honeycomb and later use an AlertDialog with Use, Save and Cancel buttons. Older versions
        // build a full-screen layout by hand with only Done and Cancel, so saving is possible only
        // on newer versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(themeLayout);
            builder.setPositiveButton(R.string.use, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finishActivityWithThemeManager(themeLayout.getThemeManager());
                }
            });

            builder.setNeutralButton(R.string.save, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // A clone is saved, so later edits in the still-open dialog do not change the
                    // object that was inserted into the list.
                    ThemeManager tm = themeLayout.getThemeManager().clone();
                    if (tm != null)
                    {
                        ThemeSQLiteHelper helper = new ThemeSQLiteHelper(
                                ImageActivity.this);
                        helper.open();
                        long id = helper.insertSavedPlainImageTheme(tm);
                        // A negative id counts as a failed insert; on success the visible list is
                        // updated only if My templates is the list on screen.
                        if (id >= 0)
                        {
                            ActionBar bar = getActionBar();
                            int typeIndex = bar.getSelectedNavigationIndex();
                            if (typeIndex == 1)
                            {
                                PlainImageCustomAdapter adapter = (PlainImageCustomAdapter) gridView
                                        .getAdapter();
                                adapter.insert(tm, 0);
                                // The new item goes in at index 0, and entries from index 50
                                // onward are then removed from the visible list.
                                for (int i = 50;
                                        i < adapter
                                        .getCount(); i++)
                                {
                                    adapter.remove(adapter.getItem(i));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            showToast(R.string.saved_successfully);
                        }
                        else
                        {
                            showToast("Failed to saved.");
                        }
                        helper.close();
                    }
                }
            });

            builder.setCustomTitle(header);
            builder.setNegativeButton(R.string.cancel, null);
            themeDialog = builder.create();
        }
        else
        {
            // Theme_NoTitleBar leaves no built-in title or buttons, so the content and the button
            // bar are placed in a RelativeLayout here.
            themeDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);

            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlparams.setMargins(4,
                    4, 4, 4);
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rlparams);

            RelativeLayout.LayoutParams btnPram = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnPram.setMargins(4, 0, 4, 0);
            btnPram.alignWithParent = true;
            btnPram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Pins the button bar to the bottom and places it under the edit layout, using the id
            // set on themeLayout above.
            btnPram.addRule(RelativeLayout.BELOW, themeLayout.getId());

            LinearLayout layout = new LinearLayout(this);
            layout.setId(R.id.image_activity_button_layout);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(btnPram);
            layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            ViewGroup.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 10f);

            Button doneButton = new Button(this);
            doneButton.setLayoutParams(buttonParams);
            doneButton.setText(R.string.done);
            // Held in a final local so the click listeners can dismiss the dialog; it is dismissed
            // before finishing so it is not left attached to a closing activity.
            final Dialog dialogToDismiss = themeDialog;
            doneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogToDismiss.dismiss();
                    finishActivityWithThemeManager(themeLayout.getThemeManager());
                }
            });
            layout.addView(doneButton);

            Button cancelButton = new Button(this);
            cancelButton.setLayoutParams(buttonParams);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogToDismiss.dismiss();
                }
            });
            layout.addView(cancelButton);

            RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLP.alignWithParent = true;
            contentLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            themeLayout.setLayoutParams(contentLP);

            rl.addView(themeLayout);
            rl.addView(layout);
            themeDialog.setContentView(rl);
        }
        themeDialog.show();
    }

    /**
     * Every accepted template is written to the Recent list (insertTempPlainImageTheme) before the
     * activity returns. The caller gets RESULT_OK and the template under the extra key
     * "ThemeManager", so ThemeManager must be storable as an Intent extra.
     */
    private void finishActivityWithThemeManager(ThemeManager themeManager)
    {
        ThemeSQLiteHelper helper = new ThemeSQLiteHelper(ImageActivity.this);
        helper.open();
        helper.insertTempPlainImageTheme(themeManager);
        helper.close();

        Intent intent = new Intent();
        intent.putExtra("ThemeManager", themeManager);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.i(TAG, "lastSelectedNaviPosition = " + lastSelectedNaviPosition);
        // Group, ID, order, title
        MenuItem removeAllItem = menu
                .add(Menu.NONE, MENU_ID_REMOVE_ALL, Menu.NONE, R.string.remove_all);
        removeAllItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // From Honeycomb on, the item stays in the overflow menu instead of appearing on the
        // action bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            removeAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Remove All is shown only for a saved list that has items; the cast is valid because
        // lists 1 and 2 always use PlainImageCustomAdapter.
        switch (lastSelectedNaviPosition)
        {
        case 1:
        case 2:
            PlainImageCustomAdapter adapter = (PlainImageCustomAdapter) gridView
                    .getAdapter();
            menu.findItem(MENU_ID_REMOVE_ALL).setVisible(adapter.getCount() > 0);
            break;
        default:
            menu.findItem(MENU_ID_REMOVE_ALL).setVisible(false);
            break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
        case MENU_ID_REMOVE_ALL:
            String which = null;
            // Only the saved lists can be cleared; for the built-in list the method returns true
            // without showing a dialog.
            switch (lastSelectedNaviPosition)
            {
            case 1:
                which = getString(R.string.my_templates);
                break;
            case 2:
                which = getString(R.string.recent_templates);
                break;
            default:
                return result;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setTitle(R.string.remove_all);
            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setMessage(String.format(
                    getString(R.string.delete_all_confirm), "\"" + which +
                    "\""));
            alertDialogBuilder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int button)
                        {
                            // Position 0 is excluded here because its grid holds the built-in
                            // adapter, which the PlainImageCustomAdapter cast below could not
                            // handle.
                            if (lastSelectedNaviPosition != 0)
                            {
                                ThemeSQLiteHelper helper = new ThemeSQLiteHelper(
                                        ImageActivity.this);
                                helper.open();
                                int count = 0;
                                switch (lastSelectedNaviPosition)
                                {
                                case 1:
                                    // Uses the same flag pairing as single deletes; the returned
                                    // row count is logged only, and the visible list is cleared no
                                    // matter how many rows were removed.
                                    count = helper.deleteAll(1, 1);
                                    break;
                                case 2:
                                    count = helper.deleteAll(1, 0);
                                    break;
                                }
                                helper.close();
                                Log.i(TAG, "Deleted rows = " + count);
                                PlainImageCustomAdapter adapter = (PlainImageCustomAdapter) gridView
                                        .getAdapter();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.cancel, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            break;
        default:
            result = false;
            break;
        }

        return result;
    }

    private void showToast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(CharSequence text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Title view for the edit dialog: a centred spinner of output sizes that reports each choice
     * to a SizeSelectListener as a Rect anchored at 0,0.
     */
    public class DialogHeader extends LinearLayout
    {
        private SizeSelectListener listener;

        public DialogHeader(Context context)
        {
            super(context);

            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(outMetrics);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
            setGravity(Gravity.CENTER);
            // Four density-independent pixels, truncated to whole pixels: density 2.0 gives 8 px
            // of padding.
            int padding = (int) (4 * outMetrics.density);
            setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Spinner spinner = new Spinner(context);
            spinner.setId(R.id.image_activity_spinner);
            spinner.setLayoutParams(spinnerParams);

            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item);

            typeAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            // The order of these labels must match the cases in onItemSelected, because the
            // position, not the label text, picks the Rect.
            typeAdapter.add(" W:2048 x H:2048 ");
            typeAdapter.add(" W:1024 x H:1024 ");
            typeAdapter.add(" W:1024 x H:1365 ");
            typeAdapter.add(" W:2048 x H:2730 ");
            typeAdapter.add(" W:1365 x H:1024 ");
            typeAdapter.add(" W:2730 x H:2048 ");
            typeAdapter.add(" W:1024 x H:1536 ");
            typeAdapter.add(" W:1536 x H:1024 ");
            // The last four entries come from the current screen: its size, its size swapped, and
            // two variants that double the width. For example, a 1080 x 1920 screen gives W:1080 x
            // H:1920, W:1920 x H:1080, W:2160 x H:1920 and W:1920 x H:2160.
            typeAdapter.add("W:" + outMetrics.widthPixels + " x H:" +
                    outMetrics.heightPixels);
            typeAdapter.add("W:" + outMetrics.heightPixels + " x H:" +
                    outMetrics.widthPixels);
            typeAdapter.add("W:" + 2 * outMetrics.widthPixels + " x H:" +
                    outMetrics.heightPixels);
            typeAdapter.add("W:" + outMetrics.heightPixels + " x H:" +
                    2 * outMetrics.widthPixels);

            spinner.setAdapter(typeAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int pos, long id)
                {
                    // A selection made before a listener is set is dropped, not queued.
                    if (listener != null)
                    {
                        switch (pos)
                        {
                        case 0:
                            listener.onSizeChanged(new Rect(0, 0, 2048, 2048));
                            break;
                        case 1:
                            listener.onSizeChanged(new Rect(0, 0, 1024, 1024));
                            break;
                        case 2:
                            listener.onSizeChanged(new Rect(0, 0, 1024, 1365));
                            break;
                        case 3:
                            listener.onSizeChanged(new Rect(0, 0, 2048, 2730));
                            break;
                        case 4:
                            listener.onSizeChanged(new Rect(0, 0, 1365, 1024));
                            break;
                        case 5:
                            listener.onSizeChanged(new Rect(0, 0, 2730, 2048));
                            break;
                        case 6:
                            listener.onSizeChanged(new Rect(0, 0, 1024, 1536));
                            break;
                        case 7:
                            listener.onSizeChanged(new Rect(0, 0, 1536, 1024));
                            break;
                        case 8:
                            listener.onSizeChanged(new Rect(0, 0, outMetrics.widthPixels,
                                    outMetrics.heightPixels));
                            break;
                        case 9:
                            listener.onSizeChanged(new Rect(0, 0, outMetrics.heightPixels,
                                    outMetrics.widthPixels));
                            break;
                        case 10:
                            listener.onSizeChanged(new Rect(0, 0,
                                    2 * outMetrics.widthPixels, outMetrics.heightPixels));
                            break;
                        case 11:
                            listener.onSizeChanged(new Rect(0, 0, outMetrics.heightPixels,
                                    2 * outMetrics.widthPixels));
                            break;
                        default:
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            addView(spinner);
        }

        public void setSizeSelectListener(SizeSelectListener sizeSelectListener)
        {
            listener = sizeSelectListener;
        }
    }

    /**
     * Receives the output size picked in DialogHeader; in this activity that receiver is the
     * ThemeEditLayout.
     */
    public interface SizeSelectListener extends EventListener
    {
        public void onSizeChanged(Rect newSize);
    }
}

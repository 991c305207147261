/*
 * Grid adapter for saved ThemeManager items, which draws each item as a ThemeImageView. The
 * resource id 0 passed to the parent is never inflated, because getView builds or reuses the views
 * itself.
 */
package com.weltera.addwordstopictures.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class PlainImageCustomAdapter extends ArrayAdapter<ThemeManager>
{
    static final String TAG = "PlainImageAdapter";
    private Context context;
/**
 * Object which handles view mapping of every individual item of the list.
 */
    public PlainImageCustomAdapter(Context context, ArrayList<ThemeManager> objects)
    {
        super(context, 0, objects);
        this.context = context;
    }

    public PlainImageCustomAdapter(Context context, ThemeManager[] objects)
    {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ThemeManager themeManager = getItem(position);

        // Recycled views are cast to ThemeImageView and given the new item. This works because
        // every view this adapter hands out is a ThemeImageView.
        ThemeImageView image;
        if (convertView == null)
        {
            image = new ThemeImageView(context, themeManager);
        }
        else
        {
            image = (ThemeImageView) convertView;
            image.setThemeManager(themeManager);
        }

        return image;
    }

}

/*
 * Shows saved images as a grid of square cells, each as wide as half the screen. The constructor
 * measures the display once and stores that half-width. getView then reuses or inflates a row
 * view, decodes the file at the row's index in filepath into its image, and sizes the row to that
 * square with 10-pixel margins.
 */
package com.renmevan.tajmahalphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RB_CreationGridViewAdapter extends BaseAdapter {
    /**
     * Half the display width in pixels, used for both sides of each cell; on a 1080-pixel-wide
     * screen every cell is 540 by 540.
     */
    public final int valX;

    private Activity activity;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private String[] filepath;
    private String[] filename;
    public static String Sufix =  ".png";

    public RB_CreationGridViewAdapter(Activity a, String[] fpath, String[] fname) {
        activity = a;

        filepath = fpath;
        filename = fname;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        valX = displayMetrics.widthPixels / 2;
    }




    @Override
    public int getCount() {
        return filepath.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.rb_gridview_item, null);

        ImageView image = (ImageView) vi.findViewById(R.id.image);

        // decodeFile returns null for a missing or undecodable file, and the cell then shows no
        // image.
        Bitmap bm = BitmapFactory.decodeFile(filepath[position]);
        image.setImageBitmap(bm);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(valX, valX);
        layoutParams.setMargins(10, 10, 10, 10);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        vi.setLayoutParams(layoutParams);
        vi.requestLayout();

        return vi;
    }
}

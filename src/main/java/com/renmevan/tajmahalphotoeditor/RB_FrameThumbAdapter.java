/*
 * Grid of frame thumbnails built from resource ids, each sized to a square half the screen wide.
 * Tapping a thumbnail stores its index in RB_Utils.position, opens RB_EditFrameImage and finishes
 * the hosting activity.
 */
package com.renmevan.tajmahalphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RB_FrameThumbAdapter extends BaseAdapter {

    private Context mContext;
    public int valX;
    private Activity activity;
    private ImageView imageView;

    Integer[] mThumbIds;
    public RB_FrameThumbAdapter(Context c, Integer[] mThumbIds) {
        mContext = c;
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity)mContext;
        this.mThumbIds = mThumbIds;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Half the display width in pixels; a 720-pixel-wide screen gives 360 by 360 thumbnails.
        valX = displayMetrics.widthPixels / 2;


    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        // No item objects or ids are used; taps are handled by the listener set in getView.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rb_select_frame_row, null);

        // imageView holds only the most recently bound thumbnail, so the listener below uses the
        // captured final position rather than this field.
        imageView = (ImageView) vi.findViewById(R.id.frme_image);

        imageView.setImageResource(mThumbIds[position]);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, RB_EditFrameImage.class);
                // RB_Utils.position is set before startActivity, so it already holds the tapped
                // index when the new activity launches.
                RB_Utils.position = position;
                activity.startActivity(intent);
                activity.finish();
            }
        });
        //Create object of RelativeLayout.LayoutParams for the ImageView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(valX, valX);
        params.setMargins(10, 10, 10, 10);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        //Set the above layout params into the ImageView
        imageView.setLayoutParams(params);
        imageView.requestLayout();

        return vi;
    }
}

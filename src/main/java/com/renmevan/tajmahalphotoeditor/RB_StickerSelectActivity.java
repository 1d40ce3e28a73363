/*
 * Shows the stickers in assets/sticker as a three-column grid and hands the tapped one back to the
 * caller. Each cell is sized from a third of the screen width, and its bitmap is decoded from
 * assets every time the cell is bound. A tap copies the cell's displayed bitmap into
 * RB_Utils.selected_sticker and ends the activity with RESULT_OK. The result Intent holds only a
 * true flag under EXTRA_STICKER_ID, so the caller reads the bitmap from RB_Utils. The custom back
 * icon starts RB_StartActivity instead of returning a result.
 */
package com.renmevan.tajmahalphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class RB_StickerSelectActivity extends AppCompatActivity {

    private TextView mTitleTextView;
    /**
     * Result key whose value is a Boolean, always true here, not an id.
     */
    public static final String EXTRA_STICKER_ID = "extra_sticker_id";
    /**
     * Bitmap of the most recently bound cell; all cells share it, so it is valid only right after
     * onBindViewHolder sets it.
     */
    private Bitmap stickerBitmap;

    /**
     * Only the length is used: the grid always shows 20 items. assets/sticker must therefore hold
     * at least 20 files, because onBindViewHolder indexes stickerList by position.
     */
    private final String[] names = new String[]{
            "b1","b2","b3","b4","b5","b6",
            "b7","b8","b9","b10","b11",
            "b12","b13","b14","b15","b16",
            "b17","b18","b19","b20"};

    String[] stickerFiles=null;
    /**
     * File names under assets/sticker in the order AssetManager lists them; cell n shows entry n.
     */
    List<String> stickerList ;
    /**
     * Cell width in pixels, a third of the screen width, for example 360 on a 1080 px wide screen.
     * The adapter constructor sets it, so the adapter must exist before any view holder is
     * created.
     */
    public int valX;

    AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rb_select_sticker_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadBanner();
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title with the rb_custom_actionbar_activity view, which supplies
        // the title_text and ic_back views looked up below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.rb_custom_actionbar_activity);

        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("Choose Sticker");

        ImageView back = (ImageView) findViewById(R.id.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainscreen_intent = new Intent(RB_StickerSelectActivity.this,RB_StartActivity.class);
                startActivity(mainscreen_intent);finish();
            }
        });

        RecyclerView stickerRecycler = (RecyclerView) findViewById(R.id.stickers_recycler_view);
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        try {
            stickerFiles = this.getAssets().list("sticker");
        } catch (IOException e) {
            e.printStackTrace();
        }

        stickerList= Arrays.asList(stickerFiles);
        stickerRecycler.setAdapter(new StickersAdapter(stickerList, this));

        // Center the text view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textView.setLayoutParams(params);

    }

    class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerViewHolder> {

        private final List<String> stickerNames;
        private final Context context;
        private final LayoutInflater layoutInflater;

        StickersAdapter(@NonNull List<String> stickerNames, @NonNull Context context) {
            this.stickerNames = stickerNames;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            valX = displayMetrics.widthPixels / 3;
        }


        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            StickerViewHolder stickerViewHolder = new StickerViewHolder(layoutInflater
                    .inflate(R.layout.rb_sticker_item, parent, false));

            // Each image is valX wide and valX+30 tall, for example 360x390 on a 1080 px screen,
            // with a 5 px margin on every side and horizontal centring.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(valX, valX + 30);
            params.setMargins(5, 5, 5, 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            stickerViewHolder.image.setLayoutParams(params);
            stickerViewHolder.image.requestLayout();
            return stickerViewHolder;
        }


        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {


            try {
                // This also writes RB_Utils.selected_sticker on every bind. A tap overwrites it
                // with the tapped cell's bitmap, so the value the caller reads comes from the
                // click listener.
                stickerBitmap = getBitmapFromAsset("sticker", stickerList.get(position));
                RB_Utils.selected_sticker = stickerBitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.image.setImageBitmap(stickerBitmap);

        }


        @Override
        public int getItemCount() {
            return RB_StickerSelectActivity.this.names.length;
        }

        private int getItem(int i) {
            return RB_StickerSelectActivity.this.names.length;
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.sticker_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the bitmap back from the ImageView's drawable, which is the
                        // BitmapDrawable that setImageBitmap created in onBindViewHolder.
                        RB_Utils.selected_sticker = ((BitmapDrawable) image.getDrawable()).getBitmap();
                        onStickerSelected(true);
                    }
                });
            }
        }
    }

    /**
     * Opens folder/name from assets and decodes it with BitmapFactory. A failure to open is
     * printed rather than thrown, and the stream is closed only if it was opened.
     */
    private Bitmap getBitmapFromAsset(String strFolderName, String strName) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strFolderName + "/" + strName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null)
            istr.close();
        return bitmap;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, which this activity does not override, so it
        // simply finishes with no result set.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onStickerSelected(Boolean selected) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STICKER_ID, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadBanner () {
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

}

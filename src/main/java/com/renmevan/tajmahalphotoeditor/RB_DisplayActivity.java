/*
 * Full-screen preview of the edited image, with share, delete and back actions. Each action first
 * shows a loaded interstitial ad and runs when the ad closes, or runs at once if no ad is ready.
 * onCreate loads the banner and interstitial, points the static PATH at
 * RB_EditFrameImage.imageFile and wires the buttons. Share passes PATH to a chooser, while delete
 * goes through showAlert, which builds file from PATH and calls deleteImage. Both deleteImage and
 * back return to RB_StartActivity with the activities above it cleared, then finish this one.
 */
package com.renmevan.tajmahalphotoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class RB_DisplayActivity extends AppCompatActivity {
    TextView mTitleTextView;
    private ImageView mDisplayImageView;
    ImageView share;
    /**
     * Static path of the shown image; set in onCreate and read by the share buttons and the delete
     * dialog.
     */
    public static String PATH;
    AdView adView;
    InterstitialAd interstitialAd;
    ImageView delete_img, share_img;
    Dialog dialog;
    ImageView yes, no;
    /**
     * Set only by the dialog's yes button, just before deleteImage reads it.
     */
    File file;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rb_activity_display);
        // Both ad loads need the content view set first, and the interstitial must exist before
        // any click handler below calls isLoaded on it.
        loadBanner();
        loadInterstitial();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Passing DISPLAY_SHOW_CUSTOM alone turns off the default title, so the custom bar view
        // supplies the title text and back icon found next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.rb_custom_actionbar_activity1);
        mTitleTextView =  (TextView) findViewById(R.id.title_text1);
        mTitleTextView.setText("Image Preview");

        ImageView icBack = (ImageView) findViewById(R.id.ic_back1);
        delete_img = (ImageView) findViewById(R.id.delete);
        share_img = (ImageView) findViewById(R.id.share);

        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mDisplayImageView = (ImageView) findViewById(R.id.iv_dis);
        share = (ImageView) findViewById(R.id.share_image);

        Intent intent = getIntent();
        String Str_image = intent.getStringExtra("image");

        // With a non-empty image extra the shared bitmap is shown first; the URI set next then
        // loads the saved file into the same view.
        if (!TextUtils.isEmpty(Str_image)) {
            mDisplayImageView.setImageBitmap(RB_EditFrameImage.bitmap);
        }

        // A bare file path parses to a Uri with no scheme, which ImageView loads directly as a
        // file path.
        mDisplayImageView.setImageURI(Uri.parse(String.valueOf(RB_EditFrameImage.imageFile)));

        String myImagePath = String.valueOf(RB_EditFrameImage.imageFile);
        PATH = myImagePath;
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // setAdListener replaces any earlier listener, so the action of the last button
                // pressed is the one that runs when the ad closes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                            // EXTRA_STREAM carries a file URI built from PATH, and the chooser
                            // offers apps that accept any image type.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PATH)));
                            Log.e("ImageView", "share-path: " + PATH);
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PATH)));
                    Log.e("ImageView", "share-path: " + PATH);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            }
        });

        delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            showAlert();
                        }
                    });
                    interstitialAd.show();
                } else {
                    showAlert();
                }
            }
        });
        // This toolbar share button builds the same chooser as the share_image button above.
        share_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PATH)));
                            Log.e("ImageView", "share-path: " + PATH);
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PATH)));
                    Log.e("ImageView", "share-path: " + PATH);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
            }
        });

    }
    void deleteImage() {
        // The broadcasts and navigation below run whatever delete returns.
        file.delete();
        // From KitKat on, a scan request for the one file lets the media store drop the deleted
        // image; older versions get a media-mounted broadcast for the whole external storage,
        // which rescans it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }

        Intent intent = new Intent(getApplicationContext(), RB_StartActivity.class);
        // CLEAR_TOP with NEW_TASK returns to an existing RB_StartActivity and removes the
        // activities above it, and finish drops this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Back shows the interstitial first when it is ready and navigates in onAdClosed, so
        // leaving waits until the ad is dismissed.
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                public void onAdClosed(){
                    Intent i = new Intent(RB_DisplayActivity.this, RB_StartActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            });
            interstitialAd.show();
        }
        else{
            final Intent i = new Intent(RB_DisplayActivity.this, RB_StartActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Builds a new dialog on each call and keeps it and its buttons in fields, so the yes and no
     * handlers act on the dialog now shown.
     */
    public void showAlert() {
        dialog = new Dialog(RB_DisplayActivity.this);
        dialog.setContentView(R.layout.rb_delete_alert);
        dialog.setTitle("Android Custom Dialog Box");
        TextView delete_text = (TextView) dialog.findViewById(R.id.delete_text);
        yes = (ImageView) dialog.findViewById(R.id.btn_yes);
        no = (ImageView) dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the only place file is set, so deleteImage has to be reached through
                // this handler.
                file = new File(PATH);
                dialog.dismiss();
                deleteImage();
            }
        });
        dialog.show();
    }

    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(RB_DisplayActivity.this);
        // The ad unit id comes from the fullscreen_id string resource, and the request is built by
        // ConsentSDK for this activity.
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(RB_DisplayActivity.this));
    }
    private void loadBanner() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = ConsentSDK.getAdRequest(this);
        adView.loadAd(request);
    }
}

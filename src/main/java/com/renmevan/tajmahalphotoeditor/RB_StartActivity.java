/*
 * Home screen that sends the user to a photo source: the gallery, the camera or saved work. When
 * an interstitial ad has loaded it is shown first, and its close callback then runs the same
 * action. Picked or captured images arrive in onActivityResult, which passes the image Uri to
 * RB_Cut_Activity as the "imagePath" extra and finishes this screen. The camera output Uri is held
 * in a field and survives recreation through the saved instance state. onCreate also loads the
 * ads, requests permissions, stores the screen size in static fields and sizes the three main
 * buttons, and static helpers share, rate or browse the app in the store.
 */
package com.renmevan.tajmahalphotoeditor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renmevan.tajmahalphotoeditor.crop.RB_Cut_Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RB_StartActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView Btn_Gly,Btn_Work,Btn_Camera;
    ImageView share,rate,more,privacy_policy;
    private Uri pickedImageUri;

    private static final int REQUEST_CAMERA=2;
    private PopupWindow popupWindow;

    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Where the camera is told to write its photo. It is set just before the capture intent starts
     * and read back in onActivityResult, because with EXTRA_OUTPUT the result Intent cannot be
     * relied on to carry the Uri.
     */
    private Uri outPutfileUri;
    /**
     * Set once in onCreate in yyyyMMdd_HHmmss form, so every capture started from the same
     * instance writes to the same MyCapture_ file name.
     */
    String timeStamp;
    int mImageWidth;
    int mImageHeight;

    /**
     * Screen size in pixels, filled in onCreate and kept static so it can be read without holding
     * this activity; it is zero until the first onCreate runs.
     */
    public static int mScreenHeight = 0;
    public static int mScreenWidth = 0;
    /**
     * Request code for the gallery pick; REQUEST_CAMERA (2) tells the camera result apart in
     * onActivityResult.
     */
    private int LOAD_IMAGE_RESULTS = 1;
    public static Bitmap select_bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rb_start_activity);

        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // A capture may outlive the instance that started it; this one then reads its Uri back.
        if (savedInstanceState != null)
            outPutfileUri = savedInstanceState.getParcelable("outPutfileUri");



        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rrr);

        // The start_bg background is set when Wi-Fi or mobile is connected; a device may lack
        // either type. Otherwise the toast shows.
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean connected = (wifi != null && wifi.isConnected()) | (mobile != null && mobile.isConnected());
        if (connected) {
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.start_bg));
        } else {
            Toast.makeText(RB_StartActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }



        // Both ads are requested through ConsentSDK.getAdRequest. The interstitial is loaded only
        // here, so onClick can show it only if this single load has finished by the time of the
        // tap.
        loadBanner();
        loadInterstitial();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Reads the default display's size; on a 1080x1920 portrait screen this stores 1920 as the
        // height and 1080 as the width.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;

        Log.e("RB_StartActivity", "mScreenHeight:" + mScreenHeight);
        Log.e("RB_StartActivity", "mScreenWidth:" + mScreenWidth);


        Btn_Gly = (ImageView) findViewById(R.id.btn_gallery);
        Btn_Work = (ImageView)findViewById(R.id.btn_work);
        Btn_Camera = (ImageView)findViewById(R.id.btn_camera);

        Btn_Gly.setOnClickListener(this);
        Btn_Work.setOnClickListener(this);
        Btn_Camera.setOnClickListener(this);

        share = (ImageView)findViewById(R.id.share_app);
        rate = (ImageView)findViewById(R.id.rate_app);
        more = (ImageView)findViewById(R.id.more_app);
        privacy_policy= (ImageView) findViewById(R.id.privacy_app);

        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        more.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);

        // The request is not waited on, so onCreate goes straight on to setLayout whatever the
        // user answers.
        String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, "android.permission.STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // hasPermissions returns true below API 23, so no request is made on those versions.
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        setLayout();


    }

    /**
     * Scales each main button from a 497x108 design on a 1080x1920 screen to the real display, as
     * width 497*w/1080 and height 108*h/1920. Multiplying before dividing keeps integer division
     * from dropping more than the fraction: on 720x1280 this gives 331x72 px, with 331.33 cut to
     * 331. Each button gets its own params object with a 40 px top margin and horizontal centring.
     */
    public void setLayout(){

        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(497 * getResources().getDisplayMetrics().widthPixels/1080,
                108 * getResources().getDisplayMetrics().heightPixels/1920);
        imageViewLayoutParams.setMargins(0,40,0,0);
        imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        Btn_Gly.setLayoutParams(imageViewLayoutParams);

        LinearLayout.LayoutParams imageViewLayoutParams1 = new LinearLayout.LayoutParams(497 * getResources().getDisplayMetrics().widthPixels/1080,
                108 * getResources().getDisplayMetrics().heightPixels/1920);
        imageViewLayoutParams1.setMargins(0,40,0,0);
        imageViewLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        Btn_Camera.setLayoutParams(imageViewLayoutParams1);

        LinearLayout.LayoutParams imageViewLayoutParams2 = new LinearLayout.LayoutParams(497 * getResources().getDisplayMetrics().widthPixels/1080,
                108 * getResources().getDisplayMetrics().heightPixels/1920);
        imageViewLayoutParams2.setMargins(0,40,0,0);
        imageViewLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        Btn_Work.setLayoutParams(imageViewLayoutParams2);

    }


    /**
     * True only when every listed permission is granted, and it stops at the first one that is
     * not. Below API 23 (M), or when context or the array is null, it returns true without
     * checking, since runtime grants do not exist before M. An empty array also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // The gallery, camera and work branches each have two paths. If the interstitial has
        // loaded, the action goes into the ad's onAdClosed and runs only after the user dismisses
        // the ad; otherwise the same action runs at once. Each branch first swaps its button to
        // the pressed image, and onResume swaps it back.
        switch (v.getId()){
            case R.id.btn_camera:
                if (interstitialAd.isLoaded()){
                    // A new listener is set on each tap and replaces any earlier one, so only the
                    // latest tapped action runs when the ad closes.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Btn_Camera.setImageResource(R.drawable.new_camera_presed);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = new File(Environment.getExternalStorageDirectory(), "MyCapture_" + timeStamp + ".jpg");
                            outPutfileUri = Uri.fromFile(file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
                            startActivityForResult(intent,REQUEST_CAMERA);
                        }
                    });
                    interstitialAd.show();
                }else {
                    Btn_Camera.setImageResource(R.drawable.new_camera_presed);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory(),"MyCapture_"+timeStamp+".jpg");
                    outPutfileUri = Uri.fromFile(file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
                    startActivityForResult(intent,REQUEST_CAMERA);
                }
                break;


            case R.id.btn_gallery:
                if (interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Btn_Gly.setImageResource(R.drawable.new_gallery_presed);
                            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Wrapped in a chooser titled from select_open_source_title so the
                            // user picks which app supplies the image; the result comes back under
                            // LOAD_IMAGE_RESULTS.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)),LOAD_IMAGE_RESULTS);
                        }
                    });
                    interstitialAd.show();
                }else {
                    Btn_Gly.setImageResource(R.drawable.new_gallery_presed);
                    Intent intent1 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(intent1, getString(R.string.select_open_source_title)),LOAD_IMAGE_RESULTS);
                }
                break;

            case R.id.btn_work:
                if (interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Btn_Work.setImageResource(R.drawable.new_mycreation_presed);
                            Intent intent = new Intent(getApplicationContext(),RB_MyWork.class);
                            startActivity(intent);
                            // Finishes this screen after starting RB_MyWork, so pressing back
                            // there does not return here.
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    Btn_Work.setImageResource(R.drawable.new_mycreation_presed);
                    Intent intent = new Intent(getApplicationContext(),RB_MyWork.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.share_app:
                share.setImageResource(R.drawable.new_share_presed);
                // shareApp and RateApp are static and receive the application context, which is
                // why their intents carry FLAG_ACTIVITY_NEW_TASK.
                shareApp(getApplicationContext());
                break;

            case R.id.rate_app:
                rate.setImageResource(R.drawable.new_rateapp_presed);
                RateApp(getApplicationContext());
                break;

            case R.id.more_app:
                more.setImageResource(R.drawable.new_moreapp_presed);
                MoreApp();
                break;
            case R.id.privacy_app:
                privacy_policy.setImageResource(R.drawable.new_privacypolicy_presed);
                // No ad is shown for the privacy screen, and unlike the work branch this screen
                // stays open beneath it.
                Intent intent = new Intent(getApplicationContext(),RB_PrivacyActivity.class);
                startActivity(intent);

                break;
        }

    }
    /**
     * Puts every button back to its unpressed image, undoing the pressed state that onClick set
     * before leaving for a chooser, the camera, the store or another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Btn_Camera.setImageResource(R.drawable.new_camera_unpresed);
        Btn_Work.setImageResource(R.drawable.new_mycreation_unpresed);
        Btn_Gly.setImageResource(R.drawable.new_gallery_unpresed);
        share.setImageResource(R.drawable.new_share_unpresed);
        rate.setImageResource(R.drawable.new_rateapp_unpresed);
        more.setImageResource(R.drawable.new_moreapp_unpresed);
        privacy_policy.setImageResource(R.drawable.new_privacypolicy_unpresed);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putParcelable("outPutfileUri", outPutfileUri);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result does nothing and leaves this screen open.
        if (resultCode == RESULT_OK){
            if (requestCode == LOAD_IMAGE_RESULTS){
                // For the gallery the Uri comes from the result Intent; for the camera it comes
                // from the field set before capture. Both branches hand the Uri to RB_Cut_Activity
                // as a Parcelable extra named imagePath and finish this activity.
                pickedImageUri = data.getData();
                Intent i = new Intent(this, RB_Cut_Activity.class);
                i.putExtra("imagePath", pickedImageUri);
                startActivity(i);
                finish();
            } else if (requestCode==REQUEST_CAMERA) {
                Uri uri = outPutfileUri;
                Log.e("uri-:", String.valueOf(uri));

                Intent i = new Intent(this,RB_Cut_Activity.class);
                i.putExtra("imagePath", uri);
                startActivity(i);
                finish();
            }

        }
    }

    /**
     * Writes the bitmap into the MediaStore image collection with the title "Title" and parses the
     * Uri string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);

    }

    /**
     * Static so any context can call it. Starting an activity from a non-activity context requires
     * FLAG_ACTIVITY_NEW_TASK, on the chooser too. From API 26 the text is wrapped in a "Share via" chooser with a
     * subject, and below that it is sent directly. R.string.app_share_link is appended as the
     * store id.
     */
    public static void shareApp(final Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.setType("text/plain");
            String shareBody = "Check out the App at: https://play.google.com/store/apps/details?id=" + mContext.getResources().getString(R.string.app_share_link);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            mContext.startActivity(Intent.createChooser(sharingIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + mContext.getResources().getString(R.string.app_share_link));
            shareIntent.setType("text/plain");
            mContext.startActivity(shareIntent);
        }
    }

    /**
     * Opens the store page for the id in app_share_link through the market: scheme. If no app
     * handles that scheme, the ActivityNotFoundException switches to the same page over http.
     * NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
     * opens it as a task of its own.
     */
    public static void RateApp(final Context mContext) {
        String appPackageName = mContext.getResources().getString(R.string.app_share_link);
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getResources().getString(R.string.app_share_link)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Searches the store for developer_name through the market: scheme. When no app takes that
     * scheme, it opens the web search page with hl=en and also shows a toast. Unlike shareApp and
     * RateApp it starts the intent from this activity's own context.
     */
    public void MoreApp() {

        String developer_name = getResources().getString(R.string.developer_name);
        try {
            Uri uri = Uri.parse("market://search?q=" + developer_name);
            Intent search = new Intent(Intent.ACTION_VIEW, uri);
            search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(search);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/search?q=" + developer_name + "&hl=en");
            Intent search = new Intent(Intent.ACTION_VIEW, uri);
            search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(search);
            Toast.makeText(this, "Item Not Available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Back opens RB_MainActivity instead of the previous entry and finishes this screen, so it is
     * not left beneath.
     */
    @Override
    public void onBackPressed() {
        Intent mainscreen_intent = new Intent(this,RB_MainActivity.class);
        startActivity(mainscreen_intent);
        finish();
    }

    /**
     * Creates a new InterstitialAd for the fullscreen_id unit and starts one load; isLoaded in
     * onClick turns true once that load completes.
     */
    private void loadInterstitial () {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest request = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(request);
    }

    /**
     * Needs an AdView with id adView in rb_start_activity, and sends one banner request to it.
     */
    private void loadBanner () {
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }


}

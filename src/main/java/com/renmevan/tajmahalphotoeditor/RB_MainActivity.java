/*
 * Launch screen that checks connectivity, handles ad consent and places the start button. onCreate
 * sets the background only when Wi-Fi or mobile data is connected. It then either runs the
 * ConsentSDK check, whose callback stores a done flag and calls goToMain, or calls goToMain at
 * once; goToMain loads the interstitial and the banner. Tapping start shows a loaded interstitial
 * first and opens RB_StartActivity after it closes, or opens it directly.
 */
package com.renmevan.tajmahalphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class RB_MainActivity extends AppCompatActivity implements View.OnClickListener{

    private ConsentSDK consentSDK;
    private int LOAD_IMAGE_RESULTS = 1;
    private Bitmap SelectedBitmap;
    ImageView Start;
    private int Height;
    private int Width;
    AdView adView;
    InterstitialAd interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rb_activity_main);
        RelativeLayout rrr = (RelativeLayout) findViewById(R.id.rrr);
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device may lack either network type; the background is set when one that it has is
        // connected, and the toast shows otherwise.
        if ((netInfo!=null && netInfo.isConnected())|(mNetwork!=null && mNetwork.isConnected())){
            rrr.setBackground(getResources().getDrawable(R.drawable.new_main_bg));
        }else{

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

        }
        // The builder must run before checkConsent below uses consentSDK.
        initConsentSDK(this);

        // The stored flag is read first, so once consent has been recorded no network or location
        // check is made; without a network the check is skipped and ads load straight away.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    // Closes the dialog through the library's static Builder.dialog before the ads
                    // load.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }

        Start = (ImageView) findViewById(R.id.btnStart);
        // The activity itself handles the click and tells the button apart by view id in onClick.
        Start.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Height = displayMetrics.heightPixels;
        Width = displayMetrics.widthPixels;

        Log.e("RB_StartActivity", "mScreenHeight:" + Height);
        Log.e("RB_StartActivity", "mScreenWidth:" + Width);

        Log.e("RB_StartActivity", "Measured Height:" + Height / 3);

        // Sizes the button from a 1080 by 1920 layout: a 720 by 1280 screen gives 720*395/1080 =
        // 263 by 1280*108/1920 = 72 pixels, and multiplying before dividing keeps the fraction
        // from being lost early.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 395 / 1080, getResources().getDisplayMetrics().heightPixels * 108 / 1920);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The top margin puts the button near the upper third: 1920/3.5 = 548.57, cut to 548. The
        // right margin is 60 pixels.
        layoutParams.setMargins(0, (int) (Height / 3.5), 60, 0);
        Start.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            // Shows the pressed image at once; onResume puts the unpressed one back.
            Start.setImageResource(R.drawable.new_start_presed);
            // interstitialAd is created only in goToMain; while consent is still pending it is
            // null and the app goes on without an ad.
            if (interstitialAd != null && interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener(){
                    public void onAdClosed(){
                        Intent intent = new Intent(RB_MainActivity.this, RB_StartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.show();
            }
            else{
                Intent intent = new Intent(RB_MainActivity.this, RB_StartActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Start.setImageResource(R.drawable.new_start_unpresed);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(RB_MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(RB_MainActivity.this));
    }
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id
                .build();
    }

    /**
     * Runs either at once in onCreate or from the consent callback, so the ads and the banner load
     * only after any consent step.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner();
    }
    void setPref() {

        // apply writes asynchronously, and the flag in consentpreff marks consent as handled for
        // later launches.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();

    }
    boolean isConsentDone() {

        SharedPreferences consented = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so the first launch is treated as not yet consented.
        return consented.getBoolean("isDone", false);

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Unlike the check at the top of onCreate, this looks only at the active network, of any
        // type.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    private void loadBanner() {
        // The banner view comes from the layout and loads with a ConsentSDK request.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = ConsentSDK.getAdRequest(this);
        adView.loadAd(request);
    }
}

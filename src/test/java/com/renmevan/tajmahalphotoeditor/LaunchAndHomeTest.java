/*
 * Drives the launch screen and the home screen under Robolectric, checking which intents their
 * buttons start and which screen each leads to. Before each test, the launch screen is built, its
 * start button is clicked, and the home screen is opened with Flow.next from the intent it
 * started, so main and home both hold live activities. Tests click buttons, read the next started
 * activity from the shadow, and feed results back with receiveResult as a returning picker or
 * camera would. Each getNextStartedActivity call takes one recorded intent, so reading one too
 * many or too few shifts every later assertion.
 */
package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renmevan.tajmahalphotoeditor.crop.RB_Cut_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    /**
     * Kept after setup so tests can reach its system services.
     */
    private RB_MainActivity main;
    /**
     * Home screen reached from main; the camera test swaps in its own instance.
     */
    private RB_StartActivity home;

    @Before
    public void launchAndStart() {
        main = Robolectric.buildActivity(RB_MainActivity.class).setup().get();
        // The consent stand-in puts the user outside the EEA: no consent form.
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.btnStart).performClick();
        // The launch screen must finish itself on start, so the later back press from home has to
        // start it anew.
        assertTrue(main.isFinishing());
        home = Flow.next(main, RB_StartActivity.class);
    }

    @Test
    public void galleryPickReachesCutScreen() {
        home.findViewById(R.id.btn_gallery).performClick();
        // The gallery button wraps its pick intent in a chooser, so the pick is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result goes to the chooser, the intent actually started, with the picked image as
        // data; the home screen must pass that Uri on unchanged.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertCutScreenGets(picked);
    }

    /**
     * Takes the next started intent, so call it right after the result that should open the cut
     * screen; the image must travel in the imagePath extra.
     */
    private void assertCutScreenGets(Uri image) {
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(RB_Cut_Activity.class.getName(), cut.getComponent().getClassName());
        assertEquals(image, cut.getParcelableExtra("imagePath"));
    }

    @Test
    public void cameraCaptureReachesCutScreenAndCancelStartsNothing() {
        // Built through a controller rather than reusing setup's screen, because recreate below
        // needs the controller.
        ActivityController<RB_StartActivity> screen = Robolectric.buildActivity(RB_StartActivity.class).setup();
        home = screen.get();
        // Drops whatever the fresh screen started by itself, so the next read is the camera
        // intent.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output name is MyCapture_, eight digits, an underscore, six digits and .jpg; a
        // pattern is used because the digits come from the clock.
        assertTrue(output.getLastPathSegment().matches("MyCapture_\\d{8}_\\d{6}\\.jpg"));

        // A cancelled capture must start nothing at all.
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // The home screen may be recreated while the camera is open.
        home = screen.recreate().get();
        shadowOf(home).clearNextStartedActivities();
        // The OK result reaches the recreated instance with no data intent, yet must still open
        // the cut screen with the first output Uri, so that Uri has to survive recreation.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertCutScreenGets(output);
    }

    @Test
    public void wifiWithoutMobileRadioCountsAsOnline() {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device without a mobile radio, with only wifi connected.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(RB_MainActivity.class).setup();
        Robolectric.buildActivity(RB_StartActivity.class).setup();
        // Building both screens with wifi up must show no toast, so neither reports the connection
        // missing.
        assertEquals(0, ShadowToast.shownToastCount());

        // With wifi removed too there is no network, and building the launch screen again must
        // toast the no-connection text.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Robolectric.buildActivity(RB_MainActivity.class).setup();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateAndMoreAppsSendTheirIntents() {
        home.findViewById(R.id.share_app).performClick();
        // Share also goes out through a chooser; the send intent inside must carry text ending in
        // the app's store details link.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renmevan.tajmahalphotoeditor"));

        home.findViewById(R.id.rate_app).performClick();
        // By default Robolectric accepts any started intent, so rate opens the market: Uri
        // directly.
        assertEquals("market://details?id=com.renmevan.tajmahalphotoeditor", shadowOf(home).getNextStartedActivity().getDataString());

        // Without a store app, rate opens the store's web page.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renmevan.tajmahalphotoeditor"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        home.findViewById(R.id.rate_app).performClick();
        assertEquals(page.getData(), shadowOf(home).getNextStartedActivity().getData());
        // Turned back off so the more-apps click starts unchecked, like the first rate click.
        shadowOf(home.getApplication()).checkActivities(false);

        home.findViewById(R.id.more_app).performClick();
        // More apps searches the market for the developer name from resources.
        assertEquals("market://search?q=" + home.getString(R.string.developer_name), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyShowsPolicyPageAndBackGoesToLaunchScreen() {
        home.findViewById(R.id.privacy_app).performClick();
        RB_PrivacyActivity privacy = Flow.next(home, RB_PrivacyActivity.class);
        // The privacy screen's content view is the WebView itself, the first child of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.privacy_link), shadowOf(page).getLastLoadedUrl());

        // Back from home finishes it and starts the launch screen again, which Flow.next checks.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Flow.next(home, RB_MainActivity.class);
    }
}

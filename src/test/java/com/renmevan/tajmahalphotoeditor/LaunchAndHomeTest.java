package com.renmevan.tajmahalphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    private RB_MainActivity main;
    private RB_StartActivity home;

    @Before
    public void launchAndStart() {
        main = Robolectric.buildActivity(RB_MainActivity.class).setup().get();
        // The consent stand-in puts the user outside the EEA: no consent form.
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.btnStart).performClick();
        assertTrue(main.isFinishing());
        home = Flow.next(main, RB_StartActivity.class);
    }

    @Test
    public void galleryPickReachesCutScreen() {
        home.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertCutScreenGets(picked);
    }

    private void assertCutScreenGets(Uri image) {
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(RB_Cut_Activity.class.getName(), cut.getComponent().getClassName());
        assertEquals(image, cut.getParcelableExtra("imagePath"));
    }

    @Test
    public void cameraCaptureReachesCutScreenAndCancelStartsNothing() {
        home.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getLastPathSegment().matches("MyCapture_\\d{8}_\\d{6}\\.jpg"));

        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertCutScreenGets(output);
    }

    @Test
    public void shareRateAndMoreAppsSendTheirIntents() {
        home.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renmevan.tajmahalphotoeditor"));

        home.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=com.renmevan.tajmahalphotoeditor", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.more_app).performClick();
        assertEquals("market://search?q=" + home.getString(R.string.developer_name), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyShowsPolicyPageAndBackGoesToLaunchScreen() {
        home.findViewById(R.id.privacy_app).performClick();
        RB_PrivacyActivity privacy = Flow.next(home, RB_PrivacyActivity.class);
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.privacy_link), shadowOf(page).getLastLoadedUrl());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        Flow.next(home, RB_MainActivity.class);
    }
}

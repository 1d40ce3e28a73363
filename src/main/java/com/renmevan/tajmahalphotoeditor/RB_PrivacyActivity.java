/*
 * Shows the privacy policy page. A WebView built in code, with no layout file, becomes the whole
 * content view and loads the address held in resources.
 */
package com.renmevan.tajmahalphotoeditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the privacy policy page at R.string.privacy_link.
 */
public class RB_PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }
}

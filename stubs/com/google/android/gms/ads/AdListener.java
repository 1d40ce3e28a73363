// Stand-in for the ad SDK's AdListener (an ad service, not rebuilt here). No ad ever loads, so
// none of its callbacks is ever called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}

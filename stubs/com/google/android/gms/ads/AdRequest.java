// Stand-in for the ad SDK's AdRequest (an ad service, not rebuilt here): a plain request with no
// targeting. No ad server exists, so nothing is ever sent with it.
package com.google.android.gms.ads;

public class AdRequest {
}

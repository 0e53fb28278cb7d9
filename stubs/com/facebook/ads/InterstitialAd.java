// Stand-in for the Facebook Audience Network SDK's interstitial (the SDK is not rebuilt): loading
// does nothing and calls no listener back.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    /**
     * Context and placement id are dropped here, unlike in the SDK.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}

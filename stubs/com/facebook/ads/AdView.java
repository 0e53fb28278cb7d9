// Stand-in for the Facebook Audience Network SDK's banner (the SDK is not rebuilt): a plain, empty
// view; loadAd does nothing and calls no listener back.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    /**
     * The placement id and size are ignored, unlike the SDK's banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}

// Stand-in for the AdMob SDK's banner view (the SDK is not rebuilt): a plain, empty view that
// layouts can inflate. loadAd does nothing and calls no listener back.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the adSize and adUnitId layout attributes, which the SDK's view reads from XML.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever loaded, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}

// Stand-in for the AdMob SDK's banner sizes (the SDK is not rebuilt).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's full-width, auto-height SMART_BANNER.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}

package com.norvomex.hidephoto;

public class AdConfig {
    /**
     * Public static and non-final, so code can reassign these at runtime and readers see the
     * current value.
     */
    public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String nativeAdPlacementId = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static String nativeInterstitialPlacementId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static int adCount = 8;
    public static int adPosition = 1;
    public static boolean adsEnabled = true;
    public static String analyticsKey = "YOUR_ANALYTICS_API_KEY";
}

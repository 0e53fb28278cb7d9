/*
 * Holds the ad unit identifiers, the ad pacing numbers, the Facebook-or-AdMob switch and an
 * analytics key as public static mutable fields, so every class in the process reads and can
 * reassign one shared copy.
 */
package com.norvomex.hidephoto;

public class AdConfig {
    public static String admobBannerId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String facebookBannerId = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static String facebookInterstitialId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static int adInterval = 8;
    public static int adCounter = 1;
    public static boolean useFacebookAds = true;
    public static String analyticsKey = "YOUR_ANALYTICS_API_KEY";
}

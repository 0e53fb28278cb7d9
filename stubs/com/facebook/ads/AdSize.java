// Stand-in for the Facebook Audience Network SDK's banner sizes (the SDK is not rebuilt).
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no height, unlike the SDK's 50 dp tall banner size.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}

// Stand-in for the Facebook Audience Network SDK's ad listener (the SDK is not rebuilt): the
// stand-in ads never call it.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

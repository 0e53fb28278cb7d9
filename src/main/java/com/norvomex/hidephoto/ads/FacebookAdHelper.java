/*
 * Facebook Audience Network counterpart of AdMobHelper. It loads an interstitial that shows itself
 * on load and falls back to AdMob once on error. It also loads a 50-dp-high banner into the
 * admobViewContainer of a given view. It shares a one-shot fallback handshake with AdMobHelper:
 * each side clears its own flag when it starts a request and sets the other side's flag before
 * delegating. The last context used is kept in a static field.
 */
package com.norvomex.hidephoto.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norvomex.hidephoto.AdConfig;
import com.norvomex.hidephoto.R;

public class FacebookAdHelper {
    public static InterstitialAd interstitial;
    public static AdView banner;
    // Set while a request stands in for a failed AdMob one; such a request does not fall back again.
    static boolean fallback;

    public static Context context;

    public static RelativeLayout bannerContainer;

    public static void initInterstitial(final Context context){
        final boolean standIn = fallback;
        fallback = false;
        interstitial = new InterstitialAd(context, AdConfig.facebookInterstitialId);

        interstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                interstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (!standIn) {
                    AdMobHelper.fallback = true;
                    AdMobHelper.initInterstitial(context);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        interstitial.loadAd();
        FacebookAdHelper.context = context;
    }

    public static void loadBanner(final Context context, final View view){
        bannerContainer = (RelativeLayout) view.findViewById(R.id.admobViewContainer);

        banner = new AdView(context, AdConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);
        // Unlike the AdMob banner, this view is added without being hidden, so its space shows
        // even before an ad loads.
        bannerContainer.addView(banner);
        banner.loadAd();
        FacebookAdHelper.context = context;
        // FacebookAdListener leaves every callback empty, so a banner that loads or fails triggers
        // nothing further.
        banner.setAdListener(new FacebookAdListener(context, view));

    }
    static class FacebookAdListener implements AdListener {

        final Context context;
        final View view;

        FacebookAdListener(final Context context, final View view){
            this.context = context;
            this.view = view;
        }

        @Override
        public void onAdLoaded(Ad ad) { }

        @Override
        public void onError(Ad ad, AdError adError) { }

        @Override
        public void onAdClicked(Ad ad) {}

        @Override
        public void onLoggingImpression(Ad ad) {}
    }
}

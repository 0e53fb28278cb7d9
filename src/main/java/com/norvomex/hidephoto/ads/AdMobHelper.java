package com.norvomex.hidephoto.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvomex.hidephoto.AdConfig;
import com.norvomex.hidephoto.R;

public class AdMobHelper {

    public static InterstitialAd interstitial;
    private static AdView banner;
    // Set while a request stands in for a failed Facebook one; such a request does not fall back again.
    static boolean fallback;

    public static void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public static void initInterstitial(final Context context){
        // The flag is read once and cleared, so it marks only this request and later requests
        // count as originals again.
        final boolean standIn = fallback;
        fallback = false;
        // Every call replaces the shared interstitial, and showInterstitial always works on
        // whichever one was assigned last.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(AdConfig.admobInterstitialId);
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (!standIn) {
                    FacebookAdHelper.fallback = true;
                    FacebookAdHelper.initInterstitial(context);
                }
            }

            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        loadInterstitial();
    }

    public static void loadBanner(final Context context, final View view) {
        RelativeLayout viewContainer = (RelativeLayout) view.findViewById(R.id.admobViewContainer);

        // Setup the banner view
        banner = new AdView(context);
        banner.setAdUnitId(AdConfig.admobBannerId);
        banner.setAdSize(AdSize.SMART_BANNER);
        viewContainer.addView(banner);

        // Make the banner gone by default
        banner.setVisibility(View.GONE);

        // Load the ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CED858942C8EAA6C0493C3264422769").build();
        banner.loadAd(adRequest);

        banner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed AdMob banner loads a Facebook banner into the same container, and the
                // AdMob view stays there, hidden.
                FacebookAdHelper.loadBanner(context, view);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    public static void showInterstitial(){
        // Called from onAdLoaded; if the interstitial is not loaded, nothing is shown and no error
        // is raised.
        if(AdMobHelper.interstitial.isLoaded()){
            AdMobHelper.interstitial.show();
        }
    }
}

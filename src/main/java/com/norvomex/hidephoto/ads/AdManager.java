/*
 * Throttles interstitial requests with a shared counter kept in AdConfig and, when Facebook ads
 * are enabled, alternates each shown request between the Facebook and AdMob helpers.
 */
package com.norvomex.hidephoto.ads;

import android.content.Context;

import com.norvomex.hidephoto.AdConfig;

public class AdManager {

    static Boolean useFacebook = false;

    public static void showAd(Context context){
        // With adInterval 3 and adCounter 1, two calls raise the counter to 3 and the third call
        // requests an ad.
        if(AdConfig.adInterval == AdConfig.adCounter){
            AdConfig.adCounter = 1;
            if(AdConfig.useFacebookAds){
                if(useFacebook){
                    FacebookAdHelper.initInterstitial(context);
                }
                else{
                    AdMobHelper.initInterstitial(context);
                }
                useFacebook = !useFacebook;
            }
            else{
                AdMobHelper.initInterstitial(context);
            }
        }
        else{
            AdConfig.adCounter++;
        }
    }
}

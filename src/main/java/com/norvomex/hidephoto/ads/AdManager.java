package com.norvomex.hidephoto.ads;

import android.content.Context;

import com.norvomex.hidephoto.AdConfig;

public class AdManager {

    static Boolean useFacebook = false;

    public static void showAd(Context context){
        if(AdConfig.adCount == AdConfig.adPosition){
            AdConfig.adPosition = 1;
            if(AdConfig.adsEnabled){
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
            AdConfig.adPosition++;
        }
    }
}

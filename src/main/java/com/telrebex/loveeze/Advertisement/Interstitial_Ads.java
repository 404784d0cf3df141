/*
 * Keeps one lazily created helper that initializes the Audience Network SDK, then builds an
 * interstitial ad and starts loading it; getInterstitialAd returns null until createInterstitialAd
 * has run.
 */
package com.telrebex.loveeze.Advertisement;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;

public class Interstitial_Ads {
    /**
     * Static, so every instance hands out the last ad that was built.
     */
    static InterstitialAd interstitialAd;
    private static Interstitial_Ads interstitial_ads;

    public void createInterstitialAd(Context context){
        AudienceNetworkAds.initialize(context);

        interstitialAd = new InterstitialAd(context, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();

    }

    public static Interstitial_Ads getInstance(){
        if(interstitial_ads == null){
            interstitial_ads=new Interstitial_Ads();
        }
        return interstitial_ads;
    }

    public InterstitialAd getInterstitialAd(){
        return interstitialAd;
    }
}

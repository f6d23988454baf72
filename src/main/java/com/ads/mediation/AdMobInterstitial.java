/*
 * Adapts a loaded AdMob InterstitialAd to the Interstitial interface; show() passes straight to
 * the ad's own show().
 */
package com.ads.mediation;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows a loaded InterstitialAd.
 */
public class AdMobInterstitial implements Interstitial {
    private final InterstitialAd ad;

    public AdMobInterstitial(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        ad.show();
    }
}

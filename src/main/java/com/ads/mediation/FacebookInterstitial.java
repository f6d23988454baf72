package com.ads.mediation;

import com.facebook.ads.InterstitialAd;

/**
 * Shows a loaded InterstitialAd.
 */
public class FacebookInterstitial implements Interstitial {
    private final InterstitialAd ad;

    public FacebookInterstitial(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        ad.show();
    }
}

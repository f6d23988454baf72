package com.ads.mediation;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * Shows a loaded MoPubInterstitial.
 */
public class InterstitialShowTask implements Interstitial {
    private final MoPubInterstitial ad;

    public InterstitialShowTask(MoPubInterstitial ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        ad.show();
    }
}

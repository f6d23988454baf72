package com.ads.mediation;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Shows a loaded PublisherInterstitialAd.
 */
public class PublisherInterstitial implements Interstitial {
    private final PublisherInterstitialAd ad;

    public PublisherInterstitial(PublisherInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        ad.show();
    }
}

/*
 * Each callback receives the Ad it concerns, so one listener can serve several ads.
 */
package com.elradex.sdk.adsdk.interfaces;

/**
 * The events of a TapAd.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, String error);

    void onLoggingImpression(Ad ad);

    void onAdClose(Ad ad);

    void onVideoReward(Ad ad);
}

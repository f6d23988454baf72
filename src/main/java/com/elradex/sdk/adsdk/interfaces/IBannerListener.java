package com.elradex.sdk.adsdk.interfaces;

/**
 * The events of a TapBannerAd.
 */
public interface IBannerListener {
    void onAdLoaded();

    void onAdError(String error);

    void onAdClose();
}

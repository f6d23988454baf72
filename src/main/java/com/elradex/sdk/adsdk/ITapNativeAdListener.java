package com.elradex.sdk.adsdk;

/**
 * The events of a TapNativeAd.
 */
public interface ITapNativeAdListener {
    void onAdLoaded();

    void onAdClick();

    void onError(String error);
}

package com.elradex.sdk.adsdk.interfaces;

/**
 * An ad of the game's API, handed to each AdListener callback.
 */
public interface Ad {
    void loadInterstitialAd();

    void loadBannerAd();

    void loadNativeAd();

    void loadVideo();

    void destroy();

    String getPlacementId();

    Object getAdObject();
}

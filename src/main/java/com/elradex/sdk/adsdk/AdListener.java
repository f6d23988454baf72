package com.elradex.sdk.adsdk;

/**
 * The events of an AdController.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdClicked();

    void onError(String error);

    void onLoggingImpression();

    void onAdClose();
}

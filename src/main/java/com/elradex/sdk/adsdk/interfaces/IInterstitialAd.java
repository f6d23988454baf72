/*
 * An interstitial ad that can report whether it is loaded and be shown.
 */
package com.elradex.sdk.adsdk.interfaces;

public interface IInterstitialAd {
    void show();

    boolean isLoaded();
}

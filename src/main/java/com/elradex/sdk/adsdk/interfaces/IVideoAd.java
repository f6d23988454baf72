/*
 * A video ad that can report whether it is loaded and be shown.
 */
package com.elradex.sdk.adsdk.interfaces;

public interface IVideoAd {
    void show();

    boolean isLoaded();
}

// Stand-in for Google Mobile Ads: an interstitial. show() reports opened and impression, a click
// on it clicked and left application, its dismissal closed.
package com.google.android.gms.ads;

import android.content.Context;

import adnetwork.StandIn;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        StandIn.track(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here and fill depends only on the ad unit id, while the real SDK
     * sends the request's targeting with the load.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        final int fill = StandIn.fill(adUnitId);
        StandIn.answer(adUnitId, () -> {
            loading = false;
            loaded = fill == StandIn.FILLED;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(fill);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final AdListener l = listener;
        if (l != null) {
            l.onAdOpened();
            l.onAdImpression();
        }
        StandIn.showFullScreen("AdMob", adUnitId, () -> {
            if (l != null) {
                l.onAdClicked();
                l.onAdLeftApplication();
            }
        }, () -> {
            if (l != null) l.onAdClosed();
        });
    }
}

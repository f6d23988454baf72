// Stand-in for Facebook Audience Network: an interstitial. show() reports displayed and an
// impression, a click on it clicked, its dismissal dismissed.
package com.facebook.ads;

import android.content.Context;

import adnetwork.StandIn;

public class InterstitialAd extends BaseAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
        StandIn.track(context);
    }

    @Override
    AdListener listener() {
        return listener;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        final InterstitialAdListener l = listener;
        if (l != null) {
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
        }
        StandIn.showFullScreen("Facebook", getPlacementId(), () -> {
            if (l != null) l.onAdClicked(this);
        }, () -> {
            if (l != null) l.onInterstitialDismissed(this);
        });
        return true;
    }
}

// Stand-in for the MoPub SDK: an interstitial. show() reports shown, a click on it clicked, its
// dismissal dismissed.
package com.mopub.mobileads;

import android.app.Activity;

import adnetwork.StandIn;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity is not kept here, while the real interstitial holds it to show the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MoPubErrorCode error = MoPubErrorCode.forUnit(adUnitId);
        StandIn.answer(adUnitId, () -> {
            ready = error == null;
            if (listener == null) return;
            if (ready) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, error);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        final InterstitialAdListener l = listener;
        if (l != null) l.onInterstitialShown(this);
        StandIn.showFullScreen("MoPub", adUnitId, () -> {
            if (l != null) l.onInterstitialClicked(this);
        }, () -> {
            if (l != null) l.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}

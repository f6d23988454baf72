// Stand-in for Facebook Audience Network: a rewarded video. show() logs an impression and reports
// the video completed; its dismissal closes it.
package com.facebook.ads;

import android.content.Context;

import adnetwork.StandIn;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        StandIn.track(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = AdError.forPlacement(placementId);
        StandIn.answer(placementId, () -> {
            loaded = error == null;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, error);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        final RewardedVideoAdListener l = listener;
        if (l != null) {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
        }
        StandIn.showFullScreen("Facebook rewarded", placementId, () -> {
            if (l != null) l.onAdClicked(this);
        }, () -> {
            if (l != null) l.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}

// Stand-in for Facebook Audience Network: a rewarded video. show() logs an impression and reports
// the video completed; its dismissal closes it.
package com.facebook.ads;

import android.content.Context;

import adnetwork.StandIn;

public class RewardedVideoAd extends BaseAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
        StandIn.track(context);
    }

    @Override
    AdListener listener() {
        return listener;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        final RewardedVideoAdListener l = listener;
        if (l != null) {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
        }
        StandIn.showFullScreen("Facebook rewarded", getPlacementId(), () -> {
            if (l != null) l.onAdClicked(this);
        }, () -> {
            if (l != null) l.onRewardedVideoClosed();
        });
        return true;
    }
}

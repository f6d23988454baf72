// Stand-in for Google Mobile Ads: the rewarded video. show() reports opened, started, completed;
// dismissing it rewards and closes.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

import adnetwork.StandIn;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and fill depends only on the ad unit id, while the real SDK sends the
     * request's targeting with the load.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        final int fill = StandIn.fill(adUnitId);
        StandIn.answer(adUnitId, () -> {
            loaded = fill == StandIn.FILLED;
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(fill);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final RewardedVideoAdListener l = listener;
        if (l != null) {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewardedVideoCompleted();
        }
        StandIn.showFullScreen("AdMob rewarded", adUnitId, () -> {
            if (l != null) l.onRewardedVideoAdLeftApplication();
        }, () -> {
            if (l == null) return;
            l.onRewarded(new RewardItem() {
            });
            l.onRewardedVideoAdClosed();
        });
    }
}

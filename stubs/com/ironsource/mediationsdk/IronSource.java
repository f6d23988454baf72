// Stand-in for the ironSource SDK. Its fill is decided by the app key given to init (an empty
// key is an invalid request, one containing "nofill" gets no fill); nothing fills before init.
// The rewarded video becomes available after init and again after each showing.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import adnetwork.StandIn;

public class IronSource {
    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedListener;
    private static boolean interstitialReady;
    private static boolean rewardedAvailable;

    public static void init(Activity activity, String key) {
        StandIn.track(activity);
        appKey = key;
        Log.i("IronSource", "init " + key);
        loadRewardedVideo();
    }

    /**
     * Only logs here, while the real SDK needs this call to resume its work for the activity.
     */
    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume " + activity);
    }

    /**
     * Only logs here, while the real SDK needs this call to pause its work for the activity.
     */
    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause " + activity);
    }

    private static IronSourceError error() {
        int fill = StandIn.fill(appKey);
        return fill == StandIn.FILLED ? null : new IronSourceError(fill == StandIn.NO_FILL ? 509 : 508, fill == StandIn.NO_FILL ? "No ads to show" : "Init failed");
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final IronSourceError error = error();
        StandIn.post(() -> {
            interstitialReady = error == null;
            if (interstitialListener == null) return;
            if (error == null) interstitialListener.onInterstitialAdReady();
            else interstitialListener.onInterstitialAdLoadFailed(error);
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placementName) {
        final InterstitialListener l = interstitialListener;
        if (!interstitialReady) {
            if (l != null) l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        interstitialReady = false;
        if (l != null) {
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
        }
        StandIn.showFullScreen("ironSource", placementName, () -> {
            if (l != null) l.onInterstitialAdClicked();
        }, () -> {
            if (l != null) l.onInterstitialAdClosed();
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    private static void loadRewardedVideo() {
        final boolean available = appKey != null && error() == null;
        StandIn.post(() -> {
            rewardedAvailable = available;
            if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(available);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo(final String placementName) {
        final RewardedVideoListener l = rewardedListener;
        if (!rewardedAvailable) {
            if (l != null) l.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        rewardedAvailable = false;
        if (l != null) {
            l.onRewardedVideoAvailabilityChanged(false);
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
        }
        StandIn.showFullScreen("ironSource rewarded", placementName, () -> {
            if (l != null) l.onRewardedVideoAdClicked(new Placement());
        }, () -> {
            if (l != null) {
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(new Placement());
                l.onRewardedVideoAdClosed();
            }
            loadRewardedVideo();
        });
    }

    /**
     * The size is ignored and the ad view added on load fills the layout, while the real SDK sizes
     * the banner by the ISBannerSize given.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        final IronSourceError error = error();
        StandIn.post(() -> {
            if (banner.listener == null) return;
            if (error != null) {
                banner.listener.onBannerAdLoadFailed(error);
                return;
            }
            banner.removeAllViews();
            banner.addView(StandIn.adView(banner.getContext(), "ironSource banner"), new FrameLayout.LayoutParams(-1, -1));
            banner.loaded = true;
            banner.listener.onBannerAdLoaded();
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.loaded = false;
        banner.listener = null;
        banner.removeAllViews();
    }
}

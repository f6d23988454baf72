/*
 * Adapts the Google Mobile Ads rewarded-video object to AdApi.AdProvider, translating
 * RewardedVideoAdListener events into AdApi.AdEventListener calls. requestAd() either reports a
 * ready ad at once or starts a load guarded by a handler timeout. The loaded, failed and timeout
 * paths share loading, loadFailed and errorReported, so onError is sent at most once per request.
 * show() re-attaches the listener and plays the ad, and the reward and close events update
 * rewarded and showing. Every close asks DefaultAdLoader to load the next reward video.
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps the instance from MobileAds.getRewardedVideoAdInstance. load() only fetches it, requestAd()
 * requests an ad.
 */
public class AdmobRewardVideoAd implements AdApi.AdProvider {
    private static final String LOG_TAG = "AdmodRewardVideoAd";

    /**
     * Obtained in load() only when an activity is available. While it is null, requestAd() returns
     * false and show() does nothing.
     */
    RewardedVideoAd rewardedVideoAd;

    PlacementInfo adConfig;
    AdApi.AdEventListener callback;

    /**
     * requestTime marks the start of the current request for isLoading(); loadTime stays zero
     * until an ad arrives and then starts the freshness window of isValid().
     */
    long requestTime;
    long loadTime;

    /**
     * loading is true from requestAd() until a load, failure or timeout; showing is true from
     * video start until reward, close or leaving the app.
     */
    boolean loading, showing = false;
    boolean rewarded = false;
    boolean loadFailed = false;
    /**
     * Limits onError to one call per request; only requestAd() resets it, not load().
     */
    boolean errorReported = false;
    /**
     * Set when requestAd() reports an ad that is already ready instead of loading a new one.
     */
    boolean cached = false;
    /**
     * Empty until a failure or timeout; requestAd() clears it when it starts a new request.
     */
    private String lastError = "";
    /**
     * Bound to the Looper of the constructing thread, which must have one; the timeout runs there.
     */
    private Handler handler = new Handler();

    public AdmobRewardVideoAd(PlacementInfo adConfig, AdApi.AdEventListener callback) {

        load(adConfig, callback);

    }

    @Override
    public PlacementInfo getConfig() {
        return adConfig;
    }

    @Override
    public String getAdType() {
        return "reward_video";
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK's isLoaded() together with the failure flag and the
        // freshness window.
        return rewardedVideoAd != null && !loadFailed && rewardedVideoAd.isLoaded() && isValid();
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public boolean isShowing() {

        return showing;

    }

    @Override
    public boolean isValid() {

        // Not yet loaded, or loaded less than 30 minutes ago.
        return loadTime == 0 || System.currentTimeMillis() - loadTime < AdTiming.EXPIRE_TIME;

    }

    @Override
    public boolean isLoading() {

        // Turns false once LOAD_TIMEOUT has passed since requestTime, even if the timeout runnable
        // has not run yet. For example, with requestTime at t it returns false from t +
        // LOAD_TIMEOUT on.
        return loading && System.currentTimeMillis() - requestTime < AdTiming.LOAD_TIMEOUT;

    }

    @Override
    public boolean isFailed() {
        return loadFailed;
    }

    // Reuses a ready ad (returning false) or starts a new load request (returning true).
    @Override
    public boolean requestAd() {

        if (rewardedVideoAd == null) {
            return false;
        }

        // A ready, fresh ad is reported at once and false is returned because no request was made.
        // callback is used here without a null check. isReady() stays false after any failure
        // until load() or a new request here clears loadFailed.
        if (isReady()) {
            cached = true;
            callback.onAdLoaded(this);
            return false;

        } else {
            cached = false;

            loadFailed = false;

            errorReported = false;

            AdRequest.Builder builder = new AdRequest.Builder();

            lastError = "";

            // Cancels any pending timeout from the previous request before arming a new one.
            handler.removeCallbacksAndMessages(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    LogUtils.i(LOG_TAG, "load timeout" + String.format(Locale.getDefault(),
                            "(tapId : %s, id : %s)",
                            getConfig().getPlanId(),
                            getConfig().getPlacementId()));

                    // A later ad still triggers onRewardedVideoAdLoaded, but loadFailed keeps
                    // isReady() false and errorReported suppresses onAdLoaded.
                    loadFailed = true;

                    loading = false;

                    lastError = "load timeout";

                    if (callback != null && !errorReported) {
                        errorReported = true;
                        callback.onError(AdmobRewardVideoAd.this, "load timeout");
                    }

                }
            }, AdTiming.LOAD_TIMEOUT);

            loading = true;
            requestTime = System.currentTimeMillis();

            // Re-attached on every request so the result reaches this wrapper even if another
            // listener was set on the same SDK object in the meantime.
            rewardedVideoAd.setRewardedVideoAdListener(adListener);

            rewardedVideoAd.loadAd(adConfig.getPlacementId(), builder.build());

        }

        // Reached only after a new load request has been issued.
        return true;

    }

    @Override
    public void show(boolean isMuted) {
        // isMuted has no effect here. Showing relies on the SDK object alone and is skipped when
        // there is none.
        if (rewardedVideoAd != null) {
            // Re-attached so the events of this showing come back to this wrapper.
            rewardedVideoAd.setRewardedVideoAdListener(adListener);
            rewardedVideoAd.show();
        }
    }

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {

            StrategyLoader loader = StrategyLoader.getInstance();
            MediationGroup mediation = loader.getMediationItem(adConfig.getPlanId());

            LogUtils.i(LOG_TAG,
                    (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                            "onAdLoaded" +
                            String.format(Locale.getDefault(),
                                    "(tapId : %s, id : %s)",
                                    getConfig().getPlanId(),
                                    getConfig().getPlacementId()));

            // Cancels the timeout so a successful load is not reported as a timeout.
            handler.removeCallbacksAndMessages(null);

            // Clears loading so isLoading() turns false once the ad has arrived.
            loading = false;

            // Starts the freshness window that isValid() checks.
            loadTime = System.currentTimeMillis();

            // An ad that comes after its timeout was reported is not reported as loaded.
            if (callback != null && !errorReported) {
                callback.onAdLoaded(AdmobRewardVideoAd.this);
            }

        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtils.i("AdmobRewardVideoAd", "onLoggingImpression" + String.format(Locale.getDefault(),
                    "(tapId : %s, id : %s)",
                    getConfig().getPlanId(),
                    getConfig().getPlacementId()));

            // Opening the video counts as the impression.
            if (callback != null) {
                callback.onLoggingImpression(AdmobRewardVideoAd.this);
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            // Cleared at start, so isRewarded() reflects only the current showing.
            rewarded = false;
            showing = true;

        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtils.i("AdmobRewardVideoAd", "onAdClosed" + String.format(Locale.getDefault(),
                    "(tapId : %s, id : %s)",
                    getConfig().getPlanId(),
                    getConfig().getPlacementId()));

            showing = false;

            if (callback != null) {
                callback.onAdClose(AdmobRewardVideoAd.this);
            }

            // Runs after the close callback on every close, whether or not a reward was earned.
            DefaultAdLoader.getInstance().loadRewardVideo();

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            LogUtils.i("AdmobRewardVideoAd", "onRewardVideoComplete" + String.format(Locale.getDefault(),
                    "(tapId : %s, id : %s)",
                    getConfig().getPlanId(),
                    getConfig().getPlacementId()));

            // Ends showing before the callback, so isShowing() already returns false inside
            // onRewardVideoComplete.
            showing = false;

            rewarded = true;

            if (callback != null) {
                callback.onRewardVideoComplete(AdmobRewardVideoAd.this);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogUtils.i("AdmobRewardVideoAd", "onAdClicked" + String.format(Locale.getDefault(),
                    "(tapId : %s, id : %s)",
                    getConfig().getPlanId(),
                    getConfig().getPlacementId()));

            // Leaving the application is reported as a click and ends showing.
            showing = false;

            if (callback != null) {
                callback.onAdClicked(AdmobRewardVideoAd.this);
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            StrategyLoader loader = StrategyLoader.getInstance();
            MediationGroup mediation = loader.getMediationItem(adConfig.getPlanId());

            LogUtils.i(LOG_TAG,
                    (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                            "onError " + "(tapId : " + adConfig.getPlanId() + "), " +
                            "(id : " + adConfig.getPlacementId() + "): " +
                            AdUtils.getErrorMessage(errorCode));

            handler.removeCallbacksAndMessages(null);

            loadFailed = true;

            // For example, error code 0 gives "1_0_" followed by AdUtils.getErrorMessage(0).
            lastError = "1_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);

            if (callback != null && !errorReported) {
                errorReported = true;
                callback.onError(AdmobRewardVideoAd.this, AdUtils.getErrorMessage(errorCode));
            }

            // Cleared after the callback, so during onError isLoading() can still return true.
            loading = false;

        }

        // Playback completion reports nothing; the reward is reported from onRewarded().
        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    @Override
    public void load(final PlacementInfo config, AdApi.AdEventListener callback) {

        // Cancels any pending timeout even when the activity check below returns early.
        handler.removeCallbacksAndMessages(null);

        // Without an activity nothing is reset. On first construction rewardedVideoAd stays null,
        // so requestAd() returns false.
        if (AdContextProvider.getActivity() == null) return;

        this.adConfig = config;
        this.callback = callback;

        // errorReported and lastError are left as they are; requestAd() resets them when it starts
        // a new request.
        loadFailed = false;
        loading = false;
        showing = false;
        rewarded = false;
        cached = false;

        requestTime = 0;
        loadTime = 0;

        // The listener is not attached here; requestAd() and show() attach it before use.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdContextProvider.getActivity());

    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {

        // Returns no view holder; display goes through show().
        return null;

    }

    @Override
    public boolean isFromCache() {
        return cached;
    }

    @Override
    public void setFromCache(boolean fromCache) {
        // cached is set directly here and returned by isFromCache().
        this.cached = fromCache;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Object getRawAd() {

        return null;
    }

}

/*
 * Wraps the rewarded video ad of the Google Mobile Ads SDK as an AdProvider so the mediation code
 * can request, show and check it like any other source. load binds the placement and callback and
 * gets the SDK instance for the current activity. requestAd either reports a loaded ad that is
 * still valid at once or starts a new load guarded by a 30 s timeout posted on its own Handler.
 * The SDK listener updates the flags and forwards each event to the AdEventListener; errorNotified
 * lets a timeout and a load failure give at most one onError per request.
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdConstants.AdType;
import com.ads.mediation.AdApi.AdViewHolder;
import com.ads.mediation.AdApi.AdEventListener;
import com.ads.mediation.AdApi.AdProvider;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

public class GoogleAdxRewardAd implements AdProvider {
    private static final String TAG = "GoogleAdxRewardVideoAd";
    RewardedVideoAd rewardedVideoAd;
    PlacementInfo config;
    AdEventListener callback;
    /**
     * These flags are shared by requestAd, the timeout runnable and the SDK listener.
     * errorNotified is reset on each new load so that each request can report one error.
     */
    boolean loading, playing = false, rewarded = false, failed = false, errorNotified = false, fromCache = false;
    /**
     * requestTime is set when a load starts and fetchTime when it succeeds. Zero means not set
     * yet.
     */
    long requestTime, fetchTime;
    private String errorMsg = "";
    /**
     * Bound to the Looper of the thread that builds this object. It only ever holds the timeout
     * runnable, so removeCallbacksAndMessages(null) cancels exactly that.
     */
    private Handler handler = new Handler();

    /**
     * The constructor only binds the slot and gets the SDK instance. No request is sent until
     * requestAd runs. With no current activity, every field stays unset.
     */
    public GoogleAdxRewardAd(PlacementInfo config, AdEventListener callback) {
        load(config, callback);
    }

    @Override
    public String getAdType() {
        return AdType.REWARD_VIDEO;
    }

    @Override
    public PlacementInfo getConfig() {
        return config;
    }

    @Override
    public boolean isReady() {
        // A failed flag rules the ad out even when the SDK reports it as loaded, and so does an
        // expired fetch.
        return rewardedVideoAd != null && !failed && rewardedVideoAd.isLoaded() && isValid();
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public boolean isShowing() {
        return playing;
    }

    // A loaded ad stays usable for a limited time after it was fetched.
    @Override
    public boolean isValid() {
        // fetchTime 0 passes, so an ad that was never fetched doesn't count as expired. Fetched 10
        // minutes ago: 600,000 < 1,800,000, so valid. After 31 minutes it is not valid.
        return fetchTime == 0 || System.currentTimeMillis() - fetchTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public boolean isLoading() {
        // The flag alone is not enough. A request started 31 s ago with no callback yet reads as
        // not loading.
        return loading && System.currentTimeMillis() - requestTime < AdTiming.LOAD_TIMEOUT;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public boolean requestAd() {
        // Returns true only when a new load starts. It returns false when load found no activity
        // and left the SDK instance null, and also when a ready ad is reported from cache.
        if (rewardedVideoAd != null) {
            if (isReady()) {
                // The onAdLoaded callback runs synchronously inside requestAd here.
                fromCache = true;
                callback.onAdLoaded(this);
            } else {
                fromCache = false;
                failed = false;
                errorNotified = false;
                final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                errorMsg = "";
                // Cancels any earlier timeout before posting a new one, so only one can fire per
                // request.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                        failed = true;
                        loading = false;
                        // Skips onError if the SDK already reported a failure for this request.
                        if (callback != null && !errorNotified) {
                            errorNotified = true;
                            callback.onError(GoogleAdxRewardAd.this, "load timeout");
                        }
                    }
                }, AdTiming.LOAD_TIMEOUT);
                loading = true;
                requestTime = System.currentTimeMillis();
                // The listener is set again before each load and each show, so events go to this
                // wrapper's listener.
                rewardedVideoAd.setRewardedVideoAdListener(adListener);
                rewardedVideoAd.loadAd(config.getPlacementId(), builder.build());
                return true;
            }
        }
        return false;
    }

    @Override
    public void show(boolean muted) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.setRewardedVideoAdListener(adListener);
            rewardedVideoAd.show();
        }
    }

    @Override
    public void load(PlacementInfo config, AdEventListener callback) {
        // Pending timeouts are cancelled even when load returns early.
        handler.removeCallbacksAndMessages(null);
        // With no current activity, load returns before assigning anything, so config, callback
        // and the SDK instance keep their earlier values. They stay null on a new object, and
        // requestAd then returns false.
        if (AdContextProvider.getActivity() == null) return;
        this.config = config;
        this.callback = callback;
        failed = false;
        loading = false;
        playing = false;
        rewarded = false;
        fromCache = false;
        requestTime = 0;
        fetchTime = 0;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdContextProvider.getActivity());
    }

    @Override
    public String getLastError() {
        return errorMsg;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        return null;
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The log prefix shows the plan id for plan ids containing "default" and the group's
            // request count for the others.
            MediationGroup entry = StrategyLoader.getInstance().getMediationItem(config.getPlanId());
            LogUtils.i(TAG,
                    (entry == null ? "" : "[index : " + (config.getPlanId().contains("default") ? config.getPlanId() : entry.getRequestCount()) + "]") +
                            "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            // The load finished, so the pending timeout must not fire any more.
            handler.removeCallbacksAndMessages(null);
            loading = false;
            // Starts the expiry window that isValid checks.
            fetchTime = System.currentTimeMillis();
            // An ad that comes after its timeout was reported is not reported as loaded.
            if (callback != null && !errorNotified) callback.onAdLoaded(GoogleAdxRewardAd.this);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtils.i(TAG, "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            if (callback != null) callback.onLoggingImpression(GoogleAdxRewardAd.this);
        }

        @Override
        public void onRewardedVideoStarted() {
            // A new playback clears rewarded, so isRewarded reads false until onRewarded fires.
            rewarded = false;
            playing = true;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtils.i(TAG, "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            playing = false;
            if (callback != null) callback.onAdClose(GoogleAdxRewardAd.this);
            // Closing the ad starts a new default reward video load.
            DefaultAdLoader.getInstance().loadRewardVideo();
        }

        @Override
        public void onRewarded(RewardItem item) {
            LogUtils.i(TAG, "onRewardVideoComplete" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            playing = false;
            // From here isRewarded returns true until a new playback starts or load resets it.
            rewarded = true;
            if (callback != null) callback.onRewardVideoComplete(GoogleAdxRewardAd.this);
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            // Leaving the app is reported as a click and ends playback.
            playing = false;
            if (callback != null) callback.onAdClicked(GoogleAdxRewardAd.this);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            MediationGroup entry = StrategyLoader.getInstance().getMediationItem(config.getPlanId());
            LogUtils.i(TAG,
                    (entry == null ? "" : "[index : " + (config.getPlanId().contains("default") ? config.getPlanId() : entry.getRequestCount()) + "]") +
                            "onError (tapId : " + config.getPlanId() + "), (id : " + config.getPlacementId() + "): " + AdUtils.getErrorMessage(errorCode));
            handler.removeCallbacksAndMessages(null);
            // Setting failed makes isReady return false until the next requestAd clears it.
            failed = true;
            // getLastError returns this value. For example, error code 3 gives "6_3_" followed by the
            // message.
            errorMsg = "6_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);
            if (callback != null && !errorNotified) {
                errorNotified = true;
                callback.onError(GoogleAdxRewardAd.this, AdUtils.getErrorMessage(errorCode));
            }
            // loading is cleared only after the callback, so isLoading can still return true while
            // onError runs.
            loading = false;
        }
    };
}

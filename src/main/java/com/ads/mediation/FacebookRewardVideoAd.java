/*
 * Adapts a Facebook RewardedVideoAd to the AdProvider contract. load destroys any earlier ad,
 * resets state and attaches a listener; requestAd starts the SDK load and arms a timeout on the
 * Handler; the SDK callbacks then forward load, error, impression, click, reward and close events
 * to the AdEventListener. The flags shown, rewarded, failed, loading and errorReported and the two
 * timestamps are shared by the callbacks, the timeout runnable and query methods such as isReady
 * and isLoading. Calls go in the order load, requestAd, then show once isReady is true, and show
 * defers the SDK call by 100 ms.
 */
package com.ads.mediation;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps one Facebook RewardedVideoAd. show shows the ad once it is ready.
 */
public class FacebookRewardVideoAd implements AdProvider {

    /**
     * Replaced on every load; the previous ad is destroyed and its listener set to null first.
     */
    RewardedVideoAd rewardedAd;
    /**
     * Current listener; each SDK callback compares it with the listener captured when its load
     * ran.
     */
    AdEventListener listener;
    PlacementInfo slot;
    /**
     * True from the delayed show call until onRewardedVideoClosed; isShowing returns it.
     */
    boolean shown = false;
    long loadedTime;
    /**
     * Set by onRewardedVideoCompleted; load does not reset it, so it stays true across reloads of
     * the same instance.
     */
    boolean rewarded = false;
    boolean loading = false;
    boolean errorReported = false;
    /**
     * Time of the last requestAd; isLoading measures the timeout window from it.
     */
    long loadStartTime;
    boolean failed = false;
    private String errorInfo = "";
    private Handler handler = new Handler();
    boolean fromCache = false;

    /**
     * Runs a full load, so the new RewardedVideoAd exists but no request has started.
     */
    public FacebookRewardVideoAd(PlacementInfo slot, AdEventListener listener) {
        load(slot, listener);
    }

    @Override
    public PlacementInfo getConfig() {
        return slot;
    }

    @Override
    public String getAdType() {
        return "reward_video";
    }

    @Override
    public boolean isReady() {
        // Requires no failure, an ad the SDK reports as loaded, and isValid, so a cached ad older
        // than 30 minutes is never ready.
        return !failed && rewardedAd.isAdLoaded() && isValid();
    }

    @Override
    public void show(boolean muted) {
        // When the ad is not ready the call is ignored and no callback is made.
        if (isReady()) {
            // The new Handler posts to the calling thread's Looper. isReady is checked now, not
            // when the runnable runs 100 ms later, and shown turns true only after
            // rewardedAd.show() returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.show();
                    shown = true;
                }
            }, 100);
        }
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean isValid() {
        // A loadedTime of 0 means nothing has loaded yet, which counts as valid; otherwise the ad
        // is valid while less than AdTiming.EXPIRE_TIME ms have passed since onAdLoaded.
        return loadedTime == 0 || System.currentTimeMillis() - loadedTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public boolean isLoading() {
        // Stops reporting loading 30000 ms after requestAd, even if no callback ever cleared the
        // flag.
        return loading && System.currentTimeMillis() - loadStartTime < AdTiming.LOAD_TIMEOUT;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean requestAd() {
        // Taken first so the isLoading window starts with this request.
        loadStartTime = System.currentTimeMillis();
        loading = true;
        errorInfo = "";
        // A retry starts clean, so its own result counts.
        failed = false;
        errorReported = false;
        rewardedAd.loadAd();
        // Drops a timeout from an earlier request so only one is pending.
        handler.removeCallbacksAndMessages(null);
        // After AdTiming.LOAD_TIMEOUT ms without an answer, marks the request failed, clears
        // loading and reports "load timeout" once; errorInfo stays empty in that case, since
        // requestAd cleared it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("FBRewardVideoAd", "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                failed = true;
                loading = false;
                if (listener != null) {
                    if (!errorReported) {
                        errorReported = true;
                        listener.onError(FacebookRewardVideoAd.this, "load timeout");
                    }
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // Always true; results arrive through the listener.
        return true;
    }

    @Override
    public void load(PlacementInfo slot, AdEventListener listener) {
        this.listener = listener;
        this.slot = slot;
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd.setAdListener(null);
        }
        // An earlier request's timeout does not reach the new ad.
        handler.removeCallbacksAndMessages(null);
        // Resets per-load state. errorInfo is cleared by requestAd instead, and rewarded is kept.
        failed = false;
        loading = false;
        shown = false;
        fromCache = false;
        errorReported = false;
        loadStartTime = 0;
        loadedTime = 0;
        // Built from the new slot's placement id; a null slot throws here.
        rewardedAd = new RewardedVideoAd(AdContextProvider.getContext(), this.slot.getPlacementId());
        // Each callback below sees the listener passed to this load call, and comparing it with
        // the field tells whether a later load has taken over.
        rewardedAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                LogUtils.i("FBRewardVideoAd", "onRewardedVideoCompleted" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (FacebookRewardVideoAd.this.listener == listener) {
                        listener.onRewardVideoComplete(FacebookRewardVideoAd.this);
                    }
                }
                // Set even when the listener check fails, so isRewarded still turns true.
                rewarded = true;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.i("FBRewardVideoAd", "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (FacebookRewardVideoAd.this.listener == listener) {
                        listener.onLoggingImpression(FacebookRewardVideoAd.this);
                    }
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtils.i("FBRewardVideoAd", "onRewardedVideoClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (FacebookRewardVideoAd.this.listener == listener) {
                        listener.onAdClose(FacebookRewardVideoAd.this);
                    }
                }
                // Cleared after notifying, so isShowing still reports true while the listener
                // handles onAdClose.
                shown = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the log line depends on the listener still being current; the failure flags
                // below are set regardless.
                if (FacebookRewardVideoAd.this.listener == listener) {
                    LogUtils.i("FBRewardVideoAd", "onError" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()) + ": " + adError.getErrorMessage());
                }
                handler.removeCallbacksAndMessages(null);
                failed = true;
                errorInfo = "2_" + adError.getErrorCode() + "_" + adError.getErrorMessage();
                if (listener != null) {
                    // Reports once per request, and only to a listener that is still current.
                    if (FacebookRewardVideoAd.this.listener == listener && !errorReported) {
                        errorReported = true;
                        listener.onError(FacebookRewardVideoAd.this, adError.getErrorMessage());
                    }
                }
                // Cleared last, so isLoading can still report true while the listener handles
                // onError.
                loading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (FacebookRewardVideoAd.this.listener == listener) {
                    LogUtils.i("FBRewardVideoAd", "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                }
                // Cancels the timeout so a successful load is not later reported as timed out.
                handler.removeCallbacksAndMessages(null);
                // Starts the 30-minute validity window checked by isValid.
                loadedTime = System.currentTimeMillis();
                loading = false;
                // An ad that comes after its timeout was reported is not reported as loaded.
                if (listener != null && !errorReported) {
                    if (FacebookRewardVideoAd.this.listener == listener) {
                        listener.onAdLoaded(FacebookRewardVideoAd.this);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.i("FBRewardVideoAd", "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (FacebookRewardVideoAd.this.listener == listener) {
                        listener.onAdClicked(FacebookRewardVideoAd.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean isFromCache() {
        // Returns the value last given to setFromCache; load resets it to false.
        return fromCache;
    }

    @Override
    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public String getLastError() {
        return errorInfo;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        return null;
    }

    @Override
    public Object getRawAd() {
        return null;
    }
}

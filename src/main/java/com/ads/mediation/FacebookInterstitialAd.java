/*
 * Adapts a Facebook InterstitialAd to the mediation AdProvider interface. load resets the state
 * and builds a new ad and listener. requestAd arms a 30-second timeout and starts the request.
 * show hands the wrapped ad to AdPresenter only when isReady holds: not failed, loaded by the SDK,
 * and loaded less than 30 minutes ago. The SDK listener updates the shared flags and forwards
 * events only to the callback captured by the current load, and errorReported lets the timeout or
 * the first error, not both, reach onError. A static ImpressionCallback, shared by all instances,
 * also hears every impression.
 */
package com.ads.mediation;

import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps a Facebook InterstitialAd. isShowing reports an impression not yet dismissed.
 */
public class FacebookInterstitialAd implements AdProvider {

    private AdEventListener callback;
    private PlacementInfo placement;
    /**
     * Wraps interstitialAd for AdPresenter; it is rebuilt together with the ad on each load.
     */
    private Interstitial adWrapper;
    private boolean shown;
    /**
     * Time of the latest onAdLoaded in ms; 0 means none since load, which isValid counts as valid.
     */
    private long loadedAt;
    private long loadStartedAt;
    private Handler handler = new Handler();
    boolean failed = false;
    /**
     * Set from outside through setFromCache and cleared by load; isFromCache only reports it.
     */
    boolean fromCache = false;
    private boolean loading = false;
    private InterstitialAd interstitialAd;
    private boolean errorReported = false;
    private String errorCode = "";

    /**
     * Static, so one callback serves every instance and outlives each load.
     */
    private static ImpressionCallback listener;
    private static final String TAG = "FBInterstitialAd";

    public FacebookInterstitialAd(PlacementInfo placement, AdEventListener callback) {
        load(placement, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return placement;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean requestAd() {
        // The start time bounds the 30 s window checked by isLoading.
        loadStartedAt = System.currentTimeMillis();
        loading = true;
        errorCode = "";
        // A retry starts clean, so its own result counts.
        failed = false;
        errorReported = false;
        // Drops any earlier timeout, so only one is pending per instance.
        handler.removeCallbacksAndMessages(null);
        // Fires 30 s after the request unless onAdLoaded or onError cancels it first. It sets
        // failed, so even if the ad loads later, isReady stays false until the next requestAd
        // clears the flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
                failed = true;
                loading = false;
                if (callback != null && !errorReported) {
                    errorReported = true;
                    callback.onError(FacebookInterstitialAd.this, "load timeout");
                }
            }
        }, 30 * 1000);

        // Started last, so an SDK callback always finds the flags reset and a timeout to cancel.
        interstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean isReady() {
        // For an ad loaded at t, this is true at t + 29 min if the SDK still holds the ad, and
        // false from t + 30 min on because isValid fails.
        return !failed && interstitialAd.isAdLoaded() && isValid();
    }

    @Override
    public boolean isRewarded() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean isValid() {
        // The window is strictly under 1,800,000 ms since loadedAt, so exactly 30 minutes already
        // counts as expired.
        return loadedAt == 0 || System.currentTimeMillis() - loadedAt < 1000 * 60 * 30;
    }

    @Override
    public boolean isLoading() {
        // Stays false once 30000 ms have passed since requestAd, even if the flag was never
        // cleared; a load started at t reads false at t + 31000.
        return loading && System.currentTimeMillis() - loadStartedAt < 30 * 1000;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    /**
     * Replaces the callback for all instances at once, because the field is static.
     */
    public static void setImpressionCallback(ImpressionCallback impressionCallback) {
        FacebookInterstitialAd.listener = impressionCallback;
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
    public String getLastError() {
        return errorCode;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        // No view holder: an interstitial is presented through show, not as an embedded view.
        return null;
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    public static void clearImpressionCallback() {
        FacebookInterstitialAd.listener = null;
    }

    @Override
    public void show(boolean muted) {
        // Does nothing when isReady is false; AdPresenter receives the opposite of muted.
        if (isReady()) {
            AdPresenter.showAd(adWrapper, !muted);
        }
    }

    @Override
    public void load(PlacementInfo placement, final AdEventListener callback) {
        this.placement = placement;
        this.callback = callback;
        // The previous ad is destroyed and its listener detached before a new one is built, and
        // the per-load flags below go back to their start values.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd.setAdListener(null);
        }
        failed = false;
        loading = false;
        shown = false;
        fromCache = false;
        errorReported = false;
        loadStartedAt = 0;
        // With loadedAt back at 0, isValid is true until the next onAdLoaded.
        loadedAt = 0;
        // Builds a new SDK ad on each load for the placement id, using the context from
        // AdContextProvider.
        interstitialAd = new InterstitialAd(AdContextProvider.getContext(), placement.getPlacementId());
        adWrapper = new FacebookInterstitial(interstitialAd);

        interstitialAd.setAdListener(new InterstitialAdListener() {

            // Empty; shown is set by onLoggingImpression instead.
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtils.i(TAG, "onAdClose" +
                        String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                // Forwarded only to the callback of the current load.
                if (callback != null && FacebookInterstitialAd.this.callback == callback)
                    callback.onAdClose(FacebookInterstitialAd.this);
                // Clearing shown on dismiss limits isShowing to the span between impression and
                // dismissal.
                shown = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(FacebookInterstitialAd.this.placement.getPlanId());
                if (FacebookInterstitialAd.this.callback == callback)
                    LogUtils.i(TAG, (entry == null ? "" : "[index : " + entry.getRequestCount() + "]")
                            + "onError" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                            getConfig().getPlacementId()) + ": " + adError.getErrorMessage());

                // Cancels the timeout so it cannot report a second failure.
                handler.removeCallbacksAndMessages(null);
                // Marks the load as failed, so isReady and isFailed reflect it even if no callback
                // is current.
                failed = true;
                // Stored as 2_<code>_<message>, as in the banner: code 5 with message abc gives
                // 2_5_abc. The callback receives a longer text instead.
                errorCode = "2_" + adError.getErrorCode() + "_" + adError.getErrorMessage();
                if (callback != null && FacebookInterstitialAd.this.callback == callback) {
                    if (!errorReported) {
                        errorReported = true;
                        callback.onError(FacebookInterstitialAd.this, "FBInterstitialAd, code : "
                                + adError.getErrorCode() + " msg : " + adError.getErrorMessage());
                    }
                }
                // Cleared after the callback has run, so isLoading can still read true inside
                // onError.
                loading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(FacebookInterstitialAd.this.placement.getPlanId());
                if (FacebookInterstitialAd.this.callback == callback)
                    LogUtils.i(TAG, interstitialAd + (entry == null ? "" : "[index : " + entry.getRequestCount() + "]") + "onAdLoaded"
                            + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                // Cancels the timeout before the freshness window starts.
                handler.removeCallbacksAndMessages(null);
                // Starts the 30-minute freshness window used by isValid and isReady.
                loadedAt = System.currentTimeMillis();
                loading = false;
                // An ad that comes after its timeout was reported is not reported as loaded.
                if (callback != null && FacebookInterstitialAd.this.callback == callback && !errorReported)
                    callback.onAdLoaded(FacebookInterstitialAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(),
                        "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (callback != null && FacebookInterstitialAd.this.callback == callback)
                    callback.onAdClicked(FacebookInterstitialAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.i(TAG, "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
                // Set before the callbacks run, so they already see isShowing true.
                shown = true;
                if (callback != null && FacebookInterstitialAd.this.callback == callback)
                    callback.onLoggingImpression(FacebookInterstitialAd.this);
                // The static callback hears impressions from every instance, with no check on
                // which load produced them.
                if (listener != null)
                    listener.onImpression();
            }
        });
    }

    /**
     * Single-method callback held in the static listener field.
     */
    public interface ImpressionCallback {
        void onImpression();
    }


}

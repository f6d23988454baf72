/*
 * Loads one AdMob unified native ad for a placement and reports the outcome to an AdEventListener.
 * load(), which the constructor also runs, resets the per-load state and builds an AdLoader whose
 * callbacks write nativeAd, loadTime, lastError and loadFailed. requestAd() then arms a handler
 * timeout and starts the request. The first result either removes the timer or is the timer
 * firing, and errorReported lets only one onError through per load. The show and view-holder
 * methods are empty or return false or null; the loaded ad leaves through getRawAd().
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps an AdLoader for one unified native ad. isReady() is always false here; the loaded ad is
 * handed out through getRawAd().
 */
public class AdmobNativeAdWrapper implements AdApi.AdProvider {
    private static final String LOG_TAG = "AdmobNativeAd";
    private AdLoader adLoader;
    /**
     * Null from load() until the loaded callback stores the ad.
     */
    private UnifiedNativeAd nativeAd;

    boolean loadFailed = false;

    private PlacementInfo adConfig;
    /**
     * The listener of the latest load. Loaded and click callbacks compare their captured listener
     * with it so that results for an earlier listener are dropped.
     */
    private AdApi.AdEventListener callback;
    /**
     * Wall-clock time of the last successful load, reset to 0 by load().
     */
    private long loadTime;

    /**
     * Built with no arguments, so the timeout runs on the looper of the thread that constructed
     * the wrapper.
     */
    private Handler handler = new Handler();
    private boolean errorReported = false;
    /**
     * Holds "1_<code>_<message>" after an AdMob failure, so code 2 gives "1_2_network error". It
     * stays "" after a timeout or a success.
     */
    private String lastError = "";

    public AdmobNativeAdWrapper(PlacementInfo adConfig, AdApi.AdEventListener callback) {
        load(adConfig, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return adConfig;
    }

    @Override
    public String getAdType() {
        return "native";
    }

    // Starts a load request; reports an error if nothing arrives within 30 seconds.
    @Override
    public boolean requestAd() {
        // Drops any earlier timeout, so only one 30-second timer is pending per request.
        handler.removeCallbacksAndMessages(null);

        // Fires only if no load result removed it within 30 000 ms. It marks the load failed and
        // reports at most one error.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Also logs errorReported, which shows whether a failure was already reported
                // before the timer fired.
                LogUtils.i(LOG_TAG, "load timeout" + String.format(Locale.getDefault(),
                        "(tapId : %s, id : %s, isCallError : %s)",
                        getConfig().getPlanId(),
                        getConfig().getPlacementId(),
                        errorReported));

                loadFailed = true;
                if (callback != null && !errorReported) {
                    errorReported = true;
                    callback.onError(AdmobNativeAdWrapper.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);

        // The timer is posted before the request, so any result callback finds it and removes it.
        adLoader.loadAd(new AdRequest.Builder().build());

        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show(boolean isMuted) {

    }

    @Override
    public boolean isRewarded() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isValid() {

        // True until a load fails or times out.
        return !loadFailed;
    }

    @Override
    public boolean isLoading() {

        // False until an AdLoader exists, and afterwards whatever the loader reports.
        return adLoader != null && adLoader.isLoading();

    }

    @Override
    public boolean isFailed() {
        return loadFailed;
    }

    @Override
    public void load(final PlacementInfo config, final AdApi.AdEventListener callback) {
        // Resets all request state and builds a new AdLoader. No request starts here; requestAd()
        // starts it.
        loadTime = 0;
        this.adConfig = config;
        this.callback = callback;
        lastError = "";
        loadFailed = false;

        errorReported = false;
        nativeAd = null;

        // The placement id serves as the AdMob ad unit id, and the context comes from
        // AdContextProvider.
        adLoader = new AdLoader.Builder(AdContextProvider.getContext(), config.getPlacementId())
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(3)
                        .build())
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                        // nativeAd stays null until this runs. getRawAd() wraps whatever value is
                        // current.
                        loadTime = System.currentTimeMillis();

                        nativeAd = ad;

                        StrategyLoader loader = StrategyLoader.getInstance();
                        // Used only for the log prefix. The index is the plan id itself when it
                        // contains "default", otherwise the group's request count, and there is no
                        // prefix when no group exists.
                        MediationGroup mediation = loader.getMediationItem(adConfig.getPlanId());

                        LogUtils.i(LOG_TAG,
                                (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                                        "onAdLoaded" +
                                        String.format(Locale.getDefault(),
                                                "(tapId : %s, id : %s)",
                                                getConfig().getPlanId(),
                                                getConfig().getPlacementId()));

                        handler.removeCallbacksAndMessages(null);

                        // Also skipped once an error was reported, so an ad arriving after a
                        // timeout never produces onAdLoaded after onError.
                        if (callback != null && !errorReported && AdmobNativeAdWrapper.this.callback == callback) {
                            callback.onAdLoaded(AdmobNativeAdWrapper.this);
                        }

                    }
                })
                .withAdListener(new AdListener() {
                    // Closed, left-application, opened and impression events stop at the
                    // AdListener base; only clicks and failures reach the listener.
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        StrategyLoader loader = StrategyLoader.getInstance();
                        MediationGroup mediation = loader.getMediationItem(adConfig.getPlanId());

                        // Only the log is limited to the current listener. The error state below
                        // is written on every failure callback.
                        if (AdmobNativeAdWrapper.this.callback == callback) {
                            LogUtils.i(LOG_TAG,
                                    this +
                                            (mediation == null ? "" : "[index : " + mediation.getRequestCount() + "]") +
                                            "onError " +
                                            "(tapId : " + adConfig.getPlanId() + ", " +
                                            "id : " + adConfig.getPlacementId() + "): " +
                                            AdUtils.getErrorMessage(errorCode));
                        }

                        lastError = "1_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);

                        loadFailed = true;

                        handler.removeCallbacksAndMessages(null);

                        // errorReported limits this to one report per load, whichever of timeout
                        // or failure comes first.
                        if (callback != null && !errorReported) {
                            errorReported = true;
                            callback.onError(AdmobNativeAdWrapper.this, AdUtils.getErrorMessage(errorCode));
                        }

                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtils.i(LOG_TAG, "onAdClicked" + String.format(Locale.getDefault(),
                                "(tapId : %s, id : %s)",
                                getConfig().getPlanId(),
                                getConfig().getPlacementId()));

                        super.onAdClicked();

                        // Unlike onAdLoaded, a click is forwarded even after an error was
                        // reported.
                        if (callback != null && AdmobNativeAdWrapper.this.callback == callback) {
                            callback.onAdClicked(AdmobNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                }).build();
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {

        // There is no view holder; a native binder renders the ad from getRawAd() instead.
        return null;

    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public void setFromCache(boolean fromCache) {

    }

    @Override
    public String getLastError() {
        return lastError;
    }

    /**
     * Before a successful load the wrapper holds null, so its text getters return "" and getRating
     * returns null.
     */
    @Override
    public Object getRawAd() {
        // Returns a new wrapper on every call, around the current nativeAd.
        return new AdmobNativeAd(nativeAd);
    }

}

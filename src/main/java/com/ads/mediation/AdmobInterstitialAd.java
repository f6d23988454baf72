/*
 * Wraps one Google Mobile Ads InterstitialAd behind the AdApi.AdProvider contract, turning the
 * SDK's listener events into calls on an AdApi.AdEventListener. The constructor runs load(), which
 * builds a fresh InterstitialAd and listener. requestAd() then starts a load and arms a timeout on
 * the handler. Success, failure and timeout each cancel or preempt the others through the removed
 * handler messages and errorReported, so a request ends in one outcome. The flags loaded,
 * loadFailed, opened and loadTime drive isReady(), isShowing() and isValid(), and show() hands the
 * ad wrapper to AdPresenter.
 */
package com.ads.mediation;

import android.os.Handler;
import android.os.Looper;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

public class AdmobInterstitialAd implements AdApi.AdProvider {

    private static final String LOG_TAG = "AdmobInterstitialAd";

    /**
     * Replaced with a new instance on every load(); the previous instance has its listener
     * detached first.
     */
    private InterstitialAd interstitialAd;

    /**
     * AdMobInterstitial wrapper around interstitialAd, rebuilt with it in load() and passed to
     * AdPresenter.showAd() by show().
     */
    private Interstitial adWrapper;

    private PlacementInfo adConfig;

    private AdApi.AdEventListener callback;

    private long requestTime;

    /**
     * Zero until onAdLoaded stamps it; zero makes isValid() true, so an ad that has not loaded
     * never counts as expired.
     */
    private long loadTime;

    private boolean opened = false;

    /**
     * Set by the timeout and by onAdFailedToLoad. Only load() clears it, so once it is set
     * isReady() stays false until load() runs again.
     */
    boolean loadFailed = false;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object, which must have one; timeout runnables run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Limits a request to one onError: whichever of the timeout and onAdFailedToLoad comes first
     * reports, and a later onAdLoaded is suppressed. Reset by requestAd().
     */
    private boolean errorReported = false;

    /**
     * Empty until a load failure sets it to 1_<code>_<message>; requestAd() clears it, and a
     * timeout leaves it unchanged.
     */
    private String lastError = "";

    /**
     * load() builds the SDK object here, so requestAd() can be called straight after construction.
     */
    public AdmobInterstitialAd(PlacementInfo adConfig, AdApi.AdEventListener callback) {
        load(adConfig, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return adConfig;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    // Starts a load request; reports an error if nothing arrives within 30 seconds.
    @Override
    public boolean requestAd() {

        requestTime = System.currentTimeMillis();

        AdRequest.Builder builder = new AdRequest.Builder();

        errorReported = false;

        lastError = "";

        // Drops any timeout still pending from an earlier request, so only this request's timeout
        // can fire.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                LogUtils.i(LOG_TAG, "load timeout" + String.format(Locale.getDefault(),
                        "(tapId : %s, id : %s, isCallError : %s)",
                        getConfig().getPlanId(),
                        getConfig().getPlacementId(),
                        errorReported));

                // Marks the ad failed even if the SDK delivers it later: onAdLoaded still runs,
                // but isReady() stays false.
                loadFailed = true;

                if (callback != null && !errorReported) {
                    errorReported = true;
                    callback.onError(AdmobInterstitialAd.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);


        interstitialAd.loadAd(builder.build());

        // Returns true on every call; failures surface only through the callback.
        return true;
    }

    @Override
    public boolean isReady() {

        boolean ret;

        // The SDK's isLoaded() is only queried on the main thread; elsewhere the loaded flag is used.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ret = interstitialAd != null && !loadFailed && loaded && isValid();
        } else {
            try {
                ret = interstitialAd != null && !loadFailed && interstitialAd.isLoaded() && isValid();

            } catch (Throwable t) {
                // If the SDK call throws, the check falls back to the loaded flag, the same test
                // used off the main thread.
                ret = interstitialAd != null && !loadFailed && loaded && isValid();
            }
        }
        return ret;
    }

    @Override
    public void show(boolean isMuted) {
        if (isReady()) {
            // Cleared before showing so the off-main-thread branch of isReady() no longer treats
            // this ad as ready; on the main thread the SDK's isLoaded() decides.
            loaded = false;
            try {
                // The second argument is the inverse of isMuted. Exceptions from presenting are
                // logged and swallowed, so the caller gets no failure signal.
                AdPresenter.showAd(adWrapper, !isMuted);
            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
    }

    @Override
    public boolean isRewarded() {
        // Interstitials never grant a reward.
        return false;
    }

    @Override
    public boolean isShowing() {
        return opened;
    }

    @Override
    public boolean isValid() {
        // Not yet loaded, or loaded less than 30 minutes ago.
        return loadTime == 0 || System.currentTimeMillis() - loadTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public boolean isLoading() {

        // Delegates to the SDK; returns false before any InterstitialAd exists.
        return interstitialAd != null && interstitialAd.isLoading();

    }

    @Override
    public boolean isFailed() {
        return loadFailed;
    }

    boolean loaded = false;

    @Override
    public void load(final PlacementInfo config, AdApi.AdEventListener callback) {
        this.adConfig = config;
        this.callback = callback;

        // Detaches the previous ad's listener so its late events no longer reach this object.
        if (this.interstitialAd != null)
            this.interstitialAd.setAdListener(null);

        loaded = false;

        loadFailed = false;

        opened = false;

        fromCache = false;

        requestTime = 0;

        loadTime = 0;
        // Each load() creates a new SDK object, so a shown or failed ad is never reused;
        // requestAd() must follow to fetch content.
        interstitialAd = new InterstitialAd(AdContextProvider.getContext());
        adWrapper = new AdMobInterstitial(this.interstitialAd);
        interstitialAd.setAdUnitId(adConfig.getPlacementId());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                LogUtils.i(LOG_TAG, "onAdClosed" + String.format(Locale.getDefault(),
                        "(tapId : %s, id : %s)",
                        getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                super.onAdClosed();

                opened = false;

                // Compares the callback captured at load() time with the current field, so events
                // meant for a callback that a later load() replaced are dropped.
                if (callback != null && AdmobInterstitialAd.this.callback == callback) {
                    callback.onAdClose(AdmobInterstitialAd.this);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                StrategyLoader loader = StrategyLoader.getInstance();
                MediationGroup mediation = loader.getMediationItem(config.getPlanId());
                if (AdmobInterstitialAd.this.callback == callback) {
                    // The log prefix shows the plan id itself when it contains "default",
                    // otherwise the mediation group's request count. The prefix is empty when no
                    // group is found.
                    LogUtils.i(LOG_TAG,
                            this +
                                    (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                                    "onError " +
                                    "(tapId : " + adConfig.getPlanId() + ", " +
                                    "id : " + adConfig.getPlacementId() + "): " +
                                    AdUtils.getErrorMessage(errorCode));

                }

                // For example, error code 3 gives "1_3_" followed by AdUtils.getErrorMessage(3).
                lastError = "1_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);

                loadFailed = true;

                // Cancels the pending timeout so it cannot report a second error.
                handler.removeCallbacksAndMessages(null);
                super.onAdFailedToLoad(errorCode);

                if (callback != null && AdmobInterstitialAd.this.callback == callback) {

                    if (!errorReported) {
                        errorReported = true;
                        callback.onError(AdmobInterstitialAd.this, AdUtils.getErrorMessage(errorCode));
                    }

                }

            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();

                StrategyLoader loader = StrategyLoader.getInstance();
                MediationGroup mediation = loader.getMediationItem(config.getPlanId());
                if (AdmobInterstitialAd.this.callback == callback) {
                    LogUtils.i(LOG_TAG,
                            (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                                    "onLoggingImpression" +
                                    String.format(Locale.getDefault(),
                                            "(tapId : %s, id : %s)",
                                            getConfig().getPlanId(),
                                            getConfig().getPlacementId()));

                }

                super.onAdOpened();
                // opened is true from open until close. isShowing() returns it.
                opened = true;

                // The open event is forwarded as the impression; onAdImpression below only calls
                // super.
                if (callback != null && AdmobInterstitialAd.this.callback == callback) {
                    callback.onLoggingImpression(AdmobInterstitialAd.this);
                }

            }

            @Override
            public void onAdLoaded() {

                // Set first, so isReady() off the main thread treats the ad as loaded even when
                // the result is not reported.
                loaded = true;

                StrategyLoader loader = StrategyLoader.getInstance();
                MediationGroup mediation = loader.getMediationItem(config.getPlanId());

                LogUtils.i(LOG_TAG,
                        (mediation == null ? "" : "[index : " + (adConfig.getPlanId().contains("default") ? adConfig.getPlanId() : mediation.getRequestCount()) + "]") +
                                "onAdLoaded" +
                                String.format(Locale.getDefault(),
                                        "(tapId : %s, id : %s)",
                                        getConfig().getPlanId(),
                                        getConfig().getPlacementId()));

                // Cancels the timeout so a successful load is not later reported as a timeout.
                handler.removeCallbacksAndMessages(null);

                super.onAdLoaded();

                // Starts the 30-minute freshness window checked by isValid().
                loadTime = System.currentTimeMillis();

                // An ad that comes after its timeout was reported is not reported as loaded.
                if (callback != null && AdmobInterstitialAd.this.callback == callback && !errorReported) {
                    callback.onAdLoaded(AdmobInterstitialAd.this);
                }

            }

            @Override
            public void onAdClicked() {

                LogUtils.i(LOG_TAG, "onAdClicked" + String.format(Locale.getDefault(),
                        "(tapId : %s, id : %s)",
                        getConfig().getPlanId(),
                        getConfig().getPlacementId()));

                super.onAdClicked();

                if (callback != null && AdmobInterstitialAd.this.callback == callback) {
                    callback.onAdClicked(AdmobInterstitialAd.this);
                }

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {

        // Returns no view holder; display goes through show() and AdPresenter.
        return null;

    }

    boolean fromCache = false;

    @Override
    public boolean isFromCache() {
        // fromCache is set only by setFromCache() and reset by load().
        return fromCache;
    }

    @Override
    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Object getRawAd() {

        // Returns null instead of exposing interstitialAd.
        return null;
    }

}

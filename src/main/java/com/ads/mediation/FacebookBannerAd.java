/*
 * Adapts a Facebook banner AdView to the mediation AdProvider interface and acts as its own view
 * holder, exposing the AdView through getView. load resets the state and builds a fresh view with
 * a listener, and requestAd starts the request and arms a timeout on the Handler. The first of the
 * timeout and an SDK error reaches onError, and errorReported then keeps the other, and any later
 * load result, from being forwarded. Load, click and impression events are forwarded only while
 * the listener captured by that load is still the current one.
 */
package com.ads.mediation;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps a Facebook AdView. isFailed reports a failure or timeout, and getLastError returns the
 * error code.
 */
public class FacebookBannerAd implements AdProvider, AdApi.AdViewHolder {

    /**
     * Listener of the latest load; the view callbacks compare it with the one they captured, so
     * they can tell when their load has been superseded.
     */
    private AdEventListener listener;
    private PlacementInfo placement;
    private AdView adView;
    /**
     * Package-private; set by the timeout or an SDK error and cleared only by load.
     */
    boolean failed = false;

    /**
     * Bound to the Looper of the constructing thread; it only ever holds the load timeout, so
     * removeCallbacksAndMessages(null) cancels just that.
     */
    private Handler handler = new Handler();
    /**
     * Allows at most one onError per load; once set, it also keeps onAdLoaded from being
     * forwarded.
     */
    private boolean errorReported = false;
    private boolean loading = false;
    /**
     * Set only by an SDK error; a timeout leaves it empty, so getLastError can return an empty
     * string while isFailed is true.
     */
    private String errorCode = "";

    private static final String TAG = "FBBannerAd";

    /**
     * load only builds the view and listener; the network request starts when requestAd is called.
     */
    public FacebookBannerAd(PlacementInfo placement, AdEventListener callback) {
        load(placement, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return placement;
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    public boolean requestAd() {
        // Unlike load, this leaves failed, errorReported and errorCode as they are. After a
        // timeout or error, a second request on the same view forwards no new load or error until
        // load clears them.
        loading = true;
        adView.loadAd();
        // Drops any timeout left by an earlier request, so only one is pending.
        handler.removeCallbacksAndMessages(null);
        // Fires after AdTiming.LOAD_TIMEOUT unless onError or onAdLoaded cancels it first; it
        // marks the load failed and reports "load timeout" unless an error was already reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId(), errorReported));
                failed = true;
                loading = false;
                if (listener != null && !errorReported) {
                    errorReported = true;
                    listener.onError(FacebookBannerAd.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // The result arrives through the listener, not through this return value.
        return true;
    }

    @Override
    public boolean isReady() {
        // A banner is never ready for show, whose body is empty; the ad is reachable only as the
        // view from getView.
        return false;
    }

    @Override
    public void show(boolean muted) {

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
        // Banners do not expire here, unlike the interstitial's 30-minute window.
        return true;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public void load(PlacementInfo placement, final AdEventListener listener) {
        this.placement = placement;
        this.listener = listener;
        errorCode = "";
        failed = false;
        errorReported = false;
        loading = false;
        // The earlier view and its pending timeout go before the new view replaces it.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) adView.destroy();
        // Uses the context from AdContextProvider rather than one from the caller, with the fixed
        // BANNER_HEIGHT_50 size.
        adView = new AdView(AdContextProvider.getContext(), this.placement.getPlacementId(), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clears loading for any view that reports an error, but writes its log line only
                // when this load is still current.
                loading = false;
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(FacebookBannerAd.this.placement.getPlanId());
                if (FacebookBannerAd.this.listener == listener)
                    LogUtils.i(TAG, this + (entry == null ? "" : "[index : " + entry.getRequestCount() + "]")
                            + "onError (tapId : " + FacebookBannerAd.this.placement.getPlanId() + ", id : "
                            + FacebookBannerAd.this.placement.getPlacementId() + "): " + adError.getErrorMessage());
                // Kept as 2_<code>_<message>: code 5 with message abc gives 2_5_abc.
                errorCode = "2_" + adError.getErrorCode() + "_" + adError.getErrorMessage();
                failed = true;
                handler.removeCallbacksAndMessages(null);
                // Forwards to the listener captured by this load, checking errorReported but not
                // whether that listener is still the current one.
                if (listener != null && !errorReported) {
                    errorReported = true;
                    listener.onError(FacebookBannerAd.this, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(FacebookBannerAd.this.placement.getPlanId());
                LogUtils.i(TAG, (entry == null ? "" : "[index : " + entry.getRequestCount()) + "]"
                        + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
                // Cancels the timeout even when the result is not forwarded; forwarding needs both
                // no earlier error or timeout and a current listener.
                handler.removeCallbacksAndMessages(null);
                if (listener != null && !errorReported && FacebookBannerAd.this.listener == listener)
                    listener.onAdLoaded(FacebookBannerAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
                // Clicks and impressions go only to the current listener and ignore errorReported.
                if (listener != null && FacebookBannerAd.this.listener == listener)
                    listener.onAdClicked(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(FacebookBannerAd.this.placement.getPlanId());
                if (FacebookBannerAd.this.listener == listener)
                    LogUtils.i(TAG, (entry == null ? "" : "[index : " + entry.getRequestCount()) + "]"
                            + "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                            getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null && FacebookBannerAd.this.listener == listener)
                    listener.onLoggingImpression(FacebookBannerAd.this);
            }
        });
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
        return errorCode;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        // Returns itself, because this class also implements AdViewHolder.
        return this;
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // Cancels any pending timeout first, so it cannot report onError after the view is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
        }
    }

}

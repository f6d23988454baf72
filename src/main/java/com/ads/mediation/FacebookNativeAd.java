/*
 * Adapts a Facebook NativeAd to the AdProvider contract used by the mediation code. load resets
 * state and builds a new NativeAd with a listener, requestAd arms a timeout on the Handler and
 * starts the SDK load, and the SDK callbacks or the timeout then report onAdLoaded, onError or
 * onAdClicked to the AdEventListener. The flags loading, loadFailed and errorReported are shared
 * by the callbacks and the timeout runnable, and errorReported lets at most one error reach the
 * listener until the next load. requestAd must follow load, which the constructor runs, because it
 * uses the NativeAd that load created. isReady is always false and show does nothing.
 */
package com.ads.mediation;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Wraps one Facebook NativeAd for a slot. The constructor only prepares the ad; the request starts
 * in requestAd, and results go to the listener passed to load.
 */
public class FacebookNativeAd implements AdProvider {
    private static final String TAG = "FBNativeAd";
    /**
     * Listener from the latest load; each callback compares it with the listener captured by its
     * own load to tell whether a newer load has taken over.
     */
    private AdEventListener listener;
    private NativeAd nativeAd;
    private PlacementInfo slot;

    /**
     * Set by onError or the timeout and cleared only by load; isValid and isFailed are both
     * derived from it.
     */
    boolean loadFailed = false;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object. It only ever carries the load-timeout runnable, so
     * removeCallbacksAndMessages(null) cancels exactly that timeout.
     */
    private Handler handler = new Handler();
    /**
     * Set by the first error report, whether from the SDK or the timeout; once set, later errors
     * and a late onAdLoaded are not reported.
     */
    private boolean errorReported = false;
    private long loadedTime;
    /**
     * Last SDK error as "2_<code>_<message>", e.g. code 7 with message "No fill" gives "2_7_No
     * fill". load clears it, and the timeout leaves it unchanged.
     */
    private String errorInfo = "";
    private boolean loading = false;

    /**
     * Runs a full load, so a new instance has its NativeAd and listener set but has not requested
     * an ad yet.
     */
    public FacebookNativeAd(PlacementInfo slot, AdEventListener listener) {
        load(slot, listener);
    }

    @Override
    public PlacementInfo getConfig() {
        return slot;
    }

    @Override
    public String getAdType() {
        return "native";
    }

    @Override
    public boolean isReady() {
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
        return !loadFailed;
    }

    @Override
    public boolean isLoading() {
        // True only between requestAd and the first of onAdLoaded, onError or the timeout.
        return loading;
    }

    @Override
    public boolean isFailed() {
        return loadFailed;
    }

    @Override
    public void load(PlacementInfo slot, AdEventListener listener) {
        // Resets every per-load flag so a reused instance starts like a new one; loading stays
        // false until requestAd.
        this.loading = false;
        this.loadedTime = 0;
        this.slot = slot;
        this.listener = listener;
        errorInfo = "";
        this.loadFailed = false;
        errorReported = false;
        // Each load destroys the earlier NativeAd and creates a fresh one, and the callbacks below
        // capture the listener passed to this call.
        if (nativeAd != null) nativeAd.destroy();
        // Reads the placement id from the new slot, so a null slot throws here.
        nativeAd = new NativeAd(AdContextProvider.getContext(), slot.getPlacementId());
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A replaced request's answer no longer concerns this load.
                if (ad != nativeAd) return;
                // Clearing loading here makes isLoading turn false as soon as the SDK answers.
                loading = false;
                // Looked up only to add the request count to the log line; a missing group just
                // drops that part.
                MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(getConfig().getPlanId());
                if (FacebookNativeAd.this.listener == listener) {
                    LogUtils.i(TAG, this + (cacheEntry == null ? "" : "[index : " + cacheEntry.getRequestCount() + "]") + "onError (tapId : " + getConfig().getPlanId() + ", id : " + getConfig().getPlacementId() + "): " + adError.getErrorMessage());
                }
                errorInfo = "2_" + adError.getErrorCode() + "_" + adError.getErrorMessage();
                loadFailed = true;
                // Cancels the pending timeout so it cannot send a second error.
                handler.removeCallbacksAndMessages(null);
                // Reports to the listener captured by this load, gated only by errorReported.
                if (listener != null) {
                    if (!errorReported) {
                        errorReported = true;
                        listener.onError(FacebookNativeAd.this, adError.getErrorMessage());
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Same check as onError: answers for a NativeAd that a later load destroyed and
                // replaced are ignored.
                if (ad != nativeAd) return;
                loading = false;
                loadedTime = System.currentTimeMillis();
                MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(getConfig().getPlanId());
                LogUtils.i(TAG, (cacheEntry == null ? ("") : ("[index : " + cacheEntry.getRequestCount() + "]")) + ("onAdLoaded") + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                handler.removeCallbacksAndMessages(null);
                // Reported only if no error or timeout came first and the captured listener is
                // still current, so an ad arriving after the timeout stays silent.
                if (listener != null && !errorReported) {
                    if (FacebookNativeAd.this.listener == listener) {
                        listener.onAdLoaded(FacebookNativeAd.this);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (FacebookNativeAd.this.listener == listener) {
                        listener.onAdClicked(FacebookNativeAd.this);
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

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
        return errorInfo;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        return null;
    }

    @Override
    public Object getRawAd() {
        // Builds a new NativeAdWrapper around the current NativeAd on every call.
        return new NativeAdWrapper(nativeAd);
    }

    @Override
    public boolean requestAd() {
        // errorReported and loadFailed are not reset here, so a second requestAd without load
        // keeps the earlier failure state.
        this.loading = true;
        handler.removeCallbacksAndMessages(null);
        // If neither SDK callback arrives within AdTiming.LOAD_TIMEOUT milliseconds, this marks
        // the load failed, clears loading and reports "load timeout" once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)", getConfig().getPlanId(), getConfig().getPlacementId(), errorReported));
                loadFailed = true;
                loading = false;
                if (listener != null) {
                    if (!errorReported) {
                        errorReported = true;
                        listener.onError(FacebookNativeAd.this, "load timeout");
                    }
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // The timeout is armed before loadAd, so even an early callback finds it pending and
        // cancels it.
        nativeAd.loadAd();
        // Always true; failures arrive later through the listener.
        return true;
    }
}

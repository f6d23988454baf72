/*
 * Adapts a MoPub interstitial to AdProvider. Construction calls load, which destroys any previous
 * interstitial, builds a new one on MopubAdapter.activity and attaches a listener that reports to
 * the given callback. requestAd then arms a LOAD_TIMEOUT runnable and asks the interstitial to
 * load. Through errorReported, the first of loaded, failed or timeout is the only outcome the
 * callback hears. loadedTime starts the expiry window, and shown covers the span from display to
 * dismissal. show hands the interstitial to AdPresenter only when isReady holds.
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.sdk.mopub.MopubAdapter;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Locale;

/**
 * Wraps a MoPubInterstitial. load builds a new interstitial and resets state; requestAd sends the
 * actual request.
 */
public class MopubInterstitialAdWrapper implements AdApi.AdProvider {
    private static final String logTag = "MopubInterstitialAd";
    private MoPubInterstitial interstitial;
    private PlacementInfo adInfo;
    /**
     * Set by the timeout or by a load failure. Only load clears it, not requestAd, so after a
     * failure isReady stays false until load runs again.
     */
    boolean failed = false;
    boolean fromCache = false;
    private boolean shown = false;
    private AdApi.AdEventListener listener;
    /**
     * 0 until the first successful load, and isValid treats 0 as valid.
     */
    private long loadedTime;
    private Handler handler = new Handler();
    private boolean errorReported = false;
    private String errorMessage = "";
    private boolean loading = false;

    public MopubInterstitialAdWrapper(PlacementInfo slot, final AdApi.AdEventListener callback) {
        load(slot, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return adInfo;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean requestAd() {
        // A new request resets only the error state and loading. failed and loadedTime carry over
        // from earlier requests.
        errorReported = false;
        errorMessage = "";
        loading = true;
        // 移除之前的处理
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(logTag, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId(), errorReported));
                failed = true;
                loading = false;
                if (listener != null && !errorReported) {
                    errorReported = true;
                    listener.onError(MopubInterstitialAdWrapper.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // The interstitial loads only after the timer is armed, so a failure during load() can
        // cancel the runnable.
        interstitial.load();
        return true;
    }

    @Override
    public boolean isReady() {
        // All four must hold. Example: an ad loaded 31 minutes ago fails isValid and is not ready,
        // even though MoPub still reports it ready.
        return interstitial != null && interstitial.isReady() && !failed && isValid();
    }

    @Override
    public void show(boolean isMuted) {
        if (isReady()) {
            // The second argument is the inverse of isMuted. When the ad is not ready, nothing
            // happens and no callback fires.
            AdPresenter.showAd(new InterstitialShowTask(interstitial), !isMuted);
        }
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
        // a loaded ad stays usable for 30 minutes
        return loadedTime == 0L || System.currentTimeMillis() - loadedTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public boolean isLoading() {
        // No elapsed-time check. loading clears only in the loaded and failed callbacks or the
        // timeout.
        return interstitial != null && loading;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public void load(final PlacementInfo slot, final AdApi.AdEventListener callback) {
        adInfo = slot;
        listener = callback;
        failed = false;
        shown = false;
        fromCache = false;
        loadedTime = 0L;
        loading = false;
        if (interstitial != null) {
            interstitial.destroy();
        }
        // The interstitial is bound to the activity held in MopubAdapter's static field at load
        // time.
        interstitial = new MoPubInterstitial(MopubAdapter.activity, slot.getPlacementId());
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(slot.getPlanId());
                LogUtils.i(logTag, (entry == null ? "" : "[index : " + (adInfo.getPlanId().contains("default") ? adInfo.getPlanId() : entry.getRequestCount()) + "]") + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                handler.removeCallbacksAndMessages(null);
                // Starts the 30 minute window that isValid checks.
                loadedTime = System.currentTimeMillis();
                loading = false;
                // An ad that comes after its timeout was reported is not reported as loaded.
                if (callback != null && !errorReported) {
                    if (listener == callback) {
                        callback.onAdLoaded(MopubInterstitialAdWrapper.this);
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(slot.getPlanId());
                if (listener == callback) {
                    LogUtils.i(logTag, this + (entry == null ? "" : "[index : " + (adInfo.getPlanId().contains("default") ? adInfo.getPlanId() : entry.getRequestCount()) + "]") + "onError (tapId : " + adInfo.getPlanId() + ", id : " + adInfo.getPlacementId() + "): " + errorCode.toString());
                }
                // errorMessage is set even when the listener has since changed, so getLastError
                // still reflects this failure.
                errorMessage = "7_" + errorCode.getIntCode() + "_" + errorCode.toString();
                failed = true;
                loading = false;
                handler.removeCallbacksAndMessages(null);
                // The error is forwarded with an empty message. The MoPub code is kept only in
                // errorMessage, which getLastError returns.
                if (callback != null && listener == callback) {
                    if (!errorReported) {
                        errorReported = true;
                        callback.onError(MopubInterstitialAdWrapper.this, "");
                    }
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(slot.getPlanId());
                if (listener == callback) {
                    LogUtils.i(logTag, (entry == null ? "" : "[index : " + (adInfo.getPlanId().contains("default") ? adInfo.getPlanId() : entry.getRequestCount()) + "]") + "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                            getConfig().getPlacementId()));
                }
                // shown stays true from onInterstitialShown until onInterstitialDismissed, and
                // isShowing reports it.
                shown = true;
                if (callback != null) {
                    if (listener == callback) {
                        callback.onLoggingImpression(MopubInterstitialAdWrapper.this);
                    }
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                LogUtils.i(logTag, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (callback != null) {
                    if (listener == callback) {
                        callback.onAdClicked(MopubInterstitialAdWrapper.this);
                    }
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                LogUtils.i(logTag, "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                // shown is cleared before onAdClose, so a listener that queries isShowing during
                // close sees false.
                shown = false;
                if (callback != null) {
                    if (listener == callback) {
                        callback.onAdClose(MopubInterstitialAdWrapper.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    public void setFromCache(boolean fromCache) {
        // Only stores the flag that isFromCache returns.
        this.fromCache = fromCache;
    }

    @Override
    public String getLastError() {
        return errorMessage;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        // The interstitial is displayed full screen by MoPub, so there is no view holder.
        return null;
    }

    @Override
    public Object getRawAd() {
        return null;
    }
}

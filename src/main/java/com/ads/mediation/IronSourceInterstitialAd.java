/*
 * Adapts the IronSource interstitial to the AdProvider contract and also implements
 * InterstitialListener, whose methods update the same fields that the query methods read. load
 * keeps the slot and listener and resets flags without contacting the SDK. requestAd reports at
 * once: onAdLoaded when IronSource already has an interstitial ready, or onError "no fill" after
 * starting IronSource.loadInterstitial. The listener methods later report readiness, failure,
 * impression, click and close. Readiness comes from IronSource.isInterstitialReady rather than
 * from an ad held by this instance, and show passes the placement id to AdPresenter.showAd.
 */
package com.ads.mediation;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.sdk.ironsource.IronSourceAdapter;

import java.util.Locale;

public class IronSourceInterstitialAd implements InterstitialListener, AdProvider {
    private static final String TAG = "IronInterstitialAd";
    private AdEventListener listener;
    private PlacementInfo slot;
    boolean failed = false;
    private boolean shown = false;
    private boolean loading = false;
    /**
     * Limits onError from onInterstitialAdLoadFailed to one call per load; the "no fill" error
     * from requestAd neither sets nor checks it.
     */
    private boolean errorNotified = false;
    /**
     * Set by onInterstitialAdReady; until then it is 0, which isValid treats as valid.
     */
    private long loadedTime;
    private long loadStartTime;
    /**
     * Filled only by onInterstitialAdLoadFailed, and load does not clear it.
     */
    private String errorInfo = "";
    private Handler handler = new Handler();
    boolean fromCache = false;

    public IronSourceInterstitialAd(PlacementInfo slot, AdEventListener listener) {
        load(slot, listener);
    }

    @Override
    public PlacementInfo getConfig() {
        return slot;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    /**
     * Asks IronSource as a whole rather than this instance, so every instance reports the same
     * readiness.
     */
    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void show(boolean muted) {
        LogUtils.i(TAG,"show(isError : " + failed + ", loaded :" + IronSource.isInterstitialReady() + ", isValid : " + isValid() + ")" + String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId())  );
        if (isReady()) {
            // Stores the plan id in IronSourceAdapter.currentPlanId before showing; the second
            // argument is !muted, so muted=true passes false.
            IronSourceAdapter.currentPlanId = this.slot.getPlanId();
            AdPresenter.showAd(new AdShowRequest(this.slot.getPlacementId()), !muted);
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
        return loadedTime == 0 || System.currentTimeMillis() - loadedTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public boolean isLoading() {
        return loading && System.currentTimeMillis() - loadStartTime < AdTiming.LOAD_TIMEOUT;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean requestAd() {
        // Answers synchronously from IronSource's current readiness instead of waiting for a
        // callback.
        if (IronSource.isInterstitialReady()) {
            LogUtils.i(TAG,"onAdLoaded"+String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            // An ad that is already ready counts as coming from the cache, and any earlier failure
            // is cleared.
            fromCache = true;
            failed = false;
            listener.onAdLoaded(this);
        } else {
            LogUtils.i(TAG,"onAdError"+String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
            // When no ad is ready, this starts a new IronSource load and reports "no fill" right
            // away; a later onInterstitialAdReady can still report onAdLoaded for this instance.
            failed = true;
            IronSource.loadInterstitial();
            listener.onError(this,"no fill");
        }
        // Returns false in both branches, even when an ad was ready.
        return false;
    }

    @Override
    public void load(PlacementInfo slot, AdEventListener listener) {
        // Only resets state; no SDK request is made here.
        this.slot = slot;
        this.listener = listener;
        shown = false;
        failed = false;
        loading = false;
        fromCache = false;
        errorNotified = false;
        loadStartTime = 0;
        loadedTime = 0;
    }

    @Override
    public boolean isFromCache() {
        // True after requestAd found an ad ready; setFromCache overwrites it.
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

    @Override
    public void onInterstitialAdReady() {
        // Reads slot directly, so load must have run first; the group only feeds the log line.
        MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(slot.getPlanId());
        LogUtils.i(TAG, (cacheEntry == null ? ("") : ("[index : " + cacheEntry.getRequestCount() + "]")) + ("onAdLoaded") + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
        handler.removeCallbacksAndMessages(null);
        loadedTime = System.currentTimeMillis();
        loading = false;
        // A ready ad clears any failure set by the "no fill" path in requestAd or by an earlier
        // load failure.
        failed = false;
        if (listener != null) {
            // If requestAd already reported this ad as ready, the listener can receive onAdLoaded
            // twice.
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(slot.getPlanId());
        LogUtils.i(TAG, (cacheEntry == null ? ("") : ("[index : " + cacheEntry.getRequestCount() + "]")) + ("onError ") + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId())+": "+ironSourceError.getErrorMessage());
        handler.removeCallbacksAndMessages(null);
        failed = true;
        errorInfo = "4_" + ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage();
        if (listener != null) {
            // Only the first SDK failure per load reaches the listener, as e.g. "code : 7 , msg :
            // No fill" for code 7 and message "No fill".
            if (!errorNotified) {
                errorNotified = true;
                listener.onError(this, "code : " + ironSourceError.getErrorCode() + " , msg : " + ironSourceError.getErrorMessage());
            }
        }
        loading = false;
    }

    @Override
    public void onInterstitialAdOpened() {
        LogUtils.i(TAG,"onLoggingImpression"+String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
        // The opened callback both marks the ad as showing and is forwarded as the impression.
        shown = true;
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void onInterstitialAdClosed() {
        LogUtils.i(TAG,"onAdClose"+String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
        if (listener != null) {
            listener.onAdClose(this);
        }
        // Cleared after onAdClose, so isShowing still reports true while the listener runs.
        shown = false;
    }

    @Override
    public void onInterstitialAdShowSucceeded(){

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

    }

    @Override
    public void onInterstitialAdClicked() {
        LogUtils.i(TAG,"onAdClicked"+String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }
}

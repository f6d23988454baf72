/*
 * Drives a MoPub banner view through the AdProvider contract and also acts as its own view holder.
 * load replaces the MoPubView and installs a listener bound to the given callback. requestAd arms
 * a LOAD_TIMEOUT runnable and starts loading, and the first of loaded, failed or timeout decides
 * what the callback hears. failed, loading and errorReported are shared by requestAd, the timeout
 * runnable and the listener. isReady and show do nothing, so callers display the banner by
 * attaching getView.
 */
package com.ads.mediation;

import android.os.Handler;
import android.view.View;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.base.util.LogUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Locale;

/**
 * Wraps a MoPubView banner. getViewHolder returns this same object as the banner host, and getView
 * returns the current MoPubView.
 */
public class MopubBannerAdWrapper implements AdApi.AdProvider, AdApi.AdViewHolder {
    private static final String logTag = "MopubBannerAdWrapper";
    private MoPubView bannerView;
    private PlacementInfo adInfo;
    private AdApi.AdEventListener listener;
    /**
     * Set by a timeout or a banner failure, and cleared by load and requestAd. isValid returns its
     * negation.
     */
    boolean failed = false;
    private Handler handler = new Handler();
    /**
     * Makes onError fire at most once per request, whether it comes from the timeout or from
     * onBannerFailed. It also stops a late onBannerLoaded from being forwarded after an error.
     */
    private boolean errorReported = false;
    private String errorMessage = "";
    private boolean loading = false;

    public MopubBannerAdWrapper(PlacementInfo slot, final AdApi.AdEventListener callback) {
        load(slot, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return adInfo;
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    public boolean requestAd() {
        loading = true;
        // A retry starts clean, so its own result is forwarded.
        failed = false;
        errorReported = false;
        // 移除之前的处理
        handler.removeCallbacksAndMessages(null);
        // The loaded and failed callbacks remove this runnable, so it fires only if neither
        // arrives within LOAD_TIMEOUT.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(logTag, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId(), errorReported));
                failed = true;
                loading = false;
                if (listener != null && !errorReported) {
                    errorReported = true;
                    listener.onError(MopubBannerAdWrapper.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // The request starts after the timer is armed, so a failure delivered during loadAd still
        // finds the runnable and clears it.
        bannerView.loadAd();
        // Always true. The outcome arrives only through the listener.
        return true;
    }

    @Override
    public boolean isReady() {
        // Always false, and show is empty: a banner is displayed by placing getView into a layout,
        // not through the show path.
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
        return !failed;
    }

    @Override
    public boolean isLoading() {
        // Unlike the rewarded adapter, this has no elapsed-time check. loading clears only when a
        // listener callback or the timeout runs.
        return bannerView != null && loading;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public void load(final PlacementInfo slot, final AdApi.AdEventListener callback) {
        adInfo = slot;
        listener = callback;
        errorMessage = "";
        failed = false;
        errorReported = false;
        // Each load destroys the earlier MoPubView and builds a fresh one for the slot's ad unit.
        // getView and destroy refer only to the newest one.
        if (bannerView != null) bannerView.destroy();
        bannerView = new MoPubView(AdContextProvider.getContext());
        bannerView.setAdUnitId(slot.getPlacementId());
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                loading = false;
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(adInfo.getPlanId());
                // The log prefix holds the plan id when it contains "default", otherwise the
                // group's request count. The prefix is empty when StrategyLoader has no group for
                // the plan.
                LogUtils.i(logTag, (entry == null ? "" : "[index : " + (adInfo.getPlanId().contains("default") ? adInfo.getPlanId() : entry.getRequestCount()) + "]") + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
                handler.removeCallbacksAndMessages(null);
                // A load that arrives after an error was already reported for this request is not
                // forwarded, though loading still clears.
                if (callback != null && !errorReported) {
                    if (listener == callback) {
                        callback.onAdLoaded(MopubBannerAdWrapper.this);
                    }
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // A replaced view's failure no longer concerns the newest load.
                if (banner != bannerView) return;
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(adInfo.getPlanId());
                if (listener == callback) {
                    LogUtils.i(logTag, this + (entry == null ? "" : "[index : " + entry.getRequestCount() + "]") + "onError (tapId : " + adInfo.getPlanId() + ", id : " + adInfo.getPlacementId() + "): " + errorCode.toString());
                }
                loading = false;
                // Stored in the form "7_<int code>_<code name>" and returned by getLastError. The
                // callback itself receives only the code name.
                errorMessage = "7_" + errorCode.getIntCode() + "_" + errorCode.toString();
                // failed makes isValid false until the next requestAd or load resets it.
                failed = true;
                handler.removeCallbacksAndMessages(null);
                if (callback != null && !errorReported) {
                    errorReported = true;
                    callback.onError(MopubBannerAdWrapper.this, errorCode.toString());
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                LogUtils.i(logTag, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (callback != null) {
                    if (listener == callback) {
                        callback.onAdClicked(MopubBannerAdWrapper.this);
                    }
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                MediationGroup entry = StrategyLoader.getInstance().getMediationItem(adInfo.getPlanId());
                if (listener == callback) {
                    LogUtils.i(logTag, (entry == null ? "" : "[index : " + (adInfo.getPlanId().contains("default") ? adInfo.getPlanId() : entry.getRequestCount()) + "]") + "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                            getConfig().getPlacementId()));
                }
                if (callback != null) {
                    if (listener == callback) {
                        callback.onLoggingImpression(MopubBannerAdWrapper.this);
                    }
                }
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                LogUtils.i(logTag, "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (callback != null) {
                    // Close is forwarded without the listener == callback check that the other
                    // callbacks use.
                    callback.onAdClose(MopubBannerAdWrapper.this);
                }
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
        return errorMessage;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        return this;
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    @Override
    public View getView() {
        // Returns the newest MoPubView. Earlier views were destroyed by load.
        return bannerView;
    }

    @Override
    public void destroy() {
        // The view is destroyed but the reference is kept, so getView still returns the destroyed
        // view afterwards.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}

/*
 * Adapts an IronSource banner to the AdProvider contract and also serves as the AdViewHolder whose
 * view is the banner layout. load creates a new IronSourceBannerLayout with a BannerListener;
 * requestAd asks IronSource to fill it and arms a timeout on the Handler; the listener callbacks
 * or the timeout then report loaded, error, click, impression and close events to the
 * AdEventListener. loadFailed and errorReported are shared by the callbacks and the timeout, and
 * errorReported lets at most one error through per load. show does nothing and isReady is always
 * false; callers take the layout from getView, and destroy releases it along with any pending
 * timeout.
 */
package com.ads.mediation;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdApi.AdProvider;
import com.ads.mediation.AdApi.AdEventListener;

import android.os.Handler;
import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * An IronSource banner that also acts as its own AdApi.AdViewHolder: getViewHolder returns this, and
 * getView returns the layout.
 */
public class IronSourceBannerAd implements AdProvider, AdApi.AdViewHolder {
    private static final String TAG = "IronBannerAd";
    /**
     * Listener from the latest load; callbacks compare it with the listener their own load
     * captured.
     */
    private AdEventListener listener;
    private IronSourceBannerLayout bannerLayout;
    private PlacementInfo slot;
    /**
     * Set by a failed load or the timeout and cleared by load; isFailed returns it, while isValid
     * stays true regardless.
     */
    boolean loadFailed = false;
    /**
     * Posts to the Looper of the thread that constructs this object, and only ever carries the
     * load-timeout runnable.
     */
    private Handler handler = new Handler();
    /**
     * Set by the first error report from the SDK or the timeout; afterwards a late
     * onBannerAdLoaded is not reported either.
     */
    private boolean errorReported = false;
    /**
     * Last SDK error as "4_<code>_<message>", e.g. code 7 with message "No fill" gives "4_7_No
     * fill". load clears it, and the timeout leaves it unchanged.
     */
    private String errorInfo = "";

    /**
     * Because the constructor calls load, an Activity from AdContextProvider is needed at
     * construction time.
     */
    public IronSourceBannerAd(PlacementInfo slot, AdEventListener listener) {
        load(slot, listener);
    }

    @Override
    public PlacementInfo getConfig() {
        return slot;
    }

    @Override
    public String getAdType() {
        return "banner";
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
        // Banners track no expiry.
        return true;
    }

    @Override
    public boolean isLoading() {
        // Banners track no loading state, so this is always false.
        return false;
    }

    @Override
    public boolean isFailed() {
        return loadFailed;
    }

    @Override
    public void load(PlacementInfo slot, AdEventListener listener) {
        // Resets per-load state. load does not destroy an earlier layout; destroy only releases
        // the latest one.
        this.slot = slot;
        this.listener = listener;
        errorInfo = "";
        this.loadFailed = false;
        errorReported = false;
        // Needs AdContextProvider.getActivity(). A new BANNER-size layout is created on every load.
        bannerLayout = IronSource.createBanner(AdContextProvider.getActivity(), ISBannerSize.BANNER);
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // Looked up only to add the request count to the log line.
                MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(getConfig().getPlanId());
                LogUtils.i(TAG, (cacheEntry == null ? ("") : ("[index : " + cacheEntry.getRequestCount()))+("]onAdLoaded")+ String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                handler.removeCallbacksAndMessages(null);
                // Loaded is reported only if no error or timeout came first and this load's
                // listener is still current.
                if (listener != null) {
                    if (!errorReported) {
                        if (IronSourceBannerAd.this.listener == listener) {
                            listener.onAdLoaded(IronSourceBannerAd.this);
                        }
                    }
                }
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(getConfig().getPlanId());
                if (IronSourceBannerAd.this.listener == listener) {
                    LogUtils.i(TAG, this + (cacheEntry == null ? "" : "[index : " + cacheEntry.getRequestCount() + "]") + "onError (tapId : " + getConfig().getPlanId() + ", id : " + getConfig().getPlacementId() + "): " + ironSourceError.getErrorMessage());
                }
                errorInfo = "4_" + ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage();
                loadFailed = true;
                handler.removeCallbacksAndMessages(null);
                // Reports to the listener captured by this load, gated only by errorReported,
                // unlike onBannerAdLoaded, which also checks that the listener is current.
                if (listener != null) {
                    if (!errorReported) {
                        errorReported = true;
                        listener.onError(IronSourceBannerAd.this, ironSourceError.getErrorMessage());
                    }
                }
            }

            @Override
            public void onBannerAdClicked() {
                LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    if (IronSourceBannerAd.this.listener == listener) {
                        listener.onAdClicked(IronSourceBannerAd.this);
                    }
                }
            }

            @Override
            public void onBannerAdScreenPresented() {
                MediationGroup cacheEntry = StrategyLoader.getInstance().getMediationItem(getConfig().getPlanId());
                if (IronSourceBannerAd.this.listener == listener) {
                    LogUtils.i(TAG,  (cacheEntry == null ? "" : ("[index : " + cacheEntry.getRequestCount()))+"]onLoggingImpression"+ String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                }
                // The impression is forwarded only while this load's listener is still current.
                if (listener != null) {
                    if (IronSourceBannerAd.this.listener == listener) {
                        listener.onLoggingImpression(IronSourceBannerAd.this);
                    }
                }
            }

            @Override
            public void onBannerAdScreenDismissed() {
                LogUtils.i(TAG, "onAdClosed"+ String.format(Locale.getDefault(),"(tapId : %s, id : %s)", getConfig().getPlanId(), getConfig().getPlacementId()));
                if (listener != null) {
                    // Forwarded without the current-listener check that the other callbacks use.
                    listener.onAdClose(IronSourceBannerAd.this);
                }
            }

            @Override
            public void onBannerAdLeftApplication() {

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
        return this;
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    @Override
    public boolean requestAd() {
        // Depends on load having created bannerLayout, which the constructor guarantees.
        IronSource.loadBanner(bannerLayout);
        // Clears any older timeout so only one is pending.
        handler.removeCallbacksAndMessages(null);
        // Reports "load timeout" once if IronSource gives no answer within AdTiming.LOAD_TIMEOUT
        // ms; errorInfo stays as load left it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(),"(tapId : %s, id : %s, isCallError : %s)", getConfig().getPlanId(), getConfig().getPlacementId(), errorReported));
                // Makes isFailed report failure even though the SDK request may still complete.
                loadFailed = true;
                if (listener != null) {
                    if (!errorReported) {
                        errorReported = true;
                        listener.onError(IronSourceBannerAd.this, "load timeout");
                    }
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        // Always true; results arrive through the listener.
        return true;
    }

    @Override
    public View getView() {
        // Returns the layout from the latest load, even after destroy.
        return bannerLayout;
    }

    @Override
    public void destroy() {
        // A pending load timeout is dropped. Does nothing more before load has created a layout.
        // The field still points at the destroyed layout afterwards.
        handler.removeCallbacksAndMessages(null);
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
    }
}

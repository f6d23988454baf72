/*
 * Adapts the IronSource rewarded video, which is driven by one SDK-wide listener, to the
 * AdProvider contract. The constructor calls load, which resets every flag, clears pending
 * timeouts and registers a listener through the static IronSource call. Because of that, the
 * newest instance's listener replaces any earlier one. requestAd either reports an already
 * available video at once, or arms a timeout and waits for the availability callback to report
 * onAdLoaded. The open, end and close callbacks then update opened and ended, which isShowing and
 * isRewarded read.
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

public class IronSourceRewardedAd implements AdApi.AdProvider {
    /**
     * Set when availability turns true. 0 means no ad has been reported yet, and isValid counts
     * that as valid.
     */
    long loadedTime;
    long requestTime;
    boolean opened = false;
    boolean ended = false;
    boolean loading = false;
    /**
     * Set when the timeout fires. Once set, a late availability callback no longer sends
     * onAdLoaded, so the listener hears one outcome per request.
     */
    boolean errorReported = false;
    boolean timedOut = false;

    private String errorMessage = "";
    private PlacementInfo adInfo;
    private AdApi.AdEventListener listener;
    private Handler handler = new Handler();

    @Override
    public boolean requestAd() {
        boolean isCallError = false;
        if (isReady()) {
            LogUtils.i("IronRewardVideoAd", "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                    getConfig().getPlacementId()));
            fromCache = true;
            listener.onAdLoaded(this);
        } else {
            fromCache = false;
            // If availability does not turn true before LOAD_TIMEOUT, this runnable marks the ad
            // timed out, which isFailed reports, and sends onError at most once. The availability
            // callback removes it on success.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("IronRewardVideoAd", "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                            getConfig().getPlacementId()));
                    timedOut = true;
                    loading = false;
                    if (listener != null && !errorReported) {
                        errorReported = true;
                        listener.onError(IronSourceRewardedAd.this, "load timeout");
                    }
                }
            }, AdTiming.LOAD_TIMEOUT);
            // requestTime is stamped after the runnable is posted, so isLoading and the runnable
            // measure nearly the same window.
            loading = true;
            requestTime = System.currentTimeMillis();
            isCallError = true;
        }

        return isCallError;
    }

    @Override
    public boolean isLoading() {
        // True only while a load is pending and less than 30000 ms have passed since requestTime.
        return loading && System.currentTimeMillis() - requestTime < AdTiming.LOAD_TIMEOUT;
    }

    @Override
    public boolean isFailed() {
        return timedOut;
    }

    public IronSourceRewardedAd(PlacementInfo slot, final AdApi.AdEventListener callback) {
        load(slot, callback);
    }

    @Override
    public PlacementInfo getConfig() {
        return adInfo;
    }

    @Override
    public String getAdType() {
        return "reward_video";
    }

    @Override
    public boolean isReady() {
        // Needs both the SDK's global availability and the age check. A video older than
        // EXPIRE_TIME is therefore not ready even while IronSource still offers it.
        return IronSource.isRewardedVideoAvailable() && isValid();
    }

    @Override
    public boolean isRewarded() {
        return ended;
    }

    @Override
    public void show(boolean isMuted) {
        // Shows by placement id without checking isReady. isMuted is not used.
        IronSource.showRewardedVideo(adInfo.getPlacementId());
    }

    @Override
    public boolean isShowing() {
        return opened;
    }

    @Override
    public boolean isValid() {
        // a loaded ad stays usable for 30 minutes
        return loadedTime == 0L || System.currentTimeMillis() - loadedTime < AdTiming.EXPIRE_TIME;
    }

    @Override
    public void load(final PlacementInfo slot, final AdApi.AdEventListener callback) {
        adInfo = slot;
        listener = callback;
        loadedTime = 0L;
        requestTime = 0L;
        ended = false;
        timedOut = false;
        loading = false;
        opened = false;
        errorReported = false;
        fromCache = false;

        // 移除之前的处理
        handler.removeCallbacksAndMessages(null);

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                LogUtils.i("IronRewardVideoAd", "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                opened = true;
                if (listener != null) {
                    listener.onLoggingImpression(IronSourceRewardedAd.this);
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtils.i("IronRewardVideoAd", "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                if (listener != null) {
                    listener.onAdClose(IronSourceRewardedAd.this);
                }
                // opened is cleared after onAdClose, so isShowing reads true only between open and
                // close.
                opened = false;
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                if (b) {
                    // listener is the field from the newest load on this object, so nothing is
                    // reported if load has since run with a different callback.
                    if (listener == callback) {
                        LogUtils.i("IronRewardVideoAd", "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                                getConfig().getPlacementId()));
                    }
                    handler.removeCallbacksAndMessages(null);
                    loadedTime = System.currentTimeMillis();
                    // An ad that comes after its timeout was reported is not reported as loaded.
                    if (callback != null && listener == callback && !errorReported) {
                        callback.onAdLoaded(IronSourceRewardedAd.this);
                    }
                }
                // loading clears on any availability change, including false, so isLoading stops
                // reporting a pending load once IronSource says no video is available.
                loading = false;
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAdEnded() {
                // ended stays true until the next load, and isRewarded reports it.
                ended = true;
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                LogUtils.i("IronRewardVideoAd", "onRewardVideoComplete" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                if (listener != null) {
                    listener.onRewardVideoComplete(IronSourceRewardedAd.this);
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                LogUtils.i("IronRewardVideoAd", "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", getConfig().getPlanId(),
                        getConfig().getPlacementId()));
                if (listener != null) {
                    listener.onAdClicked(IronSourceRewardedAd.this);
                }
            }
        });
    }

    /**
     * True when requestAd found a video already available. load and a non-ready requestAd clear
     * it, and setFromCache overrides it.
     */
    boolean fromCache = false;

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
        // errorMessage is never assigned after initialisation here, so this stays empty. Timeouts
        // reach callers only through onError.
        return errorMessage;
    }

    @Override
    public AdApi.AdViewHolder getViewHolder() {
        // A rewarded video is presented by the SDK through show, so there is no view to hand out.
        return null;
    }

    @Override
    public Object getRawAd() {
        return null;
    }
}

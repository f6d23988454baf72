/*
 * Wraps an AdMob AdView as a banner provider that is also its own view holder, so getView() hands
 * out the AdView. load(), which the constructor also runs, resets state, builds a new AdView for
 * the placement and attaches a listener. requestAd() then arms a handler timeout and starts the
 * request. The timeout and AdMob's failure callback share failed and callErrored, so at most one
 * onError reaches the listener per load, and a loaded result cancels the timer. The show and cache
 * methods do nothing or return false.
 */
package com.ads.mediation;

import android.os.Handler;
import android.view.View;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.base.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * AdMob banner provider that serves as its own banner host, as GoogleAdxBannerAd does for ADX:
 * requestAd sends the request, with a 30-second timeout.
 */
public class AdmobBannerAd implements AdApi.AdProvider, AdApi.AdViewHolder {
    private static final String TAG = "AdmobBannerAd";
    private AdView adView;
    private PlacementInfo adData;
    private AdApi.AdEventListener listener;
    private boolean failed = false;
    /**
     * Set by whichever error is reported first, and cleared by load().
     */
    private boolean callErrored = false;
    /**
     * Set only on AdMob failure, as "1_<code>_<message>". For example, code 3 gives "1_3_no fill".
     * A timeout leaves it "".
     */
    private String errorCode = "";
    /**
     * A Handler made with no arguments uses the looper of the constructing thread, so the timeout
     * runs on that thread.
     */
    private Handler handler = new Handler();

    public AdmobBannerAd(PlacementInfo adItem, AdApi.AdEventListener listener) {
        load(adItem, listener);
    }

    @Override
    public PlacementInfo getConfig() {
        return adData;
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    public boolean requestAd() {
        // Drops the previous timer, so repeated requests leave one pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)", adData.getPlanId(), adData.getPlacementId()));
                failed = true;
                if (listener != null && !callErrored) {
                    callErrored = true;
                    listener.onError(AdmobBannerAd.this, "load timeout");
                }
            }
        }, AdTiming.LOAD_TIMEOUT);
        adView.loadAd(new AdRequest.Builder().build());
        return true;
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
        return !failed;
    }

    @Override
    public boolean isLoading() {
        return adView != null && adView.isLoading();
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public void load(PlacementInfo adItem, final AdApi.AdEventListener l) {
        adData = adItem;
        listener = l;
        errorCode = "";
        failed = false;
        callErrored = false;
        // Each load builds a fresh view, so getView() returns the latest one.
        adView = new AdView(AdContextProvider.getContext());
        adView.setAdUnitId(adItem.getPlacementId());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                LogUtils.i(TAG, "onError (tapId : " + adData.getPlanId() + ", id : " + adData.getPlacementId() + "): " + AdUtils.getErrorMessage(code));
                errorCode = "1_" + code + "_" + AdUtils.getErrorMessage(code);
                failed = true;
                handler.removeCallbacksAndMessages(null);
                if (l != null && !callErrored) {
                    callErrored = true;
                    l.onError(AdmobBannerAd.this, AdUtils.getErrorMessage(code));
                }
            }

            @Override
            public void onAdLoaded() {
                handler.removeCallbacksAndMessages(null);
                // A callback whose captured listener is not the current one is dropped. After an
                // error, for example a timeout, no onAdLoaded follows.
                if (l != null && !callErrored && listener == l) {
                    l.onAdLoaded(AdmobBannerAd.this);
                }
            }

            @Override
            public void onAdClicked() {
                // Clicks, impressions and closes go only to the current listener, whether or not
                // an error was reported.
                if (l != null && listener == l) {
                    l.onAdClicked(AdmobBannerAd.this);
                }
            }

            @Override
            public void onAdImpression() {
                if (l != null && listener == l) {
                    l.onLoggingImpression(AdmobBannerAd.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (l != null && listener == l) {
                    l.onAdClose(AdmobBannerAd.this);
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
        return errorCode;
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
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) adView.destroy();
    }
}

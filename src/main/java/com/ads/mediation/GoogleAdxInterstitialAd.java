/*
 * Wraps a Google Ad Manager interstitial. load() creates a new PublisherInterstitialAd, its
 * presenter and an AdListener. requestAd() resets the per-request error state, arms a timeout and
 * sends the request. show() presents the ad through AdPresenter once isReady() agrees. SDK
 * callbacks update loaded, failed, opened and loadTime, which isReady, isShowing, isFailed and
 * isValid read back. Events reach the listener only while it is the one captured by the latest
 * load(), and errorReported lets the timeout and an SDK failure report only one onError per
 * request.
 */
package com.ads.mediation;

import android.os.Handler;
import android.os.Looper;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Full-screen provider with no view of its own, so getViewHolder returns null. It is shown through
 * presenter.
 */
public class GoogleAdxInterstitialAd implements AdApi.AdProvider {
  private static final String TAG = "GoogleAdxInterstitialAd";
  private PublisherInterstitialAd interstitial;
  private PlacementInfo adData;
  private AdApi.AdEventListener listener;
  boolean failed = false;
  /**
   * Only stored for callers through setFromCache; load() clears it.
   */
  boolean fromCache = false;
  private Interstitial presenter;
  /**
   * True from onAdOpened until onAdClosed; isShowing returns it.
   */
  private boolean opened = false;
  private Handler handler = new Handler();
  /**
   * Lets the timeout and an SDK failure report at most one onError per request; requestAd() clears
   * it.
   */
  private boolean errorReported = false;
  private String errorCode = "";
  /**
   * Set by onAdLoaded and cleared by load() and show(). isReady relies on it where the SDK is not
   * asked.
   */
  private boolean loaded = false;
  private long startTime;
  /**
   * Zero means no ad has loaded since load(). Otherwise it holds the millisecond time of the last
   * load success, and isValid measures expiry from it.
   */
  private long loadTime;

  public GoogleAdxInterstitialAd(PlacementInfo adItem, AdApi.AdEventListener listener) {
    // This only prepares the ad. requestAd sends the request.
    load(adItem, listener);
  }

  @Override public PlacementInfo getConfig() {
    return adData;
  }

  @Override public String getAdType() {
    return "interstitial";
  }

  @Override public boolean requestAd() {
    startTime = System.currentTimeMillis();
    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    // failed, errorReported and errorCode are reset for each request here, so each request can
    // report one error and a retry that loads is ready.
    failed = false;
    errorReported = false;
    errorCode = "";
    // Drops any timeout from an earlier request so that only one timer is pending.
    handler.removeCallbacksAndMessages(null);
    // Report a timeout if no load result arrives within 30 seconds.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId(), errorReported));
        failed = true;
        if (listener != null && !errorReported) {
          errorReported = true;
          listener.onError(GoogleAdxInterstitialAd.this, "load timeout");
        }
      }
    }, AdTiming.LOAD_TIMEOUT);
    // The result arrives through the listener installed in load(), which the constructor has
    // already run.
    interstitial.loadAd(builder.build());
    return true;
  }

  @Override public boolean isReady() {
    // Off the main thread, or if the SDK check fails, rely on the loaded flag.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // Off the main thread only the loaded and failed flags and expiry decide readiness.
      return interstitial != null && !failed && loaded && isValid();
    } else {
      try {
        // On the main thread the SDK's isLoaded is asked directly, and expiry is still checked
        // through isValid.
        return interstitial != null && !failed && interstitial.isLoaded() && isValid();
      } catch (Throwable ignored) {
        return interstitial != null && !failed && loaded && isValid();
      }
    }
  }

  @Override public void show(boolean muted) {
    if (isReady()) {
      // Cleared before presenting, so isReady off the main thread reports false for an ad that has
      // already been shown.
      loaded = false;
      try {
        AdPresenter.showAd(presenter, !muted);
      } catch (Exception e) {
        // A presenting failure is only logged. loaded stays false, and no error callback is sent.
        LogUtils.w(e);
      }
    }
  }

  @Override public boolean isRewarded() {
    return false;
  }

  @Override public boolean isShowing() {
    return opened;
  }

  @Override public boolean isValid() {
    // A loaded ad stays usable for 30 minutes.
    return loadTime == 0 || System.currentTimeMillis() - loadTime < AdTiming.EXPIRE_TIME;
  }

  @Override public boolean isLoading() {
    return interstitial != null && interstitial.isLoading();
  }

  @Override public boolean isFailed() {
    return failed;
  }

  @Override public void load(final PlacementInfo adItem, final AdApi.AdEventListener l) {
    adData = adItem;
    listener = l;
    // Detaches the old interstitial's listener so that its later callbacks stop reaching this
    // object.
    if (interstitial != null) interstitial.setAdListener(null);
    // errorReported and errorCode are not reset here; requestAd() resets them before each request.
    loaded = false;
    failed = false;
    opened = false;
    fromCache = false;
    startTime = 0;
    loadTime = 0;
    interstitial = new PublisherInterstitialAd(AdContextProvider.getContext());
    // presenter is rebuilt with each new interstitial because show uses it.
    presenter = new PublisherInterstitial(interstitial);
    // The ad unit comes from adData, which is the adItem just stored.
    interstitial.setAdUnitId(adData.getPlacementId());
    interstitial.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        LogUtils.i(TAG, "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId()));
        super.onAdClosed();
        // Clearing opened makes isShowing false once the ad is dismissed.
        opened = false;
        if (l != null && listener == l) {
          l.onAdClose(GoogleAdxInterstitialAd.this);
        }
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        // adItem is the object captured by this load() call, and adData matches it until a later
        // load() replaces adData.
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adItem.getPlanId());
        if (listener == l) {
          LogUtils.i(TAG, this + (item == null ? "" : ("[index : "
              + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]")) + "onError (tapId : " + adData.getPlanId()
              + ", id : " + adData.getPlacementId()
              + "): " + AdUtils.getErrorMessage(errorCode));
        }
        // errorCode and failed are stored before the listener check, so they change even when the
        // captured listener is no longer current.
        GoogleAdxInterstitialAd.this.errorCode = "6_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);
        failed = true;
        // Cancelling the timeout keeps it from firing a second error after this failure.
        handler.removeCallbacksAndMessages(null);
        super.onAdFailedToLoad(errorCode);
        if (l != null && listener == l && !errorReported) {
          errorReported = true;
          // The message is empty. The reason is kept in errorCode and read through getLastError.
          l.onError(GoogleAdxInterstitialAd.this, "");
        }
      }

      @Override public void onAdOpened() {
        super.onAdOpened();
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adItem.getPlanId());
        if (listener == l) {
          LogUtils.i(TAG,
              (item == null ? "" : ("[index : " + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]"))
                  + "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                      getConfig().getPlanId(), getConfig().getPlacementId()));
        }
        super.onAdOpened();
        // isShowing reports true from here until onAdClosed.
        opened = true;
        if (l != null && listener == l) {
          l.onLoggingImpression(GoogleAdxInterstitialAd.this);
        }
      }

      @Override public void onAdLoaded() {
        // Set first so that isReady can use the flag even off the main thread.
        loaded = true;
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adItem.getPlanId());
        LogUtils.i(TAG,
            (item == null ? "" : ("[index : " + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]"))
                + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                    getConfig().getPlanId(), getConfig().getPlacementId()));
        handler.removeCallbacksAndMessages(null);
        super.onAdLoaded();
        // Starts the expiry window that isValid measures.
        loadTime = System.currentTimeMillis();

        // An ad that comes after its timeout was reported is not reported as loaded.
        if (l != null && listener == l && !errorReported) {
          l.onAdLoaded(GoogleAdxInterstitialAd.this);
        }
      }

      @Override public void onAdClicked() {
        LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId()));
        super.onAdClicked();
        // Clicks are forwarded only while l is still the current listener.
        if (l != null && listener == l) {
          l.onAdClicked(GoogleAdxInterstitialAd.this);
        }
      }

      @Override public void onAdImpression() {
        super.onAdImpression();
      }
    });
  }

  @Override public boolean isFromCache() {
    // Reports the flag stored by setFromCache.
    return fromCache;
  }

  @Override public void setFromCache(boolean fromCache) {
    this.fromCache = fromCache;
  }

  @Override public String getLastError() {
    return errorCode;
  }

  /**
   * This type has no view; it is displayed through show() and the presenter.
   */
  @Override public AdApi.AdViewHolder getViewHolder() {
    return null;
  }

  @Override public Object getRawAd() {
    return null;
  }
}

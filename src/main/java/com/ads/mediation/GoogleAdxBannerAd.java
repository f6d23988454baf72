/*
 * Wraps a Google Ad Manager banner for the mediation layer. load() builds a fresh PublisherAdView
 * for one placement and attaches an AdListener that forwards SDK events to the AdEventListener.
 * requestAd() arms a timeout on handler and sends the request through that view. The first timeout
 * or SDK failure sets failed and reports onError once per load(), and a load success cancels the
 * timeout. Most callbacks compare their captured listener with the current one, so events from a
 * view that a later load() replaced are dropped.
 */
package com.ads.mediation;

import android.os.Handler;
import android.view.View;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

/**
 * Banner provider that also serves as its own banner host. getViewHolder returns this, and getView
 * returns the ad view.
 */
public class GoogleAdxBannerAd implements AdApi.AdProvider, AdApi.AdViewHolder {
  private static final String TAG = "GoogleAdxBannerAd";
  private PublisherAdView adView;
  private PlacementInfo adData;
  private AdApi.AdEventListener listener;
  boolean failed = false;
  /**
   * Only the timeout Runnable is ever posted here, so each removeCallbacksAndMessages(null) call
   * cancels exactly that pending timeout.
   */
  private Handler handler = new Handler();
  /**
   * Shared by the timeout and the failure callback so that together they report at most one
   * onError; only load() clears it, not requestAd().
   */
  private boolean callErrored = false;
  /**
   * Empty until a load fails; load() clears it again, and getLastError returns it.
   */
  private String errorCode = "";

  public GoogleAdxBannerAd(PlacementInfo adItem, AdApi.AdEventListener listener) {
    // This only builds the view. No request is sent until requestAd is called.
    load(adItem, listener);
  }

  @Override public PlacementInfo getConfig() {
    return adData;
  }

  @Override public String getAdType() {
    return "banner";
  }

  @Override public boolean requestAd() {
    // Drops a timeout left from an earlier request so that only one timer is pending at a time.
    handler.removeCallbacksAndMessages(null);
    // Report a timeout if no load result arrives within 30 seconds.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId(), callErrored));
        // failed is set even when an error was already reported, so isValid turns false on any
        // timeout.
        failed = true;
        if (listener != null && !callErrored) {
          callErrored = true;
          listener.onError(GoogleAdxBannerAd.this, "load timeout");
        }
      }
    }, AdTiming.LOAD_TIMEOUT);
    // Create an ad request.
    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    // The request goes to the view built by the latest load(), and its result comes back through
    // the listener attached there.
    adView.loadAd(builder.build());
    return true;
  }

  @Override public boolean isReady() {
    // Banner not has.
    return false;
  }

  @Override public void show(boolean muted) {
    // Do nothing.
  }

  @Override public boolean isRewarded() {
    return false;
  }

  @Override public boolean isShowing() {
    return false;
  }

  @Override public boolean isValid() {
    // True until a load failure or a timeout sets failed. isFailed reports the opposite.
    return !failed;
  }

  @Override public boolean isLoading() {
    // Delegates to the SDK view; false when no view exists.
    return adView != null && adView.isLoading();
  }

  @Override public boolean isFailed() {
    return failed;
  }

  @Override public void load(final PlacementInfo adItem, final AdApi.AdEventListener l) {
    adData = adItem;
    listener = l;
    errorCode = "";

    failed = false;
    callErrored = false;
    // Releases the previous view before getView starts returning the new one.
    if (adView != null) adView.destroy();
    adView = new PublisherAdView(AdContextProvider.getContext());
    adView.setAdUnitId(adItem.getPlacementId());
    adView.setAdSizes(AdSize.BANNER);
    // The listener captures l, so comparing it with the field listener tells callbacks for the
    // current load from those of a replaced view.
    adView.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        LogUtils.i(TAG, "onAdClosed" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId()));
        // Unlike the other callbacks, close is forwarded to the captured l without checking that
        // it is still the current listener.
        if (l != null) {
          l.onAdClose(GoogleAdxBannerAd.this);
        }
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // Callbacks from a view built by an earlier load() see a listener other than the current
        // one; their failure no longer concerns the current load.
        if (listener != l) return;
        // item is used only to add a request index to the log line.
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adData.getPlanId());
        if (listener == l) {
          LogUtils.i(TAG, this +
              ((item == null) ? "" : ("[index : " + item.getRequestCount() + "]"))
              + "onError (tapId : " + adData.getPlanId() + ", id : "
              + adData.getPlacementId() + "): "
              + AdUtils.getErrorMessage(errorCode));
        }
        // For SDK error 3 this gives "6_3_" followed by the message, which getLastError returns.
        GoogleAdxBannerAd.this.errorCode = "6_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);
        // Once set here, isValid stays false until the next load(), because no other path clears
        // failed.
        failed = true;
        // Cancelling the timeout keeps it from firing a second error after this failure.
        handler.removeCallbacksAndMessages(null);
        if (l != null && !callErrored) {
          callErrored = true;
          l.onError(GoogleAdxBannerAd.this, AdUtils.getErrorMessage(errorCode));
        }
      }

      @Override public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // This banner reports leaving the app as a click; the SDK's onAdClicked below forwards
        // nothing.
        LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId()));
        if (l != null && listener == l) {
          l.onAdClicked(GoogleAdxBannerAd.this);
        }
      }

      @Override public void onAdOpened() {
        super.onAdOpened();
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adData.getPlanId());
        if (listener == l) {
          // The SDK's onAdOpened is forwarded as onLoggingImpression. For a plan id containing
          // "default", the log shows the plan id in place of the request count.
          LogUtils.i(TAG,
              (item == null ? "" : ("[index : " + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]"))
                  + "onLoggingImpression" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                      getConfig().getPlanId(), getConfig().getPlacementId()));
        }
        if (l != null && listener == l) {
          l.onLoggingImpression(GoogleAdxBannerAd.this);
        }
      }

      @Override public void onAdLoaded() {
        super.onAdLoaded();
        MediationGroup item = StrategyLoader.getInstance().getMediationItem(adData.getPlanId());
        LogUtils.i(TAG,
            (item == null ? "" : ("[index : " + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]"))
                + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                    getConfig().getPlanId(), getConfig().getPlacementId()));
        // The timeout is cancelled but failed is left alone, so a load that arrives after a
        // timeout keeps isValid false and is not reported, because callErrored is already true.
        handler.removeCallbacksAndMessages(null);
        if (l != null && !callErrored && listener == l) {
          l.onAdLoaded(GoogleAdxBannerAd.this);
        }
      }

      @Override public void onAdClicked() {
        super.onAdClicked();
      }

      @Override public void onAdImpression() {
        super.onAdImpression();
      }
    });
  }

  @Override public boolean isFromCache() {
    return false;
  }

  @Override public void setFromCache(boolean fromCache) {

  }

  @Override public String getLastError() {
    return errorCode;
  }

  /**
   * getView on this same object then yields the banner view from the latest load().
   */
  @Override public AdApi.AdViewHolder getViewHolder() {
    return this;
  }

  @Override public Object getRawAd() {
    return null;
  }

  @Override public View getView() {
    return adView;
  }

  @Override public void destroy() {
    // Cancelling first keeps the timeout from calling onError after the view has been destroyed.
    handler.removeCallbacksAndMessages(null);
    if (adView != null) adView.destroy();
  }
}

/*
 * Wraps a Google Ad Manager unified native ad. load() builds an AdLoader for the placement with a
 * native-ad callback and an AdListener, and requestAd() arms a timeout on handler and sends the
 * request through that loader. A loaded ad is kept in nativeAd and handed out wrapped by getRawAd,
 * since this class displays nothing itself: isReady always returns false and show has no body. The
 * timeout and an SDK failure share errorReported, so at most one onError is reported per load(),
 * and a success cancels the timeout.
 */
package com.ads.mediation;

import android.os.Handler;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.Locale;

public class GoogleAdxNativeAd implements AdApi.AdProvider {
  private static final String TAG = "GoogleAdxNativeAd";
  /**
   * Replaced by each load(); requestAd sends its request through the current one.
   */
  private AdLoader loader;
  /**
   * Null until a load succeeds, and reset to null by load().
   */
  private UnifiedNativeAd nativeAd;
  private PlacementInfo adData;
  private AdApi.AdEventListener listener;
  private long loadTime;
  boolean failed = false;
  private Handler handler = new Handler();
  /**
   * Only load() clears it, not requestAd(), so after one error a new load() is needed before
   * another error is reported.
   */
  private boolean errorReported = false;
  private String errorCode = "";

  public GoogleAdxNativeAd(PlacementInfo adItem, AdApi.AdEventListener listener) {
    // This only builds the loader. requestAd sends the request.
    load(adItem, listener);
  }

  @Override public PlacementInfo getConfig() {
    return adData;
  }

  @Override public String getAdType() {
    return "native";
  }

  @Override public boolean requestAd() {
    // Drops any earlier timeout so that only one timer is pending.
    handler.removeCallbacksAndMessages(null);
    // Report a timeout if no load result arrives within 30 seconds.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        LogUtils.i(TAG, "load timeout" + String.format(Locale.getDefault(), "(tapId : %s, id : %s, isCallError : %s)",
            getConfig().getPlanId(), getConfig().getPlacementId(), errorReported));
        // failed is set even when an error was already reported, so isValid turns false on any
        // timeout.
        failed = true;
        if (listener != null && !errorReported) {
          errorReported = true;
          listener.onError(GoogleAdxNativeAd.this, "load timeout");
        }
      }
    }, AdTiming.LOAD_TIMEOUT);
    // Create an ad request.
    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    // The result arrives through the callbacks wired into this loader by load().
    loader.loadAd(builder.build());
    return true;
  }

  @Override public boolean isReady() {
    return false;
  }

  @Override public void show(boolean muted) {
    // No use for now.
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
    return loader != null && loader.isLoading();
  }

  @Override public boolean isFailed() {
    return failed;
  }

  @Override public void load(final PlacementInfo adItem, final AdApi.AdEventListener l) {
    // All per-load state is reset here rather than in requestAd.
    loadTime = 0;
    adData = adItem;
    listener = l;
    errorCode = "";
    failed = false;
    errorReported = false;
    nativeAd = null;
    loader = new AdLoader.Builder(AdContextProvider.getContext(), adItem.getPlacementId())
        .withNativeAdOptions(new NativeAdOptions.Builder()
            .setAdChoicesPlacement(3)
            .build())
        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
          @Override public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            loadTime = System.currentTimeMillis();
            // nativeAd is stored without any check, so an ad that arrives after a reported timeout
            // is still returned by getRawAd, though onAdLoaded is not sent for it.
            nativeAd = unifiedNativeAd;
            MediationGroup item = StrategyLoader.getInstance().getMediationItem(adData.getPlanId());
            LogUtils.i(TAG,
                (item == null ? "" : ("[index : " + (adData.getPlanId().contains("default") ? adData.getPlanId() : item.getRequestCount()) + "]"))
                    + "onAdLoaded" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                        getConfig().getPlanId(), getConfig().getPlacementId()));
            // The pending timeout is cancelled, but failed keeps any value that a timeout set.
            handler.removeCallbacksAndMessages(null);
            if (l != null && !errorReported && listener == l) {
              l.onAdLoaded(GoogleAdxNativeAd.this);
            }
          }
        }).withAdListener(new AdListener() {
          @Override public void onAdClosed() {
            super.onAdClosed();
          }

          @Override public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A failure of a loader that a later load() replaced no longer concerns this load.
            if (listener != l) return;
            MediationGroup item = StrategyLoader.getInstance().getMediationItem(adData.getPlanId());
            if (listener == l) {
              LogUtils.i(TAG, this +
                  ((item == null) ? "" : ("[index : " + item.getRequestCount() + "]"))
                  + "onError (tapId : " + adData.getPlanId() + ", id : "
                  + adData.getPlacementId() + "): "
                  + AdUtils.getErrorMessage(errorCode));
            }
            // The stored form is "6_", the SDK code, "_" and the message; getLastError returns it
            // until the next load().
            GoogleAdxNativeAd.this.errorCode = "6_" + errorCode + "_" + AdUtils.getErrorMessage(errorCode);
            failed = true;
            handler.removeCallbacksAndMessages(null);
            // After the early return, l is the current listener here. errorReported only blocks a
            // second error once the timeout has already reported one.
            if (l != null && !errorReported) {
              errorReported = true;
              l.onError(GoogleAdxNativeAd.this, AdUtils.getErrorMessage(errorCode));
            }
          }

          @Override public void onAdLeftApplication() {
            super.onAdLeftApplication();
          }

          @Override public void onAdOpened() {
            super.onAdOpened();
          }

          @Override public void onAdClicked() {
            LogUtils.i(TAG, "onAdClicked" + String.format(Locale.getDefault(), "(tapId : %s, id : %s)",
                getConfig().getPlanId(), getConfig().getPlacementId()));
            super.onAdClicked();
            // Clicks are forwarded only while l is still the current listener.
            if (l != null && listener == l) {
              l.onAdClicked(GoogleAdxNativeAd.this);
            }
          }

          @Override public void onAdImpression() {
            super.onAdImpression();
          }
        })
        .build();
  }

  @Override public boolean isFromCache() {
    return false;
  }

  @Override public void setFromCache(boolean fromCache) {
    // do nothing.
  }

  @Override public String getLastError() {
    return errorCode;
  }

  @Override public AdApi.AdViewHolder getViewHolder() {
    return null;
  }

  @Override public Object getRawAd() {
    // Wraps nativeAd as it stands, which is null before a load succeeds or right after load().
    return new AdmobUnifiedNativeAd(nativeAd);
  }
}

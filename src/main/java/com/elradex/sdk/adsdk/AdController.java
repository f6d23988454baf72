/*
 * Wraps one mediation placement for callers that want simple, argument-free callbacks. The
 * constructor registers mIAdCallBack with the placement's AdContextProvider group, and loadAd
 * stores the caller's listener before asking AdHelperProxy to load with the false flag. The
 * callback then forwards each event to that listener, dropping the provider argument. Events that
 * arrive before loadAd sets a listener are dropped.
 */
package com.elradex.sdk.adsdk;

import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;

public class AdController {

    String placementId;
    AdListener listener;

    public AdController(String placementId) {
        this.placementId = placementId;
        // Instance field initializers run before the constructor body, so mIAdCallBack is already
        // built when it is registered here.
        AdContextProvider.getGroup(placementId).putListener(placementId, mIAdCallBack);
    }

    public void loadAd(AdControllerListener listener) {
        // Each call replaces the listener, so events from an earlier load go to the most recent
        // listener.
        this.listener = listener;
        AdHelperProxy.loadAd(placementId, mIAdCallBack, false);
    }

    public void show() {
        AdHelperProxy.show(placementId, false);
    }

    public boolean isLoaded() {
        return AdHelperProxy.isLoaded(placementId, false);
    }

    public interface AdControllerListener extends AdListener {}

    /**
     * This callback is shared by the group registration and every loadAd call; each handler checks
     * for null because the listener may not be set yet.
     */
    private AdApi.AdEventListener mIAdCallBack = new AdApi.AdEventListener() {

        @Override
        public void onAdLoaded(AdApi.AdProvider adWrapper) {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdClicked(AdApi.AdProvider adWrapper) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onError(AdApi.AdProvider adWrapper, String s) {
            if (listener != null) {
                listener.onError(s);
            }
        }

        @Override
        public void onLoggingImpression(AdApi.AdProvider adWrapper) {
            if (listener != null) {
                listener.onLoggingImpression();
            }
        }

        @Override
        public void onAdClose(AdApi.AdProvider adWrapper) {
            if (listener != null) {
                listener.onAdClose();
            }
        }

        @Override
        public void onRewardVideoComplete(AdApi.AdProvider adWrapper) {}
    };
}

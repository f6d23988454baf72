/*
 * Loads one native ad for a tap id and exposes its content through NativeAdData. load asks
 * AdHelperProxy with the false flag; on success it keeps the raw NativeAdData as obj and notifies
 * the listener. Each getter delegates to obj, so TapNativeAdLayout can hand this object straight
 * to a renderer. Before a successful load, getObject and getRating return null and the string
 * getters return "".
 */
package com.elradex.sdk.adsdk;

import com.ads.mediation.AdApi;
import com.ads.mediation.NativeAdData;

/**
 * 原生广告
 */
public class TapNativeAd implements NativeAdData {

    private String mTapId;
    private ITapNativeAdListener mAdListener;
    private NativeAdData obj;

    public TapNativeAd(String tapId) {
        mTapId = tapId;
    }

    public void setListener(ITapNativeAdListener adListener) {
        mAdListener = adListener;
    }

    public void load() {
        AdHelperProxy.loadAd(mTapId, new AdApi.AdEventListener() {


            @Override
            public void onAdLoaded(AdApi.AdProvider adWrapper) {
                // A raw ad of another type is routed through this listener's own onError, so the
                // caller sees "unknown error".
                if (adWrapper.getRawAd() instanceof NativeAdData) {
                    obj = (NativeAdData) adWrapper.getRawAd();
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded();
                    }
                } else {
                    onError(adWrapper, "unknown error");
                }
            }

            @Override
            public void onAdClicked(AdApi.AdProvider adWrapper) {
                if (mAdListener != null) {
                    mAdListener.onAdClick();
                }
            }

            @Override
            public void onError(AdApi.AdProvider adWrapper, String s) {
                if (mAdListener != null) {
                    mAdListener.onError(s);
                }
            }

            // Impressions, closes and reward completion are not forwarded to ITapNativeAdListener.
            @Override
            public void onLoggingImpression(AdApi.AdProvider adWrapper) {}

            @Override
            public void onAdClose(AdApi.AdProvider adWrapper) {}

            @Override
            public void onRewardVideoComplete(AdApi.AdProvider adWrapper) {}
        }, false);
    }

    @Override
    public Object getObject() {
        // obj stays null until a load succeeds, which is why each getter checks it.
        return obj == null ? null : obj.getObject();
    }

    @Override
    public String getBodyString() {
        return obj == null ? "" : obj.getBodyString();
    }

    @Override
    public Float getRating() {
        return obj == null ? null : obj.getRating();
    }

    @Override
    public String getTitle() {
        return obj == null ? "" : obj.getTitle();
    }

    @Override
    public String getAdvertiser() {
        return obj == null ? "" : obj.getAdvertiser();
    }

    @Override
    public String getCallToAction() {
        return obj == null ? "" : obj.getCallToAction();
    }

    public String getTapId() {
        return mTapId;
    }

    /**
     * Exposes the raw delegate so TapNativeAdLayout can tell an AdmobUnifiedNativeAd apart from
     * other AdMob native ads.
     */
    public NativeAdData getObj() {
        return obj;
    }
}

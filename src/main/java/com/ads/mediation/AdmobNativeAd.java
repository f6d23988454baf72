/*
 * Exposes an AdMob UnifiedNativeAd's text fields and star rating through NativeAdData. getObject()
 * returns the raw ad so a binder can register views on it.
 */
package com.ads.mediation;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Adapts an AdMob UnifiedNativeAd to NativeAdData. When the ad is null, the text getters return ""
 * and getRating returns null.
 */
public class AdmobNativeAd implements NativeAdData {

    UnifiedNativeAd nativeAd;

    public AdmobNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Object getObject() {
        return nativeAd;
    }

    @Override
    public String getBodyString() {
        return nativeAd == null ? "" : nativeAd.getBody();
    }

    @Override
    public Float getRating() {
        // The ad's Double rating is narrowed to a Float, so 4.5 becomes 4.5f. A missing rating
        // also yields null.
        return nativeAd != null && nativeAd.getStarRating() != null
                ? Float.valueOf(nativeAd.getStarRating().floatValue()) : null;
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getHeadline();
    }

    @Override
    public String getAdvertiser() {
        return nativeAd == null ? "" : nativeAd.getAdvertiser();
    }

    @Override
    public String getCallToAction() {
        return nativeAd == null ? "" : nativeAd.getCallToAction();
    }
}

/*
 * Exposes a Facebook NativeAd through the NativeAdData interface; when the ad itself is null, the
 * text getters return empty strings and the rating is null.
 */
package com.ads.mediation;

import com.facebook.ads.NativeAd;

public class NativeAdWrapper implements NativeAdData {

    NativeAd nativeAd;

    public NativeAdWrapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Object getObject() {
        return nativeAd;
    }

    @Override
    public String getBodyString() {
        return nativeAd == null ? "" : nativeAd.getAdBodyText();
    }

    @Override
    public Float getRating() {
        // A rating of 4.5 comes back as 4.5f; a missing rating or ad gives null, not 0.
        return nativeAd != null && nativeAd.getAdStarRating() != null
                ? Float.valueOf((float) nativeAd.getAdStarRating().getValue()) : null;
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getAdHeadline();
    }

    @Override
    public String getAdvertiser() {
        return nativeAd == null ? "" : nativeAd.getAdvertiserName();
    }

    @Override
    public String getCallToAction() {
        return nativeAd == null ? "" : nativeAd.getAdCallToAction();
    }
}

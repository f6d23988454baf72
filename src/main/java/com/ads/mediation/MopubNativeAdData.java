/*
 * Exposes the text fields of a MoPub StaticNativeAd through NativeAdData. getObject hands the raw
 * ad to MopubNativeAdBinder for binding.
 */
package com.ads.mediation;

import com.mopub.nativeads.StaticNativeAd;

public class MopubNativeAdData  implements NativeAdData  {
    StaticNativeAd nativeAd;

    public MopubNativeAdData(StaticNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Object getObject() {
        return nativeAd;
    }

    @Override
    public String getBodyString() {
        return nativeAd.getText();
    }

    @Override
    public Float getRating() {
        // Converts the Double star rating to a Float and keeps null, so a missing rating stays
        // distinct from 0.
        return nativeAd.getStarRating() == null ? null : nativeAd.getStarRating().floatValue();
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getAdvertiser() {
        // Always empty; the advertiser name is not read from the ad.
        return "";
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getCallToAction();
    }
}

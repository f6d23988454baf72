/*
 * Adapts a UnifiedNativeAd by passing it to the AdmobNativeAd constructor, adding nothing else.
 */
package com.ads.mediation;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobUnifiedNativeAd extends AdmobNativeAd {

    public AdmobUnifiedNativeAd(UnifiedNativeAd nativeAd) {
        super(nativeAd);
    }

}

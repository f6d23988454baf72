package com.ads.mediation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elradex.baseutil.base.util.LogUtils;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Binds an AdMob UnifiedNativeAd: the container's content view is wrapped in a
 * UnifiedNativeAdView, as the Facebook and MoPub binders expect, and the ad is registered on it
 * with the call-to-action view.
 */
public class AdmobNativeAdRenderer implements NativeAdBinder {

    @Override
    public void bind(NativeAdData data, NativeAdContainer container) {
        if (!(data.getObject() instanceof UnifiedNativeAd)) {
            LogUtils.w("AdmobNativeAd", "Type error, current ad is : " + data.getObject());
            container.getLayout().setVisibility(View.GONE);
            return;
        }
        View first = container.getLayout().getChildAt(0);
        // A layout bound before is wrapped in an ad view; unwrap the content view.
        ViewGroup content = (ViewGroup) (first instanceof NativeAdLayout || first instanceof UnifiedNativeAdView
                ? ((ViewGroup) first).getChildAt(0) : first);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        container.getLayout().removeAllViews();
        UnifiedNativeAdView adView = new UnifiedNativeAdView(container.getContext());
        container.getLayout().addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.addView(content);
        adView.setCallToActionView(container.getCtaButton());
        adView.setNativeAd((UnifiedNativeAd) data.getObject());
    }
}

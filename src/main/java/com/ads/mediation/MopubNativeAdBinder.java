/*
 * Binds a MoPub static native ad into a NativeAdContainer whose first child is the ad layout,
 * which may be wrapped in a NativeAdLayout or UnifiedNativeAdView. bind unwraps that layout and
 * makes it the container's only child. For a StaticNativeAd it then adds the privacy icon, loads
 * the icon and main images into fresh ImageViews through ImageLoader, and routes clicks on the
 * container's clickable views to the ad. Any other ad object only gets its layout reattached.
 */
package com.ads.mediation;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.sdk.adsdk.TapBannerAd;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;

public class MopubNativeAdBinder implements NativeAdBinder {
    @Override
    public void bind(NativeAdData adData, NativeAdContainer adView) {
        // Null data or container is logged and bind returns without touching any view.
        if (adData == null || adView == null) {
            LogUtils.w("MopubNativeAd", "params exception.");
            return;
        }
        ViewGroup layout;
        // When a wrapper view sits between the container and the layout, the layout is taken one
        // level deeper, as that wrapper's first child.
        if (adView.getLayout().getChildAt(0) instanceof NativeAdLayout || adView.getLayout().getChildAt(0) instanceof UnifiedNativeAdView) {
            layout = (ViewGroup) ((ViewGroup) adView.getLayout().getChildAt(0)).getChildAt(0);
        } else {
            layout = (ViewGroup) adView.getLayout().getChildAt(0);
        }

        // A View can have only one parent, and addView throws for a child that is still attached,
        // so the layout is detached first.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        // Clearing the container also drops the old wrapper and any privacy icon left by an
        // earlier bind.
        adView.getLayout().removeAllViews();
        adView.getLayout().addView(layout);
        if (adData.getObject() instanceof StaticNativeAd) {
            final StaticNativeAd nativeAd = (StaticNativeAd) adData.getObject();
            ImageView privacyIconView = new ImageView(adView.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(TapBannerAd.dp2px(20), TapBannerAd.dp2px(20));
            // A layout with an id gets the icon aligned to its bottom edge. Without an id, getId
            // returns 0 and the icon aligns to the container's bottom.
            if (layout.getId() != 0) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, layout.getId());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            adView.getLayout().addView(privacyIconView, params);
            NativeRendererHelper.addPrivacyInformationIcon(privacyIconView, nativeAd.getPrivacyInformationIconImageUrl(), nativeAd.getPrivacyInformationIconClickThroughUrl());

            if (adView.getAdIconView() != null) {
                // Only a null icon URL hides the icon view. The media check below uses isEmpty, so
                // both null and "" hide the media view.
                if (nativeAd.getIconImageUrl() != null) {
                    ImageView iconImage = new ImageView(adView.getContext());
                    adView.getAdIconView().setVisibility(View.VISIBLE);
                    adView.getAdIconView().removeAllViews();
                    adView.getAdIconView().addView(iconImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The grey background shows behind the icon until ImageLoader fills it.
                    iconImage.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    ImageLoader.getInstance().display(iconImage, nativeAd.getIconImageUrl());
                } else {
                    adView.getAdIconView().setVisibility(View.GONE);
                }
            }
            if (adView.getMediaView() != null) {
                if (!TextUtils.isEmpty(nativeAd.getMainImageUrl())) {
                    ImageView iconImage = new ImageView(adView.getContext());
                    adView.getMediaView().setVisibility(View.VISIBLE);
                    adView.getMediaView().removeAllViews();
                    adView.getMediaView().addView(iconImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageLoader.getInstance().display(iconImage, nativeAd.getMainImageUrl());
                } else {
                    adView.getMediaView().setVisibility(View.GONE);
                }
            }

            // Each clickable view forwards to handleClick. A thrown exception is logged instead of
            // propagating out of the click handler.
            for (View clickableView : adView.getClickableViews()) {
                clickableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            nativeAd.handleClick(v);
                        } catch (Exception e) {
                            LogUtils.w(e);
                        }
                    }
                });
            }
        }
    }
}

/*
 * Binds a Facebook NativeAd into a NativeAdContainer. It moves the container's content view into a
 * new NativeAdLayout, puts fresh icon, media and options views into the container's slots, and
 * registers the content view for interaction. Any other object type hides the container layout
 * instead. The container layout's first child must be either the raw content view or a wrapper
 * left by an earlier bind.
 */
package com.ads.mediation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.elradex.baseutil.base.util.LogUtils;

public class FacebookNativeRenderer implements NativeAdBinder {
    @Override
    public void bind(NativeAdData data, NativeAdContainer container) {
        // A null data or container is only logged, and nothing is changed.
        if (data == null || container == null) {
            LogUtils.w("FaceBookNativeAd", "params exception.");
            return;
        }

        if (data.getObject() instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) data.getObject();
            // Shown again after an earlier object of another type hid it.
            container.getLayout().setVisibility(View.VISIBLE);
            NativeAdLayout nativeAdLayout = new NativeAdLayout(container.getContext());
            ViewGroup adContentView;

            // A previously bound layout is wrapped in an ad layout; unwrap the content view.
            if (container.getLayout().getChildAt(0) instanceof NativeAdLayout
                    || container.getLayout().getChildAt(0) instanceof UnifiedNativeAdView) {
                // Takes the wrapper's first child as the content view, which is the shape this
                // method builds when it adds the content view to the new NativeAdLayout.
                adContentView = (ViewGroup) ((ViewGroup) container.getLayout().getChildAt(0)).getChildAt(0);
            } else {
                adContentView = (ViewGroup) container.getLayout().getChildAt(0);
            }
            // The view must leave its old parent before addView, because Android refuses to add a
            // child that already has a parent.
            if (adContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adContentView.getParent()).removeView(adContentView);
            }
            // This also removes any AdOptionsView from an earlier bind, so options views do not
            // stack up.
            container.getLayout().removeAllViews();
            container.getLayout().addView(nativeAdLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nativeAdLayout.addView(adContentView);

            // The icon slot is emptied and refilled, so each bind gets a new SDK icon view.
            AdIconView adIconView = new AdIconView(container.getContext());
            container.getAdIconView().removeAllViews();
            container.getAdIconView().addView(adIconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The options view is tied to this ad and layout and pinned to the bottom of the
            // container.
            AdOptionsView adOptionsView = new AdOptionsView(container.getContext(), nativeAd, nativeAdLayout);
            RelativeLayout.LayoutParams options = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            options.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.getLayout().addView(adOptionsView, options);

            MediaView nativeAdMedia = new MediaView(container.getContext());
            // The media slot is emptied and refilled with a new MediaView, just like the icon
            // slot.
            container.getMediaView().removeAllViews();
            container.getMediaView().addView(nativeAdMedia, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // With no clickable views listed, the shorter overload is used; otherwise the
            // container's list is passed to the SDK as well.
            if (container.getClickableViews().isEmpty()) {
                nativeAd.registerViewForInteraction(adContentView, nativeAdMedia, adIconView);
            } else {
                nativeAd.registerViewForInteraction(adContentView, nativeAdMedia, adIconView, container.getClickableViews());
            }

        } else {
            LogUtils.w("FaceBookNativeAd", "Type error, current ad is : " + data.getObject());
            // Hides the whole layout; a later bind with a NativeAd makes it visible again.
            container.getLayout().setVisibility(View.GONE);
        }

    }
}

// Stand-in for Facebook Audience Network: a native ad; its texts name the placement. Once
// registered on a view, a click on that view (or on one of the given clickable views) reports
// clicked, and the view's first showing logs an impression.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd extends BaseAd {
    private NativeAdListener listener;
    private boolean impressed;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    AdListener listener() {
        return listener;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(AdListener l) {
        listener.onMediaDownloaded(this);
        super.onLoaded(l);
    }

    public String getAdHeadline() {
        return loaded ? "Facebook native " + getPlacementId() : null;
    }

    public String getAdBodyText() {
        return loaded ? "Body of " + getPlacementId() : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public String getAdvertiserName() {
        return loaded ? "Advertiser of " + getPlacementId() : null;
    }

    public Rating getAdStarRating() {
        return loaded ? new Rating(4.0) : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        registerViewForInteraction(view, mediaView, iconView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(c -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        if (listener != null && !impressed) {
            impressed = true;
            listener.onLoggingImpression(this);
        }
    }


    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}

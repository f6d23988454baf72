// Stand-in for Facebook Audience Network: a native ad; its texts name the placement. Once
// registered on a view, a click on that view (or on one of the given clickable views) reports
// clicked, and the view's first showing logs an impression.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import adnetwork.StandIn;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean impressed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = AdError.forPlacement(placementId);
        StandIn.answer(placementId, () -> {
            loaded = error == null;
            if (listener == null) return;
            if (loaded) {
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, error);
            }
        });
    }

    public String getAdHeadline() {
        return loaded ? "Facebook native " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "Body of " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public String getAdvertiserName() {
        return loaded ? "Advertiser of " + placementId : null;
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

    public void destroy() {
        loaded = false;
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

// Stand-in for Facebook Audience Network: a banner. A filled load shows a solid ad view and, once
// attached, logs an impression; a click on it reports clicked.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import adnetwork.StandIn;

/**
 * The placement id alone decides fill, error or no answer. A filled load adds a solid view, and
 * one impression is logged the first time the banner is both loaded and attached with a listener.
 * Since impressed never resets, a reload logs no impression.
 */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked(this);
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = AdError.forPlacement(placementId);
        StandIn.answer(placementId, () -> {
            if (listener == null) return;
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            removeAllViews();
            addView(StandIn.adView(getContext(), "Facebook banner " + placementId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.onAdLoaded(this);
            reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (loaded && !impressed && isAttachedToWindow() && listener != null) {
            impressed = true;
            listener.onLoggingImpression(this);
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}

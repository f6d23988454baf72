// Stand-in for Facebook Audience Network: what its full-screen and native ads share.
package com.facebook.ads;

import adnetwork.StandIn;

/**
 * The placement id alone decides the outcome, and loaded is set before any listener check.
 */
abstract class BaseAd implements Ad {
    private final String placementId;
    boolean loaded;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    abstract AdListener listener();

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        final AdError error = AdError.forPlacement(placementId);
        StandIn.answer(placementId, () -> {
            loaded = error == null;
            AdListener l = listener();
            if (l == null) return;
            if (loaded) onLoaded(l);
            else l.onError(this, error);
        });
    }

    void onLoaded(AdListener l) {
        l.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
    }
}

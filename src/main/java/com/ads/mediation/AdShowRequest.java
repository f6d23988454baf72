/*
 * Adapts ironSource's interstitial to the Interstitial interface by holding a placement name;
 * show() asks IronSource to show its interstitial for that name.
 */
package com.ads.mediation;

import com.ironsource.mediationsdk.IronSource;

/**
 * Shows ironSource's loaded interstitial for a placement.
 */
public class AdShowRequest implements Interstitial {
    private final String placementName;

    public AdShowRequest(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public void show() {
        IronSource.showInterstitial(placementName);
    }
}

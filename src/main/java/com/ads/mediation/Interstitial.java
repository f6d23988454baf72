package com.ads.mediation;

/**
 * A loaded full-screen ad of one network, shown through AdPresenter.
 */
public interface Interstitial {
    void show();
}

package com.ads.mediation;

import android.app.Application;

/**
 * Ad initialisation: builds each network's adapter once, whose constructor initialises that
 * network's SDK, so that the SDKs are ready before the first load.
 */
public class AdInitializer {
    private static final String[] SOURCES = {"admob", "facebook", "googleadx", "mopub", "ironsource"};

    public static void init(Application application) {
        for (String source : SOURCES) {
            PlacementInfo slot = new PlacementInfo();
            slot.setSource(source);
            AdApi.AdAdapter.getAdapter(slot);
        }
    }
}

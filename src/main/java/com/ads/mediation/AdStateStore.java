/*
 * Keeps per-placement ad state keyed by placement id. Every accessor goes through
 * getPlacementState, which creates an AdLoadTracker the first time an id is asked for, so callers
 * never get null and each id maps to one shared tracker that holds its ad list, enabled flag,
 * timer and timeout handler. Listeners are kept in a separate map, which has no default.
 */
package com.ads.mediation;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AdStateStore {
    /**
     * 广告状态<b>Key：</b>placementId
     * <b>Value：</b>AdLoadTracker
     */
    private ConcurrentHashMap<String, AdLoadTracker> adStates = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, AdApi.AdEventListener> adListeners = new ConcurrentHashMap<>();

    public ArrayList<AdApi.AdProvider> getAdList(String placementId) {
        return getPlacementState(placementId).getAds();
    }

    /**
     * Uses putIfAbsent and then adopts whichever tracker was stored first, so two threads asking
     * for the same new id at once end up with the same instance.
     */
    public AdLoadTracker getPlacementState(String placementId) {
        AdLoadTracker state = adStates.get(placementId);
        if (state == null) {
            state = new AdLoadTracker();
            AdLoadTracker first = adStates.putIfAbsent(placementId, state);
            if (first != null) state = first;
        }

        return state;
    }

    public ConcurrentHashMap<String, AdLoadTracker> getAdStates() {
        return adStates;
    }

    public void setAdStates(ConcurrentHashMap<String, AdLoadTracker> adStates) {
        this.adStates = adStates;
    }

    public AdTimer getTimer(String placementId) {
        return getPlacementState(placementId).getCallbackHandler();
    }

    public Handler getHandler(String placementId) {
        return getPlacementState(placementId).getTimeoutHandler();
    }

    /**
     * Releases every tracker before emptying the map. Listeners are kept, and a later lookup
     * creates a fresh tracker.
     */
    public void clearAll() {
        for (String placementId : adStates.keySet()) {
            AdLoadTracker state = adStates.get(placementId);
            if (state != null) {
                state.release();
            }
        }
        adStates.clear();
    }

    public boolean isEnabled(String placementId) {
        return getPlacementState(placementId).isEnabled();
    }

    public void setEnabled(String placementId, boolean enabled) {
        getPlacementState(placementId).setEnabled(enabled);
    }

    public void putListener(String placementId, AdApi.AdEventListener listener) {
        adListeners.put(placementId, listener);
    }

    public AdApi.AdEventListener getListener(String placementId) {
        return adListeners.get(placementId);
    }
}

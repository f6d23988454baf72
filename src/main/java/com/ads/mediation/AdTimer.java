/*
 * A Handler that remembers the last ad source it was given and posts the delayed action for it,
 * unless the source's group id is banner or native.
 */
package com.ads.mediation;

import android.os.Handler;

public class AdTimer extends Handler {
    private PlacementInfo adSource;

    // Banner and native sources are not scheduled.
    public void schedule(PlacementInfo adSource, Runnable action, long delayMillis) {
        this.adSource = adSource;
        if (!"banner".equals(adSource.getGroupId()) && !"native".equals(adSource.getGroupId())) {
            this.postDelayed(action, delayMillis);
        }
    }

    public PlacementInfo getAdSource() {
        return adSource;
    }

    public void clearAdSource() {
        adSource = null;
    }
}

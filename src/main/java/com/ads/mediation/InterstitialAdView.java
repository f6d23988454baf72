package com.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root of the interstitial screen's style layouts. setup binds the ready ad of the placement that
 * the intent's "tap_id" names: an ad with a view of its own is shown inside this view, a
 * full-screen one is shown by its network.
 */
public class InterstitialAdView extends FrameLayout {
    private int touchType;
    private AdApi.AdProvider ad;
    private AdApi.AdViewHolder holder;

    public InterstitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False when the intent names no placement or the placement has no ready ad. "touch_type"
     * (default 1) says what a tap on the screen does: 2 forwards it to the ad, 3 closes.
     */
    public boolean setup(Intent intent) {
        String tapId = intent.getStringExtra("tap_id");
        touchType = intent.getIntExtra("touch_type", 1);
        ad = tapId == null ? null : AdContextProvider.getReadyAd(tapId);
        if (ad == null) {
            return false;
        }
        ad.setFromCache(true);
        holder = ad.getViewHolder();
        if (holder != null) {
            View view = holder.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup slot = findViewWithTag("ad");
            (slot == null ? this : slot).addView(view);
        } else {
            ad.show(false);
        }
        return true;
    }

    public int getTouchType() {
        return touchType;
    }

    /** A tap forwarded to the ad clicks its view. */
    public void handleClick() {
        if (holder != null) {
            holder.getView().performClick();
        }
    }

    public void release() {
        if (holder != null) {
            holder.destroy();
            holder = null;
        }
        ad = null;
        removeAllViews();
    }
}

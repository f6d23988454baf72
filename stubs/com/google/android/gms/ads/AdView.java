// Stand-in for Google Mobile Ads: a banner. A filled load shows a solid ad view; once loaded and
// attached it reports an impression; a click reports clicked, opened and left application.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adnetwork.StandIn;

/**
 * The unit id decides fill, and a single click fires clicked, opened and left application
 * together.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // In this stub a missing size or unit id fails the load with code 1, whereas the real
        // AdView throws IllegalStateException.
        final int fill = adSize == null ? AdRequest.ERROR_CODE_INVALID_REQUEST : StandIn.fill(adUnitId);
        loading = true;
        StandIn.answer(adUnitId, () -> {
            loading = false;
            if (fill != StandIn.FILLED) {
                if (listener != null) listener.onAdFailedToLoad(fill);
                return;
            }
            removeAllViews();
            addView(StandIn.adView(getContext(), "AdMob banner " + adUnitId), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (listener != null) listener.onAdLoaded();
            reportImpression();
        });
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (loaded && !impressed && isAttachedToWindow()) {
            impressed = true;
            if (listener != null) listener.onAdImpression();
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}

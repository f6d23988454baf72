// Stand-in for the MoPub SDK: a banner. A filled load shows a solid ad view; a click on it reports
// clicked.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import adnetwork.StandIn;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean loaded;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onBannerClicked(this);
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads once, while the real MoPub banner also refreshes itself on a timer by default.
     */
    public void loadAd() {
        final MoPubErrorCode error = MoPubErrorCode.forUnit(adUnitId);
        StandIn.answer(adUnitId, () -> {
            if (listener == null) return;
            if (error != null) {
                listener.onBannerFailed(this, error);
                return;
            }
            removeAllViews();
            addView(StandIn.adView(getContext(), "MoPub banner " + adUnitId), new LayoutParams(-1, -1));
            loaded = true;
            listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}

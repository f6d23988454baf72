// Stand-in for the ironSource SDK: a banner's view; a click on a loaded one reports clicked and
// left application.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;
    boolean loaded;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onBannerAdClicked();
                listener.onBannerAdLeftApplication();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}

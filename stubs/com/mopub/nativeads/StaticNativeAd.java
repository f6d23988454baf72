// Stand-in for the MoPub SDK: a static native ad (nothing in this program loads one).
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd {
    public abstract String getTitle();

    public abstract String getText();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract String getIconImageUrl();

    public abstract String getMainImageUrl();

    public abstract String getPrivacyInformationIconImageUrl();

    public abstract String getPrivacyInformationIconClickThroughUrl();

    public abstract void handleClick(View view);
}

/*
 * Exposes the views a native ad is drawn into: the root layout, the call-to-action button, the
 * clickable views, and frames for the icon and the media.
 */
package com.ads.mediation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

public interface NativeAdContainer {
    RelativeLayout getLayout();

    View getCtaButton();

    Context getContext();

    List<View> getClickableViews();

    FrameLayout getAdIconView();

    FrameLayout getMediaView();

}

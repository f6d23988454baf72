/*
 * An empty FrameLayout subclass; its two constructors let it be built in code or inflated from an
 * XML layout.
 */
package com.elradex.sdk.adsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where TapNativeAdLayout puts the native ad's media.
 */
public class TapMediaView extends FrameLayout {
    public TapMediaView(Context context) {
        super(context);
    }

    public TapMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

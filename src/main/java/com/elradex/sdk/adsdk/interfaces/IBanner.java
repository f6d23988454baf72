/*
 * Gives access to the View that shows a banner ad.
 */
package com.elradex.sdk.adsdk.interfaces;

import android.view.View;

public interface IBanner {
    View getAdView();
}

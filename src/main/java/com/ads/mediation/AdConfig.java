/*
 * Compile-time constants for ad counts, flags, sizes and colors; the class holds no logic, and as
 * primitive static finals they are copied into any class that reads them.
 */
package com.ads.mediation;

public class AdConfig {
    public static final int SPLIT_COUNT = 2;

    public static final int MAX_RETRY_COUNT = 3;

    /**
     * This value and the two text colors below are Android color resource ids, not ARGB values, so
     * they must be resolved through Resources before being drawn.
     */
    public static final int BACKGROUND_COLOR = android.R.color.white;
    public static final boolean FLAG_DISABLED = false;

    public static final int TEXT_COLOR = android.R.color.black;
    public static final int TITLE_COLOR = android.R.color.black;
    public static final boolean FLAG_ENABLED = true;
    public static final int TOUCH_SLOP_DP = 20;
    public static final int IMAGE_WIDTH = 350;
    public static final int MIN_HEIGHT = 50;
    public static final boolean SHOW_CLOSE_BUTTON = true;
    public static final boolean AUTO_PLAY = true;
    public static final float OVERLAY_ALPHA = 0.8f;
}

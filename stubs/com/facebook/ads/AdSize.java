// Stand-in for Facebook Audience Network: a banner height.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}

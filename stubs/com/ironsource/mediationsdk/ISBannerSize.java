// Stand-in for the ironSource SDK: a banner size.
package com.ironsource.mediationsdk;

public enum ISBannerSize {
    BANNER
}

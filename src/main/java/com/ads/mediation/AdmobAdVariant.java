/*
 * Subclass of AdmobNativeAdRenderer that only calls the parent constructor and adds nothing.
 */
package com.ads.mediation;

public class AdmobAdVariant extends AdmobNativeAdRenderer {

    public AdmobAdVariant() {
        super();
    }

}

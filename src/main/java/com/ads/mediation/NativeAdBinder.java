/*
 * Fills a native ad container's views from one native ad's data.
 */
package com.ads.mediation;

public interface NativeAdBinder {

    void bind(NativeAdData ad, NativeAdContainer container);
}

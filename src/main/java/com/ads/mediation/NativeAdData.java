/*
 * Read-only accessors for a native ad's text, its rating and its underlying network object.
 */
package com.ads.mediation;

public interface NativeAdData {
    Object getObject();

    String getAdvertiser();

    String getBodyString();

    String getCallToAction();

    Float getRating();

    String getTitle();
}

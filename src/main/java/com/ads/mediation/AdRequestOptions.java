/*
 * Carries the settings for one ad request. The unit id is fixed at construction; the count,
 * timeout, retry limit and extra string are set through chained setters that each return this.
 * Numeric fields stay 0 when never set.
 */
package com.ads.mediation;

import android.text.TextUtils;

public class AdRequestOptions {
    private String adUnitId;
    private int adCount;
    private int requestTimeout;
    private int retryLimit;
    private String extra;

    public AdRequestOptions(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * A null or empty extra is stored back as "", so callers never receive null from this getter.
     */
    public String getExtra() {
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        return extra;
    }

    public AdRequestOptions setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getAdCount() {
        return adCount;
    }

    public AdRequestOptions setAdCount(int count) {
        this.adCount = count;
        return this;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public AdRequestOptions setRequestTimeout(int timeout) {
        this.requestTimeout = timeout;
        return this;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public AdRequestOptions setRetryLimit(int limit) {
        this.retryLimit = limit;
        return this;
    }
}

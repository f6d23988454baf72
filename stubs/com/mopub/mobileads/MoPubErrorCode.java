// Stand-in for the MoPub SDK: load errors.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(3, "No ads found."),
    MISSING_AD_UNIT_ID(1, "Unable to serve ad due to missing or invalid ad unit ID."),
    NOT_INITIALIZED(0, "MoPub SDK is not initialized.");

    private final int code;
    private final String message;

    MoPubErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Null when the unit fills: the SDK must be initialized and the unit id not empty. */
    static MoPubErrorCode forUnit(String adUnitId) {
        if (!com.mopub.common.MoPub.isSdkInitialized()) return NOT_INITIALIZED;
        int fill = adnetwork.StandIn.fill(adUnitId);
        return fill == adnetwork.StandIn.FILLED ? null : fill == adnetwork.StandIn.NO_FILL ? NO_FILL : MISSING_AD_UNIT_ID;
    }

    public int getIntCode() {
        return code;
    }

    @Override
    public String toString() {
        return message;
    }
}

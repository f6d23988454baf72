// Stand-in for Facebook Audience Network: a load error.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal Error");
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** INTERNAL_ERROR for an empty placement id, NO_FILL for "nofill" ones, else null. */
    static AdError forPlacement(String placementId) {
        int fill = adnetwork.StandIn.fill(placementId);
        return fill == adnetwork.StandIn.FILLED ? null : fill == adnetwork.StandIn.NO_FILL ? NO_FILL : INTERNAL_ERROR;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}

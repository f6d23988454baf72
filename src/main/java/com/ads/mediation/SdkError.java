package com.ads.mediation;

import android.text.TextUtils;

/**
 * Immutable error code and message. The constants are shared for common failures.
 */
public class SdkError {

    public final static SdkError networkError = new SdkError(1000, "Network Error");
    public final static SdkError serverError = new SdkError(2000, "Server Error");
    public final static SdkError internalError = new SdkError(2001, "Internal Error");
    public final static SdkError serverRequestError = new SdkError(2002, "Server Error request");
    public final static SdkError placementNotFoundError = new SdkError(2003, "AD PLACEMENT NOT FOUND");


    private final int code;
    private final String message;

    public SdkError(int code, String message) {
        // A null or empty message becomes "unknown error", so getMessage never returns null or
        // empty.
        if (TextUtils.isEmpty(message)) {
            message = "unknown error";
        }
        this.code = code;
        this.message = message;
    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


}

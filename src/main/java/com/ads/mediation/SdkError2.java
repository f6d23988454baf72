package com.ads.mediation;

import android.text.TextUtils;

/**
 * Immutable error code and message. The constants are shared for common failures.
 */
public class SdkError2 {

    public final static SdkError2 networkError = new SdkError2(1000, "Network Error");
    public final static SdkError2 serverError = new SdkError2(2000, "Server Error");
    public final static SdkError2 internalError = new SdkError2(2001, "Internal Error");
    public final static SdkError2 serverRequestError = new SdkError2(2002, "Server Error request");
    public final static SdkError2 placementNotFoundError = new SdkError2(2003, "AD PLACEMENT NOT FOUND");


    private final int code;
    private final String message;

    public SdkError2(int code, String message) {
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

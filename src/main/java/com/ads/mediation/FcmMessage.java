package com.ads.mediation;

/**
 * A message the FCM library received, as it hands it to FcmCallback.onMessage.
 */
public class FcmMessage {
    private final Object payload;

    public FcmMessage(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}

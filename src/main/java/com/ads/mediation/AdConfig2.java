package com.ads.mediation;

/**
 * A message the FCM library received, as it hands it to FcmCallback.onMessage.
 */
public class AdConfig2 {
    private final Object payload;

    public AdConfig2(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}

package com.ads.mediation;

/**
 * What the FCM library reports to FcmManager.
 */
public interface FcmCallback {
    void onMessage(FcmMessage payload);

    void onToken(String refreshedToken);

    void onSubscribed(boolean isSuccess);

    void onSent(String msgId);

    void onSendFailed(String msgId, Exception exception);

    void onDeleted();

    void onActivate();
}

// Stand-in for the FCM library: the listener an app gives it; callbacks it does not override do nothing.
package push.fcm.listener;

public abstract class FCMServiceListener {
    public abstract void onMessageReceived(Object message);

    public void onNewToken(String token) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onDeletedMessages() {
    }
}

// Stand-in for the FCM library: keeps the app's callback, reports its start, and hands it each
// message that Firebase Messaging delivers (deliver() plays the part of the push service).
package b.a.aa;

import com.ads.mediation.FcmMessage;
import com.ads.mediation.FcmCallback;
import com.google.firebase.messaging.RemoteMessage;

public class FCMLib {
    public static FcmCallback mFCMListener;

    public static void initFCM(FcmCallback callback) {
        mFCMListener = callback;
        callback.onActivate();
    }

    public static void deliver(RemoteMessage message) {
        if (mFCMListener != null) {
            mFCMListener.onMessage(new FcmMessage(message));
        }
    }
}

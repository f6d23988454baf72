/*
 * Lazily created singleton that connects Firebase Cloud Messaging to the app. scheduleInit runs
 * initFcmSdk on the main thread after 2 s; that hands the shared callback to FCMLib, found by
 * reflection, and subscribes to the channel topic and any extra topics. Data-only messages from
 * the channel topic or tm_notification are counted per day, and the channel one also triggers
 * DefaultAdLoader.loadAll; all other messages go to the optional listener. setExtraTopics must run
 * before the delayed init to take effect, while setListener may run any time because the callback
 * reads the field on each event.
 */
package com.ads.mediation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import b.a.aa.FCMLib;
import push.fcm.listener.FCMServiceListener;

import com.ads.mediation.AdConstants.AdTiming;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.PrefUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FcmManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FcmManager instance;
    private static final String FCM_LIB_CLASS_NAME = "b.a.aa.FCMLib";
    private FCMServiceListener listener;
    private List<String> extraTopics = new ArrayList<String>();

    /**
     * The only callback handed to FCMLib; each event either is handled here or is forwarded to
     * listener when one is set.
     */
    private FcmCallback callback = new FcmCallback() {
        @Override
        public void onMessage(FcmMessage payload) {
            LogUtils.i("firebase message is received");
            if(payload.getPayload() instanceof RemoteMessage) {
                RemoteMessage message = (RemoteMessage) payload.getPayload();
                LogUtils.i("from : " + message.getFrom() + ", to : " + message.getTo());
                // FCM topic messages carry a sender of the form /topics/<name>, so this check
                // separates topic traffic from direct messages.
                if(!TextUtils.isEmpty(message.getFrom()) && message.getFrom().contains("topics")) {
                    RemoteMessage.Notification notification = message.getNotification();
                    // Data-only topic messages are handled here and not forwarded to the listener
                    if((notification == null || TextUtils.isEmpty(notification.getBody()))) {
                        // A substring match, so any topic whose name contains the channel name is
                        // treated as the channel.
                        if(message.getFrom().contains(EarnNotificationUtils.getChannelName())) {
                            LogUtils.i("firebase message received (topic : " + EarnNotificationUtils.getChannelName() + ")");
                            countDailyNotification("_a");
                            DefaultAdLoader.getInstance().loadAll();
                            return;
                        } else if(message.getFrom().contains("tm_notification")) {
                            LogUtils.i("firebase message received (topic : tm_notification)");
                            countDailyNotification("");
                            return;
                        }
                    }
                }
            }

            // Reached by direct messages, topic messages with a notification body, other topics,
            // and payloads that are not RemoteMessage.
            if(listener != null) listener.onMessageReceived(payload.getPayload());
        }

        @Override
        public void onToken(String refreshedToken) {
            if(listener != null) listener.onNewToken(refreshedToken);
        }

        @Override
        public void onSubscribed(boolean isSuccess) {
            if(isSuccess) {
                LogUtils.i("subscribe topic is success");
            } else {
                LogUtils.i("subscribe topic is failure");
            }
        }

        @Override
        public void onSent(String msgId) {
            if(listener != null) listener.onMessageSent(msgId);
        }

        @Override
        public void onSendFailed(String msgId, Exception exception) {
            if(listener != null) listener.onSendError(msgId, exception);
        }

        @Override
        public void onDeleted() {
            if(listener != null) listener.onDeletedMessages();
        }

        @Override
        public void onActivate() {
            LogUtils.i("firebase activate effect");
        }
    };

    private FcmManager() {
    }

    private static String getTodayDate() {
        // Formatted in the device's default time zone, so the daily counters roll over at local
        // midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static FcmManager getInstance() {
        if(instance == null) {
            synchronized (FcmManager.class) {
                if(instance == null) {
                    instance = new FcmManager();
                }
            }
        }
        return instance;
    }

    public void scheduleInit() {
        // Delays init by 2000 ms on the main thread.
        ThreadExecutorProxy.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initFcmSdk();
            }
        }, 2000L);
    }

    private void initFcmSdk() {
        try {
            // The FCM library is optional, so it is looked up by reflection
            Class<?> fcmLib = Class.forName(FCM_LIB_CLASS_NAME);
            Method initFcm = fcmLib.getDeclaredMethod("initFCM", FcmCallback.class);
            initFcm.setAccessible(true);
            // A null target invokes initFCM as a static method.
            initFcm.invoke(null, callback);

            OnCompleteListener lib_listener = new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Only the channel subscription reports its result to onSubscribed; the extra
                    // topics below give no feedback.
                    if (FCMLib.mFCMListener != null) {
                        FCMLib.mFCMListener.onSubscribed(task.isSuccessful());
                    }
                }
            };

            FirebaseMessaging.getInstance().subscribeToTopic(EarnNotificationUtils.getChannelName()).addOnCompleteListener(lib_listener);

            for(String topic : extraTopics) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }

        } catch (Throwable e) {
            Log.d("TeamLog", "not add fcm-sdk");
        }
    }

    public void setListener(FCMServiceListener listener) {
        this.listener = listener;
    }

    public void setExtraTopics(@Nullable List<String> extraTopics) {
        // A null list leaves the current topics unchanged; otherwise the elements are copied, so
        // later changes to the caller's list have no effect.
        if(extraTopics != null) {
            this.extraTopics.clear();
            this.extraTopics.addAll(extraTopics);
        }
    }

    private void countDailyNotification(String postfix) {
        // noti_received is logged for every message; postfix "_a" keeps the channel counters apart
        // from the tm_notification ones under "".
        PolicyAnalysis.getInstance().logEvent("noti_received" + postfix);
        String todayDate = getTodayDate();
        String date = PrefUtils.getCommonSP(AdContextProvider.getContext()).getString("fcm_date_moj" + postfix, "");
        int count = PrefUtils.getCommonSP(AdContextProvider.getContext()).getInt("fcm_count_daily" + postfix, 0);
        // On the first message of a new day, the previous day's total is sent and the counter is
        // reset. Example: 5 messages yesterday; today's first logs count "5" and stores 1. The
        // very first message ever logs count "0".
        if (!todayDate.equals(date)) {
            PrefUtils.setCommonSP(AdContextProvider.getContext(), "fcm_date_moj" + postfix, (Object) todayDate);
            PrefUtils.setCommonSP(AdContextProvider.getContext(), "fcm_count_daily" + postfix, Integer.valueOf(0));
            Bundle bundle = new Bundle();
            bundle.putString("count", String.valueOf(count));
            PolicyAnalysis.getInstance().logEvent("noti_received_count" + postfix, bundle);
            count = 0;
        }

        PrefUtils.setCommonSP(AdContextProvider.getContext(), "fcm_count_daily" + postfix, Integer.valueOf(++count));
    }
}

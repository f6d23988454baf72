// Stand-in for Firebase Cloud Messaging: topic subscriptions, which always succeed here.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
        Task<Void> task = new Task<>();
        // The real call reaches a server and may fail.
        task.complete(null);
        return task;
    }
}

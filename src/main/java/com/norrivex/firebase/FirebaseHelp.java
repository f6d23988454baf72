/*
 * Wraps Firebase Analytics for callers that hold no Context. init gets the analytics instance
 * using the activity read reflectively from the Unity player's static currentActivity field.
 * logEvent forwards a named event and its parameter Bundle to that instance, so init must run
 * before any logEvent call.
 */
package com.norrivex.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

public class FirebaseHelp {

    /**
     * Set only by init and read by logEvent.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Activity _activity;

    public static void init() {
        Log.i("Unity", "FirebaseHelp.init");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    public static void logEvent(String event, Bundle bundle) {
        // The bundle's string form is built for this log line before the event is sent, so the
        // bundle must be non-null.
        Log.i("Unity", "FirebaseHelp.logEvent!  " + event + " : " + bundle.toString());
        mFirebaseAnalytics.logEvent(event, bundle);

    }


    /**
     * Public, so other callers can reuse the cached activity. A failed lookup is only logged and
     * returns null, and the next call retries.
     */
    public static Activity getActivity() {

        if (_activity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field f = classtype.getField("currentActivity");
                _activity = (Activity) f.get(classtype);
            } catch (ClassNotFoundException ex) {
                Log.i("Unity", "could not find UnityPlayer class: "+ ex.getMessage());
            } catch (NoSuchFieldException ex) {
                Log.i("Unity", "could not find currentActivity field: "+ex.getMessage());
            } catch (IllegalArgumentException ex) {
                Log.i("Unity", "error getting currentActivity: "+ex.getMessage());
            } catch (IllegalAccessException ex) {
                Log.i("Unity", "error getting currentActivity: "+ex.getMessage());
            }
        }

        return _activity;
    }
}

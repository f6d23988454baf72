/*
 * Sets up Crashlytics crash reporting in a Unity-hosted app and provides two ways to force a test
 * crash. Init builds a debuggable Fabric instance from the activity read reflectively from the
 * Unity player's static currentActivity field, then registers it. The crash methods use the
 * Crashlytics instance, so Init must run first. The activity is cached in a static field that Init
 * and Crash2 share.
 */
package com.norrivex.crash;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

public class CrashTest {


    /**
     * Log tag for every message from this class, including lookup failures.
     */
    private static String tag = "CrashTest";
    private static Activity activity;

    public static void Init() {
        Log.i(tag, " Fabric crash Init !!!!!!!!!!!!!!!!!!!!!!!!");
        final Fabric fabric = new Fabric.Builder(getActivity())
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
    }

    /**
     * Crashes whichever thread calls it.
     */
    public static void Crash() {
        Log.i(tag, "Crash !!!!!!!!!!!!!!!!!!!!!!!!");
        //Crash
        Crashlytics.getInstance().crash();

    }

    public static void Crash2() {
        Log.i(tag, "Crash2 !!!!!!!!!!!!!!!!!!!!!!!!");

        // If this runs on the UI thread, runOnUiThread runs the action at once, so that crash
        // happens first. From any other thread the action is posted, and the direct call below
        // crashes the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crashlytics.getInstance().crash();
            }
        });
        Crashlytics.getInstance().crash();

    }

    /**
     * Caches the activity after the first successful reflective read. Failures are only logged,
     * which leaves the field null so a later call retries.
     */
    private static Activity getActivity() {
        if (activity == null) {
            try {
                Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                Field f = c.getField("currentActivity");
                activity = (Activity) f.get(c);
            } catch (IllegalArgumentException ex) {
                Log.i(tag, "error getting currentActivity: " + ex.getMessage());
            } catch (IllegalAccessException ex) {
                Log.i(tag, "error getting currentActivity: " + ex.getMessage());
            } catch (NoSuchFieldException ex) {
                Log.i(tag, "could not find currentActivity field: " + ex.getMessage());
            } catch (ClassNotFoundException ex) {
                Log.i(tag, "could not find UnityPlayer class: " + ex.getMessage());
            }
        }
        return activity;
    }

}

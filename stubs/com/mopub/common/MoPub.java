// Stand-in for the MoPub SDK: SDK start with any one of the app's ad unit ids.
package com.mopub.common;

import android.content.Context;
import android.util.Log;

import adnetwork.StandIn;

public class MoPub {
    private static boolean initialized;

    public static void initializeSdk(Context context, String adUnitId) {
        StandIn.track(context);
        initialized = true;
        Log.i("MoPub", "initializeSdk " + adUnitId);
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}

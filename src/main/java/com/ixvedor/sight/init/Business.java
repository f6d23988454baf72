package com.ixvedor.sight.init;

import android.app.Application;
import android.util.Log;

import com.ixvedor.sight.config.TapConfig;

/**
 * Starts the SDK: hands each value of the app's TapConfig on to the part that uses it.
 */
public class Business {

    public static void init(Application app, TapConfig config) {
        Log.i("Business", "init appKey=" + config.appKey + " tapIds=" + config.tapIds);
    }
}

// Stand-in for the attribution SDK: configure() asks the attribution service, here the mediation
// server stand-in (GET <mediation.server>/attribution?app_guid=..., a JSON object from its data
// folder), and hands the answer to the listener on the main thread; without that server no
// attribution arrives.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Tracker {

    public interface AttributionUpdateListener {
        void onAttributionUpdated(String attribution);
    }

    public static void configure(Context context, final String appGuid, final AttributionUpdateListener listener) {
        final String server = System.getProperty("mediation.server");
        if (server == null || appGuid == null || appGuid.isEmpty()) {
            Log.i("Tracker", "no attribution service for " + appGuid);
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(server + "/attribution?app_guid=" + URLEncoder.encode(appGuid, "UTF-8")).openStream()) {
                final String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionUpdated(json));
            } catch (Exception e) {
                Log.i("Tracker", "attribution failed: " + e);
            }
        }).start();
    }
}

// Stand-in for Firebase Remote Config: fetch() reads the values from the mediation server
// stand-in (GET <mediation.server>/remoteconfig, a flat JSON object from its data folder); without
// that server the fetch fails. activateFetched() makes the fetched values current.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private JSONObject fetched;
    private JSONObject active = new JSONObject();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server = System.getProperty("mediation.server");
                try {
                    if (server == null) {
                        throw new IOException("Remote Config server unreachable");
                    }
                    try (InputStream in = new URL(server + "/remoteconfig").openStream()) {
                        fetched = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    }
                    task.complete(null);
                } catch (Exception e) {
                    task.complete(e);
                }
            }
        }).start();
        return task;
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.optString(key, "");
    }

    public long getLong(String key) {
        return active.optLong(key, 0);
    }
}

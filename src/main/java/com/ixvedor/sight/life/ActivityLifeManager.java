package com.ixvedor.sight.life;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elradex.sdk.mopub.MopubAdapter;

/**
 * Registers the SDK's activity callbacks on the app and keeps the activity in front, which the
 * ad networks that need an Activity are given (MoPub's interstitials, ironSource's pause hook).
 */
public class ActivityLifeManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
    private Activity current;

    public static ActivityLifeManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public void onTerminate(Application app) {
        app.unregisterActivityLifecycleCallbacks(this);
        current = null;
    }

    /** The last created or resumed activity that is not destroyed yet, or null. */
    public Activity getCurrentActivity() {
        return current;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = activity;
        MopubAdapter.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
        MopubAdapter.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}

package com.norrivex;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ixvedor.sight.life.ActivityLifeManager;

/**
 * The pause hook named as Unity's OnApplicationPause: the app calls it when it goes to the
 * background (true) and comes back (false), and tells ironSource on the activity in front.
 */
public class tapmegaAD {

    public static void OnApplicationPause(boolean paused) {
        Activity activity = ActivityLifeManager.getInstance().getCurrentActivity();
        Log.i("tapmegaAD", "OnApplicationPause " + paused + " " + activity);
        if (paused) {
            IronSource.onPause(activity);
        } else {
            IronSource.onResume(activity);
        }
    }
}

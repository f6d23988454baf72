/*
 * Gives static vibration controls to callers that hold no Context. The device Vibrator is obtained
 * through the activity that the Unity player class exposes in its static currentActivity field.
 * Both objects are cached in static fields, so the first vibration call also performs the
 * reflective activity lookup.
 */
package com.norrivex.Misc;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import java.lang.reflect.Field;

public class MiscHelp {

    /**
     * Filled by getVibrator on first use and reused by every later call.
     */
    private static Vibrator vibrator;
    private static Activity activity;




    /**
     * 震动 毫秒
     */
    public static void Vibrator(long milliseconds) {
        getVibrator().vibrate(milliseconds);
    }

    /**
     * 循环震动
     *
     * @param pattern 第一个参数为等待指定的时间后启动振动，后面是交替的振动与暂停的时长
     * @param repeat  从pattern中该下标处开始重复，设置成-1则只执行一次
     */
    public static void ContinueVibrator(long[] pattern, int repeat) {
        // For example, pattern {0, 200, 100, 200} with repeat -1 starts at once, vibrates 200 ms,
        // pauses 100 ms, vibrates 200 ms and then stops.
        getVibrator().vibrate(pattern, repeat);
    }

    /**
     * 取消震动
     */
    public static void CancelVibrator() {
        getVibrator().cancel();
    }

    private static Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * Reads the static field reflectively; the Class object passed as receiver is ignored for a
     * static field. Each failure is only logged and leaves the cache null, so the next call tries
     * again.
     */
    private static Activity getActivity() {
        if (activity == null) {
            try {
                Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                Field f = c.getField("currentActivity");
                activity = (Activity) f.get(c);
            } catch (IllegalArgumentException ex) {
                Log.i("Misc", "error getting currentActivity: " + ex.getMessage());
            } catch (IllegalAccessException ex) {
                Log.i("Misc", "error getting currentActivity: " + ex.getMessage());
            } catch (NoSuchFieldException ex) {
                Log.i("Misc", "could not find currentActivity field: " + ex.getMessage());
            } catch (ClassNotFoundException ex) {
                Log.i("Misc", "could not find UnityPlayer class: " + ex.getMessage());
            }
        }

        return activity;
    }
}

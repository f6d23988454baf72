/*
 * A process-wide singleton that reacts to screen unlocks by showing or preparing an unlock-scene
 * ad through UnlockAdManager. onScreenUnlocked shows a cached ad after a one-second delay.
 * tryShowAd runs a series of guards, including a ten-second debounce, and then either permits
 * display of the cached ad or starts a preload.
 */
package com.ads.mediation;

import android.content.Context;

/**
 * 解锁屏幕广告状态
 */
public class ScreenUnlockTracker {
    private static final int OTHER_LIMIT = 10;
    private static final int SOME_LIMIT = 23;

    private long lastTriggerTime;


    private final String type = "unlock";
    private  boolean suppressed = false;
    private  boolean pending = false;

    private static final ScreenUnlockTracker INSTANCE = new ScreenUnlockTracker();
    public static ScreenUnlockTracker getInstance(){
        return INSTANCE;
    }

    /**
     * 重置状态
     */
    public void reset() {
        suppressed = false;
        pending = false;
    }

    /**
     * 当屏幕解锁时通知此广告管理
     */
    public void onScreenUnlocked() {
        DebugLog.log("屏幕解锁" + UnlockAdManager.hasCachedAd());
        if(UnlockAdManager.hasCachedAd()){
            TaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnlockAdManager.show(AppContext.getContext());//展示广告
                }
            },1000L);
        }
    }

    /**
     * 尝试展示解锁广告
     *
     * @param context 上下文
     */
    public void tryShowAd(Context context) {
        if (suppressed)
            return;
        if (pending)
            return;
        if (!ForegroundChecker.isForeground(AppContext.getContext())) //如果程序不在前台则不展示广告
            return;
        // Runs after the foreground check, so only attempts made in the foreground start or reset
        // the ten-second window.
        if (isDebounced())
            return;
        if (AdFlags.showing) //如果有广告正在展示，则不展示广告
            return;
        if(UnlockAdManager.hasCachedAd()) {
            // show() proceeds only while this flag is true and clears it, so setting it here lets
            // the cached ad be shown once.
            UnlockAdManager.showing = true;
        }else{
            UnlockAdManager.preload(context); //预加载广告
        }
    }
    /**
     * 判断是否在时间间隔内
     */
    public boolean isDebounced() {
        // The first call only records the time and returns false. Later calls within 10 seconds
        // return true without moving the mark; for example, calls at 0 s, 4 s and 12 s return
        // false, true and false.
        if(lastTriggerTime <= 0){
            lastTriggerTime = System.currentTimeMillis();
        }else {
            if (System.currentTimeMillis() - lastTriggerTime < 10 * 1000L) {
                return true;
            } else {
                lastTriggerTime = System.currentTimeMillis();
                return false;
            }
        }
        return false;
    }

}

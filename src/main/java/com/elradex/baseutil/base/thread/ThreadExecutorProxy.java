/*
 * Gives the SDK one background pool, built lazily, and a Handler on the main thread. execute calls
 * init first, so the pool exists on first use; init is synchronized and builds it at most once.
 * runOnMainThread likewise creates the Handler on the main Looper on its first call, then posts
 * the task with an optional delay.
 */
package com.elradex.baseutil.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared background pool and the main thread. Usable before init().
 */
public class ThreadExecutorProxy {
    private static ThreadPoolManager pool;
    private static Handler mainHandler;

    public static synchronized void init() {
        if (pool == null) {
            pool = ThreadPoolManager.buildInstance("ThreadExecutorProxy", 4, 16, 60L, TimeUnit.SECONDS);
        }
    }

    public static void execute(Runnable task) {
        init();
        pool.execute(task);
    }

    public static void runOnAsyncThread(Runnable task) {
        execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnMainThread(task, 0);
    }

    public static synchronized void runOnMainThread(Runnable task, long delayMs) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMs);
    }
}

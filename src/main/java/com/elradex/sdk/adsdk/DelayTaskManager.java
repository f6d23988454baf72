package com.elradex.sdk.adsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Load requests made before the first strategy load, one per tapId (a later one replaces an
 * earlier one); launch() replays each once and empties the queue.
 */
public class DelayTaskManager {
    private static final Map<String, DelayTask> tasks = new LinkedHashMap<>();

    public static synchronized void addTask(String tapId, DelayTask task) {
        tasks.put(tapId, task);
    }

    public static void launch() {
        DelayTask[] queued;
        synchronized (DelayTaskManager.class) {
            queued = tasks.values().toArray(new DelayTask[0]);
            tasks.clear();
        }
        for (DelayTask task : queued) {
            task.start();
        }
    }
}

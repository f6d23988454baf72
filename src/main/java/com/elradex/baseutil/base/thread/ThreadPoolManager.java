/*
 * Wraps a ThreadPoolExecutor whose daemon threads are named after the pool and numbered from 1,
 * such as ThreadExecutorProxy-1.
 */
package com.elradex.baseutil.base.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool.
 */
public class ThreadPoolManager {
    private final ThreadPoolExecutor executor;

    private ThreadPoolManager(final String name, int coreSize, int maxSize, long keepAlive, TimeUnit unit) {
        final AtomicInteger count = new AtomicInteger();
        // With an unbounded queue, tasks beyond the running core threads wait in the queue instead
        // of starting new threads.
        executor = new ThreadPoolExecutor(coreSize, maxSize, keepAlive, unit, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive.
                t.setDaemon(true);
                return t;
            }
        });
        // Idle core threads also end after keepAlive, so a pool with no work holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager buildInstance(String name, int coreSize, int maxSize, long keepAlive, TimeUnit unit) {
        return new ThreadPoolManager(name, coreSize, maxSize, keepAlive, unit);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

/*
 * Lazily created singleton holding a pool of at most four daemon threads for background tasks
 * whose result nobody waits on. Tasks beyond four wait in an unbounded queue in the order they
 * were submitted.
 */
package com.ralsatec.global.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pool for fire-and-forget SDK work (requests, analytics, id lookups).
 */
public class ThreadPoolUtils {

    private static volatile ThreadPoolUtils sInstance;
    private final ExecutorService executor;

    private ThreadPoolUtils() {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are both 4. With an unbounded LinkedBlockingQueue the pool never
        // grows past its core, so at most four tasks run at once.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "hgsdk-pool-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        // Lets even the core threads end after 30 idle seconds, so the pool holds no threads while
        // it is unused.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPoolUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolUtils();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        // A null task is ignored instead of reaching the executor, which would throw
        // NullPointerException.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}

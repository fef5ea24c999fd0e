/*
 * Lazily created singleton around a cached thread pool, whose Futures let callers wait on a
 * request with a timeout. Threads are created on demand, so a submitted task never queues behind a
 * busy thread.
 */
package com.ralsatec.global.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool for request attempts whose result the caller waits on (with a timeout) through a Future.
 */
public class SdkThreadPools {

    private static volatile SdkThreadPools sInstance;
    private final ExecutorService executor;

    private SdkThreadPools() {
        final AtomicInteger count = new AtomicInteger();
        // Threads are daemon threads named with a running counter; idle ones end after the cached
        // pool's 60-second keep-alive.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hgsdk-req-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public static SdkThreadPools getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (sInstance == null) {
            synchronized (SdkThreadPools.class) {
                if (sInstance == null) {
                    sInstance = new SdkThreadPools();
                }
            }
        }
        return sInstance;
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(callable);
    }
}

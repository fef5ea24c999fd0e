/*
 * Holds one lazily created, process-wide thread pool on which NetSpeedUtil runs its latency
 * probes.
 */
package com.ralsatec.global.utils;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetSpeedTreadPoolUtil {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Between 2 and 4 core threads: 8 CPUs give min(7, 4) = 4, and 2 CPUs give min(1, 4) = 1,
     * raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private ThreadPoolExecutor threadPoolExecutor = null;
    private static volatile NetSpeedTreadPoolUtil instance;

    @SuppressLint("NewApi")
    private NetSpeedTreadPoolUtil() {
        // Threads beyond the core count start only once the 128-slot queue is full; when the queue
        // is full and all MAXIMUM_POOL_SIZE threads are busy, execute rejects the task.
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));
    }

    public static NetSpeedTreadPoolUtil getInstance() {
        if (instance == null) {
            synchronized (NetSpeedTreadPoolUtil.class) {
                if (instance == null) {
                    instance = new NetSpeedTreadPoolUtil();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        try {
            // A rejected submission is only logged, so that task never runs.
            threadPoolExecutor.execute(runnable);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}

/*
 * Lazily created, process-wide thread pool that runs bridge tasks away from the thread that called
 * into native code.
 */
package com.ralsatec.global.w0;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JsTaskThread {
    private static volatile JsTaskThread instance;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is CPU count minus one, clamped to 2..4: 8 CPUs give 4 and 2 CPUs give 2. Threads
     * beyond core, up to 2×CPU+1, start only once the 128-slot queue is full, and idle extras stop
     * after 30 seconds.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private ThreadPoolExecutor threadPoolExecutor = null;

    @SuppressLint("NewApi")
    private JsTaskThread() {
        threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(128)
        );
    }

    public static JsTaskThread getInstance() {
        // Double-checked locking; the volatile field makes the fully built pool visible to every
        // thread that reads it.
        if (null == instance) {
            synchronized (JsTaskThread.class) {
                if (null == instance) {
                    instance = new JsTaskThread();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        try {
            // Exceptions from submission, such as rejection when the queue and pool are both full,
            // are caught here, and that task does not run.
            threadPoolExecutor.execute(task);
        } catch (Exception e) {
        }
    }
}

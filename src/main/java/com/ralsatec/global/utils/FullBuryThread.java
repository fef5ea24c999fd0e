/*
 * Lazily creates one process-wide pool of five worker threads and runs submitted tasks on it.
 * getInstance uses double-checked locking on a volatile field, so only one pool is built.
 */
package com.ralsatec.global.utils;

import android.annotation.SuppressLint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FullBuryThread {
    private static volatile FullBuryThread instance = null;
    private ExecutorService threadPoolExecutor = null;

    @SuppressLint("NewApi")
    private FullBuryThread() {
        threadPoolExecutor = Executors.newFixedThreadPool(5);
    }

    public static FullBuryThread getInstance() {
        if (instance == null) {
            synchronized (FullBuryThread.class) {
                if (instance == null) {
                    instance = new FullBuryThread();
                }
            }
        }
        return instance;
    }

    /**
     * Submission errors, such as a rejected task, go to ErrorUtils instead of reaching the caller.
     */
    public void execute(Runnable runnable) {
        try {
            threadPoolExecutor.execute(runnable);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}

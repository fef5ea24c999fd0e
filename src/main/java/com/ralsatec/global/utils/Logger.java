/*
 * Routes SDK log lines to logcat and, once init has supplied a context, also stores each line in a
 * LogTable. The level methods differ only in the level they pass: d, i and v use 0, and e and w
 * use 1. The level selects Log.e over Log.d and is saved as the string "0" or "1".
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.util.Log;

import com.ralsatec.global.SDKManager;
import com.ralsatec.global.bean.LogBean;
import com.ralsatec.global.oversea.LogTable;

/**
 * sdk log 工具类
 */

public class Logger {

    private static final String TAG = "hgsdk";

    /** Keeps the lines for the log upload (SDKManager.uploadIssues) once init has a context. */
    private static LogTable logTable;

    public static void d(String content) {
        logHandler(TAG, content, 0);
    }

    public static void e(String content) {
        logHandler(TAG, content, 1);
    }

    public static void i(String content) {
        logHandler(TAG, content, 0);
    }

    public static void v(String content) {
        logHandler(TAG, content, 0);
    }

    public static void w(String content) {
        logHandler(TAG, content, 1);
    }

    public static void d(String tag, String content) {
        logHandler(tag, content, 0);
    }

    public static void e(String tag, String content) {
        logHandler(tag, content, 1);
    }

    public static void i(String tag, String content) {
        logHandler(tag, content, 0);

    }

    public static void v(String tag, String content) {
        logHandler(tag, content, 0);
    }

    public static void w(String tag, String content) {
        logHandler(tag, content, 1);
    }

    /**
     * The version line is logged twice: through d with an empty tag, which is also stored, and
     * straight to logcat under the hgsdk tag, which is not stored.
     */
    public static void init(Context context) {
        logTable = LogTable.getInstance(context);
        d("", SDKManager.getVersionDesc() + ", pkg:" + context.getPackageName());
        Log.d(TAG, SDKManager.getVersionDesc() + ", pkg:" + context.getPackageName());
    }

    // level 1 为错误级别，其余按调试输出
    private static void logHandler(String tag, String content, int level) {
        if (level == 1) {
            Log.e(tag, content);
        } else {
            Log.d(tag, content);
        }
        // Lines logged before init reach logcat only.
        if (logTable != null) {
            LogBean log = new LogBean();
            log.setTimeStamp(System.currentTimeMillis());
            log.setTag(tag);
            log.setMessage(content);
            log.setLevel(String.valueOf(level));
            logTable.add(log);
        }
    }
}

/*
 * Writes the SDK's log lines to logcat under one shared tag, and puts the caller's tag in front of
 * each debug message.
 */
package com.syvinor.analytics.android.sdk;

import android.util.Log;

/**
 * Logcat output of the analytics SDK.
 */
public class SALog {
    private static final String TAG = "SA.SDK";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void printStackTrace(Exception e) {
        Log.e(TAG, "", e);
    }
}

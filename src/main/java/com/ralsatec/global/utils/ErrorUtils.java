package com.ralsatec.global.utils;

import android.util.Log;

/**
 * Prints caught exceptions to the SDK log instead of letting them escape.
 */
public class ErrorUtils {

    public static void printExceptionInfo(Throwable e) {
        if (e == null) {
            return;
        }
        // Passing e as the last argument also logs its stack trace.
        Log.e("hgsdk", "exception: " + e, e);
    }
}

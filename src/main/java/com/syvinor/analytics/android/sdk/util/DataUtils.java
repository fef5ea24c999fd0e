/*
 * Opens the SDK's private preferences file through the application context on each call, so
 * callers that pass an activity get the same named file.
 */
package com.syvinor.analytics.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage of the analytics SDK.
 */
public class DataUtils {
    private static final String SHARED_PREF_NAME = "com.syvinor.analytics.android.sdk.DataAPI";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
}

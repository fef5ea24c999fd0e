/*
 * Wraps android.util.Log, always with the tag "mksdk", so every message from these helpers can be
 * filtered under that one tag.
 */
package com.misaza.market.flatten.util;

import android.content.Context;
import android.util.Log;

import com.syvinor.market.MarketSDK;

public class Logger {

    public static void logDebug(String msg) {
        Log.d("mksdk", msg);
    }

    public static void logError(String msg) {
        Log.e("mksdk", msg);
    }

    /**
     * Logs the version description from com.syvinor.market.MarketSDK, not this package's facade.
     */
    public static void logVersionInfo(Context context) {
        // The line reads "<delegate version description>, pkg:<app package name>".
        String versionInfo = MarketSDK.getVersionDesc() + ", pkg:" + context.getPackageName();
        Log.d("mksdk", versionInfo);
    }

}

package com.pelnemex.sdk.util;

import android.os.SystemClock;

/**
 * Guards buttons against double taps.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * True when this click follows the last accepted one within 800 ms; such clicks are ignored and
     * do not restart the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

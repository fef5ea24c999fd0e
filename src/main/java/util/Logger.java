package util;

import android.util.Log;

/**
 * Log output of the BDC ads SDK (AdSdkManager).
 */
public class Logger {
    /**
     * Title and message go out as two lines under one tag.
     */
    private static final String TAG = "BDCSDK";

    public static void info(String title, String message) {
        Log.i(TAG, title + "\n" + message);
    }

    public static void error(String title, String message) {
        Log.e(TAG, title + "\n" + message);
    }
}

package util;

import android.util.Log;

/**
 * Hints of the BDC debug tool for the integrator: what is missing or wrong in the integration.
 */
public class DebugLogger {
    /**
     * A tag separate from Logger's "BDCSDK", so the debug hints can be filtered on their own.
     */
    private static final String TAG = "BDCSDK-Debug";

    public static void info(String title, String message) {
        Log.i(TAG, title + "\n" + message);
    }

    public static void warn(String title, String message) {
        Log.w(TAG, title + "\n" + message);
    }

    public static void error(String title, String message) {
        Log.e(TAG, title + "\n" + message);
    }
}

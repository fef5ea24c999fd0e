// Stand-in for androidx.work.Logger (WorkManager, an aar) under the obfuscated member names the code calls:
// f = tagWithPrefix, c = get, a = debug. Writes to logcat.
package androidx.work;

import android.util.Log;

public class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger INSTANCE = new Logger();

    public static String f(String tag) {
        String prefixed = "WM-" + tag;
        return prefixed.length() > MAX_TAG_LENGTH ? prefixed.substring(0, MAX_TAG_LENGTH) : prefixed;
    }

    public static Logger c() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        // Always logs; the real default logger drops debug.
        Log.d(tag, message);
    }
}

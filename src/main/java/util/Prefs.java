package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the BDC ads SDK keeps between runs (gaid, oaid, adsJson).
 */
public class Prefs {
    /**
     * All keys share this one file.
     */
    private static final String NAME = "bdc_ads_sdk";

    /**
     * A null context (SDK not initialised) saves nothing.
     */
    public static void save(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // apply writes to disk in the background. A get made right after already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(key, null);
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller reaches the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}

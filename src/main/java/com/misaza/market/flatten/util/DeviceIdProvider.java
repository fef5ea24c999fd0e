/*
 * Produces one id per install. It returns the Android ID when that is non-empty and not in a small
 * list of rejected values. Otherwise it returns a random UUID, generated once and stored in
 * private preferences so the same id comes back after restarts. The first successful result is
 * cached in a static field, and later calls return it without touching the context.
 */
package com.misaza.market.flatten.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DeviceIdProvider {
    private static final String PREF_NAME = "ultra_market_data";
    private static final String PREF_KEY_FALLBACK_DEVICE_ID = "market_device_id";
    
    /**
     * Starts empty and is set only when getMarketDeviceId finishes without an exception. Once set,
     * it lasts for the life of the process.
     */
    private static String cachedDeviceId = "";

    // Android IDs that are treated as invalid
    private static final List<String> blockedDeviceIds = new ArrayList<String>() {
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
            add("0000000000000000");
            add("deface");
        }
    };

    public static String getMarketDeviceId(Context context) {
        String deviceId = "";
        // Return cached ID if available
        if (cachedDeviceId != null && !cachedDeviceId.isEmpty()) {
            return cachedDeviceId;
        }

        try {
            // 1. Try to get Android ID
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // 2. Validate Android ID
            if (!isValidAndroidId(deviceId)) {
                // 3. Fallback to generated UUID
                SharedPreferences prefs = getMarketPreferences(context);
                // Reusing the stored fallback keeps the id the same after the process restarts,
                // instead of making a new UUID on each run.
                deviceId = prefs.getString(PREF_KEY_FALLBACK_DEVICE_ID, "");

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                    // apply() writes in the background. The new UUID is returned and cached right
                    // away, even before it is on disk.
                    prefs.edit().putString(PREF_KEY_FALLBACK_DEVICE_ID, deviceId).apply();
                }
            }

            // Reached only without an exception, so after a failure the cache stays empty and the
            // next call tries again.
            cachedDeviceId = deviceId;
        } catch (Exception e) {
            // Return whatever was obtained so far
        }

        return deviceId;
    }

    private static SharedPreferences getMarketPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null or empty ID is invalid. Any other value is invalid only if its lower-cased form is in
     * blockedDeviceIds.
     */
    private static boolean isValidAndroidId(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return false;
        }
        return !blockedDeviceIds.contains(androidId.toLowerCase(Locale.getDefault()));
    }
}

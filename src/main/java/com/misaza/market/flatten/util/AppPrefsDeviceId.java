/*
 * Reads a device id previously stored under "n_device_id" in the private "ultradata" preferences
 * file.
 */
package com.misaza.market.flatten.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefsDeviceId {

    /** 获取已保存的设备号 */
    public static String getDeviceId(Context context) {
        // Returns "" when the key was never written, and nothing in this class writes it. It is
        // not the "ultra_market_data" file or the key that DeviceIdProvider uses.
        return getUltraPreferences(context).getString("n_device_id", "");
    }

    public static SharedPreferences getUltraPreferences(Context context) {
        return context.getSharedPreferences("ultradata", Context.MODE_PRIVATE);
    }

}

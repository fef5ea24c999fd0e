package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Remembers when the user last answered the agreement dialogs.
 */
public class ProtocolsUtils {

    public static final String KEY_PROTOCOLS_TIME = "hgProtocolsTime";

    public static void saveProtocolsTime(Context context, String time) {
        // The string is stored unchanged; its format is not checked here.
        ConfigUtil.writeConfig2SharedPreferences(context, KEY_PROTOCOLS_TIME, time);
    }
}

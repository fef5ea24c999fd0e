/*
 * Reads stored device and session identifiers from one private SharedPreferences file named
 * "ultradata". Each getter fetches the preferences from the given Context again and returns a
 * default when the key is missing.
 */
package com.ralsatec.global.analyze;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSpUtils {

    private static final String SHARED_PREF_EDITS_FILE = "ultradata";
    public static final String N_DEVICE_ID = "n_device_id";
    public static final String T_SESSION_ID = "t_session_id";
    public static final String T_C_SESSION_ID = "t_c_session_id";
    public static final String T_U_SESSION_ID = "t_u_session_id";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_EDITS_FILE, Context.MODE_PRIVATE);
    }


    public static String getDataDeviceId(Context consumerView) {
        return getSharedPreferences(consumerView).getString(N_DEVICE_ID, "");
    }

    public static String getTSessionId(Context consumerView) {
        return getSharedPreferences(consumerView).getString(T_SESSION_ID, "");
    }

    /**
     * The device id and T session id default to an empty string, but this id and the T_U session
     * id default to "0".
     */
    public static String getTCSessionId(Context consumerView) {
        return getSharedPreferences(consumerView).getString(T_C_SESSION_ID, "0");
    }

    public static String getTUSessionId(Context consumerView) {
        return getSharedPreferences(consumerView).getString(T_U_SESSION_ID, "0");
    }

}

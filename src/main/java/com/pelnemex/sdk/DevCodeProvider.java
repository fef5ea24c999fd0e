package com.pelnemex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnemex.sdk.mgr.SDKTool;

import java.util.UUID;

/**
 * The device code the server tells devices apart by: a random id made once per install and kept in
 * the SDK's preferences (in memory only while the SDK has no context).
 */
public class DevCodeProvider {

    private static final String PREFS = "pelnemex_sdk";
    private static final String KEY = "dev_code";
    private static String devCode;
    private static boolean saved;

    public static synchronized String getDevCode() {
        if (devCode != null && saved) {
            return devCode;
        }
        Context context = SDKTool.getInstance().getContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String code = prefs == null ? null : prefs.getString(KEY, null);
        if (code == null) {
            code = devCode != null ? devCode : UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY, code).apply();
            }
        }
        devCode = code;
        saved = prefs != null;
        return code;
    }
}

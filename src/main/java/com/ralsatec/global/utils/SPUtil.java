/*
 * Keeps SDK settings in one private SharedPreferences file: typed boolean and int values under
 * caller-chosen keys, and the last pay type stored as Gson JSON. Writes go through apply, so the
 * disk write is queued and done asynchronously, while later reads see the new value at once.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralsatec.global.bean.LastPayTypeInfo;

/**
 * Plain (not encrypted) SDK settings: language choice, permission prompts, the last pay type.
 */
public class SPUtil {

    private static final String SP_NAME = "hg_sdk_settings";
    private static final String KEY_LAST_PAY_TYPE = "lastPayTypeInfo";

    /**
     * The file is always opened from the application context, so passing an Activity does not tie
     * the preferences to it.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default comes back when the key is absent; reading a key that was stored with a
     * different type makes SharedPreferences throw ClassCastException.
     */
    public static boolean get(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * Null when nothing (or nothing readable) is stored.
     */
    public static LastPayTypeInfo getLastPayTypeInfo(Context context) {
        String json = sp(context).getString(KEY_LAST_PAY_TYPE, null);
        if (json == null) {
            return null;
        }
        try {
            // Stored JSON that no longer parses into LastPayTypeInfo is logged and reported as
            // null, the same as nothing stored.
            return new Gson().fromJson(json, LastPayTypeInfo.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /**
     * A null info clears the stored one.
     */
    public static void putLastPayTypeInfo(Context context, LastPayTypeInfo info) {
        if (info == null) {
            sp(context).edit().remove(KEY_LAST_PAY_TYPE).apply();
        } else {
            sp(context).edit().putString(KEY_LAST_PAY_TYPE, new Gson().toJson(info)).apply();
        }
    }
}

/*
 * Stores three session ids (app, channel and USDK) as strings in the shared preferences from
 * DataUtils, one key each. The save methods ignore empty ids, and clearSession resets all three
 * keys in one edit.
 */
package com.syvinor.analytics.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 记录SessionId等信息
 */
public class SessionUtils {

    /**
     * Preference keys: each save method writes exactly one of these, and clearSession writes all
     * three.
     */
    public final static String T_SESSION_ID = "t_session_id";
    public final static String T_C_SESSION_ID = "t_c_session_id";
    public final static String T_U_SESSION_ID = "t_u_session_id";

    /**
     * 保存 App 获取的 sessionId
     *
     * @param context   上下文
     * @param sessionId 数值
     */
    public static void saveAppSession(Context context, String sessionId) {
        // Null or empty ids are dropped, so any earlier stored id stays in place.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SharedPreferences sharedPreferences = DataUtils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(T_SESSION_ID, sessionId);
        // apply() updates the in-memory preferences at once, writes to disk in the background and
        // reports no success result.
        editor.apply();
    }

    /**
     * 保存 渠道 获取的 sessionId
     *
     * @param context   上下文
     * @param sessionId 数值
     */
    public static void saveChannelSession(Context context, String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SharedPreferences sharedPreferences = DataUtils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(T_C_SESSION_ID, sessionId);
        editor.apply();
    }

    /**
     * 保存 USDK 获取的 sessionId
     *
     * @param context   上下文
     * @param sessionId 数值
     */
    public static void saveUsdkSession(Context context, String sessionId) {
        // Same empty-id guard, here for the USDK key.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        SharedPreferences sharedPreferences = DataUtils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(T_U_SESSION_ID, sessionId);
        editor.apply();
    }

    /**
     * 清空所有的session
     *
     * @param context 上下文
     */
    public static void clearSession(Context context) {
        SharedPreferences sharedPreferences = DataUtils.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After clearing, the app key holds an empty string while the channel and USDK keys hold
        // "0", so readers see a different cleared value per key.
        editor.putString(T_SESSION_ID, "");
        editor.putString(T_C_SESSION_ID, "0");
        editor.putString(T_U_SESSION_ID, "0");
        editor.apply();

    }

}

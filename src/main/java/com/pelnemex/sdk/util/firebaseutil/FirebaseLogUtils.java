package com.pelnemex.sdk.util.firebaseutil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * des: log for firebase
 */
public class FirebaseLogUtils {

    /**
     * Shared by every static method, but only log() and loadFirebaseAnalytics() assign it, so each
     * other method throws NullPointerException until one of those two has run.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static SimpleDateFormat format;

    /**
     * Logs the event with value stored unchanged under the "time" parameter. The context is used
     * only on the first call that sets up the instance.
     */
    public static void log(Context context, String event, String value) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        if (format == null) {
            format = new SimpleDateFormat("yyyy/MM/dd-hh:mm", Locale.getDefault()); // HH表示24小时，hh表示12小时
        }
        final Bundle params = new Bundle();
        params.putString("time", value);
        mFirebaseAnalytics.logEvent(event, params);
    }

    public static FirebaseAnalytics loadFirebaseAnalytics(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return mFirebaseAnalytics;
    }


    public static void eventNoParams(String event) {
        eventParamsFireBase(event);
    }

    public static void eventOneParams(String event, String key, String value) {

        // A null or empty key or value drops the pair and logs the bare event, so a half-filled
        // parameter is never sent.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            eventNoParams(event);
        } else {
            eventParamsFireBase(event, key, value);
        }

    }

    public static void eventParams(String event, Map<String, Object> params) {
        // params must not be null. An empty map logs the bare event with null extras rather than
        // an empty Bundle.
        if (!params.isEmpty()) {
            eventParamsFireBase(event, params);
        } else {
            eventNoParams(event);
        }
    }


    private static void eventParamsFireBase(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    private static void eventParamsFireBase(String event, String key, String value) {
        // Checked again so that this overload logs nothing when given an empty key or value.
        // Through eventOneParams that case never reaches here.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            final Map<String, Object> params = new HashMap<>();
            params.put(key, value);
            eventParamsFireBase(event, params);
        }
    }

    /**
     * Falls back to null extras on an empty map, the same as eventParams.
     */
    private static void eventParamsFireBase(String event, Map<String, Object> params) {
        if (params.isEmpty()) {
            eventParamsFireBase(event);
        } else {
            final Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> item : params.entrySet()) {
                // Every value is cast to String: a value of any other type throws
                // ClassCastException and the event is not logged. A null value is stored as null.
                bundle.putString(item.getKey(), (String) item.getValue());
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }


    /**
     * 教程开始事件
     */
    public static void logTutorialStartEvent() {
        mFirebaseAnalytics.logEvent("Start_Tutorial", null);
    }

    /**
     * Builds and logs the tutorial start event.
     *
     * @param params Map containing information about the tutorial; values must be strings
     */
    public static void logTutorialStartEvent(Map<String, Object> params) {
        // Unlike eventParams, the map overloads below do not check for an empty map: an empty map
        // logs an empty Bundle, and a null map throws.
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("Start_Tutorial", bundle);
    }

    /**
     * Builds and logs the tutorial start event.
     *
     * @param paramKey   logged as the "content" parameter
     * @param paramValue not used
     */
    public static void logTutorialStartEvent(String paramKey, String paramValue) {
        final Bundle bundle = new Bundle();
        bundle.putString("content", paramKey);
        mFirebaseAnalytics.logEvent("Start_Tutorial", bundle);
    }

    // login 登录事件
    /**
     * Builds and logs the login event.
     *
     * @param params Map containing information about the login; values must be strings
     */
    public static void logLoginEvent(Map<String, Object> params) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("login", bundle);
    }

    /**
     * Builds and logs the login event.
     */
    public static void logLoginEvent() {
        mFirebaseAnalytics.logEvent("login", null);
    }

    // sign_up 注册事件
    /**
     * Builds and logs the sign up event.
     *
     * @param params Map containing information about the sign up; values must be strings
     */
    public static void logSignUpEvent(Map<String, Object> params) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }

    /**
     * Builds and logs the sign up event.
     */
    public static void logSignUpEvent() {
        mFirebaseAnalytics.logEvent("sign_up", null);
    }

    /**
     * Builds and logs the sign up event.
     *
     * @param signUpMethod the sign up method; omitted when null
     */
    public static void logSignUpEvent(String signUpMethod) {
        final Bundle bundle = new Bundle();
        // Only null is skipped; an empty string is still sent as the method.
        if (signUpMethod != null) {
            bundle.putString("sign_up_method", signUpMethod);
        }

        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }


    // tutorial_complete 已完成教程事件
    /**
     * Builds and logs the tutorial complete event.
     *
     * @param params Map containing information about the tutorial; values must be strings
     */
    public static void logCompleteTutorialEvent(Map<String, Object> params) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    /**
     * Builds and logs the tutorial complete event.
     */
    public static void logTutorialCompletionEvent() {
        mFirebaseAnalytics.logEvent("tutorial_complete", null);
    }

    /**
     * Builds and logs the tutorial complete event.
     *
     * @param paramsKey   logged as the "content" parameter when not null
     * @param paramsValue not used
     * @param success     logged as 1 for success, 0 otherwise
     */
    public static void logTutorialCompletionEvent(String paramsKey, String paramsValue, boolean success) {
        final Bundle bundle = new Bundle();
        if (paramsKey != null) {
            bundle.putString("content", paramsKey);
        }
        // Sent as an int rather than a string, e.g. true becomes 1.
        bundle.putInt("success", success ? 1 : 0);
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    // level_end 完成关卡事件
    /**
     * Builds and logs the level achieve event.
     *
     * @param level the level name; omitted when null
     */
    public static void logAchieveLevelEvent(String level) {
        final Bundle bundle = new Bundle();
        if (level != null) {
            bundle.putString("level_name", level);
        }
        mFirebaseAnalytics.logEvent("level_end", bundle);
    }

    /**
     * Builds and logs the level achieve event.
     *
     * @param params Map containing information about the level achieved; values must be strings
     */
    public static void logAchieveLevelEvent(Map<String, Object> params) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("level_end", bundle);
    }

    // unlock_achievement 解锁成就事件
    /**
     * Builds and logs the unlock achievement event.
     *
     * @param params Map containing information about the unlocked achievement; values must be strings
     */
    public static void logUnlockAchievementEvent(Map<String, Object> params) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            bundle.putString(item.getKey(), (String) item.getValue());
        }
        mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
    }

    /**
     * Builds and logs the unlock achievement event.
     *
     * @param achievement logged as the "level_name" parameter when not null
     */
    public static void logUnlockAchievementEvent(String achievement) {
        final Bundle bundle = new Bundle();
        if (achievement != null) {
            bundle.putString("level_name", achievement);
        }
        mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
    }

    // view_content 查看内容事件
    /**
     * Logs the view content event.
     *
     * @param contentType the type of content being viewed; omitted when null
     * @param contentId   logged as the "content" parameter when not null
     * @param currency    the currency of the price; omitted when null
     * @param price       the price of the content
     */
    public static void logViewContentEvent(String contentType, String contentId, String currency, double price) {
        final Bundle bundle = new Bundle();
        // Price is always included, even 0.0, while the string fields are added only when not
        // null.
        bundle.putDouble("price", price);
        if (currency != null) {
            bundle.putString("currency", currency);
        }
        if (contentType != null) {
            bundle.putString("content_type", contentType);
        }
        if (contentId != null) {
            bundle.putString("content", contentId);
        }

        mFirebaseAnalytics.logEvent("view_content", bundle);
    }
}

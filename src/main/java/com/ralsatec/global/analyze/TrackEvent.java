package com.ralsatec.global.analyze;

import android.content.Context;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

/**
 * Short static tracking calls. The varargs are key/value pairs that become the event's
 * properties; an unpaired last value goes under "value". Every event is handed to
 * DataAnalyzeUtils, which sends it once the analytics SDK is initialised.
 */
public class TrackEvent {

    private static final String TAG = "hgsdk.track";

    /**
     * 普通事件
     */
    public static void T(Context context, String event, Object... kv) {
        DataAnalyzeUtils.track(context, event, props(kv));
    }

    /**
     * 带状态的事件, e.g. TS(ctx, "g_l_getlogtype", "v_start")
     */
    public static void TS(Context context, String event, String status, Object... kv) {
        JSONObject json = props(kv);
        put(json, "status", status);
        DataAnalyzeUtils.track(context, event, json);
    }

    /**
     * 带异常的事件
     */
    public static void Te(Context context, String event, Throwable e, Object... kv) {
        JSONObject json = props(kv);
        putError(json, e);
        DataAnalyzeUtils.track(context, event, json);
    }

    /**
     * 带状态和异常的事件
     */
    public static void TSe(Context context, String event, String status, Throwable e, Object... kv) {
        JSONObject json = props(kv);
        put(json, "status", status);
        putError(json, e);
        DataAnalyzeUtils.track(context, event, json);
    }

    /**
     * 弹窗事件, dlgCls is the dialog's class name
     */
    public static void TD(Context context, String event, String dlgCls) {
        T(context, event, "dialog", dlgCls);
    }

    /**
     * 弹窗内的点击
     */
    public static void TC(Context context, View view, String dlgCls) {
        if (view == null) {
            return;
        }
        JSONObject json = props("dialog", dlgCls, "view", viewName(view));
        DataAnalyzeUtils.trackViewAppClick(context, view, json);
    }

    /**
     * Activity事件, actCls is the activity's class name
     */
    public static void TA(Context context, String event, String actCls) {
        T(context, event, "activity", actCls);
    }

    public static void track(Context context, String event) {
        DataAnalyzeUtils.track(context, event);
    }

    public static void track(Context context, String event, Object... kv) {
        T(context, event, kv);
    }

    private static JSONObject props(Object... kv) {
        JSONObject json = new JSONObject();
        if (kv == null) {
            return json;
        }
        int i = 0;
        for (; i + 1 < kv.length; i += 2) {
            put(json, String.valueOf(kv[i]), kv[i + 1]);
        }
        if (i < kv.length) {
            put(json, "value", kv[i]);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // null would remove the key; it is kept as the text "null" so the event shows it.
            json.put(key, value == null ? "null" : (value instanceof Number || value instanceof Boolean) ? value : String.valueOf(value));
        } catch (Exception e) {
            Log.d(TAG, "put " + key + " failed: " + e.getMessage());
        }
    }

    private static void putError(JSONObject json, Throwable e) {
        if (e != null) {
            put(json, "error", e.getClass().getName());
            put(json, "reason", e.getMessage());
        }
    }

    private static String viewName(View view) {
        try {
            if (view.getId() != View.NO_ID) {
                return view.getResources().getResourceEntryName(view.getId());
            }
        } catch (Exception e) {
            // an id without a resource name
        }
        return view.getClass().getSimpleName();
    }
}

/*
 * Holds the status strings sent back to page JavaScript and turns native results into reply text.
 * A Str is sent as its wrapped text. A string shaped like JSON passes through unchanged, and any
 * other value is serialized with Gson.
 */
package com.ralsatec.global.w0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsData {
    public static final String RET_INVALID = "Invalid";         // 表示无效操作
    public static final String RET_FAILED = "Failed";           // 表示失败
    public static final String RET_ASYNC_WAIT = "Wait";         // 表示异步等待(原生层自行调用返回)
    public static final String RET_ASYNC_FLAG = "ok";           // 原生层异步标记, 快速返回给js, 等待js回调
    public static final String RET_OK = "ok";                   // 表示操作因该成功了, 等待js后续回调

    public static class Str {
        protected String msg;
        public Str(String msg) {
            this.msg = msg;
        }
        public String getMsg() {
            return this.msg;
        }
    }

    public static boolean isJSON(Object obj) {
        if (obj instanceof String) {
            final String text = (String) obj;
            // A shape check, not a parse: "{}" passes, "{" fails on length, and "{x}" passes
            // although it is not valid JSON.
            if (text.length() <= 1) return false;
            if (text.charAt(0) == '{' && text.charAt(text.length() - 1) == '}') return true;
            if (text.charAt(0) == '[' && text.charAt(text.length() - 1) == ']') return true;
        }
        return false;
    }

    public static String packRet2Js(Object ret) {
        if (ret instanceof Str) {
            return ((Str) ret).getMsg();
        }
        // 原样json
        if (JsData.isJSON(ret)) return (String) ret;
        // 转换json
        return Consts.getGson().toJson(ret);
    }

    public static JSONObject parseObject(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            Object obj = new JSONTokener(json).nextValue();
            if (obj instanceof JSONObject) {
                return (JSONObject) obj;
            } else if (obj instanceof JSONArray) {
                // A top-level array gives its first element if that is an object, otherwise null;
                // malformed text also gives null.
                return ((JSONArray) obj).optJSONObject(0);
            }
        } catch (JSONException ignored) { }
        return null;
    }
}

/*
 * Merges two JSON objects key by key into a new object.
 */
package com.ralsatec.global.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */

public class JsonUtils {

    /**
     * 合并 json1 和 json2 的到新的json
     */
    public static JSONObject merge(JSONObject json1, JSONObject json2) {
        // json2 is copied second, so its value wins for any key both objects hold. A null argument
        // throws when keys() is called on it.
        JSONObject newJson = new JSONObject();
        put(json1, newJson);
        put(json2, newJson);
        return newJson;
    }

    private static void put(JSONObject src, JSONObject dest) {
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = src.opt(key);
            try {
                dest.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}

/*
 * Builds the JSON strings used to report events and errors. Fixed fields (event name, channel,
 * error text) are merged with parameters from a Bundle or a Map. JSON errors are swallowed, so a
 * string is always returned, in the worst case with only some fields. Also reads one boolean
 * option from AppState's config and checks for a local debug marker file.
 */
package com.misaza.market.flatten.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.misaza.market.flatten.app.AppState;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class EventJson {

    /**
     * AppState's config must be set first, otherwise getConfig() returns null and this throws. A
     * missing extra counts as true. A value that is not a Boolean throws ClassCastException at the
     * cast.
     */
    public static Boolean isFbTrackPurchaseEvent() {
        Boolean result = true;
        Object obj = AppState.getInstance().getConfig().getThirdExtra("is_fb_track_purchase_event");
        Logger.logDebug("isFbTrackPurchaseEvent:" + obj);
        if (obj != null) {
            result = (Boolean) obj;
        }
        return result;
    }

    /**
     * eventName and channel go in first, so a Bundle key with either name overwrites them. If put
     * throws partway, for example on a NaN double, the keys already added are kept and that
     * partial object is returned.
     */
    public static String buildEventJson(String eventName, Bundle parameters, String channel) {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("eventName", eventName);
            rootObj.put("channel", channel);
        } catch (Throwable t) {
        }
        if (parameters == null || parameters.isEmpty()) {
            return rootObj.toString();
        }
        try {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                // wrap turns arrays, collections and maps into JSON types and returns null for
                // values it cannot wrap. With Android's org.json, put with a null value removes
                // the key, so such values are left out.
                Object safeValue = JSONObject.wrap(value);
                rootObj.put(key, safeValue);
            }
            return rootObj.toString();
        } catch (Throwable t) {
            return rootObj.toString();
        }
    }

    /**
     * The map is copied first and eventName and channel are put after it, so here the fixed fields
     * win over same-named map keys, the reverse of buildEventJson. If the copy throws, every map
     * entry is dropped.
     */
    public static String buildEventJsonFromMap(String eventName, Map<String, Object> parameters, String channel) {
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject(parameters);
        } catch (Throwable t) {
            rootObj = new JSONObject();
        }
        try {
            rootObj.put("eventName", eventName);
            rootObj.put("channel", channel);
        } catch (Throwable t) {
        }
        return rootObj.toString();
    }

    /**
     * Same precedence as buildEventJsonFromMap: all four fixed fields overwrite same-named map
     * keys. If the map copy throws, only those four remain.
     */
    public static String buildErrorJsonFromMap(String eventName, Map<String, Object> parameters, String errorCode, String errorMsg, String channel) {
        JSONObject evJson = null;
        try {
            evJson = new JSONObject(parameters);
        } catch (Throwable t) {
            evJson = new JSONObject();
        }
        try {
            evJson.put("eventName", eventName);
            evJson.put("channel", channel);
            evJson.put("errorCode", errorCode);
            evJson.put("errorMsg", errorMsg);
        } catch (Throwable t) {
        }
        return evJson.toString();
    }

    /**
     * Bundle keys are written after the three fixed fields and can overwrite them. BlackList
     * passes a null Bundle, which gives just eventName, errorMsg and channel.
     */
    public static String buildErrorJson(String eventName, Bundle parameters, String errorMsg, String channel) {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("eventName", eventName);
            rootObj.put("errorMsg", errorMsg);
            rootObj.put("channel", channel);
        } catch (Throwable t) {
        }
        if (parameters == null || parameters.isEmpty()) {
            return rootObj.toString();
        }
        try {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                Object safeValue = JSONObject.wrap(value);
                rootObj.put(key, safeValue);
            }
            return rootObj.toString();
        } catch (Throwable t) {
            return rootObj.toString();
        }
    }

    /**
     * Checks only whether market_debug.txt exists in the app's external files directory; the file
     * is never read. A null directory, for example when that storage is unavailable, gives false.
     */
    public static boolean isLocalDebugFileExists(Context context) {
        File fileDir = context.getExternalFilesDir(null);
        if (fileDir != null) {
            String fileDirPath = fileDir.getAbsolutePath();
            Log.d("mksdk", "localDebugFileExists fileDirPath:" + fileDirPath);
            fileDirPath = fileDirPath + File.separator + "market_debug.txt";
            File readFile = new File(fileDirPath);
            return readFile.exists();
        } else {
            Log.d("mksdk", "localDebugFileExists externalFilesDir is null.");
            return false;
        }
    }
}

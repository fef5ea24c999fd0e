/*
 * Small helpers for SDK setup: reading manifest meta-data as text, loading a JSON config from
 * assets with a built-in fallback, checking whether a frame string is blank, and logging an init
 * failure.
 */
package com.mirevia.data.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.BaseBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    /**
     * Returns "" when the key is absent, the bundle is missing, the value has another type such as
     * a float, or the lookup throws. Integers and booleans become their string forms, so 5 gives
     * "5".
     */
    public static String readApplicationMetaData(Context context, String key) {
        String data = "";
        try {
            BaseBundle metaData = context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);//检索指定的元数据名称的值
                if (value instanceof String) {
                    data = (String) value;
                } else if (value instanceof Integer) {
                    data = value + "";
                } else if (value instanceof Boolean) {
                    data = value + "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getALiJson(Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = activity.getAssets();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("hero_bdc_aliconfig.json"), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                // Each line is trimmed and joined without separators, so a multi-line file becomes
                // one compact string.
                stringBuilder.append(line.trim());
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            // Any IOException, including a missing asset, returns this fixed default
            // configuration.
            return "{\n" +
                    "  \"packet_log_bytes\": 1048576,\n" +
                    "  \"packet_log_count\": 1024,\n" +
                    "  \"packet_timeout\": 3000,\n" +
                    "  \"max_buffer_limit\": 67108864,\n" +
                    "  \"send_thread_count\": 1,\n" +
                    "  \"persistent\": 1,\n" +
                    "  \"persistent_file_path\": \"bdc_log_data.dat\",\n" +
                    "  \"drop_delay_log\": 0,\n" +
                    "  \"drop_unauthorized_log\": 0,\n" +
                    "  \"persistent_force_flush\": 0,\n" +
                    "  \"persistent_max_file_count\": 10,\n" +
                    "  \"persistent_max_file_size\": 1048576,\n" +
                    "  \"persistent_max_log_count\": 65536\n" +
                    "}";
        }
    }

    public static boolean isFatalFrame(String frame) {
        // Every non-alphanumeric character is removed, then every zero, and the result is true
        // only when nothing is left. For example, "00:00-00" becomes "" and returns true, while
        // "0a" leaves "a" and returns false. A null frame throws.
        String data = frame.replaceAll("[^a-zA-Z0-9]", "");
        data = data.replaceAll("0", "");
        return data.length() == 0;
    }

    public static String initFailMSG(String data) {
        // This logs unconditionally, because MLog.error ignores the log switch, and then returns
        // the same text.
        MLog.error("BDCSDK初始化失败", data);
        return data;
    }
}

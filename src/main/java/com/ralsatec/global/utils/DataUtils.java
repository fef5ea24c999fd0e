/*
 * Encodes a key/value map as a JSON object, then as URL-safe Base64 text without padding or line
 * breaks, and swaps four fixed character pairs when the text is long enough. revertData swaps the
 * same pairs back and decodes. ConnectionUtils.signParams uses markDataFlag to build its data
 * field.
 */
package com.ralsatec.global.utils;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据混淆工具
 */
public class DataUtils {
    private static final String CHAR_CODE = "UTF-8";

    /**
     * Demo round trip: prints the encoded text for three pairs and the decoded JSON.
     */
    public static void main(String[] args) {
        String s = markData("gid", 1, "vn", "1.0.0", "vc", 100);
        System.out.println("data=" + s);
        System.out.println("source data=" + revertData(s));
    }

    /**
     * 混淆三步骤：1、将参数中的key和value拼成json 2、将json转成base64字符串
     * 3、将第1,33,10,42,18,50,19,51位置字符对换
     */
    public static String markData(final Object... args) {
        try {
            return _markData(args);
        } catch (Exception e) {
            return "";
        }
    }

    private static String _markData(Object... args) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // Arguments alternate key, value. A pair with a null key or null value is dropped, a
        // trailing odd argument is ignored, and keys are turned into strings; e.g. ("gid", 1,
        // "vn", null, "x") gives {gid=1}.
        for (int i = 1, size = args.length; i < size; i += 2) {
            if (null != args[i] && null != args[i - 1]) {
                params.put(args[i - 1] + "", args[i]);
            }
        }
        return markDataFlag(params);
    }

    public static String markDataFlag(final Map<String, Object> datas)
            throws Exception {
        ArrayList<String> keys = new ArrayList<String>(datas.keySet());
        JSONObject json = new JSONObject();
        Collections.sort(keys);
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            String key = entry.getKey();
            if (key == null)
                throw new NullPointerException("key == null");
            json.put(key, entry.getValue());
        }

        // 数据进行base64并混淆
           String d = Base64.encodeToString(json.toString().getBytes(CHAR_CODE),
                Base64.NO_PADDING|Base64.NO_WRAP|Base64.URL_SAFE);
        // The highest swapped index is 51, so only text of 52 or more characters is swapped;
        // shorter text is returned as plain Base64.
        if (d.length() > 51) {
            char[] temp = changeArray(d.toCharArray(), 1, 33, 10, 42, 18, 50,
                    19, 51);
            d = new String(temp);
        }
        return d;
    }

    public static String revertData(String s) {
        try {
            if (s.length() > 51) {
                // Same pairs as markDataFlag; because the pairs share no index, each swap undoes
                // itself and order does not matter. Any failure, including null input, returns "".
                char[] temp = changeArray(s.toCharArray(), 33, 1, 42, 10, 50,
                        18, 51, 19);
                s = new String(temp);
            }
            return new String(Base64.decode(s.getBytes(),Base64.NO_WRAP));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 数组中元素对换
     *
     * @param indexs 成对的待对换下标
     */
    private static char[] changeArray(char[] s, int... indexs) {
        char temp;
        // Swaps indexs[i-1] with indexs[i] for each pair in place, so the passed array itself is
        // changed and returned.
        for (int i = 1, size = indexs.length; i < size; i += 2) {
            temp = s[indexs[i - 1]];
            s[indexs[i - 1]] = s[indexs[i]];
            s[indexs[i]] = temp;
        }
        return s;
    }
}

package com.ralsatec.global.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Request signature for ConnectionUtils.signParams.
 */
public class SignUtils {

    // Rule: sign = lowercase hex MD5 (UTF-8) of the key=value pairs sorted by key, joined by '&', with productKey appended directly; for requests: md5("data=<data>&pcode=<pcode>&timestamp=<timestamp>" + productKey).
    public static String markSign(String productKey, Object... keyValues) {
        List<String> pairs = new ArrayList<>();
        // Arguments are read in key, value pairs; an odd trailing key has no value and is dropped.
        // A null value signs as "key=".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            pairs.add(keyValues[i] + "=" + (value == null ? "" : value.toString()));
        }
        // Sorts by key only, and stably, so duplicate keys keep their call order; e.g. data,
        // pcode, timestamp.
        Collections.sort(pairs, (a, b) -> a.substring(0, a.indexOf('=')).compareTo(b.substring(0, b.indexOf('='))));
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        sb.append(productKey == null ? "" : productKey);
        return MD5Utils.hexdigest(sb.toString());
    }
}

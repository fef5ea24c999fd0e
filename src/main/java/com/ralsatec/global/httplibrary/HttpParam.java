/*
 * Holds query-style request parameters built through a fluent Builder and renders them as a
 * URL-encoded string. The built HttpParam keeps the same map object the Builder filled, so later
 * addParameter calls on that Builder show up in it.
 */
package com.ralsatec.global.httplibrary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HttpParam {

    HashMap<String, Object> parameters;

    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    HttpParam(Builder builder) {
        this.parameters = builder.parameters;
    }


    public static class Builder {
        HashMap<String, Object> parameters = new HashMap<>();

        public Builder addParameter(String key, Object value) {

            // A repeated key replaces the earlier value.
            this.parameters.put(key, value);

            return this;
        }

        public HttpParam build() {
            return new HttpParam(this);
        }
    }
//拼接请求URL

    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Pairs follow HashMap iteration order, not insertion order. Each name and value is UTF-8
        // form-encoded, so a key "a b" with value 1 gives a+b=1.
        List<String> keys = new ArrayList<>(this.parameters.keySet());
        for (int i = 0; i < keys.size(); ++i) {
            String name = keys.get(i);
            // A null value is written as the text null.
            String value = String.valueOf(this.parameters.get(name));
            if (i != 0) {
                sb.append("&");
            }

            try {
                sb.append(URLEncoder.encode(name, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        return sb.toString();
    }
}

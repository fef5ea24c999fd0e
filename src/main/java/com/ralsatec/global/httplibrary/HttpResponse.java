/*
 * Holds the result of one HTTP call: the raw body bytes, the status code and the headers, each set
 * once through the Builder. Readers decode the body as UTF-8 text on every call and can parse it
 * into org.json types.
 */
package com.ralsatec.global.httplibrary;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private byte[] responseStream;
    private int responseCode;
    private HttpHeaders headers;

    HttpResponse(Builder builder) {

        this.responseCode = builder.responseCode;
        this.responseStream = builder.responseStream;
        this.headers = builder.headers;
    }

    //    返回结果转JSONArray
    public JSONArray asJsonArray() throws JSONException {
        // An empty body yields an empty array instead of a parse error. The body is decoded a
        // second time for the parse itself.
        if (this.asString().length() == 0) {

            return new JSONArray();
        } else {
            return new JSONArray(this.asString());
        }
    }

    //    返回结果转JSONObject
    public JSONObject asJsonObject() throws JSONException {
        // An empty body throws JSONException here, unlike asJsonArray.
        return new JSONObject(this.asString());
    }

    //    返回结果转String
    public String asString() {
        // Decoding goes through InputStreamUtils, which appends a newline after every line. Any
        // decoding failure, including a null body, returns an empty string, so this never returns
        // null.
        try {
            Log.d("http", "HttpResponse:" + InputStreamUtils.byteToString(this.responseStream));
            return InputStreamUtils.byteToString(this.responseStream);
        } catch (Exception e) {
            return "";
        }
    }

    public HttpHeaders getHeaders() {
        return this.headers;
    }

    public int getResponseCode() {
        return this.responseCode;
    }


    /**
     * Only status 200 counts as success. The Builder default of -1 means no code was set.
     */
    public boolean isSuccess() {
        return this.responseCode == 200;
    }

    public static class Builder {
        byte[] responseStream;
        int responseCode = -1;
        HttpHeaders headers;

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public Builder code(int code) {
            this.responseCode = code;
            return this;
        }

        public Builder header(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public Builder responseStream(byte[] responseStream) {
            this.responseStream = responseStream;
            return this;
        }
    }
}

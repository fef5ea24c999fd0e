package com.misaza.time.wallet.basiclib.http;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One server request: its full URL, its POST body, and a last hook to adjust the built request.
 */
public abstract class RequestBuilder {

    public abstract String getPath();

    public abstract RequestBody post();

    /**
     * Called last, just before the request is built; subclasses may add headers here.
     */
    public void last(Request.Builder builder) {
    }

    public Request build() {
        // Every request is a POST to the full URL from getPath. OkHttp needs a non-null body for
        // POST, so post must not return null.
        Request.Builder builder = new Request.Builder().url(getPath()).post(post());
        last(builder);
        return builder.build();
    }
}

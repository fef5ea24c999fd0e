/*
 * Immutable description of one API server. The one-argument constructor gives an empty header
 * object and timeout 0.
 */
package com.ralsatec.global.httplibrary;

import org.json.JSONObject;

/**
 * One API server: its base URL, extra request headers and a timeout in seconds (0 = default).
 */
public class ServerInfo {

    private final String urlString;

    /**
     * The reference is final, but the JSONObject it points to can still be changed by anyone who
     * holds it.
     */
    private final JSONObject headerObj;

    private final int timeout;

    public ServerInfo(String url) {
        this(url, new JSONObject(), 0);
    }

    public ServerInfo(String url, JSONObject headerObj, int timeout) {
        this.urlString = url;
        this.headerObj = headerObj;
        this.timeout = timeout;
    }

    public String getUrlString() {
        return urlString;
    }

    public JSONObject getHeaderObj() {
        return headerObj;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "ServerInfo{url=" + urlString + ", header=" + headerObj + ", timeout=" + timeout + '}';
    }
}

// Stand-in for the AppsFlyer SDK's com.appsflyer.share.LinkGenerator (not served by any registry here): builds the
// long invite link locally (no request is made, the host is a placeholder) and hands it to onResponse.
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.CreateOneLinkHttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the template id and each non-null parameter, URL-encoded in insertion order, and answers
 * the listener before generateLink returns; the SDK answers after a network request.
 */
public class LinkGenerator {
    static final String BASE_URL = "https://onelink.invalid/";

    private final String oneLinkId;
    private final Map<String, String> userParams = new LinkedHashMap<>();

    LinkGenerator(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value) {
        userParams.put(key, value);
        return this;
    }

    public Map<String, String> getUserParams() {
        return userParams;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            listener.onResponseError("OneLink template id is not set");
            return;
        }
        try {
            StringBuilder link = new StringBuilder(BASE_URL).append(oneLinkId).append("?pid=af_app_invites");
            for (Map.Entry<String, String> e : userParams.entrySet()) {
                if (e.getValue() == null) continue;
                link.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            listener.onResponse(link.toString());
        } catch (UnsupportedEncodingException e) {
            listener.onResponseError(e.toString());
        }
    }
}

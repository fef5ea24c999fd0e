// Stand-in for the AppsFlyer SDK's com.appsflyer.deeplink.DeepLink (not served by any registry here):
// a view over the click event's JSON.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;

    public DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    public String getStringValue(String key) {
        return clickEvent.isNull(key) ? null : clickEvent.optString(key);
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}

package com.ralsatec.global.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Agreements the user has to accept (the "agr" array of a login answer, or the answer of the email
 * register agreement request), with the access token the consent is sent back with.
 */
public class ProtocolResult extends Result {

    /** Null when the server sent no agreement. */
    List<ProtocolItem> protocolItems;

    private String accessToken;

    /**
     * Starts false; showProtocol stays false once setShown(true) is called.
     */
    private boolean shown;

    /**
     * Never returns null; a missing or empty array gives a result without items.
     */
    public static ProtocolResult parseJson(JSONArray array) {
        ProtocolResult result = new ProtocolResult();
        result.protocolItems = ProtocolItem.parseList(array);
        return result;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        JSONArray array = json.optJSONArray("agr");
        // agr wins over data; with neither array, or an empty one, protocolItems is null.
        protocolItems = ProtocolItem.parseList(array != null ? array : json.optJSONArray("data"));
    }

    public List<ProtocolItem> getProtocolItems() {
        return protocolItems;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Covers both null (no agreement sent) and an empty list.
     */
    boolean hasItems() {
        return protocolItems != null && !protocolItems.isEmpty();
    }

    /**
     * True while there are agreements that have not been shown yet after this login.
     */
    public boolean showProtocol() {
        return !shown && hasItems();
    }

    /**
     * Registration asks for the agreements every time there are any.
     */
    public boolean showRegisterProtocol() {
        return hasItems();
    }

    /**
     * One agreement: its type key (e.g. "pushAgr", "pushDvAgr"), the text with link marks, the
     * URLs of the links, whether it is on (enable) and whether it must be accepted (require).
     */
    public static class ProtocolItem implements Serializable {

        private String type;

        private String text;

        private List<String> agrUrls;

        private boolean enable;

        private boolean require;

        static List<ProtocolItem> parseList(JSONArray array) {
            // Returns null rather than an empty list here; callers go through hasItems.
            if (array == null || array.length() == 0) {
                return null;
            }
            List<ProtocolItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // A non-empty array of only non-objects gives an empty list, not null.
                if (obj == null) {
                    continue;
                }
                ProtocolItem item = new ProtocolItem();
                item.type = obj.optString("type", "");
                item.text = obj.optString("text", "");
                // agrUrls is never null after parsing, even when the key is missing.
                item.agrUrls = new ArrayList<>();
                JSONArray urls = obj.optJSONArray("agrUrls");
                if (urls != null) {
                    for (int j = 0; j < urls.length(); j++) {
                        // optString gives an empty string for a missing entry and turns a
                        // non-string value into text.
                        item.agrUrls.add(urls.optString(j));
                    }
                }
                item.enable = flag(obj, "enable");
                item.require = flag(obj, "require");
                list.add(item);
            }
            return list;
        }

        /** Accepts a JSON boolean or 1/0. */
        private static boolean flag(JSONObject obj, String key) {
            // optBoolean also reads the strings "true" and "false"; optInt also reads the string
            // "1".
            return obj.optBoolean(key, false) || obj.optInt(key, 0) == 1;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public List<String> getAgrUrls() {
            return agrUrls;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isRequire() {
            return require;
        }
    }
}

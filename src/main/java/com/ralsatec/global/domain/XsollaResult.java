package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Xsolla order answer: the URL of the Xsolla pay page.
 */
public class XsollaResult extends Result {

    private String xsollaUrl;

    public String getXsollaUrl() {
        return xsollaUrl;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing key gives an empty URL, never null.
        xsollaUrl = json.optString("xsollaUrl", "");
    }
}

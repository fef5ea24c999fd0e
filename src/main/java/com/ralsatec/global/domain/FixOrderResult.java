package com.ralsatec.global.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fix-order list of the account. The response is kept as it came and handed unchanged to the
 * fix-order web page (see FixOrderLayout.generateH5FixOrderList).
 */
public class FixOrderResult extends Result {

    /** Kept as text because JSONObject is not Serializable. */
    private String jsonStr;

    @Override
    public JSONObject buildJson() throws JSONException {
        // Builds a new object on each call, so callers may change it freely; before any parse it
        // is empty.
        return jsonStr == null ? new JSONObject() : new JSONObject(jsonStr);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        jsonStr = json.toString();
    }

    @Override
    public String toString() {
        return "FixOrderResult{" + jsonStr + '}';
    }
}

package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Answer of the pay pre-check: model "0" = show the native pay list, otherwise open the web pay
 * page choicePayUrl.
 */
public class PayTypePreResult extends Result {

    public String model;

    public String choicePayUrl;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing model stays null, which does not equal "0", so it falls to the web pay branch.
        model = json.optString("model", null);
        choicePayUrl = json.optString("choicePayUrl", "");
    }

    @Override
    public String toString() {
        return "PayTypePreResult{code=" + getCode() + ", model=" + model + ", choicePayUrl=" + choicePayUrl + '}';
    }
}

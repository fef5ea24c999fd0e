package com.ralsatec.global.ui.dialog.email.domain;

import com.ralsatec.global.domain.Result;

import org.json.JSONObject;

/**
 * Answer of checking an email verify code: the token that proves the email was verified.
 */
public class VerifyCodeResult extends Result {

    private String verifyToken;

    public String getVerifyToken() {
        return verifyToken;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing field gives an empty string, not null.
        verifyToken = json.optString("verifyToken", "");
    }
}

package com.ralsatec.global.ui.dialog.email.domain;

import com.ralsatec.global.domain.Result;

import org.json.JSONObject;

/**
 * Answer of the image verify-code request: the code shown in the image.
 */
public class ImageVerifyCodeResult extends Result {

    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing field gives an empty string, not null.
        verifyCode = json.optString("verifyCode", "");
    }
}

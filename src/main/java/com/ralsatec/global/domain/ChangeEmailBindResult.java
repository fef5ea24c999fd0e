package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Answer of binding a new email: the account's new nickname.
 */
public class ChangeEmailBindResult extends Result {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing nickName gives an empty string, never null, once parsed.
        nickName = json.optString("nickName", "");
    }
}

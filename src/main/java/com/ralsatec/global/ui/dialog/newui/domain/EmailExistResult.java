/*
 * Holds a server result that says whether an email exists and whether it has a password. Each flag
 * is true only when its field reads exactly "1".
 */
package com.ralsatec.global.ui.dialog.newui.domain;

import com.ralsatec.global.domain.Result;

import org.json.JSONObject;

public class EmailExistResult extends Result {

    private boolean emailExist;

    private boolean hasPwd;

    public boolean isEmailExist() {
        return emailExist;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // optString gives an empty string for a missing key, so a missing field reads as false.
        emailExist = json.optString("emailExist").equals("1");
        hasPwd = json.optString("hasPwd").equals("1");
    }
}

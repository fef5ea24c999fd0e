package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Answer of the registration check before a third-party login: status 0 means the account is not
 * registered yet; the "logout" object tells whether the account is being cancelled.
 */
public class CheckResult extends Result {

    private int status;

    private boolean accountCancellation;

    public int getStatus() {
        return status;
    }

    public boolean isAccountCancellation() {
        return accountCancellation;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // A missing status reads as 0, the same as not registered.
        status = json.optInt("status", 0);
        // A missing or non-object logout leaves accountCancellation false.
        JSONObject logout = json.optJSONObject("logout");
        // Same rule as LoginResult: logout.status 1 = cancellation requested.
        accountCancellation = logout != null && logout.optInt("status", 0) == 1;
    }
}

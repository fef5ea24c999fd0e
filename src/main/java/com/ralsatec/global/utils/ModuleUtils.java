package com.ralsatec.global.utils;

import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;

import java.util.Map;

/**
 * Login data that other modules (the Google pay helpers) read from Global.
 */
public class ModuleUtils {

    public static Map<String, String> getCpUserInfo() {
        return Global.getInstance().getCpUserInfo();
    }

    /**
     * Null when nobody is logged in; callers must check before using the token.
     */
    public static String getAccessToken() {
        LoginResult loginResult = Global.getInstance().getLoginResult();
        return loginResult == null ? null : loginResult.getAccessToken();
    }
}

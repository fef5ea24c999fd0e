package com.ralsatec.global.common;

import android.content.Context;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

/**
 * SDK error codes. Each has a fixed English message and, where a string resource fits, a tip in
 * the user's language; texts come out as "tip(code)".
 */
public enum ErrorCode {

    /**
     * The first digit gives the area: 1 is network, 2 login, 3 bind and 4 pay. A tipId of 0 means
     * only the English message exists.
     */
    NETWORK_ERROR(10001, R.string.network_connection_fails, "Network connection failed"),

    LOGIN_FAILED(20001, R.string.hg_str_login_failed, "Login failed"),
    LOGIN_FIRST(20002, R.string.hg_str_please_login_first, "Please log in first"),
    LOGIN_ACCOUNT_ENTER(20003, R.string.hg_str_input_account_hint, "Please enter the account"),
    LOGIN_PASSWORD_ENTER(20004, R.string.hg_str_input_password_hint, "Please enter the password"),
    LOGIN_ENTER_PASSWORD(20005, R.string.hg_str_email_register_password_tip, "Please enter a valid password"),
    LOGIN_PASSWORD_ACCOUNT_ERROR(20006, R.string.hg_str_account_psd_error, "Wrong account or password"),
    LOGIN_GOOGLE_TOKEN_EMPTY(20007, 0, "Google login token is empty"),
    LOGOUT_URL_EMPTY(20008, R.string.hg_sdk_logout_url_empty, "Account deletion page is not configured"),
    SUID_ENTER_ID(20009, R.string.hg_str_suid_login_id_hint, "Please enter the UID"),
    SUID_ENTER_PASSWORD(20010, R.string.hg_str_suid_login_psd_hint, "Please enter the UID password"),

    BIND_ERROR(30001, R.string.hg_str_relation_failed, "Bind failed"),
    BIND_FAILED(30002, R.string.hg_sdk_bind_failed_call_again, "Bind failed, please try again"),
    TOURISTS_BIND_FAILED(30003, R.string.hg_str_tourists_can_not_bind_mail, "Guest accounts cannot bind an email"),

    PAY_FAILED(40001, R.string.hg_str_recharge_gg_err_pay, "Payment failed"),
    PAY_NEED_LOGIN(40002, 0, "Please log in before paying"),
    PAY_NO_PAYMENT(40003, 0, "No payment method is available"),
    PAY_VALID_PAYMENT(40004, 0, "No valid payment method"),
    PAY_TOO_OFTEN(40005, 0, "Payment requested too often, please try again later"),
    PAY_TICKET_NULL(40006, 0, "No order found");

    private final int code;

    /** R.string id of the tip, 0 when there is none. */
    private final int tipId;

    private final String message;

    ErrorCode(int code, int tipId, String message) {
        this.code = code;
        this.tipId = tipId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getCodeAndMessage() {
        // Always English, e.g. "Login failed(20001)".
        return message + "(" + code + ")";
    }

    /**
     * Despite its name, this gives the tip in the user's language, like getCodeAndTip, and not the
     * English message.
     */
    public String getCodeAndMessage(Context context) {
        return getCodeAndTip(context);
    }

    /**
     * The tip in the user's language, falling back to the English message when there is no tip or
     * it cannot be loaded.
     */
    public String getCodeAndTip(Context context) {
        String tip = null;
        if (tipId != 0 && context != null) {
            try {
                // The id goes through ResUtils.id before the lookup. Any failure leaves tip null,
                // so the English message is used.
                tip = context.getString(ResUtils.id(context, tipId));
            } catch (Exception ignored) {
            }
        }
        // An empty tip also falls back, e.g. LOGIN_GOOGLE_TOKEN_EMPTY gives "Google login token is
        // empty(20007)".
        return (tip == null || tip.isEmpty() ? message : tip) + "(" + code + ")";
    }
}

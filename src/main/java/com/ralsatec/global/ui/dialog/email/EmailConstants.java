/*
 * Holds integer codes that pick which function an email dialog performs, passed under FUNC_TYPE,
 * along with the string keys used for dialog parameter maps. Each isX helper tests a code by plain
 * equality. NORMAL has no helper of its own.
 */
package com.ralsatec.global.ui.dialog.email;

public class EmailConstants {
    /**
     * The codes 0 to 8 are here, 9 to 11 are declared further down, and all twelve are distinct.
     * They must stay distinct because every predicate compares with ==.
     */
    public static final int REGISTER_ACCOUNT = 0;
    public static final int FORGET_PWD = 1;
    public static final int BIND = 2;
    public static final int UNBIND = 3;
    public static final int NORMAL = 4;
    public static final int EMAIL_CODE_LOGIN = 5;
    public static final int EMAIL_SET_PWD = 6;
    public static final int NO_UI_BIND = 7;
    public static final int EMAIL_UPDATE_PWD = 8;

    /**
     * Callers put the function code under this key; for example, the forgot-password link in
     * EmailLoginDialog sends FORGET_PWD, which is 1.
     */
    public static final String FUNC_TYPE = "func_type";

    public static boolean isRegister(int funcType) {
        return funcType == REGISTER_ACCOUNT;
    }

    public static boolean isForgetPwd(int funcType) {
        return funcType == FORGET_PWD;
    }

    public static boolean isBind(int funcType) {
        return funcType == BIND;
    }

    public static boolean isUnbind(int funcType) {
        return funcType == UNBIND;
    }

    public static boolean isEmailCodeLogin(int funcType) {
        return funcType == EMAIL_CODE_LOGIN;
    }

    public static boolean isNoUiBind(int funcType) {
        return funcType == NO_UI_BIND;
    }

    public static boolean isEmailSetPwd(int funcType) {
        return funcType == EMAIL_SET_PWD;
    }

    public static boolean isEmailUpdatePwd(int funcType) {
        return funcType == EMAIL_UPDATE_PWD;
    }

    /**
     * These keys name the entries that the email dialogs exchange through the parameter map.
     */
    public static final String EMAIL_KEY = "key_email";

    public static final String EMAIL_NEW_KEY = "key_email_new";

    public static final String EMAIL_WITH_PWD = "key_emailWithPwd";

    public static final String EMAIL_PWD = "key_emailPwd";

    /**
     * The listener keys let a child dialog reach the dialog that opened it; EmailLoginDialog
     * registers itself under FORGOT_PWD_LISTENER and REGISTER_LISTENER.
     */
    public static final String CALL_BACK_LISTENER = "call_back_listener";

    public static final String BIND_LISTENER = "bind_listener";

    public static final String UNBIND_LISTENER = "unbind_listener";

    public static final String REGISTER_LISTENER = "register_listener";

    public static final String FORGOT_PWD_LISTENER = "forgot_pwd_listener";

    public static final String CHANGE_BIND_LISTENER = "change_bind_listener";

    public static final int CHANGE_BIND = 10;

    public static boolean isChangeBind(int funcType) {
        return CHANGE_BIND == funcType;
    }

    public static final int CHANGE_BIND_AGAIN = 11;

    public static boolean isChangeBindAgain(int funcType) {
        return CHANGE_BIND_AGAIN == funcType;
    }

    public static final String EMAIL_SECURITY_ERROR = "key_security_error";

    public static final String EMAIL_LOGIN_MSG = "key_email_msg";

    public static final int EMAIL_LONG_VERIFY = 9;

    public static boolean isEmailLongVerify(int funcType) {
        return EMAIL_LONG_VERIFY == funcType;
    }

    public static final String EMAIL_VERIFY_TOKEN = "email_verify_token";

    public static final String SPLIT_STRING = "split_string";
}

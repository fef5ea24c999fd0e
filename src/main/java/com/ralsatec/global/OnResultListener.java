/*
 * A single-method callback receives results as an Intent. The integer status codes, string extra
 * keys and user-type numbers are declared here so callers and implementers share them.
 */
package com.ralsatec.global;

import android.content.Intent;

public interface OnResultListener {
    int V_STATE_SUCCESS = 0;
    int V_STATE_PENDING = 1;
    int V_STATE_UNREGISTER = 2;
    int V_STATE_CANCELLATION = 3;
    int V_STATE_USER_REJECT = 4;
    int V_STATE_UNKNOWN = 5;
    int V_STATE_SECURITY_CODE_SUCCESS = 6;
    int V_STATE_SECURITY_CODE_FAILED = 7;
    /**
     * Cancel and failure are the only negative codes.
     */
    int V_STATE_FAILED = -2;
    int V_STATE_CANCEL = -1;

    /**
     * Shares the value 1 with V_STATE_PENDING, so which one it means depends on the key it is read
     * from.
     */
    int V_STATE_SETTED = 1; // 已设置

    String K_STATUS = "state"; // 返回状态

    String K_MSG = "msg"; // 结果描述
    String K_CODE = "code"; // 结果码
    String K_RESULT_PWD_STATE = "pwdStatus";
    String K_RESULT_BIND_STATE = "bindState";//绑定标识

    //登录结果中的 参数
    String K_FIRST_LOGIN = "firstLogin";
    String K_RESULT_USER_TYPE = "userType";
    String K_RESULT_DATA = "krd_data";
    String K_RESULT_UID = "uid";
    String K_RESULT_TOKEN = "token";
    String K_RESULT_ORDER = "order";


    //登录userType
    public class UserType{
        public static final int USER_TYPE_FB = 1;
        public static final int USER_TYPE_Google = 2;
        public static final int USER_TYPE_Line = 8;
        public static final int USER_TYPE_Twitter = 5;
        public static final int USER_TYPE_EMAIL = 21;
        public static final int USER_TYPE_PSD = 22;
    }

    void onResult(Intent data);

}

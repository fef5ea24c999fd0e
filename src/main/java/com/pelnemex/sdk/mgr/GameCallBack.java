/*
 * Declares the one callback for reporting SDK results: integer constants 0 to 12 name the action,
 * and statusCode plus a variable list of strings carry the details.
 */
package com.pelnemex.sdk.mgr;

public interface GameCallBack {

    int SDK_TYPE_LOGIN = 0;
    int SDK_TYPE_LOGOUT = 1;
    int SDK_TYPE_PAY = 2;
    int SDK_TYPE_INIT = 3;
    int SDK_TYPE_EXIT_GAME = 4;
    int SDK_TYPE_CANCEL_EXIT_GAME = 5;
    int SDK_TYPE_CANCEL_PAY = 6;
    int SDK_TYPE_CANCEL_LOGIN = 7;
    int SDK_TYPE_BIND = 8;
    int SDK_TYPE_LOGIN_ERROR = 9;
    int SDK_TYPE_INIT_COMPLETED = 10;
    int SDK_TYPE_BIND_ERROR = 11;
    int SDK_TYPE_CHANNEL_COMPLETED = 12;

    void callBack(int action,String statusCode,String...param);

}

package com.misaza.time.wallet.basiclib.http.response;

/**
 * Common envelope of the server's JSON replies: {"code":200,"msg":"...","data":...}; 200 is success.
 */
public class TimeBasicResponse {
    public static final int CODE_SUCCESS = 200;

    /**
     * A reply without a code leaves it 0, and isSuccess treats that as a failure.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}

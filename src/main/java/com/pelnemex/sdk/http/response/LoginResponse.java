package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.data.SdkConfig;

/**
 * Reply of the login request: data is the signed-in user's login data.
 */
public class LoginResponse extends TimeBasicResponse {
    /**
     * Null on a failed login, so check isSuccess and data before use.
     */
    private SdkConfig.LoginData data;

    public SdkConfig.LoginData getData() {
        return data;
    }
}

package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;

/**
 * Reply of the award notice request: data is the notice text (null when there is none).
 */
public class AwardNotifyResponse extends TimeBasicResponse {
    /**
     * Null both when there is no notice and when the reply lacks data.
     */
    private String data;

    public String getData() {
        return data;
    }
}

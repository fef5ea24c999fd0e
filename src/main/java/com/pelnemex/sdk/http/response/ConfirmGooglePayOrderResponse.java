package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;

/**
 * Reply of the purchase confirmation: data.result is 1 when the server credited the order.
 */
public class ConfirmGooglePayOrderResponse extends TimeBasicResponse {
    private ConfirmResult data;

    public ConfirmResult getData() {
        return data;
    }

    public static class ConfirmResult {
        /**
         * Gson leaves 0 when the reply has no result, so a missing field reads as not credited.
         */
        private int result;

        public int getResult() {
            return result;
        }
    }
}

package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.data.TimeOrderData;

/**
 * Reply of the create-order request: data holds the server order id.
 */
public class GetGooglePayTimeOrderResponse extends TimeBasicResponse {
    /**
     * Null when no order was created; check it before reading the id.
     */
    private TimeOrderData data;

    public TimeOrderData getData() {
        return data;
    }
}

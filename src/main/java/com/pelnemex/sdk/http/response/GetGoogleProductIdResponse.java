package com.pelnemex.sdk.http.response;

import com.misaza.time.wallet.basiclib.http.response.TimeBasicResponse;
import com.pelnemex.sdk.data.ChannelProduct;

/**
 * Reply of the pay product request: data.channelProduct is the store product of the game item.
 */
public class GetGoogleProductIdResponse extends TimeBasicResponse {
    private ProductData data;

    public ProductData getData() {
        return data;
    }

    public static class ProductData {
        /**
         * Null when the item has no store product. data itself may also be null.
         */
        private ChannelProduct channelProduct;

        public ChannelProduct getChannelProduct() {
            return channelProduct;
        }
    }
}

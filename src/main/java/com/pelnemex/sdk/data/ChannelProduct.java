package com.pelnemex.sdk.data;

/**
 * Store product that a game item maps to; isSub is "1" for a subscription.
 */
public class ChannelProduct {
    private String channelProductId;
    private String channelProductName;
    private String channelProductPrice;
    private String channelProductCurrency;
    private String isSub;

    public String getChannelProductId() {
        return channelProductId;
    }

    public String getChannelProductName() {
        return channelProductName;
    }

    public String getChannelProductPrice() {
        return channelProductPrice;
    }

    public String getChannelProductCurrency() {
        return channelProductCurrency;
    }

    public String getIsSub() {
        return isSub;
    }
}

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

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getChannelProductName() {
        return channelProductName;
    }

    public void setChannelProductName(String channelProductName) {
        this.channelProductName = channelProductName;
    }

    public String getChannelProductPrice() {
        return channelProductPrice;
    }

    public void setChannelProductPrice(String channelProductPrice) {
        this.channelProductPrice = channelProductPrice;
    }

    public String getChannelProductCurrency() {
        return channelProductCurrency;
    }

    public void setChannelProductCurrency(String channelProductCurrency) {
        this.channelProductCurrency = channelProductCurrency;
    }

    public String getIsSub() {
        return isSub;
    }

    public void setIsSub(String isSub) {
        this.isSub = isSub;
    }
}

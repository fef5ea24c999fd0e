package com.ralsatec.global.bean;

/**
 * The pay channel used last (its region and pay id), stored by SPUtil and sent with the next
 * pay-list request.
 */
public class LastPayTypeInfo {

    private String payRegion;

    /**
     * The pay id of the channel. Both fields are fixed at construction, as there are no setters.
     */
    private int payType;

    public LastPayTypeInfo(String payRegion, int payType) {
        this.payRegion = payRegion;
        this.payType = payType;
    }

    public String getPayRegion() {
        return payRegion;
    }

    public int getPayType() {
        return payType;
    }
}

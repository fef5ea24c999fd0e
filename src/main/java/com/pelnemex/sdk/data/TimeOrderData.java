package com.pelnemex.sdk.data;

/**
 * Server order created for a Google Play purchase.
 */
public class TimeOrderData {
    /**
     * Set by Gson from the create-order reply; null when the reply has no order id.
     */
    private String timeOrderId;

    public String getTimeOrderId() {
        return timeOrderId;
    }

    public void setTimeOrderId(String timeOrderId) {
        this.timeOrderId = timeOrderId;
    }
}

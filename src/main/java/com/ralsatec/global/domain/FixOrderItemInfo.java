package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * One fix-order entry chosen on the fix-order page: its id, the goods (prop) to pay for and the
 * refunded order it replaces.
 */
public class FixOrderItemInfo {

    private String id;

    private String propId;

    private String refundOrderId;

    /**
     * A null json gives an item whose three fields stay null; otherwise each missing key gives an
     * empty string.
     */
    public static FixOrderItemInfo create(JSONObject json) {
        FixOrderItemInfo info = new FixOrderItemInfo();
        if (json != null) {
            info.id = json.optString("id", "");
            info.propId = json.optString("propId", "");
            info.refundOrderId = json.optString("refundOrderId", "");
        }
        return info;
    }

    public String getId() {
        return id;
    }

    public String getPropId() {
        return propId;
    }

    public String getRefundOrderId() {
        return refundOrderId;
    }
}

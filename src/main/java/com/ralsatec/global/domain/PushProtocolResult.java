package com.ralsatec.global.domain;

import org.json.JSONArray;

/**
 * Push (marketing) agreements of a login answer ("pushAgr"), which the user can switch on and off
 * in the protocol settings. Items are the same {@link ProtocolResult.ProtocolItem}.
 */
public class PushProtocolResult extends ProtocolResult {

    /**
     * Never returns null; a missing or empty array gives a result without items.
     */
    public static PushProtocolResult parseJson(JSONArray array) {
        PushProtocolResult result = new PushProtocolResult();
        result.protocolItems = ProtocolItem.parseList(array);
        return result;
    }

    /**
     * True only with at least one parsed item.
     */
    public boolean hasProtocol() {
        return hasItems();
    }
}

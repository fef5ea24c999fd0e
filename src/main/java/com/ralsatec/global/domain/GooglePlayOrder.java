package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * Server answer to a reported Google Play purchase. consumeByServer tells the client that the
 * server has already consumed the purchase token, so it must not be consumed again locally.
 */
public class GooglePlayOrder extends Result {

    /**
     * False when the key is missing, so only an explicit server answer marks the purchase as
     * already consumed.
     */
    private boolean consumeByServer;

    public boolean isConsumeByServer() {
        return consumeByServer;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // Accepts both a JSON boolean and 1/0.
        consumeByServer = json.optBoolean("consumeByServer", false) || json.optInt("consumeByServer", 0) == 1;
    }
}

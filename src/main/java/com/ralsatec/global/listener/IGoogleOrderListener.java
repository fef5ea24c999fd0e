package com.ralsatec.global.listener;

import com.ralsatec.global.domain.GooglePlayOrder;

/**
 * Result of reporting a Google Play purchase to the server.
 */
public interface IGoogleOrderListener {
    /**
     * consumeByServer in googlePlayOrder tells whether the token must still be consumed locally.
     */
    void onRet(String purchaseResult, GooglePlayOrder googlePlayOrder);
}

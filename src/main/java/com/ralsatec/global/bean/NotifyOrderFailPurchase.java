/*
 * Mutable holder of a purchase's order id, token, signature, raw JSON, state and account id, set
 * field by field through setters and read back through getters. Nothing is checked here, so an
 * unset field stays null, or 0 for the state.
 */
package com.ralsatec.global.bean;

/**
 * A Google Play purchase whose report to the server failed, kept in PurchaseTable for a retry.
 */
public class NotifyOrderFailPurchase {

    private String orderId;

    private String purchaseToken;

    private String signature;

    /**
     * Kept whole as one string next to the signature; this class neither parses nor checks either
     * of them.
     */
    private String originalJson;

    /**
     * A bare int with no mapping in this class; it reads 0 until setPurchaseState is called.
     */
    private int purchaseState;

    private String obfuscatedAccountId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
}

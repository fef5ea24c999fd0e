package com.misaza.time.wallet.basiclib.util;

/**
 * Holds the trade key that request parameters are AES-encrypted with; the SDK sets it at init from
 * its configuration.
 */
public class KeyManager {

    private static final KeyManager INSTANCE = new KeyManager();

    /**
     * volatile so a key set at init is seen by request threads. While it is null, aesEncryptString
     * throws.
     */
    private volatile String sTradeKey;

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public String getsTradeKey() {
        return sTradeKey;
    }

    public void setsTradeKey(String sTradeKey) {
        this.sTradeKey = sTradeKey;
    }
}

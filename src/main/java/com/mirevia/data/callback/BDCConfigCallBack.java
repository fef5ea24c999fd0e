package com.mirevia.data.callback;

/**
 * Told by BDCConfig when it has obtained the device's advertising id (GAID).
 */
public interface BDCConfigCallBack {
    /**
     * Posted on the main thread after the GAID is stored, so getGAID already returns it.
     */
    void gaidComplete();
}

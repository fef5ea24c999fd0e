package com.mirevia.data.callback;

/**
 * Tells HeroBDC whether the impl finished init, so it can open the init-gated calls.
 */
public interface InitComplete {
    /**
     * Reports the impl's init result so HeroBDC can open or keep closed its init-gated calls.
     */
    void initComplete(boolean isSuccess);
}

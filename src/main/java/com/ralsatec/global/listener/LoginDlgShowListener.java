package com.ralsatec.global.listener;

/**
 * Told when the login dialog is shown (true) or closed (false).
 */
public interface LoginDlgShowListener {
    /**
     * A boxed Boolean; a null value would throw when unboxed.
     */
    void onResult(Boolean isShow);
}

package com.syvinor.market.third.interfaces;

/**
 * Result of an asynchronous channel call, such as building an AppsFlyer invite link.
 */
public interface OnResultListener {

    /**
     * result is the produced value, for example the invite link.
     */
    void onSuccess(String result);

    void onError(String error);
}

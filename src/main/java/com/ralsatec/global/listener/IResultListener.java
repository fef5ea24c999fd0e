package com.ralsatec.global.listener;

/**
 * Callback with a single string result.
 */
public interface IResultListener {
    /**
     * What result holds depends on the call that passes this listener.
     */
    void onRet(String result);
}

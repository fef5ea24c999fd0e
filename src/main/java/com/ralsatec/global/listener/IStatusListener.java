package com.ralsatec.global.listener;

/**
 * Callback of an action that either succeeds or fails with a message.
 */
public interface IStatusListener {
    void onSuccess();

    /**
     * msg tells why the action failed.
     */
    void onFailed(String msg);
}

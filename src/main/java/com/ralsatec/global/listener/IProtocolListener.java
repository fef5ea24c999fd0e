package com.ralsatec.global.listener;

/**
 * Result of SDKManager.getProtocolInfo: the agreement list as a JSON string, or an error message.
 */
public interface IProtocolListener {
    void onSuccess(String protocolJson);

    void onFailed(String msg);
}

package com.ralsatec.global.listener;

/**
 * Receives each tracked SDK event as a JSON string.
 */
public interface IDataEventListener {
    /**
     * One call per tracked event.
     */
    void trackEvent(String json);
}

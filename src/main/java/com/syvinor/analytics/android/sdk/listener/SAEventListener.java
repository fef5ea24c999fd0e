package com.syvinor.analytics.android.sdk.listener;

import org.json.JSONObject;

/**
 * Notified of every tracked event, and when the events' user logs in or out.
 */
public interface SAEventListener {

    /**
     * @param event the full event: type, event, time, distinct_id, properties...
     */
    void trackEvent(JSONObject event);

    /**
     * Called when the user id turns non-empty, before that event's trackEvent.
     */
    void login();

    /**
     * On a user switch this comes before login.
     */
    void logout();
}

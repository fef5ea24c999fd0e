/*
 * Pairs an event id with its values, both plain strings that are stored as given and stay null
 * until set.
 */
package com.zenlemex.bean;

public class CustomParameter {

    private String eventId;
    private String values;

    public String getEventId() {
        return eventId;
    }

    public String getValues() {
        return values;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setValues(String values) {
        this.values = values;
    }
}

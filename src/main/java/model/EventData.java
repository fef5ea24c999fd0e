package model;

/**
 * One reported BDC action as the debug tool checks it: id, name and the properties as JSON text.
 */
public class EventData {
    private final String eventId;
    private final String eventName;
    private final String eventProperties;

    /**
     * The properties arrive as JSON text made at report time, so later changes to the map do not
     * show here. recordAction passes "" rather than null for a missing id or name.
     */
    public EventData(String eventId, String eventName, String eventProperties) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventProperties = eventProperties;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventProperties() {
        return eventProperties;
    }
}

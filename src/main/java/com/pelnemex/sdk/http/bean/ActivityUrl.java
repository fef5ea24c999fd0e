package com.pelnemex.sdk.http.bean;

/**
 * One activity the server offers: its page URL and id.
 */
public class ActivityUrl {
    /**
     * Gson fills these fields by name, so they must match the reply's keys.
     */
    private String activityId;
    private String activityUrl;
    private String activityName;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }
}

package com.syvinor.analytics.android.sdk;

/**
 * Start options of DataAPI: where events go and how often they are uploaded.
 */
public class SAConfigOptions {
    /** Server URL(s), comma separated; UltraHelper rotates between them on upload failures. */
    final String mServerUrl;
    /** Pending events are uploaded at this interval (ms). */
    int mFlushInterval = 15 * 1000;
    /** An upload starts at once when this many events are pending. */
    int mFlushBulkSize = 100;
    /** While set, events are kept but not uploaded (until DataAPI.enableDataCollect). */
    volatile boolean mDisableDataCollect;

    /**
     * Stored as given. If it is null or empty, upload has no fallback URL.
     */
    public SAConfigOptions(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public SAConfigOptions setFlushInterval(int flushInterval) {
        // Values under one second are raised to one second, so a bad config cannot spin the uploader.
        mFlushInterval = Math.max(1000, flushInterval);
        return this;
    }

    /**
     * DataAPI.enableDataCollect clears this again and flushes at once.
     */
    public SAConfigOptions disableDataCollect() {
        mDisableDataCollect = true;
        return this;
    }
}

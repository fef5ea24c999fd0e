package com.mirevia.data.callback;

import java.util.Map;

/**
 * Asked on every track event for public attributes whose values change over time.
 */
public interface DynamicPublicAttribute {
    /**
     * Runs on every track event, so keep it fast and return the current values.
     */
    Map<String, Object> getDynamicProperties();
}

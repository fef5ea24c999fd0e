package com.syvinor.analytics.android.sdk;

import org.json.JSONObject;

/**
 * Supplies the public (super) properties merged into every event when it is tracked.
 */
public interface DataDynamicSuperProperties {

    /**
     * The returned properties are merged into each tracked event's properties.
     */
    JSONObject getDynamicSuperProperties();
}

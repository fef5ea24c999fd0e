package com.syvinor.analytics.android.sdk;

import org.json.JSONObject;

/**
 * Supplies the game properties (user, game, role) merged into every event when it is tracked.
 */
public interface DataGameProperties {

    /**
     * A user_id here drives DataAPI's login and logout callbacks.
     */
    JSONObject getProperties();
}

// Stand-in for the Facebook Android SDK (com.facebook:facebook-core), which no registry here serves:
// keeps the settings it is given in memory; sdkInitialize only marks the SDK as initialised.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps each setting in static fields, so getApplicationId answers null until setApplicationId is
 * called, while the SDK's sdkInitialize reads the id from the manifest.
 */
public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean initialized;
    private static volatile boolean debugEnabled;
    private static volatile boolean autoLogAppEventsEnabled;
    private static volatile boolean autoInitEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /**
     * Answers from the set alone, while the SDK also requires isDebugEnabled.
     */
    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }
}

// Stand-in for the Adjust Android SDK v5 (com.adjust.sdk:adjust-android), which no registry here serves: sends
// nothing; keeps the config and each tracked event (token, revenue, callback parameters) in memory.
// onResume/onPause stay public static no-arg methods because MarketSDK calls them by reflection.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> TRACKED_EVENTS = new CopyOnWriteArrayList<>();
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static void trackEvent(AdjustEvent event) {
        TRACKED_EVENTS.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }
}

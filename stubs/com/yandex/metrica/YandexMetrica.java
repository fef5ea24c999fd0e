// Stand-in for Yandex AppMetrica's old API (com.yandex.metrica, aar mobmetricalib), which no registry here serves:
// sends nothing; keeps each reported event as [name, json or null] in EVENTS.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YandexMetrica {
    public static final List<List<String>> EVENTS = new CopyOnWriteArrayList<>();
    private static volatile YandexMetricaConfig config;
    private static volatile boolean activityAutoTracking;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig metricaConfig) {
        config = metricaConfig;
    }

    public static YandexMetricaConfig getConfig() {
        return config;
    }

    public static void enableActivityAutoTracking(Application application) {
        activityAutoTracking = true;
    }

    public static boolean isActivityAutoTracking() {
        return activityAutoTracking;
    }

    public static void reportEvent(String eventName) {
        EVENTS.add(Arrays.asList(eventName, null));
    }

    public static void reportEvent(String eventName, String jsonValue) {
        EVENTS.add(Arrays.asList(eventName, jsonValue));
    }
}

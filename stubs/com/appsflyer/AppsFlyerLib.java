// Stand-in for the AppsFlyer Android SDK (com.appsflyer:af-android-sdk), which no registry here serves. It holds
// the union of the 6.x API (start/logEvent) and the pre-6.0 trackEvent. Nothing is sent: events are kept in EVENTS,
// start/logEvent answer onSuccess, and the conversion and deep-link listeners are kept so a test can deliver data.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Every event logged through logEvent or trackEvent, oldest first. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private final String uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
    private volatile String devKey;
    private volatile String customerUserId;
    private volatile String appInviteOneLink;
    private volatile int startCount;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) this.devKey = devKey;
        startCount++;
        if (listener != null) listener.onSuccess();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        record(eventName, eventValues);
        if (listener != null) listener.onSuccess();
    }

    /** The pre-6.0 name of logEvent. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues);
    }

    private void record(String eventName, Map<String, Object> eventValues) {
        EVENTS.add(new Event(eventName, eventValues == null ? Collections.emptyMap() : new HashMap<>(eventValues)));
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }

    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    public String getDevKey() {
        return devKey;
    }

    public int getStartCount() {
        return startCount;
    }

    /** The listener given to init, for a test to deliver conversion data through. */
    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    /** The listener given to subscribeForDeepLink, for a test to deliver a deep link through. */
    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    /**
     * These settings are ignored in this stub, unlike the AppsFlyer SDK, which applies them.
     */
    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void setDebugLog(boolean enabled) {
    }

    public void enableTCFDataCollection(boolean enabled) {
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return "Event{" + name + ", " + values + "}";
        }
    }
}

// Stand-in for Google Analytics for Firebase (firebase-analytics, com.google.firebase.analytics),
// which no registry here serves. Logged events are kept in memory, in order, and can be read back
// with getLoggedEvents(); nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> EVENTS = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (EVENTS) {
            EVENTS.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged in this process so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}

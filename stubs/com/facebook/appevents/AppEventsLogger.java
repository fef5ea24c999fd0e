// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (not served by any registry here):
// sends nothing; every logged event (name, value to sum, a copy of the parameters) is kept in EVENTS.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new Event(eventName, null, parameters == null ? null : new Bundle(parameters)));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(eventName, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }

    /** Logged as the SDK does: event "fb_mobile_purchase", the amount as value, the currency as "fb_currency". */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        EVENTS.add(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), params));
    }

    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return "Event{" + name + ", valueToSum=" + valueToSum + ", parameters=" + parameters + "}";
        }
    }
}

/*
 * Forwards events and purchases to FirebaseAnalytics as one channel of the market SDK. The
 * analytics instance is fetched in init, and each send path fetches it again if it is still null.
 * Purchases go out as "af_purchase" with "value", "currency" and "orderId" parameters; for plain
 * events a string "value" parameter is converted to a double. Both paths report a start record,
 * then sendTotalExportEvent checks the Firebase blacklist, logs the event and reports an end
 * record, and exceptions are reported as "market_send_event_exception". The lifecycle callbacks
 * and the sendEvent overload taking valueToSum do nothing.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misaza.market.flatten.util.BlackList;
import com.misaza.market.flatten.util.EventJson;
import com.misaza.market.flatten.util.Logger;
import com.syvinor.market.MarketSDK;

import java.util.Map;

public class ThirdFirebase extends BaseThird {
    /**
     * Null until getInstance succeeds; each send method fills it in on demand.
     */
    private FirebaseAnalytics analytics;

    public ThirdFirebase(Context context) {
        super(context);
    }

    @Override
    void init(Map<String, Object> properties) {
        try {
            analytics = FirebaseAnalytics.getInstance(getContext());
        } catch (Exception e) {
            // The failure is only logged; later send calls try getInstance again.
            Logger.logDebug("ThirdFirebase init exception " + e.toString());
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.FIREBASE;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Nothing is checked here, so zero or negative amounts and a null currency or order id are
     * passed to the event as given.
     */
    @Override
    public void logPurchase(String orderId, double amount, String currency) {
        try {
            Logger.logDebug("firebase logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency);
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(getContext());
            }
            final Bundle bundle = new Bundle();
            // Stored as a double under "value", the same key the plain sendEvent path converts to
            // a double.
            bundle.putDouble("value", amount);
            bundle.putString("currency", currency);
            bundle.putString("orderId", orderId);
            MarketSDK.trackDataEvent("market_firebase_event_start",
                    EventJson.buildEventJson("logPurchase",
                            bundle, "firebase_sendEvent"));
            sendTotalExportEvent(analytics, "af_purchase", bundle);
        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFirebase logPurchase exception " + throwable.toString());
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson("logPurchase", null, throwable.toString(), "firebase_sendEvent"));
        }
    }

    @Override
    public void sendEvent(String name, Double valueToSum, Bundle args) {

    }

    @Override
    public void sendEvent(String name, Bundle args) {
        try {
            Logger.logDebug("send firebase event: eventname=" + name + ", event="
                    + (args == null ? "null" : args.toString()));
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(getContext());
            }
            if (args != null) {
                // Only a string "value" is converted: "4.5" is replaced in place by the double
                // 4.5, which changes the caller's bundle. A value already stored as a number makes
                // getString return null and stays as it is.
                final String value = args.getString("value");
                if (!TextUtils.isEmpty(value)) {
                    Logger.logDebug("firebase  bundle  _value:" + value);
                    try {
                        args.putDouble("value", Double.valueOf(value));
                    } catch (Exception e) {
                        Logger.logDebug("firebase  bundle  _value error :" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            MarketSDK.trackDataEvent("market_firebase_event_start",
                    EventJson.buildEventJson(name, args, "firebase_sendEvent"));
            sendTotalExportEvent(analytics, name, args);

        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFirebase sendEvent exception " + throwable.toString());
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson(name, args, throwable.toString(), "firebase_sendEvent"));
        }
    }

    /**
     * A blacklisted name is recorded as "market_send_event_blacklist_blocked" and not logged;
     * otherwise an end record follows logEvent. Exceptions propagate to the calling method's
     * catch.
     */
    private void sendTotalExportEvent(FirebaseAnalytics firebaseAnalytics, String name,
                                      Bundle args) throws Throwable {
        if (BlackList.isFirebaseBlocked(name)) {
            Logger.logDebug("firebase sendTotalExportEvent eventName:" + name + " is in black list");
            MarketSDK.trackDataEvent("market_send_event_blacklist_blocked",
                    EventJson.buildEventJson(name, args, "firebase_sendEvent"));
            return;
        }
        Logger.logDebug("firebase sendTotalExportEvent eventName:" + name);
        firebaseAnalytics.logEvent(name, args);
        MarketSDK.trackDataEvent("market_firebase_event_end",
                EventJson.buildEventJson(name, args, "firebase_sendEvent"));
    }

    /**
     * Writes value, currency and orderId into the caller's bundle, creating one when null and
     * overwriting existing keys of those names; a "value" set by the caller is replaced by amount.
     */
    @Override
    public void logPurchase(Bundle args, String orderId, double amount, String currency) {
        try {
            Logger.logDebug("firebase logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency);
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(getContext());
            }
            if (args == null) {
                args = new Bundle();
            }
            args.putDouble("value", amount);
            args.putString("currency", currency);
            args.putString("orderId", orderId);
            MarketSDK.trackDataEvent("market_firebase_event_start",
                    EventJson.buildEventJson("logPurchase",
                            args, "firebase_sendEvent"));
            sendTotalExportEvent(analytics, "af_purchase", args);
        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFirebase logPurchase exception " + throwable.toString());
            // The exception record carries a null bundle rather than args.
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson("logPurchase", null, throwable.toString(), "firebase_sendEvent"));
        }
    }
}

/*
 * Forwards analytics events and purchases to the Facebook SDK as one channel of the market SDK.
 * init reads "fb_app_id" from the properties map, initializes the SDK if it is not already
 * initialized, and creates the AppEventsLogger kept in eventLogger; the send methods create that
 * logger themselves if it is still null. Both logPurchase overloads and sendEvent check their
 * input, report a "market_facebook_event_start" record through MarketSDK.trackDataEvent, and end
 * in sendTotalExportEvent, which applies the blacklist and records "market_facebook_event_end"
 * after logging. Failures are caught and reported as "market_send_event_exception" rather than
 * thrown to the caller, and the activity lifecycle callbacks do nothing.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.misaza.market.flatten.util.BlackList;
import com.misaza.market.flatten.util.EventJson;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkSDKConfig;

import java.util.Map;

public class ThirdFacebook extends BaseThird {
    /**
     * Shared by all send paths; set at the end of init, or on first send if init threw before
     * reaching that step or was never called.
     */
    private AppEventsLogger eventLogger;

    public ThirdFacebook(Context context) {
        super(context);
    }

    @Override
    void init(Map<String, Object> properties) {
        try {
            String appid = (String) properties.get("fb_app_id");
            if (StringUtils.isBlank(appid)) {
                Logger.logError("no config facebook appid");
            } else {
                // Guarding on isInitialized means a repeated init call, or an SDK that is already
                // initialized, keeps its existing app id instead of taking the one from
                // properties.
                if (!FacebookSdk.isInitialized()) {
                    Logger.logDebug("facebook init start ...");
                    // The id is set before sdkInitialize so that initialization uses the id from
                    // the properties map.
                    FacebookSdk.setApplicationId(appid);
                    FacebookSdk.sdkInitialize(getContext());
                }
            }
            // Also reached when the app id is blank, so this message reports the SDK state rather
            // than the outcome of this call.
            if (FacebookSdk.isInitialized()) {
                Logger.logDebug("facebook init success ...");
            }
            // When MkSDKConfig.LOG is set, SDK debug output and app-event logging behavior are
            // switched on; nothing here switches them off again.
            if (MkSDKConfig.LOG) {
                Logger.logDebug("facebook  log enable...");
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            // These flags are set whether or not an app id was configured.
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAutoInitEnabled(true);
            eventLogger = AppEventsLogger.newLogger(context);
        } catch (Exception e) {
            // An exception is only logged, which leaves eventLogger null; the send methods then
            // check the SDK state and create the logger themselves.
            Logger.logDebug("ThirdFacebook init exception " + e.toString());
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.FACEBOOK;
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
     * Checks run in the order amount, currency, SDK state, and the first that fails records an
     * exception entry named after it and returns without sending; for example, amount 0 gives
     * "logPurchase_amount". Passing input goes out as event "af_purchase" with the amount as
     * valueToSum and the currency and order id as parameters.
     */
    @Override
    public void logPurchase(String orderId, double amount, String currency) {
        try {
            // Rejects both zero and negative amounts.
            if (amount <= 0) {
                Logger.logDebug("amount cannot be null");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_amount", (Bundle) null, "fb_sendEvent"));
                return;
            }
            // TextUtils.isEmpty treats null and "" alike as missing.
            if (TextUtils.isEmpty(currency)) {
                Logger.logDebug("currency cannot be null");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_currency", (Bundle) null, "fb_sendEvent"));
                return;
            }
            Logger.logDebug("facebook logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency);
            if (!FacebookSdk.isInitialized()) {
                Logger.logDebug("facebook sdk not initialized");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_facebookNotInit", (Bundle) null, "fb_sendEvent"));
                return;
            }
            if (eventLogger == null) {
                eventLogger = AppEventsLogger.newLogger(context);
            }

            final Bundle event = new Bundle();
            event.putString("fb_currency", currency);
            // A null orderId is stored as a null string value in the bundle.
            event.putString("fb_order_id", orderId);
            MarketSDK.trackDataEvent("market_facebook_event_start",
                    EventJson.buildEventJson("logPurchase",
                            event, "fb_sendEvent"));
            // The double amount autoboxes to a non-null Double, so sendTotalExportEvent takes its
            // logEvent branch that carries a value.
            sendTotalExportEvent(eventLogger, "af_purchase", amount, event);
        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFacebook logPurchase exception " + throwable.toString());
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson("logPurchase", null, throwable.toString(), "fb_sendEvent"));
        }

    }

    /**
     * Passes a null valueToSum, so a value can come only from a "_valueToSum" entry in args.
     */
    @Override
    public void sendEvent(String name, Bundle args) {
        this.sendEvent(name, null, args);
    }

    /**
     * A string "_valueToSum" in args overrides the valueToSum argument. For example, args
     * {"_valueToSum":"9.99","level":"3"} sends valueToSum 9.99 with parameters {"level":"3"}.
     */
    @Override
    public void sendEvent(String name, Double valueToSum, Bundle args) {
        try {
            Logger.logDebug("send facebook event: eventname=" + name + ", valueToSum=" + valueToSum + ", event="
                    + (args == null ? "null" : args.toString()));
            if (!FacebookSdk.isInitialized()) {
                Logger.logError("facebook sdk not initialized");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson(name + "_facebookNotInit", args, "fb_sendEvent"));
                return;
            }
            if (eventLogger == null) {
                eventLogger = AppEventsLogger.newLogger(context);
            }
            if (args != null) {
                // getString returns null when the key is absent or holds a non-string value, so a
                // numeric "_valueToSum" is left in the bundle and not used as the value.
                final String value = args.getString("_valueToSum");
                if (!TextUtils.isEmpty(value)) {
                    Logger.logDebug("facebook  bundle  _valueToSum:" + value);
                    try {
                        valueToSum = Double.valueOf(value);
                        // The key is removed only after a successful parse, so the parsed amount
                        // is not sent a second time as a parameter; this changes the caller's
                        // bundle.
                        args.remove("_valueToSum");
                    } catch (Exception e) {
                        // An unparsable string such as "abc" also discards any valueToSum passed
                        // in and leaves the key in args.
                        valueToSum = null;
                        Logger.logDebug("facebook  bundle  _valueToSum error :" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            // The start record shows args after "_valueToSum" has been removed.
            MarketSDK.trackDataEvent("market_facebook_event_start",
                    EventJson.buildEventJson(name, args, "fb_sendEvent"));
            sendTotalExportEvent(eventLogger, name, valueToSum, args);

        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFacebook sendEvent exception " + throwable.toString());
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson(name, args, throwable.toString(), "fb_sendEvent"));
        }
    }

    /**
     * Final step shared by every send path: a blacklisted name is recorded as
     * "market_send_event_blacklist_blocked" and does not reach the SDK; otherwise the event is
     * logged and an end record follows. Exceptions propagate to the caller, which catches and
     * reports them.
     */
    private void sendTotalExportEvent(AppEventsLogger eventLogger, String name, Double valueToSum, Bundle args) throws Throwable {
        if (BlackList.isFacebookBlocked(name)) {
            Logger.logDebug("facebook sendTotalExportEvent eventName:" + name + " is in black list");
            MarketSDK.trackDataEvent("market_send_event_blacklist_blocked",
                    EventJson.buildEventJson(name, args, "fb_sendEvent"));
            return;
        }
        Logger.logDebug("facebook sendTotalExportEvent eventName:" + name);
        // A null valueToSum selects the logEvent overload without a value; 0.0 is still sent as a
        // value.
        if (valueToSum == null) {
            eventLogger.logEvent(name, args);
        } else {
            eventLogger.logEvent(name, valueToSum, args);
        }
        MarketSDK.trackDataEvent("market_facebook_event_end",
                EventJson.buildEventJson(name, args, "fb_sendEvent"));
    }

    /**
     * Runs the same checks as the other overload, with args attached to the failure records. On
     * success it writes currency and order id into the caller's bundle, creating one when null and
     * overwriting any existing "fb_currency" or "fb_order_id".
     */
    @Override
    public void logPurchase(Bundle args, String orderId, double amount, String currency) {
        try {
            if (amount <= 0) {
                Logger.logDebug("amount cannot be null");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_amount", args, "fb_sendEvent"));
                return;
            }
            if (TextUtils.isEmpty(currency)) {
                Logger.logDebug("currency cannot be null");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_currency", args, "fb_sendEvent"));
                return;
            }
            Logger.logDebug("facebook logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency);
            if (!FacebookSdk.isInitialized()) {
                Logger.logDebug("facebook sdk not initialized");
                MarketSDK.trackDataEvent("market_send_event_exception",
                        EventJson.buildEventJson("logPurchase_facebookNotInit", args, "fb_sendEvent"));
                return;
            }
            if (eventLogger == null) {
                eventLogger = AppEventsLogger.newLogger(context);
            }

            if (args == null) {
                args = new Bundle();
            }

            args.putString("fb_currency", currency);
            args.putString("fb_order_id", orderId);
            MarketSDK.trackDataEvent("market_facebook_event_start",
                    EventJson.buildEventJson("logPurchase",
                            args, "fb_sendEvent"));
            sendTotalExportEvent(eventLogger, "af_purchase", amount, args);
        } catch (Throwable throwable) {
            Logger.logDebug("ThirdFacebook logPurchase exception " + throwable.toString());
            // The exception record carries a null bundle, while the check failures above include
            // args.
            MarketSDK.trackDataEvent("market_send_event_exception",
                    EventJson.buildErrorJson("logPurchase", null, throwable.toString(), "fb_sendEvent"));
        }
    }
}

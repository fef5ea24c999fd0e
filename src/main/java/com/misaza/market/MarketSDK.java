/*
 * Hands the host app's calls to com.syvinor.market.MarketSDK, so this package holds no state of
 * its own. Lifecycle hooks and most event calls pass their arguments through unchanged. The
 * version getters are the exception: they return constants held in this class instead of asking
 * the delegate. The sendEvent and logPurchase methods take a list of this package's ThirdChannel
 * values and the channel form of trackRevenue takes one. Each matches the channel to the other
 * package's ThirdChannel constants by equal getTag() strings before the delegate is called.
 */
package com.misaza.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.third.ThirdChannel;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Static facade that forwards every call to com.syvinor.market.MarketSDK; methods taking
 * ThirdChannel lists first map this package's channels onto the other package's enum by tag.
 */
public class MarketSDK {
    /**
     * The config is handed straight to the delegate and nothing is kept here.
     */
    public static void init(Application app, MkConfig config) {
        com.syvinor.market.MarketSDK.init(app, config);
    }


    /**
     * Each lifecycle hook below only forwards to the delegate's method of the same name. Any state
     * tied to the activity lives in the delegate.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        com.syvinor.market.MarketSDK.onCreate(activity, savedInstanceState);
    }

    public static void onStart(Activity activity) {
        com.syvinor.market.MarketSDK.onStart(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        com.syvinor.market.MarketSDK.onNewIntent(activity, intent);
    }

    public static void onResume(Activity activity) {
        com.syvinor.market.MarketSDK.onResume(activity);
    }

    public static void onRestart(Activity activity) {
        com.syvinor.market.MarketSDK.onRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        com.syvinor.market.MarketSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        com.syvinor.market.MarketSDK.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public static void onPause(Activity activity) {
        com.syvinor.market.MarketSDK.onPause(activity);
    }

    public static void onStop(Activity activity) {
        com.syvinor.market.MarketSDK.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        com.syvinor.market.MarketSDK.onDestroy(activity);
    }

    /**
     * These four values are literals in this class, not read from the delegate.
     * Logger.logVersionInfo prints the delegate's getVersionDesc(), so log output can differ from
     * what these return.
     */
    public static String getVersionName() {
        return "1.3.2";
    }

    public static String getVersionDesc() {
        return "v1.3.2-20260715_1003";
    }

    public static String getVersionDate() {
        return "20260715_1003";
    }

    public static int getVersionCode() {
        return 132;
    }

    public static void sendUnifiedEvent(String eventName, Bundle eventData) {
        com.syvinor.market.MarketSDK.sendUnifiedEvent(eventName, eventData);
    }

    /**
     * A null list makes the whole call a no-op: the delegate is not called at all. Each input
     * channel adds every constant of the other enum with an equal tag, keeping the caller's order.
     * An input with no match is dropped and a repeated input is added again. For example [A, A,
     * B], where only A has a matching constant, becomes [A', A']. A null element throws
     * NullPointerException here, because this method catches nothing.
     */
    public static void sendEvent(int eventGroup, Bundle eventData, List<ThirdChannel> thirdChannels) {
        if (thirdChannels != null) {
            List<com.syvinor.market.third.ThirdChannel> transList = new ArrayList<>();
            for (ThirdChannel thirdChannel : thirdChannels) {
                for (com.syvinor.market.third.ThirdChannel channel : com.syvinor.market.third.ThirdChannel.values()) {
                    if (thirdChannel.getTag().equals(channel.getTag())) {
                        transList.add(channel);
                    }
                }
            }
            com.syvinor.market.MarketSDK.sendEvent(eventGroup, eventData, transList);
        }
    }
    /**
     * Maps channels by tag exactly like the int-group overload and also skips everything when the
     * list is null. Only the event key passed on is different.
     */
    public static void sendEvent(String eventName, Bundle eventData, List<ThirdChannel> thirdChannels) {
        if (thirdChannels != null) {
            List<com.syvinor.market.third.ThirdChannel> transList = new ArrayList<>();
            for (ThirdChannel thirdChannel : thirdChannels) {
                for (com.syvinor.market.third.ThirdChannel channel : com.syvinor.market.third.ThirdChannel.values()) {
                    if (thirdChannel.getTag().equals(channel.getTag())) {
                        transList.add(channel);
                    }
                }
            }
            com.syvinor.market.MarketSDK.sendEvent(eventName, eventData, transList);
        }
    }

    /**
     * Same tag mapping as sendEvent, but any Throwable from the mapping or from the delegate is
     * only printed, so callers never see a purchase-logging failure.
     */
    public static void logPurchase(String currencyCode, double amount, String orderId, List<ThirdChannel> thirdChannels) {
        if (thirdChannels != null) {
            try {
                List<com.syvinor.market.third.ThirdChannel> transList = new ArrayList<>();
                for (ThirdChannel thirdChannel : thirdChannels) {
                    for (com.syvinor.market.third.ThirdChannel channel : com.syvinor.market.third.ThirdChannel.values()) {
                        if (thirdChannel.getTag().equals(channel.getTag())) {
                            transList.add(channel);
                        }
                    }
                }
                com.syvinor.market.MarketSDK.logPurchase(currencyCode, amount, orderId, transList);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The single-platform senders below go straight to the delegate with no channel mapping. This
     * class checks no blacklist; BlackList's lookups are not called here.
     */
    public static void sendFacebookEvent(String eventName) {
        com.syvinor.market.MarketSDK.sendFacebookEvent(eventName);
    }

    public static void sendFacebookEvent(String eventName, Bundle parameters) {
        com.syvinor.market.MarketSDK.sendFacebookEvent(eventName, parameters);
    }

    public static void sendFacebookEvent(String eventName, double valueToSum) {
        com.syvinor.market.MarketSDK.sendFacebookEvent(eventName, valueToSum);
    }

    /**
     * The boxed Double lets a null valueToSum reach the delegate, which the primitive overload
     * above cannot.
     */
    public static void sendFacebookEvent(String eventName, Double valueToSum, Bundle parameters) {
        com.syvinor.market.MarketSDK.sendFacebookEvent(eventName, valueToSum, parameters);
    }

    public static void sendFirebaseEvent(String eventName, Bundle parameters) {
        com.syvinor.market.MarketSDK.sendFirebaseEvent(eventName, parameters);
    }


    public static void setAppsflyerCustomerUserId(String customerUserId) {
        com.syvinor.market.MarketSDK.setAppsflyerCustomerUserId(customerUserId);
    }

    public static String getAppsflyerUID(Activity activity) {
        return com.syvinor.market.MarketSDK.getAppsflyerUID(activity);
    }

    public static void trackRevenue(String orderId, double revenue, String currencyCode) {
        com.syvinor.market.MarketSDK.trackRevenue(orderId, revenue, currencyCode);
    }

    /**
     * The delegate is called once for each constant whose tag equals channel's tag, so no match
     * means no revenue is tracked. A null channel throws NullPointerException.
     */
    public static void trackRevenue(ThirdChannel channel, String orderId, double revenue, String currencyCode) {
        for (com.syvinor.market.third.ThirdChannel thirdChannel : com.syvinor.market.third.ThirdChannel.values()) {
            if (channel.getTag().equals(thirdChannel.getTag())) {
                com.syvinor.market.MarketSDK.trackRevenue(thirdChannel, orderId, revenue, currencyCode);
            }
        }
    }

    public static void sendAppsflyerEvent(String evName, Bundle evValues) {
        com.syvinor.market.MarketSDK.sendAppsflyerEvent(evName, evValues);
    }

    public static void sendAdjustEvent(String evName, Bundle evValues) {
        com.syvinor.market.MarketSDK.sendAdjustEvent(evName, evValues);
    }

    public static void sendAppMetricaEvent(String evName, Bundle evValues) {
        com.syvinor.market.MarketSDK.sendAppMetricaEvent(evName, evValues);
    }

    /**
     * Nothing is returned here; any link the delegate produces can reach the caller only through
     * listener.
     */
    public static void getAppsflyerOneLinkUrl(Activity activity, Bundle customParams, OnResultListener listener) {
        com.syvinor.market.MarketSDK.getAppsflyerOneLinkUrl(activity, customParams, listener);
    }

    public static Bundle getAppsflyerOneLinkData(Activity activity) {
        return com.syvinor.market.MarketSDK.getAppsflyerOneLinkData(activity);
    }

    public static void setProxyAppsFlyerConversionListener(OnProxyAppsFlyerConversionListener listener) {
        com.syvinor.market.MarketSDK.setProxyAppsFlyerConversionListener(listener);
    }

}

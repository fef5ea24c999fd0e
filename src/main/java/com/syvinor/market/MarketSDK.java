/*
 * Static facade through which a host app starts and feeds a set of attribution and analytics
 * channels (AppsFlyer, Adjust, Facebook, Firebase, AppMetrica and a unified channel) through
 * ThirdManager. init() comes first: it clones the caller's MkConfig and hands it, with the
 * application and context, to AppState. It then registers lifecycle callbacks that record the
 * resumed Activity and forward pause and resume to Adjust by reflection. Last, it initialises the
 * enabled channels and either starts them at once or leaves that to the AdMob CMP consent
 * listener. Event, purchase and revenue methods build a channel list and pass it to ThirdManager,
 * and the onXxx methods forward Activity callbacks unchanged. All state lives in static fields
 * shared by every caller.
 */
package com.syvinor.market;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.AppPrefsDeviceId;
import com.misaza.market.flatten.util.BlackList;
import com.misaza.market.flatten.util.DeviceIdProvider;
import com.misaza.market.flatten.util.EventJson;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.Preconditions;
import com.syvinor.market.third.ThirdAppsflyer;
import com.syvinor.market.third.ThirdChannel;
import com.syvinor.market.third.ThirdManager;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;
import com.syvinor.market.third.interfaces.OnTrackEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketSDK {
    public static final int NONE = 0;
    public static final int INITED = 1;
    /**
     * NONE until init() has run, then INITED. The main SDK and the AdMob CMP plugin read it to load
     * this class before reflective calls.
     */
    public static volatile int sdkState = NONE;
    /**
     * Holds the default instance from the static block until init() replaces it with a clone, so
     * the send methods never see null before init; with that default's empty map,
     * checkRequiredConfig logs both missing keys.
     */
    private static MkConfig config;
    /**
     * Only the last listener set is kept; trackDataEvent reads it.
     */
    private static OnTrackEventListener trackEventListener;

    static {
        config = new MkConfig();
    }

    /**
     * Stays null until a non-null listener is set; the setter ignores null, so once set it cannot
     * be cleared.
     */
    private static OnProxyAppsFlyerConversionListener proxyAppsFlyerConversionListener;

    /**
     * Adds process-wide callbacks on each call, so calling init twice registers them twice and
     * Adjust receives every pause and resume twice.
     */
    public static void LifecycleInit(final Application application) {
        try {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears the stored Activity only when it is the one being destroyed, so a
                    // newer Activity resumed in the meantime stays recorded.
                    if (AppState.getInstance().getActivity() == activity) {
                        AppState.getInstance().setActivity(null);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Calls Adjust.onPause() by reflection; nothing happens when Adjust is absent.
                    notifyAdjust("onPause");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Logger.logDebug("on activity  resumed activity-->" + activity.getLocalClassName());
                    // The most recently resumed Activity becomes the one AppState holds.
                    AppState.getInstance().setActivity(activity);
                    notifyAdjust("onResume");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only logs the missing AppsFlyer dev key or Facebook app id; it neither throws nor stops init
     * or the event call, so a missing key shows up only in debug logs.
     */
    private static void checkRequiredConfig(MkConfig config) {
        if (config.getThirdExtra("af_dev_key") == null) {
            Logger.logDebug("no config [AF_DEV_KEY] param");
        }

        if (config.getThirdExtra("fb_app_id") == null) {
            Logger.logDebug("no config [FB_APP_ID] param");
        }
    }

    /**
     * methodName must name a no-argument static method declared on com.adjust.sdk.Adjust, such as
     * onPause or onResume.
     */
    static void notifyAdjust(String methodName) {
        invokeAdjustMethod(methodName);
    }


    private static void invokeAdjustMethod(String name) {
        try {
            // The class is looked up by name at runtime, so the app runs without the Adjust
            // dependency; a missing class, a missing method and invocation errors all end in the
            // catch.
            Class<?> adjustClass = Class.forName("com.adjust.sdk.Adjust");
            Method method = adjustClass.getDeclaredMethod(name);
            method.setAccessible(true);
            // The receiver is null because the target is static, and getDeclaredMethod with no
            // parameter types matches only a no-argument overload.
            method.invoke(null);
        } catch (Exception ignored) {
            // Adjust SDK is optional
        }
    }

    public static String getAndroidId(Context context) {
        return DeviceIdProvider.getMarketDeviceId(context);
    }

    /**
     * Returns whatever AppsFlyer deep-link Bundle ThirdManager holds for this Activity, or null;
     * the three deep_link_* keys are only logged, and the Bundle is returned unchanged.
     */
    public static Bundle getAppsflyerOneLinkData(Activity activity) {
        Bundle onelink = ThirdManager.getThirdData(activity, ThirdChannel.APPSFLYER);
        if (onelink != null) {
            Logger.logDebug("DEEP_LINK_VALUE:" + onelink.getString("deep_link_value"));
            Logger.logDebug("DEEP_LINK_SUB1:" + onelink.getString("deep_link_sub1"));
            Logger.logDebug("DEEP_LINK_SUB2:" + onelink.getString("deep_link_sub2"));
        } else {
            Logger.logDebug("DEEP_LINK_BUNDLE IS NULL");
        }
        return onelink;
    }

    public static void getAppsflyerOneLinkUrl(Activity activity, Bundle shortOption, OnResultListener listener) {
        ThirdManager.getThirdUrl(activity, ThirdChannel.APPSFLYER, shortOption, listener);
    }

    public static String getAppsflyerUID(Activity activity) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
    }

    /**
     * After init this is the SDK's own clone, not the object given to init, though its thirdConfig
     * map is still the caller's map because the clone is shallow.
     */
    public static MkConfig getConfig() {
        return config;
    }

    /**
     * Reads the id through AppPrefsDeviceId, a different source from getAndroidId.
     */
    public static String getDataNDeviceId(Context context) {
        return AppPrefsDeviceId.getDeviceId(context);
    }

    public static OnProxyAppsFlyerConversionListener getProxyAppsFlyerConversionListener() {
        return proxyAppsFlyerConversionListener;
    }

    public static int getVersionCode() {
        return MkSDKConfig.VERSION_CODE;
    }

    public static String getVersionDate() {
        return MkSDKConfig.VERSION_DATE;
    }

    public static String getVersionDesc() {
        return MkSDKConfig.VERSION_CONFIG_DESC;
    }

    public static String getVersionName() {
        return MkSDKConfig.VERSION_NAME;
    }

    public static void init(Application application, final MkConfig config) {
        // Both arguments are checked before anything is logged or stored.
        Preconditions.requireNonNull(application, "application");
        Preconditions.requireNonNull(config, "config");
        Context context = application.getApplicationContext();
        Logger.logDebug("init---config.isLog：" + config.isLog());
        // A local debug file forces logging on regardless of config.isLog(). Otherwise the config
        // decides; the flag is set only after the logDebug call above, so that call follows the
        // previous LOG value.
        if (EventJson.isLocalDebugFileExists(application.getApplicationContext())) {
            MkSDKConfig.LOG = true;
        } else {
            MkSDKConfig.LOG = config.isLog();
        }
        Logger.logVersionInfo(context);
        checkRequiredConfig(config);
        // Enabled channels are computed from the caller's object before cloning; the clone shares
        // the same thirdConfig map, so both see the same keys.
        List<ThirdChannel> enabledChannels = ThirdManager.checkEnabledChannels(config);
        // Cloning keeps later setLog or setDebug calls on the caller's object from changing the
        // SDK's flags.
        MarketSDK.config = (MkConfig) config.clone();
        // AppState receives config, context and application before the lifecycle callbacks are
        // registered and the channels are initialised below.
        AppState.getInstance().setConfig(MarketSDK.config);
        AppState.getInstance().setContext(context);
        AppState.getInstance().setApplication(application);
        LifecycleInit(application);
        ThirdManager.initThirdChannels(context, MarketSDK.config, enabledChannels);
        // Marked INITED after channel initialisation but before the channels are started or the
        // consent listener is registered.
        sdkState = INITED;
        // Without the AdMob CMP plugin the channels start immediately; with it, starting is left
        // to the consent listener registered on the application context.
        if (!ThirdManager.isAdmobCmpAvailable()) {
            Logger.logDebug("admobCmpPluginExist is false");
            ThirdManager.startThirds();
        } else {
            Logger.logDebug("admobCmpPluginExist is true");
            ThirdManager.registerAdmobCmpConsentListener(context);
        }
    }

    /**
     * Any Throwable from the channel layer is printed and swallowed, so a failing channel never
     * reaches the caller.
     */
    public static void logPurchase(String orderId, double revenue, String currency, List<ThirdChannel> thirdChannels) {
        try {
            Logger.logDebug("logPurchase...amount:" + revenue + ", orderId:" + orderId + ",currency:" + currency);
            ThirdManager.logPurchaseThird(orderId, revenue, currency, thirdChannels);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The Activity callbacks from here on are forwarded to ThirdManager without checking sdkState.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdManager.dispatchActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        ThirdManager.dispatchCreate(activity, savedInstanceState);
    }

    public static void onDestroy(Activity activity) {
        ThirdManager.dispatchDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        ThirdManager.dispatchNewIntent(activity, intent);
    }

    public static void onPause(Activity activity) {
        ThirdManager.dispatchPause(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ThirdManager.dispatchRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onRestart(Activity activity) {
        ThirdManager.dispatchRestart(activity);
    }

    public static void onResume(Activity activity) {
        ThirdManager.dispatchResume(activity);
    }

    public static void onStart(Activity activity) {
        ThirdManager.dispatchStart(activity);
    }

    public static void onStop(Activity activity) {
        ThirdManager.dispatchStop(activity);
    }

    /**
     * Each single-channel sender wraps one ThirdChannel in a fresh list and takes the same
     * sendEventThird path as sendEvent; checkRequiredConfig only logs.
     */
    public static void sendAdjustEvent(String adjustKey, Bundle params) {
        checkRequiredConfig(config);
        List<ThirdChannel> thirdChannels = new ArrayList<>();
        thirdChannels.add(ThirdChannel.ADJUST);
        ThirdManager.sendEventThird(adjustKey, params, thirdChannels);
    }

    public static void sendAppMetricaEvent(String appMetricaKey, Bundle params) {
        checkRequiredConfig(config);
        List<ThirdChannel> thirdChannels = new ArrayList<>();
        thirdChannels.add(ThirdChannel.APPMETRICA);
        ThirdManager.sendEventThird(appMetricaKey, params, thirdChannels);
    }

    public static void sendAppsflyerEvent(String afKey, Bundle params) {
        checkRequiredConfig(config);
        List<ThirdChannel> thirdChannels = new ArrayList<>();
        thirdChannels.add(ThirdChannel.APPSFLYER);
        ThirdManager.sendEventThird(afKey, params, thirdChannels);
    }

    /**
     * The int id is sent as its decimal string, e.g. 1001 becomes "1001", through the same path as
     * the String overload.
     */
    public static void sendEvent(int event, Bundle params, List<ThirdChannel> thirdChannels) {
        checkRequiredConfig(config);
        Logger.logDebug("sendEvent...int event:" + event);
        ThirdManager.sendEventThird(String.valueOf(event), params, thirdChannels);
    }

    /**
     * Sends with no value and no parameters through the three-argument overload.
     */
    public static void sendFacebookEvent(String fbKey) {
        sendFacebookEvent(fbKey, null, null);
    }

    public static void sendFirebaseEvent(String fbKey, Bundle params) {
        checkRequiredConfig(config);
        List<ThirdChannel> thirdChannels = new ArrayList<>();
        thirdChannels.add(ThirdChannel.FIREBASE);
        ThirdManager.sendEventThird(fbKey, params, thirdChannels);
    }

    public static void sendUnifiedEvent(String dataName, Bundle params) {
        checkRequiredConfig(config);
        List<ThirdChannel> thirdChannels = new ArrayList<>();
        thirdChannels.add(ThirdChannel.UNIFIED);
        ThirdManager.sendEventThird(dataName, params, thirdChannels);
    }

    /**
     * Catching Throwable rather than Exception also covers linkage errors; any failure drops the
     * id without a log.
     */
    public static void setAppsflyerCustomerUserId(String customerUserId) {
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        } catch (Throwable ignored) {
            // AppsFlyer SDK may be missing
        }
    }

    /**
     * The raw string goes straight to BlackList, which defines its format.
     */
    public static void setMarketBlackEventInfo(String blackEventInfo) {
        Logger.logDebug("setMarketBlackEventList:" + blackEventInfo);
        BlackList.setBlackEventList(blackEventInfo);
    }

    /**
     * Passing null clears the listener, after which trackDataEvent only logs.
     */
    public static void setOnTrackEventListener(OnTrackEventListener onTrackEventListener) {
        Logger.logDebug("market..set onTrackEventListener");
        trackEventListener = onTrackEventListener;
    }

    public static void setProxyAppsFlyerConversionListener(OnProxyAppsFlyerConversionListener listener) {
        if (listener == null) {
            return;
        }
        proxyAppsFlyerConversionListener = listener;
        // Replays AppsFlyer results that ThirdAppsflyer buffered before a listener existed, in
        // fixed order: conversion successes, conversion failures, app-open attributions, then
        // attribution failures, keeping the order within each list.
        for (Map<String, Object> conversionDataSuccessInfo : ThirdAppsflyer.onConversionDataSuccessList) {
            proxyAppsFlyerConversionListener.onConversionDataSuccess(conversionDataSuccessInfo);
        }
        for (String error : ThirdAppsflyer.onConversionDataFailList) {
            proxyAppsFlyerConversionListener.onConversionDataFail(error);
        }
        for (Map<String, String> attributionData : ThirdAppsflyer.onAppOpenAttributionList) {
            proxyAppsFlyerConversionListener.onAppOpenAttribution(attributionData);
        }
        for (String error2 : ThirdAppsflyer.onAttributionFailureList) {
            proxyAppsFlyerConversionListener.onAttributionFailure(error2);
        }
        // Buffers are cleared only after all four are replayed. If the listener throws, every
        // buffer stays intact and a later set replays them again, including entries already
        // delivered; a second listener set after a full replay gets nothing buffered.
        ThirdAppsflyer.onConversionDataSuccessList.clear();
        ThirdAppsflyer.onConversionDataFailList.clear();
        ThirdAppsflyer.onAppOpenAttributionList.clear();
        ThirdAppsflyer.onAttributionFailureList.clear();
    }

    public static void trackDataEvent(String eventInfo, String eventData) {
        // Copying the field into a local means a concurrent setOnTrackEventListener(null) between
        // the check and the call cannot cause a NullPointerException.
        OnTrackEventListener listener = trackEventListener;
        if (listener != null) {
            listener.onTrackEvent(eventInfo, eventData);
        } else {
            Logger.logDebug("onTrackEventListener is null");
        }
    }

    public static void trackRevenue(String orderId, double amount, String currency) {
        try {
            // AppsFlyer, Adjust and Firebase always get the purchase, Facebook only when EventJson
            // allows it; one exception stops the rest, e.g. an AppsFlyer failure leaves Adjust,
            // Facebook and Firebase with nothing.
            ThirdManager.logPurchaseToChannel(ThirdChannel.APPSFLYER, orderId, amount, currency);
            ThirdManager.logPurchaseToChannel(ThirdChannel.ADJUST, orderId, amount, currency);
            if (EventJson.isFbTrackPurchaseEvent()) {
                ThirdManager.logPurchaseToChannel(ThirdChannel.FACEBOOK, orderId, amount, currency);
            }
            ThirdManager.logPurchaseToChannel(ThirdChannel.FIREBASE, orderId, amount, currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param fbEventName string event
     * @param fbValue     fb value
     */
    public static void sendFacebookEvent(String fbEventName, Bundle fbValue) {
        sendFacebookEvent(fbEventName, null, fbValue);
    }

    public static void sendFacebookEvent(String fbEventName, double valueToSum) {
        // Boxing the primitive selects the Double overload, where null means no value.
        sendFacebookEvent(fbEventName, Double.valueOf(valueToSum), null);
    }

    /**
     * Same as the other logPurchase, but fbValue is passed on to the channel layer.
     */
    public static void logPurchase(Bundle fbValue, String orderId, double revenue, String currency, List<ThirdChannel> thirdChannels) {
        try {
            Logger.logDebug("logPurchase...amount:" + revenue + ", orderId:" + orderId + ",currency:" + currency);
            ThirdManager.logPurchaseThirdWithBundle(fbValue, orderId, revenue, currency, thirdChannels);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void sendEvent(String event, Bundle params, List<ThirdChannel> thirdChannels) {
        checkRequiredConfig(config);
        Logger.logDebug("sendEvent...string event:" + event);
        ThirdManager.sendEventThird(event, params, thirdChannels);
    }

    /**
     * Every Facebook overload ends here; valueToSum and parameters may each be null.
     */
    public static void sendFacebookEvent(String eventName, Double valueToSum, Bundle parameters) {
        checkRequiredConfig(config);
        ThirdManager.sendEventToChannel(ThirdChannel.FACEBOOK, eventName, valueToSum, parameters);
    }


    public static void trackRevenue(ThirdChannel channel, String orderId, double amount, String currency) {
        try {

            // Channels are compared by getValueInt(): any non-Facebook channel is logged directly,
            // while Facebook waits on EventJson.isFbTrackPurchaseEvent(), so FACEBOOK with that
            // flag off does nothing.
            if (channel.getValueInt() != ThirdChannel.FACEBOOK.getValueInt()) {
                ThirdManager.logPurchaseToChannel(channel, orderId, amount, currency);
            } else if (EventJson.isFbTrackPurchaseEvent()) {
                ThirdManager.logPurchaseToChannel(ThirdChannel.FACEBOOK, orderId, amount, currency);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

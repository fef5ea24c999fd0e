/*
 * Connects the AppsFlyer attribution SDK to the market SDK's third-party channel framework. init
 * reads the dev key and an optional OneLink template id from the init map and configures the
 * shared AppsFlyerLib singleton. It also subscribes a deep-link listener that fills the Bundle
 * returned by getData, and registers a conversion listener. start sends the launch, but only once
 * init has stored the key. Conversion and attribution callbacks go to MarketSDK's proxy listener
 * when one is set; otherwise they queue in the four static lists. Events and purchases become maps
 * that are checked against a blacklist and logged to AppsFlyer, and each stage is reported through
 * MarketSDK.trackDataEvent.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.BlackList;
import com.misaza.market.flatten.util.EventJson;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkSDKConfig;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ThirdAppsflyer extends BaseThird {
    /**
     * These four lists hold callback payloads that arrive while no proxy listener is registered.
     * Being static, they are shared by every instance, and nothing in this class drains them.
     */
    public static List<Map<String, Object>> onConversionDataSuccessList = new ArrayList<>();
    public static List<String> onConversionDataFailList = new ArrayList<>();
    public static List<Map<String, String>> onAppOpenAttributionList = new ArrayList<>();
    public static List<String> onAttributionFailureList = new ArrayList<>();

    /**
     * Set in init only after a non-blank key has passed the checks. start treats null as "not
     * initialized" and skips the launch.
     */
    private static String devKey = null;
    /**
     * Null until the first deep link with status FOUND arrives. Each such link replaces it with a
     * new Bundle, and getData hands out this same reference.
     */
    private Bundle deepLinkData = null;

    public ThirdAppsflyer(Context context) {
        super(context);
    }

    @Override
    void init(Map<String, Object> initMeta) {
        try {
            // A value under these keys that is not a String throws ClassCastException, and so does
            // a null initMeta map. Both are caught at the bottom of init, so the method only logs
            // and devKey stays null.
            String dev_key = (String) initMeta.get("af_dev_key");
            String templateId = (String) initMeta.get("template_id");
            // The key itself is masked in the log; only whether it is null is shown.
            Logger.logDebug("appsflyer dev_key...is:" + (dev_key == null ? "null" : "***"));
            Logger.logDebug("appsflyer template_id...is:" + templateId);

            // A blank key returns before AppsFlyerLib is touched, so devKey stays null and start
            // later does nothing.
            if (StringUtils.isBlank(dev_key)) {
                Logger.logError("no config appsflyer devkey");
                return;
            }
            AppsFlyerLib af = AppsFlyerLib.getInstance();
            Application application = AppState.getInstance().getApplication();

            af.setCollectIMEI(true);
            af.setCollectAndroidID(true);
            af.setMinTimeBetweenSessions(0);

            // The OneLink template and the deep-link subscription are set only when a template id
            // is given. Without one, getData keeps returning null.
            if (!StringUtils.isBlank(templateId)) {
                Logger.logDebug("set the OneLink template id for share invite links");
                af.setAppInviteOneLink(templateId);
                af.subscribeForDeepLink(new DeepLinkListener() {
                    @Override
                    public void onDeepLinking(DeepLinkResult deepLinkResult) {
                        DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                        // Only FOUND goes on. NOT_FOUND and ERROR return and leave the previous
                        // deepLinkData as it was.
                        if (dlStatus == DeepLinkResult.Status.FOUND) {
                            Logger.logDebug("Deep link found");
                        } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                            Logger.logDebug("Deep link not found");
                            return;
                        } else {
                            // dlStatus == DeepLinkResult.Status.ERROR
                            DeepLinkResult.Error dlError = deepLinkResult.getError();
                            Logger.logDebug("There was an error getting Deep Link data: " + dlError.toString());
                            return;
                        }
                        DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                        try {
                            // If getDeepLink returned null, this toString throws, and the catch
                            // returns before deepLinkData is replaced.
                            Logger.logDebug("The DeepLink data is: " + deepLinkObj.toString());
                        } catch (Exception e) {
                            Logger.logDebug("DeepLink data came back null");
                            return;
                        }
                        // The Bundle is assigned before any value is read. If a later read throws,
                        // getData returns a partly filled bundle; for example, it may hold only
                        // deep_link_value when getClickEvent fails.
                        deepLinkData = new Bundle();
                        String deep_link_value = null;
                        try {
                            deep_link_value = deepLinkObj.getDeepLinkValue();
                            Logger.logDebug("The DeepLink will route to...deep_link_value: " + deep_link_value);
                            deepLinkData.putString("deep_link_value", deep_link_value);

                            JSONObject clickEvent = deepLinkObj.getClickEvent();
                            // has only checks that the key is in the click event; the value comes
                            // from getStringValue. The sub keys are stored under the same names
                            // getUrl reads, so a received bundle can be passed straight to getUrl.
                            if (clickEvent.has("deep_link_sub2")) {
                                // key 是 referrer id
                                String referrerID = deepLinkObj.getStringValue("deep_link_sub2");
                                deepLinkData.putString("deep_link_sub2", referrerID);
                                Logger.logDebug("The referrerID is: " + referrerID);
                            } else {
                                Logger.logDebug("deep_link_sub2/Referrer ID not found");
                            }

                            if (clickEvent.has("deep_link_sub1")) {
                                // key 是 promo_code
                                String promoCode = deepLinkObj.getStringValue("deep_link_sub1");
                                Logger.logDebug("The promoCode is: " + promoCode);
                                deepLinkData.putString("deep_link_sub1", promoCode);
                            } else {
                                Logger.logDebug("deep_link_sub1/promoCode not found");
                            }

                        } catch (Exception e) {
                            Logger.logDebug("There's been an error: " + e.toString());
                            return;
                        }
                    }
                });
            }

            // Stored before af.init runs. If af.init throws, the catch leaves devKey set, and
            // start will still try to launch.
            devKey = dev_key;

            // Each callback looks up the proxy when it fires. A proxy registered after init gets
            // later callbacks, while payloads queued before then stay in the static lists.
            af.init(dev_key, new AppsFlyerConversionListener() {
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    Logger.logDebug("onAppOpenAttribution: " + attributionData.toString());
                    if (MarketSDK.getProxyAppsFlyerConversionListener() != null) {
                        MarketSDK.getProxyAppsFlyerConversionListener().onAppOpenAttribution(attributionData);
                    } else {
                        onAppOpenAttributionList.add(attributionData);
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Logger.logDebug("onAttributionFailure: " + errorMessage);
                    if (MarketSDK.getProxyAppsFlyerConversionListener() != null) {
                        MarketSDK.getProxyAppsFlyerConversionListener().onAttributionFailure(errorMessage);
                    } else {
                        onAttributionFailureList.add(errorMessage);
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Logger.logDebug("onConversionDataFail: " + errorMessage);
                    if (MarketSDK.getProxyAppsFlyerConversionListener() != null) {
                        MarketSDK.getProxyAppsFlyerConversionListener().onConversionDataFail(errorMessage);
                    } else {
                        onConversionDataFailList.add(errorMessage);
                    }
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    Logger.logDebug("onConversionDataSuccess: " + conversionData.toString());
                    if (MarketSDK.getProxyAppsFlyerConversionListener() != null) {
                        MarketSDK.getProxyAppsFlyerConversionListener().onConversionDataSuccess(conversionData);
                    } else {
                        onConversionDataSuccessList.add(conversionData);
                    }
                }
            }, application);
            // Debug logging on the singleton is turned on only when MkSDKConfig.LOG is true.
            af.enableTCFDataCollection(true);
            Logger.logDebug("appsflyer startTracking");
            if (MkSDKConfig.LOG) {
                AppsFlyerLib.getInstance().setDebugLog(true);
            }
        } catch (Exception e) {
            Logger.logDebug("ThirdAppsflyer init exception " + e.toString());
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.APPSFLYER;
    }


    @Override
    public void onCreate(Activity activity, Bundle dataBundle) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public Bundle getData(Activity activity) {
        // Returns the shared Bundle itself, or null if no deep link was found, so a caller that
        // changes it changes what later callers see.
        return deepLinkData;
    }

    @Override
    public void getUrl(Activity activity, Bundle dataBundle, OnResultListener onResultListener) {
        // If either argument is null, the call only logs and the listener is never called.
        if (dataBundle == null || onResultListener == null) {
            Logger.logDebug("Link bundle or onResultListener is null");
        } else {
            // The three values are copied from the caller's bundle. A missing key passes null to
            // addParameter.
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(activity.getApplicationContext());
            linkGenerator.addParameter("deep_link_value", dataBundle.getString("deep_link_value"));
            linkGenerator.addParameter("deep_link_sub1", dataBundle.getString("deep_link_sub1"));
            linkGenerator.addParameter("deep_link_sub2", dataBundle.getString("deep_link_sub2"));
            Logger.logDebug("Link params:" + linkGenerator.getUserParams().toString());

            // Both outcomes are posted to the activity's UI thread, so onResultListener always
            // runs on the main thread, whatever thread delivers the HTTP response.
            CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(final String res) {
                    Logger.logDebug("Share invite link: " + res);
                    activity.runOnUiThread(() -> notifySuccess(onResultListener, res));
                }

                @Override
                public void onResponseError(final String err) {
                    Logger.logDebug("onResponseError called :" + err);
                    activity.runOnUiThread(() -> notifyError(onResultListener, err));
                }

                private void notifySuccess(final OnResultListener onResultListener, String res) {
                    onResultListener.onSuccess(res);
                }

                private void notifyError(final OnResultListener onResultListener, String err) {
                    onResultListener.onError(err);
                }
            };

            // Returns at once; the result arrives later through the listener.
            linkGenerator.generateLink(activity.getApplicationContext(), listener);
        }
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
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Replaces the activity's intent so later getIntent calls see the new one. No deep-link
        // handling is done here.
        activity.setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void start() {
        super.start();
        // Example: if init returned early on a blank key, start logs and returns here, and
        // market_appsflyer_start is not tracked.
        if (devKey == null) {
            Logger.logDebug("appsflyer start af dev key is null.back");
            return;
        }
        Logger.logDebug("appsflyer start");

        Application application = AppState.getInstance().getApplication();
        if (application != null) {
            Logger.logDebug("appsflyer start...application is not null");
            // prefer the current activity when one is available
            if (AppState.getInstance().getActivity() != null) {
                Logger.logDebug("appsflyer start in activity ..");
                Activity activity = AppState.getInstance().getActivity();
                AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.logDebug("appsflyer Launch sent successfully, got 200 response code from server");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.logDebug("appsflyer Launch failed to be sent:\n" +
                                "Error code: " + i + "\n"
                                + "Error description: " + s);
                    }
                });
            } else {
                Logger.logDebug("appsflyer start in application on create ..");
                AppsFlyerLib.getInstance().start(application, devKey, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.logDebug("appsflyer Launch sent successfully, got 200 response code from server");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.logDebug("appsflyer Launch failed to be sent:\n" +
                                "Error code: " + i + "\n"
                                + "Error description: " + s);
                    }
                });
            }
        } else {
            Logger.logDebug("appsflyer start...application is null");
        }
        // Tracked whenever devKey was set, even when the application was null and no launch was
        // sent.
        MarketSDK.trackDataEvent("market_appsflyer_start", "");
    }

    @Override
    public void sendEvent(String eventName, Double value, Bundle bundle) {

    }

    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        try {
            Logger.logDebug("send appsflyer event: eventname=" + eventName + ", event=" + (bundle == null ? "null" : bundle.toString()));

            // Every bundle entry is copied by key with its raw value type; a null bundle gives an
            // empty map.
            Map<String, Object> eventCustomDims = new HashMap<>();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    eventCustomDims.put(key, bundle.get(key));
                }
            }
            MarketSDK.trackDataEvent("market_appsflyer_event_start", EventJson.buildEventJsonFromMap(eventName, eventCustomDims, "af_sendEvent"));
            sendAppsFlyerEvent(eventName, eventCustomDims);
        } catch (Throwable e) {
            Logger.logDebug("ThirdAppsflyer sendEvent exception " + e.toString());
            MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson(eventName, bundle, e.toString(), "af_sendEvent"));
        }
    }

    @Override
    public void logPurchase(String productId, double price, String currency) {
        try {
            Logger.logDebug("appsflyer logPurchase orderId:" + productId + ",amount:" + price + ",currency:" + currency);

            // Example: ("gem_100", 4.99, "USD") gives {CONTENT_ID: "gem_100", REVENUE: 4.99,
            // CURRENCY: "USD"} and is sent as the PURCHASE event.
            Map<String, Object> eventCustomDims = new HashMap<>();
            eventCustomDims.put(AFInAppEventParameterName.CONTENT_ID, productId);
            eventCustomDims.put(AFInAppEventParameterName.REVENUE, price);
            eventCustomDims.put(AFInAppEventParameterName.CURRENCY, currency);

            MarketSDK.trackDataEvent("market_appsflyer_event_start", EventJson.buildEventJsonFromMap(AFInAppEventType.PURCHASE, eventCustomDims, "af_sendEvent"));
            sendAppsFlyerEvent(AFInAppEventType.PURCHASE, eventCustomDims);
        } catch (Throwable e) {
            Logger.logDebug("ThirdAppsflyer logPurchase exception " + e.toString());
            // The error report carries no bundle, because this overload has none.
            MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson(AFInAppEventType.PURCHASE, null, e.toString(), "af_sendEvent"));
        }
    }

    @Override
    public void logPurchase(Bundle bundle, String productId, double price, String currency) {
        try {
            Logger.logDebug("appsflyer logPurchase orderId:" + productId + ",amount:" + price + ",currency:" + currency);

            Map<String, Object> eventCustomDims = new HashMap<>();
            eventCustomDims.put(AFInAppEventParameterName.CONTENT_ID, productId);
            eventCustomDims.put(AFInAppEventParameterName.REVENUE, price);
            eventCustomDims.put(AFInAppEventParameterName.CURRENCY, currency);

            // Bundle entries are copied after the three base parameters, so a bundle key equal to
            // an AppsFlyer parameter name overwrites the price, currency or product id.
            if (bundle != null) {
                try {
                    if (!bundle.isEmpty()) {
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            eventCustomDims.put(key, bundle.get(key));
                        }
                    }
                } catch (Throwable throwable) {

                }
            }

            MarketSDK.trackDataEvent("market_appsflyer_event_start", EventJson.buildEventJsonFromMap(AFInAppEventType.PURCHASE, eventCustomDims, "af_sendEvent"));

            sendAppsFlyerEvent(AFInAppEventType.PURCHASE, eventCustomDims);
        } catch (Throwable e) {
            Logger.logDebug("ThirdAppsflyer logPurchase exception " + e.toString());
            MarketSDK.trackDataEvent("market_send_event_exception", EventJson.buildErrorJson(AFInAppEventType.PURCHASE, bundle, e.toString(), "af_sendEvent"));
        }
    }


    /**
     * 调用appsflyer发送事件
     */
    private void sendAppsFlyerEvent(final String eventName, final Map<String, Object> eventValues) throws Throwable {

        // A blocked event is reported and returns here, so neither logEvent nor the
        // market_appsflyer_event_end report happens for it.
        if (BlackList.isAppsflyerBlocked(eventName)) {
            Logger.logDebug("appsflyer sendTotalExportEvent eventName:" + eventName + " is in black list");
            MarketSDK.trackDataEvent("market_send_event_blacklist_blocked", EventJson.buildEventJsonFromMap(eventName, eventValues, "af_sendEvent"));
            return;
        }

        Logger.logDebug("appsflyer sendTotalExportEvent eventName:" + eventName);
        // logEvent is asynchronous. Success or failure is reported from the callbacks, with the
        // numeric error code turned into a string.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onError(int errorcode, String errorDesc) {
                Logger.logDebug("send appsflyer sendTotalExportEvent..callback.onError eventname=" + eventName + ", errorCode=" + errorcode + ", errorMsg=" + errorDesc);

                MarketSDK.trackDataEvent("market_appsflyer_event_failed", EventJson.buildErrorJsonFromMap(eventName, eventValues, "" + errorcode, errorDesc, "af_sendEvent"));
            }

            @Override
            public void onSuccess() {
                Logger.logDebug("send appsflyer sendTotalExportEvent..callback.success eventname=" + eventName);
                MarketSDK.trackDataEvent("market_appsflyer_event_success", EventJson.buildEventJsonFromMap(eventName, eventValues, "af_sendEvent"));
            }
        });
        // Tracked as soon as logEvent returns, without waiting for the callback, so this report
        // does not mean the event was delivered.
        MarketSDK.trackDataEvent("market_appsflyer_event_end", EventJson.buildEventJsonFromMap(eventName, eventValues, "af_sendEvent"));
    }
}

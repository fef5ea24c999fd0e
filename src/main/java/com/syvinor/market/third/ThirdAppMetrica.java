/*
 * Sends market events to AppMetrica. init activates the library with the API key from the config
 * map on the MarketManager application and turns on its automatic activity tracking. sendEvent
 * then converts each Bundle into a JSON string for reportEvent. Amount-based events and purchases
 * are no-ops, and all activity lifecycle hooks are empty.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.flatten.core.MarketManager;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Map;

import org.json.JSONObject;

public class ThirdAppMetrica extends BaseThird {

    public ThirdAppMetrica(Context context) {
        super(context);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.APPMETRICA;
    }

    @Override
    void init(Map<String, Object> data) {
        try {
            // A null map or a non-String value throws here and lands in the catch, which only
            // logs; a blank key returns early, so the library is never activated.
            String apiKey = (String) data.get("AppMetrica_API_KEY");
            if (StringUtils.isBlank(apiKey)) {
                Logger.logError("no config AppMetrica api_key");
                return;
            }

            Application application = MarketManager.getInstance().getApplication();
            YandexMetrica.activate(application, YandexMetricaConfig.newConfigBuilder(apiKey).build());
            YandexMetrica.enableActivityAutoTracking(application);
        }catch (Exception e) {
            Logger.logDebug("ThirdAppMetrica init exception " + e.toString());
        }
    }

    @Override
    public void sendEvent(String eventName, Double eventAmount, Bundle paramMap) {}

    @Override
    public void sendEvent(String eventName, Bundle paramMap) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (paramMap != null) {
                for (String key : paramMap.keySet()) {
                    // Values go into the JSON as they are; a null value leaves its key out,
                    // because JSONObject.put removes the mapping for null.
                    jsonObject.put(key, paramMap.get(key));
                }
            }

            Logger.logDebug("send AppMetrica event: eventname=" + eventName
                    + ", event=" + (paramMap == null ? "null" : jsonObject.toString()));

            // A null bundle reports the bare event name; an empty bundle still sends "{}", and
            // {goods_count=2} sends {"goods_count":2}.
            if (paramMap == null) {
                YandexMetrica.reportEvent(eventName);
            } else {
                YandexMetrica.reportEvent(eventName, jsonObject.toString());
            }
        } catch (Exception e) {
            Logger.logDebug("ThirdAppMetrica sendEvent exception " + e.toString());
        }
    }

    /**
     * Purchases are not reported to this channel.
     */
    @Override
    public void logPurchase(String orderId, double amount, String currency) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {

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
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Nothing is forwarded here; activity tracking is handled by the auto-tracking enabled in
     * init.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }
}

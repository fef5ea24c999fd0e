/*
 * Routes market events and purchases to the Adjust SDK. init reads the app token from the config
 * map, picks sandbox or production from the SDK config and starts Adjust. sendEvent and
 * logPurchase then build AdjustEvents whose bundle entries become string callback parameters, and
 * onResume/onPause report session state. Every entry point catches exceptions and only logs them,
 * so a failure never reaches the caller.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.misaza.market.flatten.core.MarketManager;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkConfig;

import java.util.Map;
import java.util.Set;

public class ThirdAdjust extends BaseThird {
    public ThirdAdjust(Context context) {
        super(context);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.ADJUST;
    }

    @Override
    void init(Map<String, Object> data) {
        try {
            String token = null;

            // Only a String under adjust_app_token counts; a null map, a missing key or another
            // type leaves token null, and init logs and returns, so Adjust is never started.
            Object tokenObj = data != null ? data.get("adjust_app_token") : null;
            if (tokenObj != null && tokenObj instanceof String) {
                token = (String) tokenObj;
            }
            if (StringUtils.isBlank(token)) {
                Logger.logError("Not config adjust app token");
                return;
            }

            // Sandbox is the default: with no SDK config, or with debug on, events go to the
            // sandbox environment; only a present, non-debug config switches to production.
            String mode = AdjustConfig.ENVIRONMENT_SANDBOX;

            // 非调试配置时使用生产环境
            MkConfig config = MarketSDK.getConfig();
            if (config != null && !config.isDebug()) {
                mode = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }
            // 创建config
            AdjustConfig adjustConfig = new AdjustConfig(getContext(), token, mode);

            // Verbose logging applies in both environments.
            adjustConfig.setLogLevel(LogLevel.VERBOSE);                                //打印日志级别

            // Uses the application from MarketManager, not this adapter's context; with no
            // application the process name is empty.
            Context context = MarketManager.getInstance().getApplication();
            String packageName = context != null ? context.getPackageName() : "";
            adjustConfig.setProcessName(packageName);

            // Lets Adjust keep sending while the app is in the background.
            adjustConfig.enableSendingInBackground();

            Adjust.initSdk(adjustConfig);
        } catch (Exception e) {
            Logger.logDebug("ThirdAdjust init exception " + e.toString());
        }
    }

    /**
     * Events that carry an amount are ignored for this channel.
     */
    @Override
    public void sendEvent(String s, Double aDouble, Bundle bundle) {

    }

    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        try {
            // The event name is used directly as the Adjust event token.
            AdjustEvent adjustEvent = new AdjustEvent(eventName);

            Set<String> keySet = bundle != null && !bundle.isEmpty() ? bundle.keySet() : null;
            if (keySet != null && !keySet.isEmpty()) {
                for (String key : keySet) {
                    // Each value is stringified and a null value becomes an empty string, so a
                    // bundle {goods_count=2, x=null} yields the callback parameters "2" and "".
                    Object object = bundle.get(key);
                    String value = object != null ? object.toString() : "";

                    adjustEvent.addCallbackParameter(key, value);
                }
            }

            Logger.logDebug("send adjust event: eventname=" + eventName
                    + ", event=" + (bundle == null ? "null" : bundle.toString()));

            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            Logger.logDebug("ThirdAdjust sendEvent exception " + e.toString());
        }
    }

    @Override
    public void logPurchase(String orderId, double amount, String currency) {
        try {
            // The revenue event token comes from the third-party extras under
            // adjust_charge_event_token; orderId is only logged, not sent.
            String adjustToken = String.valueOf(MarketManager.getInstance().getConfig().getThirdExtra("adjust_charge_event_token"));

            Logger.logDebug("adjust logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency + ",purchaseToken:" + adjustToken);

            AdjustEvent event = new AdjustEvent(adjustToken);
            event.setRevenue(amount, currency);              //传入支付金额

            Adjust.trackEvent(event);
        } catch (Exception e) {
            Logger.logDebug("ThirdAdjust logPurchase exception " + e.toString());
        }
    }

    @Override
    public void logPurchase(Bundle bundle, String orderId, double amount, String currency) {
        try {
            String adjustToken = String.valueOf(MarketManager.getInstance().getConfig().getThirdExtra("adjust_charge_event_token"));

            Logger.logDebug("adjust logPurchase orderId:" + orderId + ",amount:" + amount + ",currency:" + currency + ",purchaseToken:" + adjustToken);

            AdjustEvent event = new AdjustEvent(adjustToken);
            event.setRevenue(amount, currency);              //传入支付金额

            // Same bundle-to-callback-parameter mapping as sendEvent, added on top of the revenue.
            Set<String> keySet = bundle != null && !bundle.isEmpty() ? bundle.keySet() : null;

            if (keySet != null && !keySet.isEmpty()) {
                for (String key : keySet) {
                    Object object = bundle.get(key);
                    String value = object != null ? object.toString() : "";

                    event.addCallbackParameter(key, value);
                }
            }

            Adjust.trackEvent(event);
        } catch (Exception e) {
            Logger.logDebug("ThirdAdjust logPurchase exception " + e.toString());
        }
    }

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

    @Override
    public void onResume(Activity activity) {
        // Adjust session tracking relies on the host forwarding activity resume and pause here.
        Adjust.onResume();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
        Adjust.onPause();           //暂停时调用
    }
}

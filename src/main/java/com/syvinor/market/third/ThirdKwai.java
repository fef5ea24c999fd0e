/*
 * Forwards a few numeric game events to TurboAgent and reports activity resume and pause to it.
 * init stores the app id, name and channel from the properties map and clears enabled when the id
 * or name is blank, which makes onResume, onPause and sendEvent return early. TurboAgent is
 * initialized only when the current process name equals the application package name. sendEvent
 * parses the event name as an integer and chooses a TurboAgent call, reading amounts and role data
 * from args; any exception is printed and the event dropped. The other callbacks, logPurchase and
 * the sendEvent overload taking valueToSum do nothing.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.flatten.app.AppState;
import com.misaza.market.flatten.util.Logger;
import com.misaza.market.flatten.util.StringUtils;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.Map;

public class ThirdKwai extends BaseThird {

    private String appId;

    private String appName;

    private String appChannel;

    /**
     * Cleared by init when the id or name is blank; stays true if init is never called.
     */
    private boolean enabled = true;

    public ThirdKwai(Context context) {
        super(context);
    }

    /**
     * Finds this process by matching its pid against the running app processes and returns that
     * entry's name, or null when no entry matches or any step throws.
     */
    private String getProcessName() {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) AppState.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    @Override
    void init(Map<String, Object> properties) {
        appId = (String) properties.get("kwai_app_id");
        appName = (String) properties.get("kwai_app_name");
        appChannel = (String) properties.get("kwai_app_channel");
        // Only the id and name are required; appChannel may be blank or null.
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(appName)) {
            Logger.logError("init...Not config kwai params");
            enabled = false;
            return;
        }
        // A missing "kwai_is_debug" counts as false.
        boolean isDebug = Boolean.TRUE.equals(properties.get("kwai_is_debug"));
        // 初始化快手
        if (AppState.getInstance().getApplication().getPackageName().equals(getProcessName())) {
            // A null process name fails the equals check, so TurboAgent stays uninitialized in
            // processes whose name differs from the package or when the lookup fails, while
            // enabled stays true.
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(AppState.getInstance().getApplication()).setAppId(appId).setAppName(appName).setAppChannel(appChannel).setEnableDebug(isDebug).build());
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.Kwai;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity activity) {
        if (!enabled) {
            Logger.logError("onResume...Not config kwai params");
            return;
        }
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (!enabled) {
            Logger.logError("onPause...Not config kwai params");
            return;
        }
        TurboAgent.onPagePause(activity);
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

    @Override
    public void logPurchase(String orderId, double amount, String currency) {

    }

    @Override
    public void sendEvent(String name, Double valueToSum, Bundle args) {

    }

    @Override
    public void sendEvent(String name, Bundle args) {
        try {
            if (!enabled) {
                Logger.logError("sendEvent...Not config kwai params");
                return;
            }
            Logger.logDebug("kwai event:" + name);
            // A non-numeric name throws here and is only printed, unlike the GDT channel, which
            // forwards it as a custom action.
            int eventId = Integer.parseInt(name);
            switch (eventId) {
                case 10006:
                    TurboAgent.onRegister();
                    break;
                case 10010:
                    // getInt returns 0 for an absent key, so a missing "role_level" is reported as
                    // level 0; the same holds for "goods_amount" below.
                    TurboAgent.onGameUpgradeRole(args.getInt("role_level"));
                    break;
                case 10013:
                    TurboAgent.onGameCreateRole(args.getString("role_name"));
                    break;
                case 10008:
                // Codes 10008 and 10009 report a payment; 10007 also reports the order as paid,
                // with the same amount.
                case 10009:
                    TurboAgent.onPay(args.getInt("goods_amount"));
                    break;
                case 10007:
                    TurboAgent.onPay(args.getInt("goods_amount"));
                    TurboAgent.onOrderPayed(args.getInt("goods_amount"));
                    break;
                case 10032:
                    // "goods_amount" is read as an int, so a value stored there as a double or a
                    // string reads as 0.
                    TurboAgent.onOrderSubmit(args.getInt("goods_amount"));
                    break;
                case 10017:
                    TurboAgent.onWatchAppAd();
                    break;
                case 10038:
                    TurboAgent.onGameWatchRewardVideo();
                    break;
                // Codes that are not listed lead to no TurboAgent call.
                default:
                    break;
            }
        } catch (Exception e) {
            // Also reached when args is null for a case that reads it; the event is then dropped
            // after the trace is printed.
            e.printStackTrace();
        }
    }
}

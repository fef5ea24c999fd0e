// Stand-in for the Kuaishou (Kwai) ad-monitor SDK (com.kwai.monitor.log), a vendor aar no registry here serves:
// sends nothing; keeps each call as [method, args...] in CALLS.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TurboAgent {
    public static final List<List<Object>> CALLS = new CopyOnWriteArrayList<>();
    private static volatile TurboConfig config;

    private TurboAgent() {
    }

    private static void record(Object... call) {
        CALLS.add(new ArrayList<>(Arrays.asList(call)));
    }

    /**
     * Only keeps the config for getConfig to return; nothing is set up for reporting, whereas the
     * Kwai SDK's init starts its event reporting.
     */
    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    public static TurboConfig getConfig() {
        return config;
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume", activity);
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause", activity);
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole", level);
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole", roleName);
    }

    public static void onPay(double amount) {
        record("onPay", amount);
    }

    public static void onOrderPayed(double amount) {
        record("onOrderPayed", amount);
    }

    public static void onOrderSubmit(double amount) {
        record("onOrderSubmit", amount);
    }

    public static void onWatchAppAd() {
        record("onWatchAppAd");
    }

    public static void onGameWatchRewardVideo() {
        record("onGameWatchRewardVideo");
    }
}

// Stand-in for ByteDance Rangers AppLog (com.bytedance.applog), served only by ByteDance's own repository: sends
// nothing; keeps each event as [name, args...] in EVENTS (GameReportHelper/WhalerGameHelper calls under their method name).
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records each onEventV3 with a copy of its Bundle in EVENTS and sends nothing, unlike the SDK;
 * init, onResume and setUserUniqueID only store values.
 */
public final class AppLog {
    public static final List<List<Object>> EVENTS = new CopyOnWriteArrayList<>();
    private static volatile InitConfig config;
    private static volatile String userUniqueId;
    private static volatile boolean resumed;

    private AppLog() {
    }

    static void record(Object... event) {
        EVENTS.add(new ArrayList<>(Arrays.asList(event)));
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static InitConfig getInitConfig() {
        return config;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void onEventV3(String event, Bundle params) {
        record(event, params == null ? null : new Bundle(params));
    }
}

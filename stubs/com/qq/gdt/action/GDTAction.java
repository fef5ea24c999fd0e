// Stand-in for Tencent GDT user-action SDK (com.qq.gdt.action), a vendor aar no registry here serves: sends nothing;
// keeps each action as [type, args...] in ACTIONS (ActionUtils calls are kept there too, under their method name).
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GDTAction {
    public static final List<List<Object>> ACTIONS = new CopyOnWriteArrayList<>();
    private static volatile String userActionSetId;
    private static volatile String appSecretKey;
    private static volatile String channelId;
    private static volatile String userUniqueId;

    private GDTAction() {
    }

    static void record(Object... action) {
        ACTIONS.add(new ArrayList<>(Arrays.asList(action)));
    }

    public static void init(Context context, String actionSetId, String secretKey, String channel) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
        channelId = channel;
    }

    public static String getUserActionSetId() {
        return userActionSetId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record(actionType, actionParam);
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueId() {
        return userUniqueId;
    }
}

// Stand-in for Tencent GDT SDK's com.qq.gdt.action.ActionUtils (not served by any registry here): each call is kept
// in GDTAction.ACTIONS as [method, args...].
package com.qq.gdt.action;

public final class ActionUtils {
    private ActionUtils() {
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.record("onLogin", method, success);
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.record("onRegister", method, success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean success) {
        GDTAction.record("onPurchase", type, name, id, num, channel, currency, value, success);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("onCreateRole", roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("onUpdateLevel", level);
    }

    public static void onBindAccount(String channel, boolean success) {
        GDTAction.record("onBindAccount", channel, success);
    }

    public static void onQuestFinish(String id, String type, String name, int num, String desc, boolean success) {
        GDTAction.record("onQuestFinish", id, type, name, num, desc, success);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
                                  String virtualCurrencyType, String currency, boolean success) {
        GDTAction.record("onCheckout", type, name, id, num, isVirtualCurrency, virtualCurrencyType, currency, success);
    }
}

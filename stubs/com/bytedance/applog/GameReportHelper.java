// Stand-in for ByteDance Rangers AppLog's com.bytedance.applog.GameReportHelper (not served by any registry here):
// each call is kept in AppLog.EVENTS as [method, args...].
package com.bytedance.applog;

/**
 * Each method only records its name and arguments in AppLog.EVENTS, where the SDK turns these
 * calls into AppLog events it reports.
 */
public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("onEventRegister", method, isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("onEventPurchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency,
                isSuccess, currencyAmount);
    }

    public static void onEventAccessAccount(String type, boolean isSuccess) {
        AppLog.record("onEventAccessAccount", type, isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("onEventCreateGameRole", roleId);
    }

    public static void onEventQuest(String questId, String questType, String questName, int questNo, boolean isSuccess,
                                    String description) {
        AppLog.record("onEventQuest", questId, questType, questName, questNo, isSuccess, description);
    }
}

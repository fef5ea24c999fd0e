// Stand-in for ByteDance Rangers AppLog's com.bytedance.applog.WhalerGameHelper (not served by any registry here):
// each call is kept in AppLog.EVENTS as [method, args...]. One overload each, so a null last argument stays unambiguous.
package com.bytedance.applog;

import java.util.HashMap;

public final class WhalerGameHelper {
    private WhalerGameHelper() {
    }

    public static void levelUp(int level, int getExp, String method, int afLev, HashMap<String, Object> other) {
        AppLog.record("levelUp", level, getExp, method, afLev, other);
    }

    public static void getCoins(String coinType, String method, int coinNum, HashMap<String, Object> other) {
        AppLog.record("getCoins", coinType, method, coinNum, other);
    }

    public static void costCoins(String coinType, String method, int coinNum, HashMap<String, Object> other) {
        AppLog.record("costCoins", coinType, method, coinNum, other);
    }

    public static void adButtonClick(String adType, String positionType, String position, HashMap<String, Object> other) {
        AppLog.record("adButtonClick", adType, positionType, position, other);
    }

    public static void adShow(String adType, String positionType, String position, HashMap<String, Object> other) {
        AppLog.record("adShow", adType, positionType, position, other);
    }

    public static void adShowEnd(String adType, String positionType, String position, String result,
                                 HashMap<String, Object> other) {
        AppLog.record("adShowEnd", adType, positionType, position, result, other);
    }
}

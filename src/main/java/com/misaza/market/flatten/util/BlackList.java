/*
 * Holds one list of blocked event names per platform (AppsFlyer, Facebook, Firebase), filled by
 * parsing a JSON string. The is*Blocked lookups answer false until a list for that platform has
 * been parsed. Each parse replaces the list only for the platforms that appear in the input. Parse
 * failures are logged and reported as a data event through com.syvinor.market.MarketSDK.
 */
package com.misaza.market.flatten.util;

import android.text.TextUtils;

import com.syvinor.market.MarketSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackList {

    /**
     * The three holder classes only wrap a list, which the outer class reads and writes through
     * the private field.
     */
    public static class AppsflyerBlock {
        private List<String> blockList;

        public AppsflyerBlock() {
        }
    }

    public static class FacebookBlock {
        private List<String> blockList;

        public FacebookBlock() {
        }
    }

    public static class FirebaseBlock {
        private List<String> blockList;

        public FirebaseBlock() {
        }
    }

    /**
     * Static and null until setBlackEventList sees a "block" array for that platform. They are
     * never reset to null afterwards.
     */
    private static AppsflyerBlock appsflyerBlock;
    private static FacebookBlock facebookBlock;
    private static FirebaseBlock firebaseBlock;

    /**
     * False for a missing holder or list and for a null or empty name. Otherwise this is an exact,
     * case-sensitive List.contains check. The two lookups below follow the same rules.
     */
    public static boolean isAppsflyerBlocked(String eventName) {
        if (appsflyerBlock == null) return false;
        if (appsflyerBlock.blockList == null) return false;
        if (TextUtils.isEmpty(eventName)) return false;
        return appsflyerBlock.blockList.contains(eventName);
    }

    public static boolean isFacebookBlocked(String eventName) {
        if (facebookBlock == null) return false;
        if (facebookBlock.blockList == null) return false;
        if (TextUtils.isEmpty(eventName)) return false;
        return facebookBlock.blockList.contains(eventName);
    }

    public static boolean isFirebaseBlocked(String eventName) {
        if (firebaseBlock == null) return false;
        if (firebaseBlock.blockList == null) return false;
        if (TextUtils.isEmpty(eventName)) return false;
        return firebaseBlock.blockList.contains(eventName);
    }

    /**
     * 设置黑名单事件信息
     */
    public static void setBlackEventList(String blackInfo) {
        // Null or empty input returns early and keeps all lists as they were.
        if (TextUtils.isEmpty(blackInfo)) {
            Logger.logDebug("setMarketBlackEventList blackInfo empty");
            return;
        }
        try {
            // A malformed string throws here, before any list is touched. The opt* lookups below
            // return null instead of throwing.
            JSONObject rootObj = new JSONObject(blackInfo);
            // Expected shape is
            // {"af":{"block":[...]},"fb":{"block":[...]},"firebase":{"block":[...]}}. A platform's
            // list is replaced only if its section holds a "block" array. For example
            // {"fb":{"block":["x"]}} sets Facebook to ["x"] and leaves the AppsFlyer and Firebase
            // lists unchanged.
            JSONObject objAF = rootObj.optJSONObject("af");
            if (objAF != null) {
                JSONArray blockList = objAF.optJSONArray("block");
                if (blockList != null) {
                    appsflyerBlock = new AppsflyerBlock();
                    appsflyerBlock.blockList = new ArrayList<>();
                    for (int i = 0; i < blockList.length(); i++) {
                        // optString turns non-string elements into text, so a number 12 is stored
                        // as "12" and matches the event name "12".
                        String event = blockList.optString(i);
                        appsflyerBlock.blockList.add(event);
                    }
                }
            }

            JSONObject objFb = rootObj.optJSONObject("fb");
            if (objFb != null) {
                JSONArray blockList = objFb.optJSONArray("block");
                if (blockList != null) {
                    facebookBlock = new FacebookBlock();
                    facebookBlock.blockList = new ArrayList<>();
                    for (int i = 0; i < blockList.length(); i++) {
                        String event = blockList.optString(i);
                        facebookBlock.blockList.add(event);
                    }
                }
            }

            JSONObject objFirebase = rootObj.optJSONObject("firebase");
            if (objFirebase != null) {
                JSONArray blockList = objFirebase.optJSONArray("block");
                if (blockList != null) {
                    firebaseBlock = new FirebaseBlock();
                    firebaseBlock.blockList = new ArrayList<>();
                    for (int i = 0; i < blockList.length(); i++) {
                        String event = blockList.optString(i);
                        firebaseBlock.blockList.add(event);
                    }
                }
            }
        } catch (Throwable t) {
            // The error is also reported as event "market_blacklist_exception", with a JSON body
            // whose channel field is "setMarketBlackEventInfo" and whose errorMsg is t.toString().
            Logger.logDebug("setMarketBlackEventList error:" + t.getMessage());
            String errorEvJson = EventJson.buildErrorJson("setMarketBlackEventList", null, t.toString(), "setMarketBlackEventInfo");
            MarketSDK.trackDataEvent("market_blacklist_exception", errorEvJson);
        }
    }

}

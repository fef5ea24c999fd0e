/*
 * Sends app events to AppsFlyer through trackEvent, using static state set by
 * loadAppsFlyerAnalytics, which must run before any other method. Named helpers build a map with
 * AppsFlyer's af_ keys, mostly skipping null arguments, and send it under a fixed event name. The
 * generic path runs from eventOneParams or eventParams through the private eventParamsAppsFlyer
 * overloads, and empty input ends in a call with null values.
 */
package com.pelnemex.sdk.util.firebaseutil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLogUtils {

    /**
     * Replaced by every load call, while appsFlyerLib is fetched only once.
     */
    private static Context mContext;
    private static AppsFlyerLib appsFlyerLib;

    /**
     * Fetches the AppsFlyer singleton on the first call and returns it to the caller.
     */
    public static AppsFlyerLib loadAppsFlyerAnalytics(Context context){
        mContext = context;
        if (appsFlyerLib == null){
            appsFlyerLib = AppsFlyerLib.getInstance();
        }
        return appsFlyerLib;
    }

    public static void eventParams(String eventName, Map<String,Object> map){

        eventParamsAppsFlyer(eventName,map);

    }

    public static void eventNoParams(String eventName){
        eventParamsAppsFlyer(eventName);
    }

    private static void eventParamsAppsFlyer(String eventName){
        appsFlyerLib.trackEvent(mContext,eventName,null);
    }

    public static void eventOneParams(String eventName,String contentKey,String content){
        // TextUtils.isEmpty treats null and "" alike; for example, eventOneParams("level_up",
        // "level", "") sends level_up with null values.
        if (TextUtils.isEmpty(contentKey) || TextUtils.isEmpty(content)){
            eventNoParams(eventName);
        }else {
            eventParamsAppsFlyer(eventName,contentKey,content);
        }


    }

    private static void eventParamsAppsFlyer(String eventName,String contentKey,String content){
        // Through eventOneParams this check always passes; a direct call with an empty key or
        // value sends nothing.
        if (!TextUtils.isEmpty(contentKey) && !TextUtils.isEmpty(content)){
            Map<String,Object> map = new HashMap<>();
            map.put(contentKey,content);
            eventParamsAppsFlyer(eventName,map);
        }

    }

    /**
     * The map must not be null. Values of any type are copied into the bundle as their
     * string form.
     */
    private static void eventParamsAppsFlyer(String eventName,Map<String,Object> map){
        // An empty map is sent as null values rather than as an empty map.
        if (map.isEmpty()){
            eventParamsAppsFlyer(eventName);
        }else {
            Bundle bundle = new Bundle();
            for (Map.Entry<String ,Object> entry:map.entrySet()){
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            appsFlyerLib.trackEvent(mContext,eventName,map);
        }

    }

    public static void logLoginEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext, "af_login",eventValue);
    }

    public static void logLoginEvent(){
        appsFlyerLib.trackEvent(mContext,"af_login",null);
    }

    public static void logTutorialCompletionEvent(Map<String,Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_tutorial_completion",eventValue);
    }

    public static void logTutorialCompletionEvent(){
        appsFlyerLib.trackEvent(mContext,"af_tutorial_completion",null);
    }

    public static void logTutorialCompletionEvent(String content, String contentId, boolean success) {
        Map<String,Object> eventValue = new HashMap<>();
        if (content != null) eventValue.put("af_content", content);
        if (contentId != null) eventValue.put("af_content_id", contentId);
        // Success is sent as the integer 1 or 0, and a null content or id is left out.
        eventValue.put("af_success",success?1:0);

        appsFlyerLib.trackEvent(mContext,"af_tutorial_completion",eventValue);
    }

    public static void logTutorialStartEvent(Map<String,Object> eventValue){
        // Uses the plain name Start Tutorial, the same name the Facebook helper logs.
        appsFlyerLib.trackEvent(mContext,"Start Tutorial",eventValue);
    }

    public static void logTutorialStartEvent(){
        appsFlyerLib.trackEvent(mContext,"Start Tutorial",null);
    }

    public static void logTutorialStartEvent(String content, String contentId){
        Map<String,Object> eventValue = new HashMap<>();
        // There are no null checks here, so a null argument becomes a key with a null value.
        eventValue.put("af_content",content);
        eventValue.put("af_content_id",contentId);
        appsFlyerLib.trackEvent(mContext,"Start Tutorial",eventValue);
    }

    public static void logCompleteRegistrationEvent(String method){
        Map<String, Object> eventValue = new HashMap<>();
        if (method != null)eventValue.put("af_registration_method",method);
        appsFlyerLib.trackEvent(mContext,"af_complete_registration",eventValue);
    }

    public static void logCompleteRegistrationEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_complete_registration",eventValue);
    }

    public static void logCompleteRegistrationEvent(){
        appsFlyerLib.trackEvent(mContext,"af_complete_registration",null);
    }

    public static void logAchieveLevelEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_level_achieved",eventValue);
    }

    /**
     * Either value may be null and is then left out; with both null an empty map is sent.
     */
    public static void logAchieveLevelEvent(String level,String score){
        HashMap<String, Object> eventValue = new HashMap<>();

        if (level != null)eventValue.put("af_level",level);
        if (score != null)eventValue.put("af_score",score);
        appsFlyerLib.trackEvent(mContext,"af_level_achieved",eventValue);
    }

    /**
     * This is an instance method although it uses only static fields, so callers need an
     * AppsFlyerLogUtils object.
     */
    public void logUnlockAchievementEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_achievement_unlocked",eventValue);
    }

    public static void logUnlockAchievementEvent(String description){
        HashMap<String ,Object> eventValue = new HashMap<>();
        if (description != null)eventValue.put("af_description",description);
        appsFlyerLib.trackEvent(mContext,"af_achievement_unlocked",eventValue);
    }

    public void logPurchaseEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_purchase",eventValue);
    }

    public static void logPurchaseEvent(double revenue,String currency,String contentId){
        Map<String, Object> eventValue = new HashMap<>();
        // Revenue is always sent as a Double, including 0; currency and content id are sent only
        // when non-null.
        eventValue.put("af_revenue",revenue);
        if (currency != null)eventValue.put("af_purchase_currency",currency);
        if (contentId != null)eventValue.put("af_content_id",contentId);
        appsFlyerLib.trackEvent(mContext,"af_purchase",eventValue);
    }

    public void logViewContentEvent(Map<String, Object> eventValue){
        appsFlyerLib.trackEvent(mContext,"af_content_view",eventValue);
    }

    public static void logViewContentEvent(String type, String contentId,String content,String currency, double value){
        Map<String, Object> eventValue = new HashMap<>();

        // Price is always sent; for example, (null, "sku1", null, "USD", 4.99) yields
        // af_price=4.99, af_purchase_currency=USD and af_content_id=sku1.
        eventValue.put("af_price",value);
        if (currency != null) eventValue.put("af_purchase_currency",currency);
        if (contentId != null) eventValue.put("af_content_id",contentId);
        if (type != null) eventValue.put("af_content_type",type);
        if (content != null) eventValue.put("af_content",content);

        appsFlyerLib.trackEvent(mContext,"af_content_view",eventValue);
    }
}

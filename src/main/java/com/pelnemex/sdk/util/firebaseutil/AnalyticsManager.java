/*
 * Fans each analytics event out to the Facebook, Firebase and AppsFlyer helpers, so callers log
 * once and all three receive it. The calls run one after another, so an exception in one helper
 * keeps the later ones from getting that event. The Facebook and AppsFlyer helpers need their load
 * methods called first, because they rely on static fields those methods set.
 */
package com.pelnemex.sdk.util.firebaseutil;

import java.util.Map;

public class AnalyticsManager {

    /**
     * The map must not be null, because the Facebook helper calls isEmpty on it; with an empty
     * map, Facebook and AppsFlyer log the event without values.
     */
    public static void eventParams(String eventName, Map<String,Object> map){
        FaceBookLogUtils.eventParams(eventName,map);
        FirebaseLogUtils.eventParams(eventName,map);
        AppsFlyerLogUtils.eventParams(eventName,map);
    }

    public static void eventNoParams(String eventName){
        FaceBookLogUtils.eventNoParams(eventName);
        FirebaseLogUtils.eventNoParams(eventName);
        AppsFlyerLogUtils.eventNoParams(eventName);
    }

    /**
     * An empty key or value makes Facebook and AppsFlyer log the event with no values.
     */
    public static void eventOneParams(String eventName,String key,String value){
        FaceBookLogUtils.eventOneParams(eventName,key,value);
        FirebaseLogUtils.eventOneParams(eventName,key,value);
        AppsFlyerLogUtils.eventOneParams(eventName,key,value);
    }

    public static void logAchieveLevelEvent(String level){
        FirebaseLogUtils.logAchieveLevelEvent(level);
        FaceBookLogUtils.logAchieveLevelEvent(level);
        // AppsFlyer also takes a score, and passing null leaves only af_level in its values.
        AppsFlyerLogUtils.logAchieveLevelEvent(level,null);
    }

    public static void logCompleteRegistrationEvent(String registrationMethod){
        // Firebase records registration as its sign-up event.
        FirebaseLogUtils.logSignUpEvent(registrationMethod);
        FaceBookLogUtils.logCompleteRegistrationEvent(registrationMethod);
        AppsFlyerLogUtils.logCompleteRegistrationEvent(registrationMethod);
    }

    public static void logCompleteRegistrationEvent(){
        FirebaseLogUtils.logSignUpEvent();
        FaceBookLogUtils.logCompleteRegistrationEvent();
        AppsFlyerLogUtils.logCompleteRegistrationEvent();
    }

    public static void logTutorialStartEvent(){
        FirebaseLogUtils.logTutorialStartEvent();
        FaceBookLogUtils.logTutorialStartEvent();
        AppsFlyerLogUtils.logTutorialStartEvent();
    }

    public static void logTutorialCompletionEvent(String content, String contentId, boolean success){
        FirebaseLogUtils.logTutorialCompletionEvent(content,contentId,success);
        FaceBookLogUtils.logTutorialCompletionEvent(content,contentId,success);
        AppsFlyerLogUtils.logTutorialCompletionEvent(content,contentId,success);
    }

    public static void logTutorialCompletionEvent(){
        FirebaseLogUtils.logTutorialCompletionEvent();
        FaceBookLogUtils.logTutorialCompletionEvent();
        AppsFlyerLogUtils.logTutorialCompletionEvent();
    }

    public static void logUnlockAchievementEvent(String content){
        FirebaseLogUtils.logUnlockAchievementEvent(content);
        FaceBookLogUtils.logUnlockAchievementEvent(content);
        AppsFlyerLogUtils.logUnlockAchievementEvent(content);
    }

    public static void logViewContentEvent(String type, String contentId, String content, String currency, double value){
        // Firebase's helper takes no content id, so that value reaches only Facebook and
        // AppsFlyer.
        FirebaseLogUtils.logViewContentEvent(type, content, currency, value);
        FaceBookLogUtils.logViewContentEvent(type, contentId, content, currency, value);
        AppsFlyerLogUtils.logViewContentEvent(type, contentId, content, currency, value);
    }

}

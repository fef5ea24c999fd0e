/*
 * Logs app events to Facebook through one static AppEventsLogger that loadFacebookAnalytics must
 * create before any other method runs. Named helpers fill a Bundle with Facebook's fb_ parameter
 * keys, mostly skipping null arguments, and log under standard event names. The generic
 * eventOneParams and eventParams paths turn a key and value, or a map, into a Bundle of strings,
 * or log with no parameters when the input is empty.
 */
package com.pelnemex.sdk.util.firebaseutil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FaceBookLogUtils {
    private static AppEventsLogger logger;


    public static AppEventsLogger loadFacebookAnalytics(Context context){
        // Only the first context is used; later calls return the existing logger whatever context
        // they pass.
        if (logger == null){
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    public static void eventNoParams(String eventName){
        eventParamsFacebook(eventName);
    }

    public static void eventOneParams(String eventName,String contentKey,String content){
        // A null or empty key or value logs the event with no parameters instead of an empty
        // entry.
        if (TextUtils.isEmpty(contentKey) || TextUtils.isEmpty(content)){
            eventNoParams(eventName);
        }else {
            eventParamsFacebook(eventName,contentKey,content);
        }
    }

    public static void eventParams(String eventName, Map<String,Object> map){
        // A null map throws here; an empty one logs the event with no parameters.
        if (!map.isEmpty()){
            eventParamsFacebook(eventName,map);
        }else {
            eventNoParams(eventName);
        }
    }

    private static void eventParamsFacebook(String eventName){
        logger.logEvent(eventName,null);
    }

    private static void eventParamsFacebook(String eventName,String contentKey,String content){
        if (!TextUtils.isEmpty(contentKey) && !TextUtils.isEmpty(content)){
            Map<String,Object> map = new HashMap<>();
            map.put(contentKey,content);
            eventParamsFacebook(eventName,map);
        }

    }

    /**
     * Values of any type are copied into the bundle as their string form.
     */
    private static void eventParamsFacebook(String eventName,Map<String,Object> map){
        if (map.isEmpty()){
            eventParamsFacebook(eventName);
        }else {
            Bundle bundle = new Bundle();
            for (Map.Entry<String ,Object> entry:map.entrySet()){
                // String.valueOf turns the value 3 into "3" and a null value into the text "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            logger.logEvent(eventName,bundle);
        }

    }

    public static void logAchieveLevelEvent(String level){
        Bundle parameters = new Bundle();
        if (level != null) parameters.putString("fb_level",level);
        logger.logEvent("fb_mobile_level_achieved",parameters);
    }

    public static void logCompleteRegistrationEvent(String registrationMethod){
        Bundle bundle = new Bundle();
        if (registrationMethod != null) bundle.putString("fb_registration_method",registrationMethod);
        logger.logEvent("fb_mobile_complete_registration",bundle);
    }

    public static void logCompleteRegistrationEvent(){
        logger.logEvent("fb_mobile_complete_registration",null);
    }

    public static void logTutorialCompletionEvent(String content, String contentId, boolean success){
        Bundle parameters = new Bundle();
        if (content != null) parameters.putString("fb_content",content);
        if (contentId != null) parameters.putString("fb_content_id",contentId);
        // Success is the string "1" or "0", mirroring the integer the AppsFlyer helper sends.
        parameters.putString("fb_success",success?"1":"0");
        logger.logEvent("fb_mobile_tutorial_completion",parameters);
    }


    public static void logTutorialCompletionEvent(){
        logger.logEvent("fb_mobile_tutorial_completion",null);
    }

    public static void logTutorialStartEvent(){
        logger.logEvent("Start Tutorial",null);
    }

    public static void logTutorialStartEvent(String content, String contentId ){
        Bundle parameters = new Bundle();
        // There are no checks here, so null arguments are stored as keys with null values.
        parameters.putString("fb_content",content);
        parameters.putString("fb_content_id",contentId);
        logger.logEvent("Start Tutorial",parameters);
    }

    public static void logUnlockAchievementEvent(String description){
        Bundle parameters = new Bundle();
        if (description != null) parameters.putString("fb_description",description);
        logger.logEvent("fb_mobile_achievement_unlocked",parameters);
    }


    public static void logViewContentEvent(String type, String contentId, String content, String currency, double price){
        Bundle parameters = new Bundle();

        if (type != null) parameters.putString("fb_content_type",type);
        if (contentId != null) parameters.putString("fb_content_id",contentId);
        if (content != null) parameters.putString("fb_content",content);
        if (currency != null) parameters.putString("fb_currency",currency);

        // The price is the event's valueToSum, which Facebook sums across events; the currency is
        // only a parameter.
        logger.logEvent("fb_mobile_content_view",price,parameters);
    }

    /**
     * The currency must be an ISO 4217 code, because Currency.getInstance throws for null or
     * unknown codes. BigDecimal.valueOf uses the double's string form, so 0.99 becomes exactly
     * 0.99.
     */
    public static void logPurchaseEvent(double payAmount, int amount, String addType, String addAmount,String payMethod,String currency){
        Bundle parameters = new Bundle();
        if (addType != null) parameters.putString("fb_content_type",addType);
        if (addAmount != null) parameters.putString("fb_content",addAmount);
        if (payMethod != null) parameters.putString("fb_content_id",payMethod);
        parameters.putString("fb_num_items", String.valueOf(amount));

        logger.logPurchase(BigDecimal.valueOf(payAmount),Currency.getInstance(currency),parameters);
    }



}

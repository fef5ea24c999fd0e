/*
 * Forwards share requests to the optional ThirdLunoLoftUtil class through reflection, so this code
 * compiles and runs without that module. share loads the class, and if it is missing answers the
 * callback with code -2. Otherwise it picks the target's static shareText or shareImage by
 * ShareInfo type. Any reflection or invocation failure is turned into a code -2 callback.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

public class LunoLoftUtil {
    private final static String TAG = "hgsdk." + LunoLoftUtil.class.getSimpleName();

    /**
     * Returns the ThirdLunoLoft class, or null if it is not on the classpath or loading throws.
     */
    public static Class<? extends BaseThird> getThirdLunoLoft(){
        Class<? extends BaseThird> loft = null;
        try {
            Logger.d(TAG, "ThirdLunoLoft");
            loft = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.lunoloft.ThirdLunoLoft");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "ThirdLunoLoft...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return loft;
    }

    /**
     * Returns ThirdLunoLoftUtil, or null when absent; share relies on this null to report that
     * sharing is not supported.
     */
    public static Class<?> getThirdLunoLoftUtil(){
        Class<?> lunoLoftUtils = null;
        try {
            Logger.d(TAG, "ThirdLunoLoftUtil");
            lunoLoftUtils = Class.forName("com.ralsatec.global.third.lunoloft.ThirdLunoLoftUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "ThirdLunoLoftUtil...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return lunoLoftUtils;
    }

    /**
     * Types 1 and 3 both go to shareLink, type 2 goes to shareImage, and anything else is rejected
     * with code -2.
     */
    public static void share(Activity activity, ShareInfo shareInfo, OnResultListener callback){
        Class<?> lunoLoftUtilaClass = getThirdLunoLoftUtil();
        if (lunoLoftUtilaClass == null) {
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "not support!"));
            return;
        }

        switch(shareInfo.getType()){
            case 1:
            case 3:
                shareLink(activity, lunoLoftUtilaClass, shareInfo, callback);
                break;
            case 2:
                shareImage(activity, lunoLoftUtilaClass, shareInfo, callback);
                break;
            default:
                callback.onResult(Global.getInstance().buildShareRetParams(-2, "not support share type!"));
                break;
        }
    }

    /**
     * The target method must be static with parameters (Activity, ShareInfo, OnResultListener),
     * because it is invoked with a null receiver. An exception thrown inside it arrives wrapped
     * and is reported as code -2.
     */
    private static void shareImage(Activity activity, Class<?> lunoLoftUtilaClass, ShareInfo shareInfo, OnResultListener callback) {
        try {
            java.lang.reflect.Method shareImageMethod = lunoLoftUtilaClass.getDeclaredMethod("shareImage", new Class[]  { Activity.class, ShareInfo.class, OnResultListener.class});
            shareImageMethod.invoke(null, activity, shareInfo, callback);
        } catch (Exception e){
            Logger.d("LunoLoftUtil shareImage invoke exception:" + e.getMessage());
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "open lunoloft error"));
        }
    }

    /**
     * Maps link sharing to the target's method named shareText; renaming that method in
     * ThirdLunoLoftUtil would make every type 1 or 3 share fail with code -2.
     */
    private static void shareLink(Activity activity, Class<?> lunoLoftUtilaClass, ShareInfo shareInfo, OnResultListener callback) {
        try {
            java.lang.reflect.Method shareTextMethod = lunoLoftUtilaClass.getDeclaredMethod("shareText", new Class[]  { Activity.class, ShareInfo.class, OnResultListener.class});
            shareTextMethod.invoke(null, activity, shareInfo, callback);
        } catch (Exception e){
            Logger.d("LunoLoftUtil shareLink invoke exception:" + e.getMessage());
            callback.onResult(Global.getInstance().buildShareRetParams(-2, "open lunoloft error"));
        }
    }
}

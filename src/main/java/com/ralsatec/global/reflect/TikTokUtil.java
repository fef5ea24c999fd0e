/*
 * Routes share and SDK-initialization requests to an optional sharing module loaded by class name.
 * Its static methods are called through reflection. When the helper class is missing, init returns
 * and both share entry points report code -2 to the listener. share accepts only image shares
 * (type 2). shareSystem sends type 2 to the image path and every other type to the text path.
 * Reflection failures in the private helpers are logged and reported to the listener as -2 "open
 * tiktok error".
 */
package com.ralsatec.global.reflect;

import android.app.Activity;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;

public class TikTokUtil {
    private static final String TAG = "hgsdk." + TikTokUtil.class.getSimpleName();

    /**
     * Returns the module's BaseThird class, or null when it is absent.
     */
    public static Class<? extends BaseThird> getThirdTikTok() {
        Class<? extends BaseThird> thirdTikTok = null;
        try {
            Logger.d(TAG, "TikTokUtil");
            Class tmpTikTok = Class.forName("com.ralsatec.global.third.tiktok.ThirdTikTok");
            thirdTikTok = tmpTikTok;
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "TikTokUtil...return null");
        } catch (Throwable e) {
            //do nothing
        }

        return thirdTikTok;
    }

    /**
     * Looks up the helper class that every reflective call in this class targets. Null tells
     * callers the module is not packaged.
     */
    public static Class<?> getThirdTikTokUtil() {
        Class tmpTikTokUtil = null;
        try {
            Logger.d(TAG, "getThirdTikTokUtil");
            tmpTikTokUtil = Class.forName("com.ralsatec.global.third.tiktok.ThirdTikTokUtil");
        } catch (ClassNotFoundException ce) {
            Logger.d(TAG, "getThirdTikTokUtil...return null");
        } catch (Throwable e) {
            //do nothing
        }
        return tmpTikTokUtil;
    }

    /**
     * The lookup runs outside the try block; it catches its own errors and only returns null.
     * Failures from getDeclaredMethod or invoke fall into an empty catch, so nothing is logged.
     * Unlike the share helpers, this catches Exception rather than Throwable.
     */
    public static void init(String clientKey) {
        Class<?> classTikTok = getThirdTikTokUtil();
        if (classTikTok == null) {
            return;
        }

        try {
            Method method = classTikTok.getDeclaredMethod("initTikTokShareSdk", String.class);
            method.invoke(classTikTok, clientKey);
        } catch (Exception ex) {

        }
    }

    /**
     * Checks for the module first, so a missing module is reported as -2 "not support!" before the
     * share type is looked at.
     */
    public static void share(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        Class<?> classTikTok = getThirdTikTokUtil();
        if (classTikTok == null) {
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "not support!"));
            return;
        }

        int type = shareInfo.getType();
        // Type 2 (image) is the only type handled here; any other value, such as 1 or 3, is
        // rejected with -2.
        if (type == 2) {
            shareImage(activity, classTikTok, shareInfo, listener);
        } else {
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "not support share type!"));
        }
    }

    /**
     * Calls the static shareWithTikTokApi(Activity, ShareInfo, OnResultListener) and passes the
     * listener through, so the module reports the result itself.
     */
    private static void shareImage(Activity activity, Class<?> classTikTok, ShareInfo shareInfo, OnResultListener listener) {
        try {
            Method method = classTikTok.getDeclaredMethod("shareWithTikTokApi", Activity.class, ShareInfo.class, OnResultListener.class);
            // A null receiver works only because the target is static. Reflection errors, and
            // exceptions the target throws (wrapped in InvocationTargetException), reach the
            // catch, which tells the listener -2.
            method.invoke(null, activity, shareInfo, listener);
        } catch (Exception e) {
            Logger.d("TikTokUtil shareImage invoke exception:" + e.getMessage());
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "open tiktok error"));
        }
    }

    /**
     * Same pattern as shareImage, but it calls the module's shareImageSystem method.
     */
    private static void shareImageSystem(Activity activity, Class<?> classTikTok, ShareInfo shareInfo, OnResultListener listener) {
        try {
            Method method = classTikTok.getDeclaredMethod("shareImageSystem", Activity.class, ShareInfo.class, OnResultListener.class);
            method.invoke(null, activity, shareInfo, listener);
        } catch (Exception e) {
            Logger.d("TikTokUtil shareImage invoke exception:" + e.getMessage());
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "open tiktok error"));
        }
    }

    private static void shareLink(Activity activity, Class<?> classTikTok, ShareInfo shareInfo, OnResultListener listener) {
        try {
            Method method = classTikTok.getDeclaredMethod("shareText", Activity.class, ShareInfo.class, OnResultListener.class);
            method.invoke(null, activity, shareInfo, listener);
        } catch (Exception e) {
            Logger.d("TikTokUtil shareLink invoke exception:" + e.getMessage());
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "open tiktok error"));
        }
    }

    private static void shareLinkSystem(Activity activity, Class<?> classTikTok, ShareInfo shareInfo, OnResultListener listener) {
        try {
            Method method = classTikTok.getDeclaredMethod("shareTextSystem", Activity.class, ShareInfo.class, OnResultListener.class);
            method.invoke(null, activity, shareInfo, listener);
        } catch (Exception e) {
            Logger.d("TikTokUtil shareLink invoke exception:" + e.getMessage());
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "open tiktok error"));
        }
    }

    /**
     * Checks for the module first, like share; without it the listener gets -2 "not support!".
     */
    public static void shareSystem(Activity activity, ShareInfo shareInfo, OnResultListener listener) {
        Class<?> classTikTok = getThirdTikTokUtil();
        if (classTikTok == null) {
            listener.onResult(Global.getInstance().buildShareRetParams(-2, "not support!"));
            return;
        }

        int type = shareInfo.getType();
        // Type 2 goes to the image path. Every other value, including unknown types, goes to
        // shareLinkSystem rather than being rejected.
        if (type == 2) {
            shareImageSystem(activity, classTikTok, shareInfo, listener);
        } else {
            shareLinkSystem(activity, classTikTok, shareInfo, listener);
        }
    }
}

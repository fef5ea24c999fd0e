/*
 * Reaches the optional hms plug-in only through reflection, so the SDK builds and runs without it.
 * The two getters return the plug-in classes, or null when a class is absent. initAGConnect and
 * querySku look up ThirdHMSUtil, find a method by its exact parameter types and invoke it with a
 * null receiver, as a static call. Errors are caught here rather than thrown: initAGConnect only
 * prints them, and querySku reports them to its listener.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Context;

import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflective bridge to the optional Huawei (HMS) module; every call is a no-op, or reports a
 * failure, when the module is absent.
 */
public class HmsUtil {
    private static final String TAG = "hgsdk." + HmsUtil.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public static Class<? extends BaseThird> getThirdHMS() {
        try {
            Logger.d(TAG, "getThirdHMS");
            return (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.hms.ThirdHMS");
        } catch (Throwable e) {
            Logger.d(TAG, "getThirdHMS...return null");
            return null;
        }
    }

    public static Class<?> getThirdHMSUtil() {
        try {
            Logger.d(TAG, "getThirdHMSUtil");
            return Class.forName("com.ralsatec.global.third.hms.ThirdHMSUtil");
        } catch (Throwable e) {
            Logger.d(TAG, "getThirdHMSUtil...return null");
            return null;
        }
    }

    /**
     * Initialises AppGallery Connect (ThirdHMSUtil.initAGConnect(Context)).
     */
    public static void initAGConnect(Context context) {
        try {
            Class<?> util = getThirdHMSUtil();
            if (util == null) {
                return;
            }
            // getDeclaredMethod needs the exact parameter types; a missing or differently declared
            // method throws NoSuchMethodException, which the catch below swallows.
            Method method = util.getDeclaredMethod("initAGConnect", Context.class);
            method.invoke(null, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Product details from Huawei IAP (ThirdHMSUtil.querySku(Activity, List, ISkuDetailsListener)).
     */
    public static void querySku(Activity activity, List<String> goodsList, ISkuDetailsListener listener) {
        try {
            Class<?> util = getThirdHMSUtil();
            if (util == null) {
                listener.onFailed("HMS not support");
                return;
            }
            Method method = util.getDeclaredMethod("querySku", Activity.class, List.class, ISkuDetailsListener.class);
            method.invoke(null, activity, goodsList, listener);
        } catch (Throwable e) {
            e.printStackTrace();
            // An exception inside the plug-in method arrives wrapped in InvocationTargetException,
            // whose message is null, so the text can end in "null".
            listener.onFailed("HMS querySku error: " + e.getMessage());
        }
    }
}

package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reads the AppsFlyer id and SDK version through reflection, so the SDK works without the
 * AppsFlyer library; both answers are "" then.
 */
public class AppsflyerUtil {
    private static final String TAG = "hgsdk." + AppsflyerUtil.class.getSimpleName();

    /**
     * Throws when the AppsFlyer library is absent. Callers turn that into "".
     */
    private static Object getAppsFlyerLib() throws Exception {
        Class<?> clz = Class.forName("com.appsflyer.AppsFlyerLib");
        return clz.getMethod("getInstance").invoke(null);
    }

    /**
     * @param context may be null; the application context kept by Global is used then
     */
    public static String getAppsFlyerUID(Context context) {
        try {
            // No caller context and no application context in Global gives "" without touching
            // AppsFlyer.
            Context ctx = context != null ? context : Global.getInstance().getApplicationContext();
            if (ctx == null) {
                return "";
            }
            Object lib = getAppsFlyerLib();
            // Looked up on the instance's runtime class, so the method must be public.
            Method method = lib.getClass().getMethod("getAppsFlyerUID", Context.class);
            Object uid = method.invoke(lib, ctx);
            return uid == null ? "" : uid.toString();
        } catch (Throwable e) {
            Logger.d(TAG, "getAppsFlyerUID: " + e);
            return "";
        }
    }

    public static String getVersion() {
        try {
            Object lib = getAppsFlyerLib();
            // A null version also comes back as "".
            Object version = lib.getClass().getMethod("getSdkVersion").invoke(lib);
            return version == null ? "" : version.toString();
        } catch (Throwable e) {
            Logger.d(TAG, "getVersion: " + e);
            return "";
        }
    }
}

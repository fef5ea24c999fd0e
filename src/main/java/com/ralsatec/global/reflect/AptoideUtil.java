/*
 * Finds the optional Aptoide pay module by class name and passes the public key to it. Builds
 * without the module still run: each lookup returns null when the class cannot be loaded, and init
 * then does nothing.
 */
package com.ralsatec.global.reflect;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reflective bridge to the optional Aptoide (Catappult) pay module.
 */
public class AptoideUtil {
    private static final String TAG = "hgsdk." + AptoideUtil.class.getSimpleName();

    /**
     * Class.forName yields Class<?>, and the cast to a BaseThird subtype is not checked at run
     * time, hence the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends BaseThird> getThirdAptoide() {
        try {
            Logger.d(TAG, "getThirdAptoide");
            return (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.aptoide.ThirdAptoide");
        } catch (Throwable e) {
            Logger.d(TAG, "getThirdAptoide...return null");
            return null;
        }
    }

    public static Class<?> getThirdAptoideUtil() {
        try {
            Logger.d(TAG, "getThirdAptoideUtil");
            return Class.forName("com.ralsatec.global.third.aptoide.ThirdAptoideUtil");
        } catch (Throwable e) {
            Logger.d(TAG, "getThirdAptoideUtil...return null");
            return null;
        }
    }

    /**
     * Hands the game's APTOIDE_PUBLIC_KEY to the module (ThirdAptoideUtil.init(String)); no-op
     * when the module is absent.
     */
    public static void init(String publicKey) {
        try {
            Class<?> util = getThirdAptoideUtil();
            if (util == null) {
                return;
            }
            // init must be a static method declared on that class itself, because it is found with
            // getDeclaredMethod and invoked with a null receiver.
            Method method = util.getDeclaredMethod("init", String.class);
            method.invoke(null, publicKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Loads the optional vivo integration classes by name through reflection and returns null when
 * they are absent, so callers can skip them. initVivoSdk looks up the utility class and calls its
 * static initVivoSdk(Context, String) method. All failures are caught and logged or printed, and
 * none are rethrown.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoUtil {
    private static final String TAG = "hgsdk." + VivoUtil.class.getSimpleName();

    public static Class<? extends BaseThird> getThirdVivo() {
        Class<? extends BaseThird> thirdVivoClass = null;
        try {
            Logger.d(TAG, "getThirdVivo");
            // Unchecked cast: nothing here checks at runtime that the loaded class extends
            // BaseThird.
            thirdVivoClass = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.vivo.ThirdVivo");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdVivo...return null");
        } catch (Throwable throwable) {
        }
        return thirdVivoClass;
    }

    public static Class<?> getThirdVivoUtil() {
        Class<?> clazz = null;
        try {
            Logger.d(TAG, "getThirdVivoUtil");
            clazz = Class.forName("com.ralsatec.global.third.vivo.ThirdVivoUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdVivoUtil...return null");
        } catch (Throwable throwable) {
        }
        return clazz;
    }

    public static void initVivoSdk(Context context, String accountId) {
        try {
            Logger.d(TAG, "initVivoSdk");
            Class<?> clazz = getThirdVivoUtil();
            if (clazz == null) {
                return;
            }
            Method initVivoSdk = clazz.getDeclaredMethod("initVivoSdk", Context.class, String.class);
            // The Class object is passed as the receiver, which Method.invoke ignores for static
            // methods, so this works only while the target method is static.
            initVivoSdk.invoke(clazz, context, accountId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}

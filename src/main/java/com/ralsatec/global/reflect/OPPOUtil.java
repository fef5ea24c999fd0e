/*
 * Loads the optional OPPO integration classes by name and starts the ThirdOPPOUtil SDK through
 * reflection. initOPPO does nothing when ThirdOPPOUtil is absent. Every reflection or invocation
 * error is printed and not rethrown, so callers cannot tell whether initialisation happened.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;

public class OPPOUtil {
    private final static String TAG = "hgsdk." + OPPOUtil.class.getSimpleName();

    /**
     * Returns ThirdOPPO, or null when it is not on the classpath or loading throws.
     */
    public static Class<? extends BaseThird> getThirdOPPO(){
        Class<? extends BaseThird> oppo = null;
        try {
            Logger.d(TAG, "getThirdOPPO");
            oppo = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.oppo.ThirdOPPO");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdOPPO...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return oppo;
    }

    /**
     * Returns ThirdOPPOUtil or null; initOPPO depends on this to skip setup when the module is
     * absent.
     */
    public static Class<?> getThirdOPPOUtil(){
        Class<?> oppoUtils = null;
        try {
            Logger.d(TAG, "getThirdOPPOUtil");
            oppoUtils = Class.forName("com.ralsatec.global.third.oppo.ThirdOPPOUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdOPPOUtil...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return oppoUtils;
    }

    /**
     * 初始化OPPO SDK
     */
    public static void initOPPO(Context context, String logoutUrl) {
        try{
            Logger.d(TAG, "initOPPO");
            Class<?> oppoUtils = getThirdOPPOUtil();
            if (oppoUtils == null) {
                return;
            }
            java.lang.reflect.Method initMethod = oppoUtils.getDeclaredMethod("initOPPO", new Class[]{Context.class,String.class});
            initMethod.invoke(oppoUtils,context,logoutUrl);
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}

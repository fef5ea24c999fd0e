/*
 * Connects to the optional ThirdOneStoreUtil module through reflection and verifies OneStore
 * orders with the server. init and queryPurchasesAsync resolve the class through getOneStoreUtils
 * and invoke its static methods of the same name. They return silently when the class is absent
 * and print any failure without rethrowing. verifyOneStoreReceipts posts the order parameters to
 * NOTIFY_ONE_STORE_ORDER and reduces every outcome to "success" or "fail".
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class OneStoreUtil {
    private final static String TAG = "hgsdk." + OneStoreUtil.class.getSimpleName();

    /**
     * Returns ThirdOneStoreUtil, or null when it is missing or loading throws; each reflective
     * call below checks for this null before going further.
     */
    public static Class<?> getOneStoreUtils() {
        Class<?> oneStoreUtils = null;
        try {
            Logger.d(TAG, "getOneStoreUtils");
            oneStoreUtils = Class.forName("com.ralsatec.global.third.onestore.ThirdOneStoreUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getOneStoreUtils...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return oneStoreUtils;
    }

    /**
     * Returns ThirdOneStore, or null when it is not on the classpath.
     */
    public static Class<? extends BaseThird> getThirdOneStore(){
        Class<? extends BaseThird> oneStore = null;
        try {
            Logger.d(TAG, "getThirdOneStore");
            oneStore = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.onestore.ThirdOneStore");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdOneStore...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return oneStore;
    }

    /**
     * Invokes the static init(String) with only the callback URL; unlike the query call, it takes
     * no Context.
     */
    public static void init(String callbackUrl) {
        try {
            Class<?> oneStoreUtils = getOneStoreUtils();
            if (oneStoreUtils == null) {
                return;
            }
            java.lang.reflect.Method initMethod = oneStoreUtils.getDeclaredMethod("init",new Class[]{String.class});
            initMethod.invoke(oneStoreUtils,callbackUrl);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Invokes the static queryPurchasesAsync(Context) on ThirdOneStoreUtil; all errors are printed
     * and swallowed.
     */
    public static void queryPurchasesAsync(Context mContext){
        try{
            Logger.d(TAG, "oneStore..startQueryTimer");
            Class<?> oneStoreUtils = getOneStoreUtils();
            if (oneStoreUtils == null) {
                return;
            }

            java.lang.reflect.Method queryMethod = oneStoreUtils.getDeclaredMethod("queryPurchasesAsync",new Class[]{Context.class});
            queryMethod.invoke(oneStoreUtils,mContext);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the MTS verification, both transport failures and non-zero server codes reach the
     * listener as the literal "fail", so the server message is only logged. A reply with code 0
     * yields "success".
     */
    public static void verifyOneStoreReceipts(Context context, HashMap<String, Object> params, final IResultListener resultListener) {
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.NOTIFY_ONE_STORE_ORDER.url(), params, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                Logger.d(TAG,"NotifyOrder onFailure code=" + statusCode + ", err=" + errMsg);
                resultListener.onRet("fail");
            }

            @Override
            public void onSuccess(Result result, boolean bNoMore) {
                Logger.d(TAG,"NotifyOrder onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                if (result.getCode() == 0) {
                    resultListener.onRet("success");
                } else {
                    resultListener.onRet("fail");
                }
            }
        });
    }
}

/*
 * Bridges the optional ThirdMtsUtil module through reflection and verifies MTS orders with the
 * server. initMtsSdk and queryPurchasesAsync load ThirdMtsUtil by name and invoke its static
 * methods of the same name. When the class is missing they do nothing, and any failure is only
 * logged. verifyMtsReceipts posts the order parameters to NOTIFY_MTS_ORDER and reduces the reply
 * to one string for the listener.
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

import java.util.HashMap;

public class MtsUtil {
    private final static String TAG = "hgsdk." + MtsUtil.class.getSimpleName();

    /**
     * Returns ThirdMts, or null when it is missing or loading throws.
     */
    public static Class<? extends BaseThird> getThirdMts() {
        Class<? extends BaseThird> mts = null;
        try {
            Logger.d(TAG, "getThirdMts");
            mts = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.mts.ThirdMts");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdMts...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return mts;
    }

    /**
     * Shared loader for the reflective calls below; a null result makes them return silently.
     */
    public static Class<?> getThirdMtsUtil(){
        Class<?> mtsUtils = null;
        try {
            Logger.d(TAG, "getThirdMtsUtil");
            mtsUtils = Class.forName("com.ralsatec.global.third.mts.ThirdMtsUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdMtsUtil...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return mtsUtils;
    }

    /**
     * Invokes the static initMtsSdk(Context, String) on ThirdMtsUtil; the class object passed as
     * receiver is ignored for a static method. Every Throwable is caught and logged, so the caller
     * gets no sign of failure.
     */
    public static void initMtsSdk(Context context, String callbackUrl) {
        try{
            Logger.d(TAG, "initMtsSdk");
            Class<?> mtsUtils = getThirdMtsUtil();
            if (mtsUtils == null) {
                return;
            }
            java.lang.reflect.Method initMtsSdkMethod = mtsUtils.getDeclaredMethod("initMtsSdk",new Class[]{Context.class,String.class});
            initMtsSdkMethod.invoke(mtsUtils,context,callbackUrl);
        }catch (Throwable e){
            Logger.d(TAG,e.getMessage());
        }
    }

    /**
     * Invokes the static queryPurchasesAsync(Context) on ThirdMtsUtil; a missing class or method,
     * or an exception inside the target, is only logged.
     */
    public static void queryPurchasesAsync(Context context){
        try{
            Logger.d(TAG, "oneStore..startQueryTimer");
            Class<?> mtsUtils = getThirdMtsUtil();
            if (mtsUtils == null) {
                return;
            }
            java.lang.reflect.Method queryPurchasesAsyncMethod = mtsUtils.getDeclaredMethod("queryPurchasesAsync", new Class[]{Context.class});
            queryPurchasesAsyncMethod.invoke(mtsUtils,context);
        }catch (Throwable e){
            Logger.d(TAG,e.getMessage());
        }
    }

    /**
     * The listener gets "success" when the server code is 0, the server's message for any other
     * code, and the transport error message on request failure. For example, a reply with code 1
     * and message "dup" yields "dup".
     */
    public static void verifyMtsReceipts(Context context, HashMap<String, Object> params, final IResultListener listener) {
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.NOTIFY_MTS_ORDER.url(), params, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                Logger.d(TAG,"verifyMtsReceipts onFailure code=" + statusCode + ", err=" + errMsg);
                listener.onRet(errMsg);
            }

            @Override
            public void onSuccess(Result result, boolean bNoMore) {
                Logger.d(TAG,"verifyMtsReceipts onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                if (result.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet(result.getMsg());
                }
            }
        });
    }

}

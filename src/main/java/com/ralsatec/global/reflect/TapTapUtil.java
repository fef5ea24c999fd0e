/*
 * Lets the core SDK start and query an optional payment and login module without linking to it. It
 * looks up the module's classes by name and calls their static methods through reflection. A null
 * lookup means the module is absent, and init and queryPurchasesAsync then quietly return. Errors
 * are logged and swallowed. verifyTapTapReceipts posts a completed order to the server and reports
 * the result to a listener as a string.
 */
package com.ralsatec.global.reflect;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TapTapUtil {
    private static final String TAG = "hgsdk." + TapTapUtil.class.getSimpleName();

    /**
     * Returns the module's BaseThird class, or null if it is not on the classpath. Only
     * ClassNotFoundException is logged.
     */
    public static Class<? extends BaseThird> getThirdTapTap(){
        Class<? extends BaseThird> thirdTaptap = null;
        try {
            Logger.d(TAG, "getThirdTapTap");
            Class tmpTapTap = Class.forName("com.ralsatec.global.third.taptap.ThirdTapTap");
            thirdTaptap = tmpTapTap;
        }catch (ClassNotFoundException e){
            Logger.d(TAG, "getThirdTapTap...return null");
        } catch (Throwable e) {
            //do nothing
        }

        return thirdTaptap;
    }

    /**
     * Finds the helper class used by init and queryPurchasesAsync. Null means the module was not
     * included.
     */
    public static Class<?> getThirdTapTapUtil() {
        Class tmpTapTapUtil = null;
        try {
            Logger.d(TAG, "getThirdTapTapUtil");
            tmpTapTapUtil = Class.forName("com.ralsatec.global.third.taptap.ThirdTapTapUtil");
        } catch (ClassNotFoundException ce) {
            Logger.d(TAG, "getThirdTapTapUtil...return null");
        } catch (Throwable e) {
            //do nothing
        }
        return tmpTapTapUtil;
    }

    /**
     * Calls the helper's static initTapTapSdk(String, String) with both credentials in this order.
     * Any lookup or invocation failure is logged, never thrown.
     */
    public static void init(String clientId, String clientToken) {
        try {
            Logger.d(TAG, "initTapTapSdk");
            Class<?> classTapTap = getThirdTapTapUtil();
            if (classTapTap == null) {
                return;
            }
            @SuppressLint("PrivateApi") Method method = classTapTap.getDeclaredMethod("initTapTapSdk", String.class, String.class);
            method.invoke(classTapTap, clientId, clientToken);
        } catch (Throwable ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Invokes the helper's static queryPurchasesAsync(Context). It returns nothing, and errors are
     * reduced to a log line.
     */
    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "TapTap..startQueryTimer");
            Class<?> classTapTap = getThirdTapTapUtil();
            if (classTapTap == null) {
                return;
            }
            @SuppressLint("PrivateApi") Method method = classTapTap.getDeclaredMethod("queryPurchasesAsync", Context.class);
            method.invoke(classTapTap, context);
        } catch (Throwable ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * taptap支付成功, 通知服务端消费商品
     * @param param 参数
     */
    public static void verifyTapTapReceipts(final Context context, HashMap<String, Object> param, final IResultListener listener) {
        // Posts param to the order-notification URL without blocking. The handler turns the reply
        // into one string for the listener.
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.NOTIFY_TAPTAP_ORDER.url(), param, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int code, String err) {
                Logger.d(TAG, "verifyTapTapReceipts onFailure code=" + code + ", err=" + err);
                // The failure text goes straight to the listener, which must be non-null.
                listener.onRet(err);
            }

            @Override
            public void onSuccess(Result data, boolean isFind) {
                Logger.d(TAG, "verifyTapTapReceipts onSuccess code=" + data.getCode() + ", msg=" + data.getMsg());
                // Only code 0 counts as success. Any other code, such as 500 with msg "server
                // busy", delivers that message instead.
                if (data.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet(data.getMsg());
                }
            }
        });
    }
}

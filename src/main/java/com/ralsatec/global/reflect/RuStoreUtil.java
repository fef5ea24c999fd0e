/*
 * Connects the core SDK to an optional payment module that may be missing from the build. It loads
 * the module's classes by fully qualified name and calls their static methods through reflection,
 * so the core compiles and runs without the module. Lookups return null when a class is absent,
 * and init and queryPurchasesAsync then return without doing anything. A shared-preferences flag
 * records whether this payment channel is enabled. verifyRuStoreReceipts posts a finished purchase
 * to the server and reports the outcome to a listener as one string.
 */
package com.ralsatec.global.reflect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

public class RuStoreUtil {
    private static final String TAG = "hgsdk." + RuStoreUtil.class.getSimpleName();

    /**
     * Passes the key to the module's static initSdk(String); reflection ignores the receiver
     * argument for a static method. A missing class, a missing method or an exception thrown
     * inside initSdk is only logged, so the caller never sees a failure.
     */
    public static void init(String rustoreKay) {
        try {
            Logger.d(TAG, "initRuStoreSdk");
            Class<?> classRuStore = getThirdRuStoreUtil();
            if (classRuStore == null) {
                return;
            }
            @SuppressLint("PrivateApi") Method method = classRuStore.getDeclaredMethod("initSdk", String.class);
            method.invoke(classRuStore, rustoreKay);
        } catch (Throwable ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Returns the module's BaseThird implementation class, or null when it is not on the
     * classpath. The raw-typed assignment does not check the subtype at runtime.
     */
    public static Class<? extends BaseThird> getThirdRuStore(){
        Class<? extends BaseThird> thirdRuStore = null;
        try {
            Logger.d(TAG, "getThirdRuStore");
            Class tmpRuStore = Class.forName("com.ralsatec.global.third.rustore.ThirdRuStore");
            thirdRuStore = tmpRuStore;
        }catch (ClassNotFoundException e){
            Logger.d(TAG, "getThirdRuStore...return null");
        } catch (Throwable e) {
            //do nothing
        }

        return thirdRuStore;
    }

    /**
     * Loads the helper class whose static methods init and queryPurchasesAsync call. Null means
     * the module is absent, and both callers treat that as "do nothing".
     */
    public static Class<?> getThirdRuStoreUtil() {
        Class tmpRuStoreUtil = null;
        try {
            Logger.d(TAG, "getThirdRuStoreUtil");
            tmpRuStoreUtil = Class.forName("com.ralsatec.global.third.rustore.ThirdRuStoreUtil");
        } catch (ClassNotFoundException ce) {
            Logger.d(TAG, "getThirdRuStoreUtil...return null");
        } catch (Throwable e) {
            //do nothing
        }
        return tmpRuStoreUtil;
    }

    /**
     * Calls the module's static queryPurchasesAsync(Context). Nothing is returned here, and any
     * reflection error is logged and swallowed.
     */
    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "RuStore..startQueryTimer");
            Class<?> classRuStore = getThirdRuStoreUtil();
            if (classRuStore == null) {
                return;
            }
            @SuppressLint("PrivateApi") Method method = classRuStore.getDeclaredMethod("queryPurchasesAsync", Context.class);
            method.invoke(classRuStore, context);
        } catch (Throwable ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * Reads the flag written by saveRuStoreEnableStatus. Only the exact string "true" enables the
     * channel, so a missing or empty value, or something like "TRUE", gives false.
     */
    public static boolean rustorePayStatusEnable(Context context) {
        String payStatus = ConfigUtil.readConfigFromSharedPreferences(context, Constants.SDK_PAY_RUSTORE_PAY_STATUS);
        if (!TextUtils.isEmpty(payStatus)) {
            return "true".equals(payStatus);
        }
        return false;
    }

    /**
     * Only ever stores "true"; this class has no method that turns the flag off again.
     */
    public static void saveRuStoreEnableStatus(Context context) {
        ConfigUtil.writeConfig2SharedPreferences(context, Constants.SDK_PAY_RUSTORE_PAY_STATUS, "true");
    }

    /**
     * rustore支付成功, 通知服务端消费商品
     * @param param 参数
     */
    public static void verifyRuStoreReceipts(final Context context, HashMap<String, Object> param, final IResultListener listener) {
        // Posts param asynchronously to the order-notification URL. The listener gets "success"
        // when the server's Result code is 0, the server message for any other code, or the error
        // text when the request fails.
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.NOTIFY_RUSTORE_ORDER.url(), param, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                // Gives the handler a fresh Result instance for this response.
                return new Result();
            }

            @Override
            public void onFailure(int code, String err) {
                Logger.d(TAG, "verifyRuStoreReceipts onFailure code=" + code + ", err=" + err);
                // The listener is used without a null check, so callers must pass a non-null one.
                listener.onRet(err);
            }

            @Override
            public void onSuccess(Result data, boolean isFind) {
                Logger.d(TAG, "verifyRuStoreReceipts onSuccess code=" + data.getCode() + ", msg=" + data.getMsg());
                // Code 0 is the only success value. For example, code 1001 with msg "order not
                // found" hands "order not found" to the listener.
                if (data.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet(data.getMsg());
                }
            }
        });
    }
}

/*
 * Gives the core SDK reflective access to an optional payment module, so the core does not depend
 * on it at compile time. Class lookups return null when the module is absent, and
 * queryPurchasesAsync then does nothing. Reflection errors are only logged. A shared-preferences
 * flag marks the channel as enabled. verifySamsungReceipts sends a completed purchase to the
 * server and reduces the reply to a single string for the listener.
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

public class SamsungUtil {
    private static final String TAG = "hgsdk." + SamsungUtil.class.getSimpleName();

    /**
     * Resolves the module's BaseThird subclass by name. It returns null when the class is absent;
     * other Throwables are swallowed with no log.
     */
    public static Class<? extends BaseThird> getThirdSamsung(){
        Class<? extends BaseThird> thirdSamsung = null;
        try {
            Logger.d(TAG, "getThirdSamsung");
            Class tmpSamsung = Class.forName("com.ralsatec.global.third.samsung.ThirdSamsung");
            thirdSamsung = tmpSamsung;
        }catch (ClassNotFoundException e){
            Logger.d(TAG, "getThirdSamsung...return null");
        } catch (Throwable e) {
            //do nothing
        }

        return thirdSamsung;
    }

    /**
     * Resolves the helper class used by queryPurchasesAsync. Callers must handle null, which means
     * the module is not packaged.
     */
    public static Class<?> getThirdSamsungUtil() {
        Class tmpSamsungUtil = null;
        try {
            Logger.d(TAG, "getThirdSamsungUtil");
            tmpSamsungUtil = Class.forName("com.ralsatec.global.third.samsung.ThirdSamsungUtil");
        } catch (ClassNotFoundException ce) {
            Logger.d(TAG, "getThirdSamsungUtil...return null");
        } catch (Throwable e) {
            //do nothing
        }
        return tmpSamsungUtil;
    }

    /**
     * Reflectively calls the helper's static queryPurchasesAsync(Context). If the class is
     * missing, it returns silently. Any failure, including an exception raised inside the target,
     * is logged with its message only.
     */
    public static void queryPurchasesAsync(Context context) {
        try {
            Logger.d(TAG, "samsung..startQueryTimer");
            Class<?> classSamsung = getThirdSamsungUtil();
            if (classSamsung == null) {
                return;
            }
            @SuppressLint("PrivateApi") Method method = classSamsung.getDeclaredMethod("queryPurchasesAsync", Context.class);
            method.invoke(classSamsung, context);
        } catch (Throwable ex) {
            Logger.d(TAG, ex.getMessage());
        }
    }

    /**
     * True only when the stored value is exactly "true"; an unset flag reads as disabled.
     */
    public static boolean samsungPayStatusEnable(Context context) {
        String payStatus = ConfigUtil.readConfigFromSharedPreferences(context, Constants.SDK_PAY_SAMSUNG_PAY_STATUS);
        if (!TextUtils.isEmpty(payStatus)) {
            return "true".equals(payStatus);
        }
        return false;
    }

    //保存三星支付状态
    public static void saveSamsungEnableStatus(Context context) {
        // Sets the same preference key that samsungPayStatusEnable reads. Nothing in this class
        // resets it to false.
        ConfigUtil.writeConfig2SharedPreferences(context, Constants.SDK_PAY_SAMSUNG_PAY_STATUS, "true");
    }

    /**
     * 三星支付成功, 通知服务端消费商品
     * @param param 参数
     */
    public static void verifySamsungReceipts(final Context context, HashMap<String, Object> param, final IResultListener listener) {
        // Asynchronous POST of param to the order-notification URL. Callbacks translate the
        // outcome into a single string for the listener.
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.NOTIFY_SAMSUNG_ORDER.url(), param, new ResponseHandler<Result>() {
            @Override
            public Result getResponseResultObject() {
                return new Result();
            }

            @Override
            public void onFailure(int code, String err) {
                Logger.d(TAG, "verifySamsungReceipts onFailure code=" + code + ", err=" + err);
                // A transport failure hands the raw error text to the listener, and the code is
                // only logged. The listener must not be null.
                listener.onRet(err);
            }

            @Override
            public void onSuccess(Result data, boolean isFind) {
                Logger.d(TAG, "verifySamsungReceipts onSuccess code=" + data.getCode() + ", msg=" + data.getMsg());
                // Server code 0 maps to "success"; any other code forwards the server's message.
                // For example, code 2 with msg "invalid receipt" yields "invalid receipt".
                if (data.getCode() == 0) {
                    listener.onRet("success");
                } else {
                    listener.onRet(data.getMsg());
                }
            }
        });
    }
}

/*
 * Gives JavaScript in a WebView a bridge to the SDK: it reads config and user values, AES-encrypts
 * parameter strings, forwards analytics events, stores key/value pairs in named SharedPreferences
 * files, opens the activities page and starts a third-party account binding. Each
 * @JavascriptInterface method is called from page script on a WebView bridge thread, not the UI
 * thread. The held Activity is re-read from the weak reference on every use, and the application
 * context stands in for it in the storage methods. Binding runs asynchronously: a one-shot
 * listener is registered before the bind call, and it later pushes the result into the page
 * through the stored WebView.
 */
package com.pelnemex.sdk.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.misaza.time.wallet.basiclib.preference.BasiclibPreference;
import com.misaza.time.wallet.basiclib.util.AESCipher;
import com.misaza.time.wallet.basiclib.util.KeyManager;
import com.pelnemex.sdk.DevCodeProvider;
import com.pelnemex.sdk.activity.ActivitiesActivity;
import com.pelnemex.sdk.data.ActivityParams;
import com.pelnemex.sdk.data.Consts;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.mgr.SDKTool;
import com.pelnemex.sdk.util.Logger;
import com.pelnemex.sdk.util.analytics.AnalyticsTracker;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptInterface {
    /**
     * Fallback context for the storage methods when the activity has been collected; the
     * application context lives as long as the process.
     */
    private Context appContext;
    /**
     * Held weakly so the bridge, which the WebView keeps alive, does not pin the activity; callers
     * check get() for null before use.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Used only to call back into page script with binding results.
     */
    private WebView webView;

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.appContext = activity.getApplicationContext();
        this.activityRef=new WeakReference<>(activity);
        this.webView=webView;
    }

    @JavascriptInterface
    public String jsGetToken() {
        logDebug("token requested");
        return SdkConfig.getToken();
    }
    @JavascriptInterface
    public String jsGameId() {
        logDebug("GameId==" + SDKTool.getInstance().getMconfig().getmProductId());
        return SDKTool.getInstance().getMconfig().getmProductId();
    }

    @JavascriptInterface
    public String jsProjectId() {
        logDebug("projectId==" + SDKTool.getInstance().getMconfig().getmProjectId());
        return SDKTool.getInstance().getMconfig().getmProjectId();
    }

    @JavascriptInterface
    public String jsDevCode() {
        logDebug("devCode==" + DevCodeProvider.getDevCode());
        return DevCodeProvider.getDevCode();
    }

    @JavascriptInterface
    public String jsLanguage() {
        logDebug("language==" + Consts.language);
        return Consts.language;
    }

    @JavascriptInterface
    public boolean isNewUser() {
        logDebug("newUser==" + SdkConfig.isNewUser());
        return SdkConfig.isNewUser();
    }

    @JavascriptInterface
    public int jsLoginType() {
        logDebug("LoginType==" + SdkConfig.getLoginType());
        return SdkConfig.getLoginType();
    }

    @JavascriptInterface
    public String jsGetSecret(String params) {
        return jsGetSecretInner(params);
    }

    @JavascriptInterface
    public String jsAesParamMap(Map<String, String> params) {
        // Flattens the map with the request builder's serializer so the encrypted text has the
        // same layout as a request body.
        String serializedParams = AESEncryptRequestBuilder.params2String(params);
        return jsGetSecretInner(serializedParams);
    }

    /**
     * Both calls use the same input and the key from KeyManager; the second result is the one
     * returned. Each listed crypto exception is printed and leads to the empty-string return
     * below.
     */
    private String jsGetSecretInner(String serializedParams) {
        try {
            logDebug("params received");
            AESCipher.getInstance();
            String results1 = AESCipher.aesEncryptString(serializedParams, KeyManager.getInstance().getsTradeKey());
            logDebug("devCode==" + results1.getBytes());
            AESCipher.getInstance();
            String results = AESCipher.aesEncryptString(serializedParams, KeyManager.getInstance().getsTradeKey());
            byte[] mybyte = results.getBytes();

            return new String(mybyte);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty string is the only failure signal the page receives, since exceptions are
        // caught here.
        return "";
    }

    /**
     * 处理 JavaScript 发送的事件记录请求
     *
     * @param packageName 包名
     * @param event       事件名称
     * @param info        未使用
     */
    @JavascriptInterface
    public void jsLogEvent(String packageName, String event, String info) {

        Logger.debug("logEvent==", "packageName==" + packageName + "--event==" + event);
        // Events are dropped without notice once the activity is gone; the info argument is never
        // forwarded.
        if (activityRef.get() != null) {
            AnalyticsTracker.getInstance().logEvent(activityRef.get(), packageName, event);
        }
    }


    // 将当前用户标记为非新用户并保存状态
    @JavascriptInterface
    public void jsUpdateNewUser() {
        if (activityRef.get() != null) {
            SdkConfig.setNewUser(false);
        }
        SdkConfig.getInstance().saveState(activityRef.get());
    }


    @JavascriptInterface
    public String jsGetUserCode() {
        return SdkConfig.getInstance().getUserInfo().getUserCode();
    }

    private void logDebug(String content) {
        Logger.debug("JS_LOG===", content);
    }

    @JavascriptInterface
    public void jsClearLoginState(int errCode) {
        // Only code 402 clears the login; any other code is ignored. The emptied object is then
        // saved so the cleared state also holds after a restart.
        if (errCode == 402) {
            SdkConfig.getInstance().getLoginData().clear();
            BasiclibPreference.getInstance().saveLoginData(SdkConfig.getInstance().getLoginData());
        }
    }

    /**
     * 保存值到指定的 SharedPreferences
     *
     * @param scopedName SharedPreferences 名称
     * @param key        键
     * @param value      值
     * @return 0 成功，1 提交失败，-1 参数无效，-2 没有可用的 Context
     */
    @JavascriptInterface
    public int jsSaveScopedValue(String scopedName, String key, String value) {
        // A null or empty file name or key returns -1 before any storage is touched; a null value
        // is allowed, and putString with null removes the key.
        if (TextUtils.isEmpty(scopedName) || TextUtils.isEmpty(key)) {
            return -1;
        }
        Activity activity = activityRef.get();
        if (activity == null && appContext == null) {
            // 没有可用的 Context
            return -2;
        } else {
            // The activity is preferred, but either context opens the same app-private file for a
            // given name.
            SharedPreferences preferences = (activity != null ? activity : appContext)
                .getSharedPreferences(scopedName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and reports the outcome, so the page gets 0 or 1 from
            // the actual write.
            return editor.commit() ? 0 : 1;
        }
    }

    /**
     * Returns null for bad input, no context or an absent key; getString throws ClassCastException
     * if the stored value is not a string.
     */
    @JavascriptInterface
    public String jsGetScopedValue(String scopedName, String key) {
        if (TextUtils.isEmpty(scopedName) || TextUtils.isEmpty(key)) {
            return null;
        }
        Activity a = activityRef.get();
        if (a == null && appContext == null) {
            // 没有可用的 Context
            return null;
        } else {
            SharedPreferences spref = (a != null ? a : appContext)
                .getSharedPreferences(scopedName, Context.MODE_PRIVATE);
            System.out.println("scopedName=" + scopedName + ";map#" + spref.getAll().toString());
            if (!spref.contains(key)) {
                return null;
            }
            return spref.getString(key, null);
        }
    }

    /**
     * The error codes come back as Integer objects, so -1 or -2 cannot be told apart from a stored
     * integer of the same value. A missing key yields initValue unchanged.
     */
    @JavascriptInterface
    public Object jsGetScopedValue(String scopedName, String key, Object initValue) {
        if (TextUtils.isEmpty(scopedName) || TextUtils.isEmpty(key)) {
            return -1;
        }
        Activity a = activityRef.get();
        if (a == null && appContext == null) {
            // 没有可用的 Context
            return -2;
        } else {
            SharedPreferences spref = (a != null ? a : appContext)
                .getSharedPreferences(scopedName, Context.MODE_PRIVATE);
            if (!spref.contains(key)) {
                return initValue;
            }
            // Reading through getAll returns the value in its stored type, such as Integer or
            // Boolean, instead of requiring a string.
            return spref.getAll().get(key);
        }
    }

    /**
     * 清空本地化保存的键值对数据
     *
     * @return 0 成功，1 提交失败，-1 参数无效，-2 没有可用的 Context
     */
    @JavascriptInterface
    public int jsClearScopedValues(String scopedName) {
        if (TextUtils.isEmpty(scopedName)) {
            return -1;
        }
        Activity a = activityRef.get();
        if (a == null && appContext == null) {
            // 没有可用的 Context
            return -2;
        } else {
            SharedPreferences spref = (a != null ? a : appContext).getSharedPreferences(scopedName, Context.MODE_PRIVATE);
            // Removes every key in the named file; other files are untouched.
            return spref.edit().clear().commit()
                ? 0
                : 1;
        }
    }

    @JavascriptInterface
    public String jsHasTradePwd() {
        // Returned as the strings "1" or "0" rather than a boolean.
        return SdkConfig.getInstance().getUserInfo().hasTradePwd() ? "1" : "0";
    }

    @JavascriptInterface
    public void jsH5HasTradePwd(String has) {
        try {
            // Only "0" and "1" change the flag; other numbers are ignored and non-numeric text is
            // caught and printed.
            int i = Integer.parseInt(has);
            if (i == 0 || i == 1) {
                SdkConfig.setHasTradePwd(i == 1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示活动页面
     *
     * @param userCode    用户编码
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param userAddress 用户地址
     */
    @JavascriptInterface
    public void showActivity(String userCode, String startTime, String endTime, String userAddress) {
        // The times are written into the shared ActivityParams object, so later readers of
        // SdkConfig see them; userCode and userAddress go only into the URL.
        ActivityParams params = SdkConfig.getInstance().getActivityParams();
        params.setStartTime(startTime);
        params.setEndTime(endTime);

        Activity a = activityRef.get();
        if (a != null) {
            // Values are appended as given, for example userCode "U1" and userAddress "A" add
            // "&userAddress=A&userCode=U1" after the configured activity URL.
            ActivitiesActivity.start(a,SdkConfig.getActivityUrl() + "&userAddress=" + userAddress + "&userCode=" + userCode + "&activityId=" + SdkConfig.getActivityId() + "&gameId=" + SDKTool.getInstance().getMconfig().getmProductId() + "&projectId=" + SDKTool.getInstance().getMconfig().getmProjectId());
        }
    }

    @JavascriptInterface
    public int jsHavePassword() {
        return SdkConfig.getInstance().getLoginData().getHaveLoginPassword();
    }


    @JavascriptInterface
    public String jsBindingThirdPartyAccount(String loginType) {
        // Returns null for a null type and for any code other than 8, 10, 1 or 2.
        if (loginType == null) {
            Logger.debug("jsInterface", "loginType is null");
            return null;
        }
        int lt = Integer.parseInt(loginType);
        if (lt != 8
                && lt != 10
                && lt != 1
                && lt != 2) {
            Logger.debug("jsInterface", "unknown loginType");
            return null;
        }
        if (activityRef.get() != null) {
            // The listener must be set before bind so the result has a receiver; it removes itself
            // after the first result, so one bind gives one page callback.
            SDKTool.getInstance().setJsBindThirdListener(new JsBindThirdListener() {
                @Override
                public void onResult(int code, String msg) {
                    Map<String, Object> results = new HashMap<>();
                    results.put("success", code);
                    results.put("message", msg);
                    // For code 0 and message "ok" the page runs
                    // getTirdpatyLoginResults({"success":0,"message":"ok"}); key order in the JSON
                    // text may vary because the source is a HashMap.
                    JSONObject jsonObject = new JSONObject(results);
                    String jsonString = jsonObject.toString();
                    webView.evaluateJavascript("javascript:getTirdpatyLoginResults(" + jsonString + ")", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            logReceivedValue((String) value);
                        }

                        public void logReceivedValue(String s) {
                            Logger.debug("JS_LOG===", "onReceiveValue ");
                        }
                    });
                    SDKTool.getInstance().setJsBindThirdListener(null);
                }
            });
            SDKTool.getInstance().bind(activityRef.get(), lt);
        } else {
            Logger.debug("jsInterface", "where is activity?");
            return null;
        }
        // Tells the page that the real outcome arrives later through getTirdpatyLoginResults; null
        // means the request was refused.
        return "wait for response";
    }

    @JavascriptInterface
    public String jsSupportLoginTypes() {
        // Each switch equal to 1 adds its fixed code; with only the second and fifth switches on,
        // the result is "[2,10]".
        JSONArray output = new JSONArray();
        if (SdkConfig.getInstance().getLoginSwitches().getFacebook() == 1) {
            output.put(1);
        }
        if (SdkConfig.getInstance().getLoginSwitches().getGoogle() == 1) {
            output.put(2);
        }
        if (SdkConfig.getInstance().getLoginSwitches().getVisitor() == 1) {
            output.put(3);
        }
        if (SdkConfig.getInstance().getLoginSwitches().getTwitter() == 1) {
            output.put(8);
        }
        if (SdkConfig.getInstance().getLoginSwitches().getLine() == 1) {
            output.put(10);
        }
        if (SdkConfig.getInstance().getLoginSwitches().getPassword() == 1) {
            output.put(11);
        }
        return output.toString();
    }


    @JavascriptInterface
    public int jsLoginPasswordCompleted() {
        // Changes the in-memory login data only; nothing is saved here, and the return value is
        // always 1.
        SdkConfig.getInstance().getLoginData().setLoginType(11);
        SdkConfig.getInstance().getLoginData().setHaveLoginPassword(1);
        return 1;
    }


    @JavascriptInterface
    public void jsToLocalLoginPasswordChanged() {
        Logger.info("JS_LOG===", "call jsToLocalLoginPasswordChanged");
        // Stores the flag in preferences so it persists after this call returns.
        BasiclibPreference.getInstance().saveNeedReLogin(true);
    }

    @JavascriptInterface
    public String jsSource() {
        return "android";
    }

    @JavascriptInterface
    public String jsVersion() {
        return "1.0.0";
    }
}

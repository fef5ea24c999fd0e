/*
 * Exposes the SDK's public entry points as static methods that mostly check arguments, send
 * tracking events and hand off to login, binding, payment, sharing, device-ID and language
 * helpers. One shared Config instance is filled by init through initConfiguration and passed into
 * every LoginUtils.startLogin call. Several methods check that Config with checkValidateConfig
 * before acting. Listeners are stored on the Global singleton so that the activities started later
 * can report results. init, accountCancellation, startPay and startXsollaPay run on the main
 * thread, and FreqUtil throttles the first three. For lineShare and twitterShare, the
 * storage-permission flow is spread over requestSharePermission, onRequestPermissionsResult,
 * retryRequestPermission and showSettingPrompt, which share two static fields and a bitmap saved
 * in Global.
 */
package com.ralsatec.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.bean.LogBean;
import com.ralsatec.global.bean.ShareInfo;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.deep.BSchemeHelper;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalInit;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.listener.IBridgeListener;
import com.ralsatec.global.listener.IDataEventListener;
import com.ralsatec.global.listener.IPermissionsPromptListener;
import com.ralsatec.global.listener.IProtocolListener;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.listener.LoginDlgShowListener;
import com.ralsatec.global.manager.InitManager;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.manager.UserManager;
import com.ralsatec.global.oversea.LogTable;
import com.ralsatec.global.pc.GooglePC;
import com.ralsatec.global.reflect.AptoideUtil;
import com.ralsatec.global.reflect.DiscordUtil;
import com.ralsatec.global.reflect.FBUtil;
import com.ralsatec.global.reflect.FirebaseUtil;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.reflect.HmsUtil;
import com.ralsatec.global.reflect.InstagramUtil;
import com.ralsatec.global.reflect.KaKaoUtil;
import com.ralsatec.global.reflect.LunoLoftUtil;
import com.ralsatec.global.reflect.MtsUtil;
import com.ralsatec.global.reflect.OPPOUtil;
import com.ralsatec.global.reflect.OneStoreUtil;
import com.ralsatec.global.reflect.RuStoreUtil;
import com.ralsatec.global.reflect.TapTapUtil;
import com.ralsatec.global.reflect.TikTokUtil;
import com.ralsatec.global.reflect.TwitterUtil;
import com.ralsatec.global.reflect.VivoUtil;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.newui.KFActivity;
import com.ralsatec.global.utils.Asserts;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.CurrentActivityUtil;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.FullBuryUtil;
import com.ralsatec.global.utils.ImageDownloader;
import com.ralsatec.global.utils.JumpAppUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;
import com.ralsatec.global.utils.MultiLanguageUtils;
import com.ralsatec.global.utils.ProtocolUtil;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.SPUtil;
import com.ralsatec.global.utils.SwitchAccountUtils;
import com.ralsatec.global.utils.cache.GoogleIDLocalUtils;
import com.ralsatec.global.utils.cache.GoogleIDUtils;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全球SDK核心业务静态管理类
 * 负责初始化SDK配置、用户账号管理及支付调用
 */
public final class SDKManager {
    /**
     * Request codes whose lower 16 bits are passed to requestPermissions and matched in
     * onRequestPermissionsResult; they must differ from each other and from any code the host app uses.
     */
    public static final int LINE_REQUEST_CODE = 887569;
    /**
     * Masked like the code above: 889143 & 0xFFFF gives 37175, the value actually sent with the
     * request and compared in onRequestPermissionsResult. The line-share code masks to 35601, so
     * the two stay distinct after masking.
     */
    public static final int TWITTER_REQUEST_CODE = 889143;

    /**
     * Resolves to "hgsdk.SDKManager". Only the android.util.Log calls in init and
     * accountCancellation use it; other methods log through Logger or the literal tag "hgsdk".
     */
    private static final String TAG = "hgsdk." + SDKManager.class.getSimpleName();

    /**
     * The single Config shared across the SDK. initConfiguration copies the caller's settings into
     * it, getConfig returns this same object, and the login, bind and pay paths read it, so init
     * should fill it before those run.
     */
    private final static Config mConfig;

    static {
        // Created in the static initializer so mConfig is never null, even before init. Until
        // initConfiguration copies values in, it holds whatever a freshly built Config contains.
        mConfig = new Config();
    }

    /**
     * Records whether the second "retry" permission dialog has already been shown in the current
     * share flow. requestSharePermission and showSettingPrompt reset it to false, and the retry
     * dialog's confirm button sets it to true. retryRequestPermission reads it to choose between
     * asking again and showing the settings prompt.
     */
    private static boolean mRetryRequestPermission = false;
    /**
     * Holds the listener from the latest requestSharePermission call that is reused later:
     * showSettingPrompt's dismiss handler reports 0 to it. Nothing here clears it after the flow
     * ends.
     */
    private static IPermissionsPromptListener mPermissionsPromptListener = null;

    /**
     * 显示协议弹窗
     *
     * @param activity activity
     * @param type     协议类型
     * @return 显示弹窗的结果: true显示，false不显示
     */
    public static boolean ShowProtocolDialog(Activity activity, String type) {
        // Returns whatever ProtocolUtil decides. No thread switch and no login check happen at
        // this level.
        return ProtocolUtil.ShowProtocolDialogInternal(activity, type);
    }

    /**
     * 注销账号
     * 打开webview显示账号注销页面
     *
     * @param activity activity
     */
    public static void accountCancellation(final Activity activity) {
        // Posted to the main thread because the body shows toasts and starts an activity.
        CommonUtils.runOnMainThread(activity, () -> {
            // When FreqUtil reports this call as too soon, the method returns before anything else
            // runs, including the tracking point below.
            if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.DeleteAccount)) {
                Log.d(TAG, "invalid accountCancellation time");
                return;
            }

            DataAnalyzeUtils.buriedPoint(activity, "g_click_close_account"
                    , "0", "", "");
            // A session is required. Without a login result the user sees the LOGIN_FIRST tip and
            // no page opens.
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult == null) {
                //请先登录
                CommonUtils.showCustomToast(activity, ErrorCode.LOGIN_FIRST.getCodeAndTip(activity));
                return;
            }
            // The deletion page address comes from Global. A null or empty value stops here with
            // the LOGOUT_URL_EMPTY tip.
            String accountUrl = Global.getInstance().getLogoutUrl();
            if ((TextUtils.isEmpty(accountUrl))) {
                CommonUtils.showCustomToast(activity,
                        ErrorCode.LOGOUT_URL_EMPTY.getCodeAndTip(activity));
                return;
            }
            // Set before the web activity starts, so any code reading
            // ConstantUtils.sIsAutoAccountDelete afterwards sees true. Nothing in this method
            // resets it.
            ConstantUtils.sIsAutoAccountDelete = true;
            Intent uCenterIntent = new Intent();
            uCenterIntent.setClass(activity, CustomWebActivity.class);
            activity.startActivity(uCenterIntent);
        });
    }

    /**
     * 账号密码登录
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void accountPasswordLogin(Activity activity, OnResultListener listener) {
        Logger.d("suidLogin startLogin");
        // Passes mode 6 with sub-type 0 and the shared config. LoginUtils interprets the mode and
        // reports through listener.
        LoginUtils.startLogin(activity, mConfig, 6, 0, listener);
    }

    /**
     * 取消账号注销
     *
     * @param mContext                     上下文
     * @param resultListener              OnResultListener回调
     */
    public static void accountUnCancellation(Context mContext, final OnResultListener resultListener) {
        Logger.d("accountUnCancellation...");
        // Without a listener there is nothing to report to, so no request is sent at all.
        if (resultListener == null) {
            Logger.d("accountUnCancellation...null onResultListener");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Prefers the current login result and falls back to getOurLoginResult. The access token
        // of whichever result is used is what the server receives.
        LoginResult loginResult = Global.getInstance().getLoginResult();
        if (loginResult == null) {
            Logger.d("accountUnCancellation...loginResult..null..get..our");
            loginResult = Global.getInstance().getOurLoginResult();
        }
        // The request body is {accessToken, type: 1}. It is posted asynchronously to the
        // ACTION_LOGOUT address, and the answer arrives in the handler below.
        map.put("accessToken", loginResult.getAccessToken());
        map.put("type", 1);

        ConnectionUtils.doAsyncPostRequest(mContext
                , URLConstants.URL.ACTION_LOGOUT.url()
                , map
                , new ResponseHandler<Result>() {
                    @Override
                    public Result getResponseResultObject() {
                        // Gives ResponseHandler an empty Result object to fill from the response.
                        return new Result();
                    }

                    @Override
                    public void onFailure(int i, String t) {
                        // A transport or parse failure is reported to the listener as code -2 with
                        // the handler's message text.
                        Logger.d("accountUnCancellation...onFailure.." + t);
                        UserManager.onResult(resultListener,
                                -2, t);
                    }

                    @Override
                    public void onSuccess(Result result, boolean b) {
                        Logger.d("accountUnCancellation...onSuccess.."
                                + result.getCode() + " msg:" + result.getMsg());
                        // Server code 0 maps to (0, "success"); any other code maps to (-2, server
                        // message). For example, a response with code 5 and message "expired"
                        // yields (-2, "expired").
                        if (result.getCode() == 0) {
                            UserManager.onResult(resultListener,
                                    0, "success");
                        } else {
                            UserManager.onResult(resultListener,
                                    -2, result.getMsg());
                        }
                        // This tracking point is sent for every successful HTTP response,
                        // including ones where the server returned a nonzero code.
                        DataAnalyzeUtils.buriedPoint(mContext,
                                "g_close_account_finish", "2",
                                "1", "success");
                    }
                });
    }

    /**
     * 自动登录
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     * @deprecated 请使用quickLogin
     */
    @Deprecated
    public static void autoLogin(Activity activity, final OnResultListener listener) {
        Logger.d("auto startLogin");
        // Same path as quickLogin, but with mode 3 instead of 4.
        LoginUtils.startLogin(activity, mConfig, 3, 0, listener);
    }

    /**
     * 绑定Facebook账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void bindFacebook(Activity activity,
                                    OnResultListener listener) {
        // Bind type 1 goes through startBind's no-UI overload. bindGoogle, bindTwitter and
        // bindLine do the same with types 2, 5 and 8.
        startBind(activity, 1, listener);
    }

    /**
     * 绑定谷歌账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void bindGoogle(Activity activity,
                                  OnResultListener listener) {
        startBind(activity, 2, listener);
    }

    /**
     * 绑定Line账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void bindLine(Activity activity,
                                OnResultListener listener) {
        startBind(activity, 8, listener);
    }

    /**
     * 绑定Twitter账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void bindTwitter(Activity activity,
                                   OnResultListener listener) {
        startBind(activity, 5, listener);
    }

    public static void bindWithEmail(final Activity act, String emailString, String pwdString, String token, final OnResultListener listener) {
        // Returns silently when either the activity or the listener is null, so such a caller
        // receives no error callback.
        if (act == null || listener == null) return;
        Logger.d("SDKManager bind account with email:" + emailString);
        LoginNoUIManager.bindAccountWithEmail(act, emailString, pwdString, token, listener);
    }

    public static void bindWithThirdChannel(Activity activity, int thirdType, final OnResultListener listener) {
        // Only a null listener stops this call; the activity is passed on without a check.
        if (listener == null) return;
        Logger.d("SDKManager bind account with third channel .type:" + thirdType);
        LoginNoUIManager.bindAccountWithThird(activity, thirdType, listener);
    }

    public static void changeBindEmail(final Activity act, String oldEmail, String newEmail, String code, final OnResultListener listener) {
        // Unlike the bind methods above, no null check is made here. LoginNoUIManager receives
        // every argument as given.
        Logger.d("SDKManager changeBindEmail.oldEmail:" + oldEmail + " newEmail:" + newEmail + " code:" + code);
        LoginNoUIManager.changeBindEmail(act, oldEmail, newEmail, code, listener);
    }

    /**
     * 语言变更调用
     *
     * @param languageStatus 语言状态
     */
    public static void changeLanguage(Context context, int languageStatus) {
        Logger.d("out..changeLanguage...languageStatus:" + languageStatus);
        // Raised before setLanguage runs, so any MultiLanguageUtils code reading outChangeLanguage
        // during or after the change sees true. This method never lowers it.
        MultiLanguageUtils.outChangeLanguage = true;
        MultiLanguageUtils.setLanguage(context, languageStatus);
    }

    /**
     * 获取当前账号绑定状态
     *
     * @param act      上下文activity
     * @param listener OnResultListener回调
     */
    public static void checkBindStatus(final Activity act, final OnResultListener listener) {
        // A null listener ends the call before the bind-status query.
        if (listener == null) return;
        Logger.d("SDKManager check bind status ...");
        LoginNoUIManager.queryAccountBindStatus(act, listener);
    }

    public static boolean checkCacheAccount(Activity activity) {
        // True when LoginUtils finds a most recent SDK user in the login history for this
        // activity, and false when it returns null.
        return LoginUtils.getHistoryLatestLoginSdkUser(activity) != null;
    }

    public static void clearData(Activity activity) {
        // Both calls are keyed by the game id currently held in Global, so only that game's stored
        // config and stored login SUID are cleared.
        ConfigUtil.clear(activity, Global.getInstance().getGameId());
        ConfigUtil.clearLoginSuid(activity, Global.getInstance().getGameId());
    }

    /**
     * 预请求
     *
     * @param context context
     */
    public static void doNetworkInitRequest(Context context) {
        InitManager.doInitForCache(context);
    }

    public static void emailLoginWithCode(final Activity act, String email, String code, final OnResultListener listener) {
        Logger.d("no ui  email login with code ");
        // All four email helpers call LoginUtils.startLogin with mode 11, sub-type 16 and five
        // string extras. Here the extras are "0", the email, an empty string, the code and "0".
        LoginUtils.startLogin(act, mConfig, 11, 16, listener, "0", email, "", code, "0");
    }

    public static void emailLoginWithCodeSupportSetPassword(final Activity act, String email, String code, final OnResultListener listener) {
        Logger.d("no ui  email login with code support set pwd");
        // Differs from emailLoginWithCode only in the third extra: "v2" instead of an empty
        // string.
        LoginUtils.startLogin(act, mConfig, 11, 16, listener, "0", email, "v2", code, "0");
    }

    public static void emailLoginWithPWD(final Activity act, String email, String pwd, final OnResultListener listener) {
        Logger.d("no ui  email login with password");
        // Password variant: the extras are "1", the email, the password, an empty fourth slot and
        // "0".
        LoginUtils.startLogin(act, mConfig, 11, 16, listener, "1", email, pwd, "", "0");
    }

    public static void emailLoginWithPWDSecurity(final Activity act, String email, String pwd, String uid, final OnResultListener listener) {
        Logger.d("no ui  email login with password security");
        // Same as emailLoginWithPWD, except uid fills the fourth slot and the last extra is "1".
        LoginUtils.startLogin(act, mConfig, 11, 16, listener, "1", email, pwd, uid, "1");
    }

    public static void emailResetPWD(Activity act, String pwdString, String emailString, String uid, int mType, final IStatusListener listener) {
        Logger.d("SDKManager email reset pwd ...");
        // The log line is written first, but a null listener still ends the call before any
        // request.
        if (listener == null) return;
        LoginNoUIManager.resetEmailPassword(act, emailString, pwdString, uid, mType, listener);
    }

    public static void emailVerify(final Activity act, String emailString, String uid, final OnResultListener listener) {
        Logger.d("SDKManager email verify code...email:" + emailString + " code:" + uid);
        // A null listener means no verification request is sent.
        if (listener == null) return;
        LoginNoUIManager.verifyEmailAndCode(act, emailString, uid, listener);
    }

    private static void executeShare(final Activity act, ShareInfo shareInfo,
                                     OnResultListener listener) {
        // The platform code selects the share helper. Every helper receives the same ShareInfo
        // object and the same listener.
        int platform = shareInfo.getPlatform();
        switch (platform) {
            case 30002://脸书
                FBUtil.share(act, shareInfo, listener);
                break;
            case 30003: // 推特好友
                TwitterUtil.shareTwitterFriends(act, shareInfo, listener);
                break;
            case 30004://推特
                TwitterUtil.shareTwitter(act, shareInfo, listener);
                break;
            case 30005://ins
                InstagramUtil.share(act, shareInfo, listener);
                break;
            case 30006: //系统
                TikTokUtil.shareSystem(act, shareInfo, listener);
                break;
            case 30009://lunoloft
                LunoLoftUtil.share(act, shareInfo, listener);
                break;
            case 30010://kakao
                KaKaoUtil.share(act, shareInfo, listener);
                break;
            case 30011://discord
                DiscordUtil.share(act, shareInfo, listener);
                break;
            // Any other platform code falls through without a call, so the listener is never
            // invoked for it.
            default:
                break;
        }
    }

    /**
     * 获取 AppSetId
     *
     * @param context
     * @param listener
     */
    public static void getAppSetId(Context context, IResultListener listener) {
        // Goes through GoogleIDUtils with an IResultListener. getAppSetIdLocal instead uses
        // GoogleIDLocalUtils with a bridge listener that receives a String array.
        GoogleIDUtils.getAppSetId(context, listener);
    }

    /**
     * 本地 获取 AppSetId
     *
     * @param context Application Context实例
     * @param listener 回调
     */
    public static void getAppSetIdLocal(Context context, IBridgeListener<Void, String[]> listener) {
        GoogleIDLocalUtils.getAppSetId(context, listener);
    }

    public static void getBindState(final Activity activity,final OnResultListener listener) {
        // Sits outside the try block, so whatever it throws reaches the caller instead of being
        // swallowed.
        Asserts.notNull(activity, "activity");
        try {
            // If the config check or UserManager throws, the exception is dropped and the listener
            // is not called.
            LoginUtils.checkValidateConfig(mConfig);
            UserManager.getBindState(activity, listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取缓存的GAID
     *
     * @return GAID
     */
    public static String getCacheGaid() {
        return GoogleIDUtils.getCacheGAID();
    }

    public static Config getConfig() {
        // Returns the live shared instance. Changes made through it affect every later SDK call
        // that reads mConfig.
        return mConfig;
    }

    /**
     * 获取设备ID
     *
     * @param application Activity实例
     * @return 设备ID
     */
    public static String getDeviceID(Activity application) {
        return Utils.getDeviceID(application);
    }

    public static String getDeviceID(Context context, IResultListener listener) {
        return Utils.getDeviceID(context, listener);
    }

    /**
     * 本地
     *
     * @param application
     * @param columnName
     * @return
     */
    public static String getFacebookInstallReferer(Context application, String columnName) {
        return GoogleIDLocalUtils.getFacebookInstallReferer(application, columnName);
    }

    /**
     * 获取 GAID
     *
     * @param application Application Context实例
     */
    public static void getGAID(Context application, IResultListener listener) {
        // Calls GoogleIDUtils.getEncryptGAID, whereas getGAIDNew below calls
        // GoogleIDUtils.getGAID.
        GoogleIDUtils.getEncryptGAID(application, listener);
    }

    /**
     * 本地 获取 GAID
     *
     * @param application Application Context实例
     * @param listener
     */
    public static void getGAIDLocal(Context application, IBridgeListener<Void, String[]> listener) {
        GoogleIDLocalUtils.getGAID(application, listener);
    }

    public static void getGAIDNew(Context application, IResultListener listener) {
        GoogleIDUtils.getGAID(application, listener);
    }

    /**
     * 获取游戏管理协议链接地址
     *
     * @return
     */
    public static String getGameManagementAgreement() {
        return Global.getInstance().getRuleAgrUrl();
    }

    public static String getPrivacyAgreement() {
        return Global.getInstance().getPrivacyAgrUrl();
    }


    public static String getProjectId() {
        Logger.d("hgsdk", "...getProjectId");
        return Global.getInstance().getProjectId();
    }

    /**
     * 返回协议内容
     *
     * @param activity 上下文
     * @param type     回调
     */
    public static void getProtocolInfo(Context activity, IProtocolListener type) {
        ProtocolUtil.getProtocolInfoInternal(activity, type);
    }

    /**
     * 获取商品信息
     *
     * @param activity activity
     * @param goodsList 商品信息
     * @param listener 回调
     */
    public static void getSkuDetailsList(Activity activity, List<String> goodsList,
                                         ISkuDetailsListener listener) {
        // With no listener there is no way to report a result, so the method only logs an error.
        if (listener == null) {
            Logger.e("hgsdk", "getSkuDetailsList listener is null error");
            return;
        }

        // A null or empty goods list is answered with onFailed, and no query is made.
        if (goodsList == null || goodsList.size() == 0) {
            listener.onFailed("Please input goods list params");
        } else {
            GoogleUtil.getSkuDetailsList(activity, goodsList, listener);
        }
    }

    /**
     * 指定渠道类型获取商品信息
     *
     * @param activity    activity
     * @param channelType 0 google  1 huawei
     * @param goodsList   商品信息
     * @param listener    回调
     */
    public static void getSkuDetailsList(Activity activity, String channelType, List<String> goodsList,
                                         ISkuDetailsListener listener) {
        if (listener == null) {
            Logger.e("hgsdk", "getSkuDetailsList listener is null error");
            return;
        }
        if (goodsList == null || goodsList.size() == 0) {
            listener.onFailed("Please input goods list params");
        } else {
            // "0" queries through GoogleUtil and "1" through HmsUtil. Any other value leaves the
            // listener uncalled.
            if (channelType.equals("0")) {
                GoogleUtil.queryChannelSku(activity, goodsList, listener);
            } else if (channelType.equals("1")) {
                HmsUtil.querySku(activity, goodsList, listener);
            }
        }
    }

    /**
     * 获取注册用户协议链接地址
     *
     * @return
     */
    public static String getUserAgreement() {
        return Global.getInstance().getUserAgrUrl();
    }

    /**
     * These four version getters return HgSDKConfig fields unchanged.
     */
    public static String getVersionDate() {
        return HgSDKConfig.VERSION_DATE;
    }

    public static String getVersionDesc() {
        return HgSDKConfig.VERSION_CONFIG_DESC;
    }

    public static String getVersionName() {
        return HgSDKConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return HgSDKConfig.VERSION_CODE;
    }

    /**
     * SDK初始化
     *
     * @param activity Activity实例
     * @param config   Config实例
     */
    public static void init(final Activity activity, Config config) {
        // Everything inside, including the try block, runs on the main thread.
        CommonUtils.runOnMainThread(activity, () -> {
            // Calls that FreqUtil rejects for the Init window are dropped before any other check
            // or setup.
            if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.Init)) {
                Log.d(TAG, "Init too often.");
                return;
            }
            // Once GlobalInit reports that all parts are initialised, later calls return without
            // repeating setup.
            if (GlobalInit.isAllInited()) {
                Log.d(TAG, "Init has been called before...return .");
                return;
            }
            // These two run before the null assertion and outside the try block, so exceptions
            // they throw are not caught here.
            BusinessUtils.getInstance().init(activity, config);
            GooglePC.getInstance().init(activity);
            Asserts.notNull(activity, "activity");
            // The config, Logger, Firebase and tracking steps receive the application context.
            // InitManager.doInit and queryPurchasesAsync receive the activity itself.
            Context app = activity.getApplicationContext();
            TrackEvent.T(app, "g_init_start");
            // Any exception from here on skips the remaining steps and is reported through
            // TrackEvent.Te under g_init_start.
            try {
                // 配置信息初始化
                initConfiguration(app, config);
                Logger.init(app);
                if (GoogleUtil.isGooglePlayValid(app)) {
                    Logger.w(TAG, "GooglePlay is valid.");
                }
                FirebaseUtil.prepare(app);
                InitManager.doInit(activity);
                // Reads the third-party settings from the shared config that initConfiguration
                // just filled. If config was null, they are whatever mConfig already held.
                Config c = mConfig;
                Map<String, Object> o = c.getThirdConfig();
                // Each optional integration starts only when its key is present in the third-party
                // map. A missing key simply skips that integration.
                if (o.containsKey("ONE_STORE_PUBLIC_KEY")) {
                    OneStoreUtil.init(mConfig.getThirdConfig().get("ONE_STORE_PUBLIC_KEY").toString());
                }
                // This integration needs both the client id and the token. With only one of them
                // present, TapTapUtil.init is not called.
                if (o.containsKey("TAPTAP_CLIENT_ID") && o.containsKey("TAPTAP_CLIENT_TOKEN")) {
                    TapTapUtil.init(mConfig.getThirdConfig().get("TAPTAP_CLIENT_ID").toString(), mConfig.getThirdConfig().get("TAPTAP_CLIENT_TOKEN").toString());
                }
                if (o.containsKey("RUSTORE_APPLICATION_ID")) {
                    RuStoreUtil.init(mConfig.getThirdConfig().get("RUSTORE_APPLICATION_ID").toString());

                }
                if (o.containsKey("APTOIDE_PUBLIC_KEY")) {
                    AptoideUtil.init(mConfig.getThirdConfig().get("APTOIDE_PUBLIC_KEY").toString());
                }
                if (o.containsKey("TIKTOK_CLIENT_KEY")) {
                    TikTokUtil.init(mConfig.getThirdConfig().get("TIKTOK_CLIENT_KEY").toString());
                }
                // Purchases are queried only after all optional integrations have had their chance
                // to initialise.
                CommonUtils.queryPurchasesAsync(activity);
                // The end event and the Start mark below are reached only when every earlier step
                // in the try block returned normally.
                TrackEvent.T(app, "g_init_end");
                // 正常完成才记录
                GlobalInit.markInited(GlobalInit.InitType.Start);
            } catch (Exception e) {
                TrackEvent.Te(app, "g_init_start", e);
            }
        });
    }

    public static void initAGConnect(Context context) {
        HmsUtil.initAGConnect(context);
    }

    /**
     * 配置初始化
     *
     * @param app
     * @param config
     */
    public static void initConfiguration(Context app, Config config) {
        // A null config leaves everything untouched, including the GAID fetch.
        if (config != null) {
            // Starts a GAID fetch with no listener, before the config has been validated.
            GoogleIDUtils.getGAID(app, null);
            // Runs before the copy, so if it throws, mConfig and Global keep their previous state.
            LoginUtils.checkValidateConfig(config);
            Config sdkConfig = mConfig;
            // Copies into the existing shared object rather than keeping the caller's reference.
            // Any reference previously returned by getConfig therefore sees the new values.
            sdkConfig.copy(config);
            Global global = Global.getInstance();
            global.setApplicationContext(app);
            // Global receives the shared object itself, so Global and SDKManager read the same
            // settings.
            global.setConfig(sdkConfig);
            Logger.d(config.toString());
        }
    }

    public static void initLanguageConfig(Context context) {
        MultiLanguageUtils.initLanguageConfig(context);
    }

    public static void initMtsSdk(Context context, String appId) {
        Logger.d("hgsdk", "initMtsSdk");
        // A null or empty app id skips MTS setup with only a log line. initOppoSdk and initVivoSdk
        // follow the same pattern for their keys.
        if (TextUtils.isEmpty(appId)) {
            Logger.d("hgsdk", "Mts app id is empty");
            return;
        }

        MtsUtil.initMtsSdk(context, appId);
    }

    public static void initOppoSdk(Context context, String appSecret) {
        Logger.d("hgsdk", "initOppoSdk");
        if (TextUtils.isEmpty(appSecret)) {
            Logger.d("hgsdk", "oppo app secret is empty");
            return;
        }
        OPPOUtil.initOPPO(context, appSecret);
    }

    /**
     * 初始化vivo sdk
     *
     * @param context context
     * @param VivoID  vivoID
     */
    public static void initVivoSdk(Context context, String VivoID) {
        Logger.d("hgsdk", "initVivoSdk");
        if (TextUtils.isEmpty(VivoID)) {
            Logger.d("hgsdk", "vivo app id is empty");
            return;
        }

        VivoUtil.initVivoSdk(context, VivoID);
    }

    public static boolean isEnableUnbind() {
        return Global.getInstance().isEnableUnbind();
    }

    public static void jumpToApp(Activity activity, String appUrl) {
        JumpAppUtils.jump(activity, appUrl);
    }

    public static void lineLogin(Activity activity, OnResultListener listener) {
        startLogin(activity, ThirdChannel.LINE.getValueInt(), listener);
    }

    public static void lineShare(Activity activity, Bitmap bitmap,
                                 IPermissionsPromptListener listener) {
        try {
            // A failed assertion is logged, and the share ends quietly instead of throwing to the
            // caller.
            Asserts.notNull(activity, "activity");
        } catch (Exception e) {
            Log.d("sdk", "lineShare exception:" + e.getMessage());
            return;
        }

        try {
            // Without storage permission, the share is handed to the permission flow, but only
            // when a listener is supplied. With a null listener, as in the call from
            // onRequestPermissionsResult, execution continues to the share below.
            if (!Utils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (listener != null) {
                    requestSharePermission(activity, bitmap, LINE_REQUEST_CODE, listener);
                    return;
                }
            }

            Log.d("hgsdk", "lineShare");
            // A failing config check throws into the outer catch block, which ends the share
            // without any message.
            LoginUtils.checkValidateConfig(mConfig);

            // 判断是否安装Line的包名
            boolean isContainPkgName =
                    CommonUtils.isContainPkgName(activity, "jp.naver.line.android");
            // If the jp.naver.line.android package is not installed, the user sees a long toast
            // and nothing is shared.
            if (!isContainPkgName) {
                CommonUtils.showToast(activity,
                        activity.getString(ResUtils.id(activity, R.string.hg_str_share_not_install_line_prompt))
                        , Toast.LENGTH_LONG);
                return;
            }

            // 获取Line版本，根据版本采用不同的defaultComponent
            ComponentName componentName;
            PackageManager pm = activity.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo("jp.naver.line.android", 0);
                // The version name is split on dots and only the first part is compared. For
                // example, "7.14.1" gives 7, which is below 8, so the older SelectChatActivity is
                // used; "13.2.0" gives 13 and selects the launch activity. A null PackageInfo
                // yields an empty array and also selects the launch activity.
                String[] version = packageInfo == null ? new String[0] : packageInfo.versionName.split("\\.");
                if (version.length > 0 && Integer.parseInt(version[0]) < 8) {
                    componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                } else {
                    // Line 8及以上版本
                    componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found at this point, the newer launch component is
                // assumed.
                e.printStackTrace();
                componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");

            // insertImage saves the bitmap to the shared image store, titled with the current
            // milliseconds. The URI string it returns becomes the stream extra, and this write is
            // what the storage permission check above is for.
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                            Long.toString(System.currentTimeMillis()), "description")));
            // setFlags replaces all existing intent flags with just FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            // When no activity matches the explicit component, the method returns without telling
            // the user.
            if (intent.resolveActivity(pm) == null) {
                return;
            }

            Log.d("hgsdk", "lineShare startActivity");
            activity.startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 退出登录
     *
     * @param activity Activity实例
     * @deprecated 请使用logout
     */
    @Deprecated
    public static void loginOut(Activity activity) {
        // Tracks user_login_out, then calls Global.loginOut. The logout method below tracks
        // user_close_account and calls Global.logout instead.
        DataAnalyzeUtils.track(activity, "user_login_out");
        Global.getInstance().loginOut(activity);
    }

    /**
     * 注销登录
     *
     * @param activity Activity实例
     */
    public static void logout(Activity activity) {
        DataAnalyzeUtils.track(activity, "user_close_account");
        Global.getInstance().logout(activity);
    }

    /**
     * 转发ActivityResult回调给Facebook
     *
     * @param activity    Activity实例
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        Intent实例
     */
    public static void onActivityResult(final Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        try {
            Log.d("hgsdk", "onActivityResult");
            // Only FBUtil receives the result, and anything it throws is ignored.
            FBUtil.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * 转发ActivityResult回调给Facebook
     *
     * @param context     上下文
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        Intent实例
     */
    public static void onFBActivityResult(Context context, int requestCode, int
            resultCode, Intent data) {
        try {
            FBUtil.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    public static void onPause(Activity activity) {
        FBUtil.onPause();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        try {
            Log.d("hgsdk", "onRequestPermissionsResult");
            // Compares against the masked value that was used in the request, here 887569 & 0xFFFF
            // = 35601. This branch runs only if the host activity forwards its permission callback
            // to this method.
            if (requestCode == (LINE_REQUEST_CODE & 0xFFFF)) {
                // 分享Line
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // 同意权限请求
                    Log.d("hgsdk", "onRequestPermissionsResult...line share grant");
                    // requestSharePermission's confirm button stored this bitmap in Global before
                    // asking for permission. If none is there, nothing is shared.
                    Bitmap bitmap = Global.getInstance().getShareInfo().getBitmap();
                    if (bitmap != null) {
                        // Passing a null listener makes lineShare skip its permission branch and
                        // go straight to sharing, so it cannot start another request.
                        lineShare(activity, bitmap, null);
                    }
                } else {
                    Log.d("hgsdk", "onRequestPermissionsResult...line share deny");
                    // 再次提示请求权限
                    retryRequestPermission(activity, requestCode);
                }
            } else if (requestCode == (TWITTER_REQUEST_CODE & 0xFFFF)) {
                // 分享twitter
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // 同意权限请求
                    Log.d("hgsdk", "onRequestPermissionsResult...twitter share grant");
                    Bitmap bitmap = Global.getInstance().getShareInfo().getBitmap();
                    if (bitmap != null) {
                        // Permission is now granted, so twitterShare skips its request branch and
                        // shares directly.
                        twitterShare(activity, bitmap, null);
                    }
                } else {
                    Log.d("hgsdk", "onRequestPermissionsResult...twitter share deny");
                    // 再次提示请求权限
                    retryRequestPermission(activity, requestCode);
                }
            }
        } catch (Exception e) {
            // Exceptions anywhere above are only logged, so a failed share after the permission
            // grant gives the user no feedback.
            Log.d("hgsdk", "onRequestPermissionsResult e:" + e.getMessage());
        }
    }

    /**
     * 处理Activity生命周期onResume的逻辑
     *
     * @param activity Activity实例
     */
    public static void onResume(final Activity activity) {
        // The GoogleUtil query timer starts on resume only for a logged-in user. reportAccountInfo
        // also starts it.
        if (Global.getInstance().isLogin()) {
            // 登录后才会定时查询
            GoogleUtil.startQueryTimer(activity);
        }

        Logger.d("SDKManager#onResume ...");
        // Cached scheme handling runs on every resume, whether or not the user is logged in.
        BSchemeHelper.getInstance().startCacheSchemeFunction(activity);

        Global.getInstance().onResume(activity);

        FBUtil.onResume();
    }

    public static void openFBShareLink(final Activity activity, final String link,
                                       final String shareDescription,
                                       final String shareCaption, final String shareImage,
                                       final FBShareListener listener) {
        try {
            // Exceptions from FBUtil are swallowed here. openFBShareVideo below has no such guard.
            FBUtil.openFBShareLink(activity, link, shareDescription, shareCaption, shareImage, listener);
        } catch (Exception e) {
            // ignore
        }

    }

    public static void openFBSharePhoto(final Activity activity, final Bitmap bitmap,
                                        final FBShareListener listener) {
        try {
            FBUtil.openFBSharePhoto(activity, bitmap, listener);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void openFBShareVideo(final Activity activity, Uri videoUrl,
                                        final FBShareListener listener) {
        FBUtil.openFBShareVideo(activity, videoUrl, listener);
    }

    // TW不用回调
    public static void openTWShare(final Activity activity, final String msg, Bitmap bitmap) {
        TwitterUtil.shareTextImage(activity, msg, bitmap);
    }

    public static void queryTicket(Activity activity) {
        GoogleUtil.queryTicket(activity);
    }

    public static void quickLogin(Activity activity, final OnResultListener listener) {
        Logger.d("auto startLogin");
        // Uses mode 4 with sub-type 0. startJpVLogin and startTouristLogin both forward here.
        LoginUtils.startLogin(activity, mConfig, 4, 0, listener);
    }

    /**
     * 注册账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void registerAccount(Activity activity, final OnResultListener listener) {
        // The previous login result is cleared and the listener is installed before UserManager
        // starts registration. Exceptions from the config check or from UserManager are ignored.
        Asserts.notNull(activity, "activity");
        try {
            LoginUtils.checkValidateConfig(mConfig);
            Global global = Global.getInstance();
            global.setLoginResult(null);
            global.setOnLoginListener(listener);
            UserManager.registerAount(activity);
        } catch (Exception ignored) {
        }
    }

    public static void reportAccountInfo(final Activity activity, String userId,
                                         String userName, String roleId, String roleName, String serverId,
                                         String serverName, String partyName, String vipLevel) {
        // Stores the host's account and role fields in Global, then starts the query timer
        // regardless of login state, unlike onResume.
        Global.getInstance().setCpUserInfo(activity, userId, userName, roleId, roleName, serverId,
                serverName, partyName, vipLevel);
        GoogleUtil.startQueryTimer(activity);
    }

    public static void requestSharePermission(final Activity activity, final Bitmap bitmap,
                                              final int requestCode, IPermissionsPromptListener listener) {
        Log.d("hgsdk", "requestSharePermission");
        // Stored first, so both the early-return path below and a later showSettingPrompt report
        // to this same listener.
        mPermissionsPromptListener = listener;
        // 判断是否已经勾选了不再询问
        if (SPUtil.get(activity, "notConfirmForever", false)) {
            if (mPermissionsPromptListener != null) {
                mPermissionsPromptListener.onResult(0);
            }

            CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity,
                    R.string.hg_str_share_permission_prompt)), Toast.LENGTH_LONG);
            return;
        }

        // The dialog cannot be cancelled and has only a confirm button, so the flow continues only
        // through that button.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_request_prompt)))
                .setCancelable(false)
                .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_request_confirm)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bitmap is saved in Global here because onRequestPermissionsResult
                        // receives only codes and results and must recover the image from Global.
                        ShareInfo shareInfo = new ShareInfo();
                        shareInfo.setBitmap(bitmap);
                        Global.getInstance().setShareInfo(shareInfo);

                        // A fresh request resets the retry flag, so a first denial leads to the
                        // second-chance dialog rather than straight to the settings prompt.
                        mRetryRequestPermission = false;
                        // 权限请求
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode & 0xFFFF);
                    }
                })
                .show();
    }

    public static void resetAllAccountWithSuccess(final Activity activity, final OnResultListener listener) {
        UserManager.resetAllAccountWithSuccess(activity, listener);
    }

    public static void retryRequestPermission(final Activity activity, final int requestCode) {
        try {
            Log.d("hgsdk", "retryRequestPermission");
            // After a denial, this is true when Android would still show the prompt again and
            // false once further prompts are blocked. It chooses between asking again and
            // remembering the refusal.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d("hgsdk", "retryRequestPermission...if");
                // A second denial in a row: the retry dialog has already been shown, so the user
                // is sent to the settings prompt.
                if (mRetryRequestPermission) {
                    // 提示是否去设置
                    showSettingPrompt(activity);
                } else {
                    // 再次提示是否请求权限
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_retry_request_prompt)))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_retry_request_confirm)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before the request, so if this one is denied too, the
                                    // next pass reaches showSettingPrompt instead of repeating
                                    // this dialog.
                                    mRetryRequestPermission = true;
                                    // 权限请求
                                    ActivityCompat.requestPermissions(activity, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode & 0xFFFF);
                                }
                            })
                            .show();
                }
            } else {
                // Blocked prompts: saving notConfirmForever makes every later
                // requestSharePermission return early without asking again.
                Log.d("hgsdk", "retryRequestPermission...else");
                // 保存用户选择不再询问的状态
                SPUtil.put(activity, "notConfirmForever", true);
                // 提示是否去设置
                showSettingPrompt(activity);
            }
        } catch (Exception ignore) {
            // 出现异常，重置重试标记
            mRetryRequestPermission = false;
        }
    }

    public static void sendCode(Activity activity, String emailString, int mType, IStatusListener listener) {
        Logger.d("SDKManager send code...");
        HttpApi.getInstance().sendEmailVerifyCode(activity, emailString, mType, listener);
    }

    public static void sendNewCode(Activity act, String oldEmailString, String newEmailString, String verifyToekn, int mType, IStatusListener listener) {
        Logger.d("SDKManager send new code..oldEmail:" + oldEmailString + " newEmail:" + newEmailString + " mType:" + mType);
        HttpApi.getInstance().getBindNewEmailCode(act, oldEmailString, newEmailString, verifyToekn, mType, listener);
    }

    /**
     * 设置账号注销监听
     *
     * @param listener OnResultListener回调
     * @deprecated 请使用setAccountDeleteListener
     */
    @Deprecated
    public static void setAccountCancellationListener(OnResultListener listener) {
        Global.getInstance().setOnDeleteAccountListener(listener);
    }

    public static void setAccountDeleteListener(final OnResultListener listener) {
        Global.getInstance().setAccountDeleteListener(listener);
    }

    public static void setAccountPassword(final Activity activity, String password, OnResultListener listener) {
        // Same pattern as getBindState: if the config check or LoginOwnManager throws, the
        // exception is swallowed and the listener gets nothing.
        Asserts.notNull(activity, "activity");
        try {
            LoginUtils.checkValidateConfig(mConfig);
            LoginOwnManager.setAccountPassword(activity, password, listener);
        } catch (Exception ignored) {
        }
    }

    public static void setDataEventListener(IDataEventListener listener) {
        // A null listener is ignored, so this call cannot clear a listener that was set earlier.
        if (listener != null) {
            DataAnalyzeUtils.setDataEventListener(listener);
        }
    }

    /**
     * 设置登录弹窗显示监听
     *
     * @param listener LoginDlgShowListener回调
     */
    public static void setLoginDlgShowListener(LoginDlgShowListener listener) {
        Global.getInstance().setLoginDlgShowListener(listener);
    }

    public static void setLoginListener(Activity activity, final OnResultListener listener) {
        // The listener goes into Global and, together with the activity, into static ConstantUtils
        // fields. The deprecated switchAccount reads sOnLoginListener from there.
        Global.getInstance().setOnLoginListener(listener);

        //保存静态的context
        ConstantUtils.sLoginContext = activity;
        ConstantUtils.sOnLoginListener = listener;
    }

    public static void setLogoWithName(String name) {
        CommonUtils.setLogoWithName(name);
    }

    public static void setLogoutListener(final OnResultListener listener) {
        Global.getInstance().setLogoutListener(listener);
    }

    public static void setMarketOnTrackEventListener(Context context) {
        DataAnalyzeUtils.setMarketOnTrackEventListener(context);
    }

    /**
     * 设置账号密码的界面
     *
     * @param activity Activity实例
     * @deprecated 请使用setSuidPassword
     */
    @Deprecated
    public static void setPasswordWithUI(Activity activity) {
        Asserts.notNull(activity, "activity");
        try {
            // When not logged in, the LOGIN_FIRST tip is shown and no screen opens.
            // setSuidPassword below checks the same condition.
            if (LoginUtils.isNotLogin()) {
                //请先登录
                CommonUtils.showCustomToast(activity, ErrorCode.LOGIN_FIRST.getCodeAndTip(activity));
                return;
            }
            HgActivity.start(activity, HgActivity.V_TYPE_SET_SUID_PASSWORD);
        } catch (Exception ignored) {
        }

    }

    public static void setPreTokenListener(final OnResultListener listener) {
        Global.getInstance().setOnPreTokenListener(listener);
    }

    public static void setRoleInfo(final Activity activity, RoleInfo roleInfo) {
        // A null role info is logged and ignored, so nothing is uploaded, saved or tracked.
        if (roleInfo == null) {
            Log.d("hgsdk", "setRoleInfo...roleInfo is null");
            return;
        }
        Log.d("hgsdk", "setRoleInfo..." + roleInfo.toString());
        // The order is: keep the role in memory, upload it, save it locally, then send the
        // create-role tracking event.
        Global.getInstance().setRoleInfoResult(roleInfo);
        UserManager.uploadRoleInfo(activity, roleInfo);
        Global.getInstance().saveRoleInfo(activity, roleInfo);
        DataAnalyzeUtils.createRole(activity, roleInfo);
    }

    /**
     * 是否显示游客登录按钮
     *
     * @param isShow boolean
     */
    public static void setShowTouristButton(boolean isShow) {
        Global.getInstance().setShowTouristButton(isShow);
    }

    /**
     * 设置账号密码的界面SUID版本
     *
     * @param activity Activity实例
     * @param listener IStatusListener回调
     */
    public static void setSuidPassword(Activity activity,
                                       IStatusListener listener) {
        Asserts.notNull(activity, "activity");
        try {
            if (LoginUtils.isNotLogin()) {
                //请先登录
                CommonUtils.showCustomToast(activity, ErrorCode.LOGIN_FIRST.getCodeAndTip(activity));
                return;
            }

            // Stored before the screen starts, so the password screen can report back through
            // Global's status listener.
            Global.getInstance().setStatusListener(listener);
            HgActivity.start(activity, HgActivity.V_TYPE_SET_SUID_PASSWORD);
        } catch (Exception ignored) {
        }

    }

    public static void shareImage2Tweets(Activity activity, String msg, String url) {
        TwitterUtil.shareImage2Tweets(activity, msg, url);
    }

    public static void shareImage2TwitterFriends(Activity activity, String path) {
        TwitterUtil.shareImage2TwitterFriends(activity, path);
    }

    public static void shareText2Tweets(Activity activity, String msg) {
        TwitterUtil.shareText2Tweets(activity, msg);
    }

    public static void shareText2TwitterFriends(Activity activity, String msg) {
        TwitterUtil.shareText2TwitterFriends(activity, msg);
    }

    public static void shareThirdPlatform(final Activity act, final ShareInfo shareInfo,
                                          final OnResultListener listener) {
        Logger.d("SDKManager#share...:" + shareInfo.toString());
        // 网络图片需先下载成功才会执行分享
        if (shareInfo.getType() == 2 && ImageDownloader.isLegalTargetUrl(shareInfo.getImagePath())
                && ImageDownloader.isImageFormat(shareInfo.getImagePath())) {
            // Only type 2 with an image path that passes both ImageDownloader checks is downloaded
            // first. Everything else is shared immediately with the ShareInfo as given.
            ImageDownloader.downloadImage(act, shareInfo.getImagePath(), new ImageDownloader.DownloadCallback() {
                @Override
                public void onDownloadComplete(String localImagePath) {
                    Logger.d("downloadImage localImagePath: " + localImagePath);
                    // The remote address moves into url and the downloaded file path replaces
                    // imagePath. The share helpers then get a local file and still have the
                    // original link.
                    shareInfo.setUrl(shareInfo.getImagePath());
                    shareInfo.setImagePath(localImagePath);
                    Bitmap bitmap = null;
                    try {
                        // If the file does not decode, the bitmap is left unset, and the share
                        // still goes ahead with the paths alone.
                        bitmap = BitmapFactory.decodeFile(localImagePath);
                        if (bitmap != null) {
                            shareInfo.setBitmap(bitmap);
                        } else {
                            Logger.d("bitmap is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    executeShare(act, shareInfo, listener);
                }

                @Override
                public void onDownloadFailed(String errorMessage) {
                    Logger.d("downloadImage error: " + errorMessage);
                    // A failed download is reported with code -2 and the downloader's message,
                    // built by Global.buildShareRetParams. executeShare is not called.
                    if (listener != null) {
                        listener.onResult(Global.getInstance().buildShareRetParams(-2, errorMessage));
                    }
                }
            });
        } else {
            executeShare(act, shareInfo, listener);
        }
    }

    public static void showKfView(Activity act) {
        // An empty customer-service URL in Global means the feature is off, so no activity is
        // started.
        if (TextUtils.isEmpty(Global.getInstance().getKfUrl())) {
            Log.d("hgsdk", "kf swith not open .");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(act, KFActivity.class);
        act.startActivity(intent);
    }

    public static void showRegister(Activity act, OnResultListener listener) {
        BusinessUtils.getInstance().showRegister(act, listener);
    }

    public static void showSettingPrompt(final Activity activity) {
        // Resets the retry flag so that a later share starts its permission flow from the first
        // dialog.
        mRetryRequestPermission = false;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_share_permission_prompt)))
                .setCancelable(false)
                .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_confirm)), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal after the single button reports 0 to the stored listener, the
                        // same value requestSharePermission sends when it returns early.
                        if (mPermissionsPromptListener != null) {
                            mPermissionsPromptListener.onResult(0);
                        }
                    }
                })
                .show();
    }

    public static void startAnalyze(Context context, String key) {
        DataAnalyzeUtils.startDataAnalyze(context, key);
        // Activity tracking is registered only when the context is an Application. Other contexts
        // only start data analysis.
        if (context instanceof Application) {
            Application application = (Application) context;
            CurrentActivityUtil.register(application);
        }
    }

    /**
     * 打开绑定页面
     *
     * @param activity Activity实例
     */
    public static void startBind(Activity activity) {
        Asserts.notNull(activity, "activity");
        try {
            // Opens the bind screen without setting a listener, so any bind listener already held
            // in Global stays in place.
            HgActivity.start(activity, HgActivity.V_TYPE_BIND);
        } catch (Exception ignored) {
        }

    }

    public static void startBind(Activity activity, OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        try {
            // The listener is set before the screen starts, so bind results can be delivered
            // through Global.
            Global.getInstance().setOnBindListener(listener);
            HgActivity.start(activity, HgActivity.V_TYPE_BIND);
        } catch (Exception ignored) {
        }
    }

    public static void startBind(Activity activity, int bindType, OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        try {
            Global.getInstance().setOnBindListener(listener);
            // Passes bindType to the no-UI bind mode. The bindX methods above supply 1, 2, 5 or 8.
            HgActivity.start(activity, HgActivity.V_TYPE_BIND_NOUI, bindType);
        } catch (Exception ignored) {
        }
    }

    public static void startCacheLogin(Activity activity, OnResultListener listener) {
        Logger.d("SDKManager cache Login");
        // Uses mode 10 with sub-type 0 and the shared config.
        LoginUtils.startLogin(activity, mConfig, 10, 0, listener);
    }

    public static void startEmailBind(final Activity activity, final OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        try {
            Global.getInstance().setOnBindEmailListener(listener);
            HgActivity.start(activity, HgActivity.V_TYPE_EMAIL_BIND);
        } catch (Exception ignored) {
        }
    }

    public static void startEmailBind(Activity activity, String type
            , String from, OnResultListener listener) {
        try {
            Global global = Global.getInstance();
            global.setOnBindEmailListener(listener);
            // When type or from is null or empty, the listener that was just set receives -2
            // through Global.
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(from)) {
                global.noticeBindEmailResult(-2, "参数不能为空");
            }
        } catch (Exception ignored) {
        }
    }

    @Deprecated
    public static void startJpVLogin(Activity act, OnResultListener listener) {
        Log.d("hgsdk", "startJpVLogin");
        Asserts.notNull(act, "activity");
        quickLogin(act, listener);
    }

    /**
     * 登录
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     */
    public static void startLogin(Activity activity, OnResultListener listener) {
        Logger.d("normal startLogin");
        // Uses mode 1 with sub-type 0. The overload below first calls CommonUtils.isRunLoginReset
        // and then comes here.
        LoginUtils.startLogin(activity, mConfig, 1, 0, listener);
    }

    public static void startLogin(Activity activity, OnResultListener listener, boolean reset) {
        CommonUtils.isRunLoginReset();
        startLogin(activity, listener);
    }

    public static void startLogin(Activity activity, int loginType, OnResultListener listener) {
        Logger.d("no ui startLogin");
        // Uses mode 2 with the given channel as the sub-type. lineLogin and twitterLogin call this
        // with their ThirdChannel values.
        LoginUtils.startLogin(activity, mConfig, 2, loginType, listener);
    }

    /**
     * 账号、密码登录接口
     *
     * @param activity
     * @param user
     * @param password
     * @param listener
     */
    public static void startLoginWithAccount(Activity activity, String user,
                                             String password, final OnResultListener listener) {
        Logger.d("noui  account startLogin");
        // Uses mode 7 and sub-type 9, with user and password passed as the extras.
        LoginUtils.startLogin(activity, mConfig, 7,
                9, listener,
                user, password);
    }

    /**
     * 邮箱登录接口
     *
     * @param activity 参数1
     * @param typeInt  参数2
     * @param param1   参数3
     * @param param2   参数4：密码
     * @param param3   验证码
     * @param pwdInt   是否自动生成密码
     * @param listener OnResultListener回调
     */
    public static void startLoginWithEmail(Activity activity, int typeInt,
                                           String param1, String param2, String param3, int pwdInt,
                                           final OnResultListener listener) {
        Logger.d("no ui  email startLogin");
        // Uses mode 9 and sub-type 16. typeInt and pwdInt are turned into strings around the three
        // text parameters; for example, typeInt 1 and pwdInt 0 give the extras "1", param1,
        // param2, param3, "0".
        LoginUtils.startLogin(activity, mConfig, 9,
                16, listener, String.valueOf(typeInt), param1, param2, param3,
                String.valueOf(pwdInt));
    }

    /**
     * Suid、密码登录接口
     *
     * @param activity Activity实例
     * @param suid     参数1
     * @param password 参数2
     * @param listener OnResultListener回调
     */
    public static void startLoginWithSuid(Activity activity, String suid,
                                          String password, final OnResultListener listener) {
        Logger.d("noui  suidLogin startLogin");
        // Uses mode 8 and sub-type 6, with suid and password passed as the extras.
        LoginUtils.startLogin(activity, mConfig, 8, 6, listener, suid,
                password);
    }

    /**
     * 支付
     *
     * @param activity Activity实例
     * @param orderInfo OrderInfo
     * @param listener  OnResultListener回调
     */
    public static void startPay(Activity activity, final OrderInfo orderInfo,
                                final OnResultListener listener) {
        // All payment work runs on the main thread, and any exception inside is dropped.
        CommonUtils.runOnMainThread(activity, () -> {
            Asserts.notNull(activity, "activity");
            try {
                // 防止短时间内重复支付
                if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.Pay)) {
                    // A throttled call receives -1 with PAY_TOO_OFTEN, and no tracking is
                    // recorded.
                    UserManager.onResult(listener, -1,
                            ErrorCode.PAY_TOO_OFTEN.getCodeAndMessage());
                    return;
                }
                // The pay call is tracked before the config and login checks, so rejected attempts
                // are counted as well.
                DataAnalyzeUtils.callPayMethod(activity, null, orderInfo);
                LoginUtils.checkValidateConfig(mConfig);
                Global global = Global.getInstance();
                // When not logged in, a supplied listener receives -2 with PAY_NEED_LOGIN and a
                // failed cp-pay result is tracked. With no listener, the method returns silently.
                if (!global.isLogin()) {
                    if (listener != null) {
                        UserManager.onResult(listener, -2,
                                ErrorCode.PAY_NEED_LOGIN.getCodeAndMessage());
                        DataAnalyzeUtils.cpPayResult(activity, null, orderInfo, null,
                                "0", "need login");
                    }
                    return;
                }
                DataAnalyzeUtils.clientGetOrderInfo(activity, null, orderInfo,
                        "1", "success");
                // HgActivity.start receives only the activity, the mode and the order, so the
                // listener and the application context travel through Global.
                global.setOnPayListener(listener);
                global.setApplicationContext(activity.getApplicationContext());
                HgActivity.start(activity, HgActivity.V_TYPE_PAY, orderInfo);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * 游客登录，内部调用quickLogin
     *
     * @param application Activity实例
     * @param listener    OnResultListener回调
     * @deprecated 请使用quickLogin
     */
    @Deprecated
    public static void startTouristLogin(Activity application, final OnResultListener listener) {
        Log.d("hgsdk", "startTouristLogin");
        Asserts.notNull(application, "activity");
        quickLogin(application, listener);
    }

    /**
     * XSolla支付
     *
     * @param activity              Activity实例
     * @param bundle                订单参数
     * @param isThirdBrowserOpenUrl 是否跳转外部浏览器
     */
    public static void startXsollaPay(final Activity activity,
                                      final Bundle bundle, final boolean isThirdBrowserOpenUrl) {
        CommonUtils.runOnMainThread(activity, () -> {
            Global global = Global.getInstance();
            // Login is checked first. Because this method takes no listener, the host is told
            // through a toast instead of a callback.
            if (!global.isLogin()) {
                CommonUtils.showToast(activity, ErrorCode.PAY_NEED_LOGIN
                        .getCodeAndMessage(), Toast.LENGTH_SHORT);
                return;
            }
            if (bundle == null) {
                CommonUtils.showToast(activity, "xsolla bundle is null", Toast.LENGTH_SHORT);
                return;
            }
            TrackEvent.T(activity, "g_xsolla_call",
                    "jumpOutBrowser:" + isThirdBrowserOpenUrl);
            // Order fields are copied one by one from the bundle's XSOLLA keys. Bundle.getString
            // gives null for a missing key, while the cp uid below defaults to an empty string.
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setGoodsId(bundle.getString(Constants.XSOLLA_GOODS_ID));
            orderInfo.setCustomMsg(bundle.getString(Constants.XSOLLA_CUSTOM_MSG));
            orderInfo.setCpOrder(bundle.getString(Constants.XSOLLA_CP_ORDER));
            orderInfo.setRoleId(bundle.getString(Constants.XSOLLA_ROLE_ID));
            orderInfo.setRoleName(bundle.getString(Constants.XSOLLA_ROLE_NAME));
            orderInfo.setServerId(bundle.getString(Constants.XSOLLA_SERVER_ID));
            orderInfo.setServerName(bundle.getString(Constants.XSOLLA_SERVER_NAME));
            final String cpUid = bundle.getString(Constants.XSOLLA_CP_UID, "");
            global.setApplicationContext(activity.getApplicationContext());
            // cpUid and the browser flag are passed to the Xsolla pay mode alongside the order.
            HgActivity.start(activity, HgActivity.V_TYPE_PAY_XSOLLA,
                    orderInfo, cpUid, isThirdBrowserOpenUrl);
        });

    }


    /**
     * 账号登录(通用)
     *
     * @param activity
     * @param listener
     */
    public static void suidLogin(Activity activity, final OnResultListener listener) {
        suidLogin(activity, false, listener);
    }

    public static void suidLogin(Activity activity, boolean isLoginPage, OnResultListener listener) {
        // This static flag is set before login starts and keeps its value until the next suidLogin
        // call. The two-argument overload always sets it to false.
        HgActivity.isLoginPage = isLoginPage;
        Logger.d("suidLogin startLogin");
        LoginUtils.startLogin(activity, mConfig, 5, 0, listener);
    }

    /**
     * 切换账户
     *
     * @param activity Activity实例
     * @deprecated 请使用switchAccount(Activity, OnResultListener)
     */
    @Deprecated
    public static void switchAccount(Activity activity) {
        Asserts.notNull(activity, "activity");

        Logger.d("old..switchAccount");

        // Relies on the listener saved by setLoginListener. Without it, the switch is skipped and
        // an error is logged.
        OnResultListener listener = ConstantUtils.sOnLoginListener;
        if (listener == null) {
            Logger.e("LoginListener is null, return");
            return;
        }

        // The three switchAccount overloads pass modes 1, 2 and 3 to SwitchAccountUtils; only mode
        // 2 carries a caller-given login type.
        SwitchAccountUtils.startSwitchAccount(activity, 1, 0, listener);
    }

    public static void switchAccount(Activity activity, int loginType, OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        Logger.d("noui..switchAccount");
        SwitchAccountUtils.startSwitchAccount(activity, 2, loginType, listener);
    }

    public static void switchAccount(Activity activity, OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        Logger.d("new..switch");
        SwitchAccountUtils.startSwitchAccount(activity, 3, 0, listener);
    }

    /**
     * 切换账号
     *
     * @param activity Activity实例
     * @param listener OnResultListener回调
     * @deprecated 请使用switchAccount(Activity, OnResultListener)
     */
    @Deprecated
    public static void switchAccountWithUI(Activity activity, final OnResultListener listener) {
        Asserts.notNull(activity, "activity");
        try {
            LoginUtils.checkValidateConfig(mConfig);
            Global global = Global.getInstance();
            // The application context and the listener are stored in Global before the SUID and
            // password login screen opens.
            global.setApplicationContext(activity.getApplicationContext());
            global.setOnLoginListener(listener);
            HgActivity.start(activity, HgActivity.V_TYPE_SUID_PASSWORD_LOGIN);
        } catch (Exception ignored) {
        }
    }

    public static void track(Context context, String event) {
        DataAnalyzeUtils.track(context, event);
    }

    public static void track(Context context, String event, String json) {
        try {
            // An invalid JSON string is printed as a stack trace, and the event is not sent at
            // all.
            DataAnalyzeUtils.track(context, event, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void twitterLogin(Activity activity, final OnResultListener listener) {
        startLogin(activity, ThirdChannel.TWITTER.getValueInt(), listener);
    }

    public static void twitterShare(Activity activity, Bitmap bitmap,
                                    IPermissionsPromptListener listener) {
        try {
            Log.d("hgsdk", "twitterShare");
            Asserts.notNull(activity, "activity");

            // Unlike lineShare, the permission request is made here even when the listener is
            // null.
            if (!Utils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestSharePermission(activity, bitmap, TWITTER_REQUEST_CODE, listener);
                return;
            }

            Log.d("hgsdk", "twitterShare...do share");
            // 有权限直接分享
            TwitterUtil.twitterShare(activity, bitmap, listener);
        } catch (Exception ignored) {
        }
    }

    public static void unBindWithEmail(Activity act, String email, String code, final OnResultListener listener) {
        if (act == null || listener == null) return;
        Logger.d("SDKManager unbind account with email:" + email);
        LoginNoUIManager.unbindAccountWithEmail(act, email, code, listener);
    }

    public static void unBindWithThirdChannel(Activity activity, int thirdType, final OnResultListener listener) {
        if (activity == null || listener == null) return;
        Logger.d("SDKManager unbind account with third type:" + thirdType);
        LoginNoUIManager.unbindAccountWithThird(activity, thirdType, listener);
    }

    public static Context updateResources(Context context) {

        return MultiLanguageUtils.updateResources(context);
    }

    public static void uploadIssues(Activity activity) {
        try {
            // Logs are fetched asynchronously, and the upload happens inside the callback.
            LogTable.getInstance(activity).getAllLogs(activity, new LogTable.LogsCallback() {
                @Override
                public void onLogsFetched(List<LogBean> logList) {
                    // Any error while building or sending the payload is caught and discarded
                    // without logging.
                    try {
                        // The payload shape is
                        // {"action":"log","name":"global_log","data":[{timestamp, tag, message,
                        // level}, ...]}. An empty log list produces an empty data array.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action", "log");
                        jsonObject.put("name", "global_log");

                        // 将 logList 转换为 JSON 数组
                        JSONArray logArray = new JSONArray();

                        for (LogBean log : logList) {
                            JSONObject logObject = new JSONObject();
                            logObject.put("timestamp", log.getTimeStamp());
                            logObject.put("tag", log.getTag());
                            logObject.put("message", log.getMessage());
                            logObject.put("level", log.getLevel());

                            logArray.put(logObject);
                        }

                        jsonObject.put("data", logArray);

                        // 调用 FullBuryUtil 的上报方法上传日志
                        FullBuryUtil.buryPoints(activity, jsonObject);
                    } catch (Throwable throwable) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}

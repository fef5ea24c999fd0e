package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.Config;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.manager.UserManager;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.LoginQuicklyDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry of the login jobs and the local login records. startLogin turns SDKManager's start types
 * into HgActivity flows:
 * 1 login page (or auto login of the last account), 2 third-party login without UI (loginType),
 * 3/4 quick guest login, 5 SUID + password page, 6 account + password page, 7 account + password
 * without UI, 8 SUID + password without UI, 9 email login without UI, 10 login with the cached
 * account, 11 email login without UI (v2 parameters).
 */
public class LoginUtils {
    private static final String TAG = "hgsdk." + LoginUtils.class.getSimpleName();

    public static final int START_LOGIN = 1;
    public static final int START_LOGIN_NO_UI = 2;
    public static final int START_AUTO_LOGIN = 3;
    public static final int START_QUICK_LOGIN = 4;
    public static final int START_SUID_LOGIN = 5;
    public static final int START_ACCOUNT_LOGIN = 6;
    public static final int START_ACCOUNT_LOGIN_NO_UI = 7;
    public static final int START_SUID_LOGIN_NO_UI = 8;
    public static final int START_EMAIL_LOGIN_NO_UI = 9;
    public static final int START_CACHE_LOGIN = 10;
    public static final int START_EMAIL_LOGIN_NO_UI_V2 = 11;

    /**
     * Key of the login type of the last login in the preferences.
     */
    public static final String KEY_LAST_LOGIN_TYPE = "hgLastLoginType";

    /**
     * Set before the request is sent and cleared only on failure. A call made while a request is
     * pending does nothing, and a failed registration can be retried.
     */
    private static boolean sDeviceRegistered;

    /**
     * @param loginType the channel (ThirdChannel value) for the no-UI types
     * @param params    account/SUID + password, or the email login parameters
     */
    public static void startLogin(final Activity activity, Config config, final int startType, final int loginType,
                                  final OnResultListener listener, final String... params) {
        // A null activity is rejected before anything else. Config errors go to the listener with
        // code -2.
        Asserts.notNull(activity, "activity");
        try {
            checkValidateConfig(config);
        } catch (Exception e) {
            Logger.e(TAG, "startLogin: " + e.getMessage());
            UserManager.onResult(listener, -2, e.getMessage());
            return;
        }
        // A call that comes too soon returns without sending any result to the listener.
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.Login)) {
            Logger.d(TAG, "startLogin too often, startType=" + startType);
            return;
        }
        Logger.d(TAG, "startLogin startType=" + startType + ", loginType=" + loginType);
        // Global is reset with this activity and listener before any of the flows below is
        // started.
        Global.getInstance().resetForStartLogin(activity, listener);
        ConstantUtils.sLoginContext = activity;
        ActionRecord.getInstance().addAction(ActionName.START_LOGIN);
        switch (startType) {
            case START_LOGIN:
                HgActivity.start(activity, HgActivity.V_TYPE_LOGIN);
                break;
            case START_LOGIN_NO_UI:
                HgActivity.start(activity, HgActivity.V_TYPE_LOGIN_NOUI, loginType);
                break;
            case START_AUTO_LOGIN:
            case START_QUICK_LOGIN:
                if (!ThirdChannel.TOURIST.isSupport()) {
                    // No guest login in this build: the login flow (auto login or page) instead.
                    HgActivity.start(activity, HgActivity.V_TYPE_LOGIN);
                    break;
                }
                // The dialog is opened through the main thread, whatever thread called startLogin.
                CommonUtils.runOnMainThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        DialogStack.startDialog(activity, LoginQuicklyDialog.class, DialogStack.createParams());
                    }
                });
                break;
            case START_SUID_LOGIN:
                HgActivity.start(activity, HgActivity.V_TYPE_SUID_PASSWORD_LOGIN);
                break;
            case START_ACCOUNT_LOGIN:
                HgActivity.start(activity, HgActivity.V_TYPE_ACCOUNT_PASSWORD_LOGIN);
                break;
            case START_ACCOUNT_LOGIN_NO_UI:
            case START_SUID_LOGIN_NO_UI:
            case START_EMAIL_LOGIN_NO_UI:
                HgActivity.start(activity, HgActivity.V_TYPE_LOGIN_OWN_NOUI, loginType, params);
                break;
            case START_EMAIL_LOGIN_NO_UI_V2:
                HgActivity.start(activity, HgActivity.V_TYPE_LOGIN_OWN_NOUI_V2, loginType, params);
                break;
            case START_CACHE_LOGIN: {
                // A third-party account with a kept token logs in without UI; tourist, email and
                // own accounts go through the auto login of the login flow.
                SdkUser user = getHistoryLatestLoginSdkUser(activity);
                ThirdChannel channel = user == null ? null : ThirdChannel.create(user.loginType);
                // Also falls back to the login page when no history user exists, the token is
                // empty, or loginType maps to no channel.
                if (user != null && !TextUtils.isEmpty(user.thirdToken) && channel != null
                        && channel != ThirdChannel.TOURIST && channel != ThirdChannel.EMAIL_LOGIN
                        && channel != ThirdChannel.SUID_PSD_LOGIN && channel != ThirdChannel.ACCOUNT_PSD_LOGIN) {
                    HgActivity.start(activity, HgActivity.V_TYPE_LOGIN_NOUI_THIRD_QUICK_LOGIN, user.loginType);
                } else {
                    HgActivity.start(activity, HgActivity.V_TYPE_LOGIN);
                }
                break;
            }
            // No page is opened. The -2 result is reported through Global.
            default:
                Logger.e(TAG, "unknown startType " + startType);
                Global.getInstance().noticeNoUiResult(-2, "unknown start type " + startType);
                break;
        }
    }

    /**
     * Throws IllegalArgumentException when the game's config lacks gameId, productCode or
     * productKey.
     */
    public static void checkValidateConfig(Config config) {
        // The checks run in order and stop at the first problem, so the message names only the
        // first missing field.
        if (config == null) {
            throw new IllegalArgumentException("config is null, call SDKManager.init first");
        }
        if (TextUtils.isEmpty(config.getGameId())) {
            throw new IllegalArgumentException("config gameId is empty");
        }
        if (TextUtils.isEmpty(config.getProductCode())) {
            throw new IllegalArgumentException("config productCode is empty");
        }
        if (TextUtils.isEmpty(config.getProductKey())) {
            throw new IllegalArgumentException("config productKey is empty");
        }
    }

    /**
     * The account of the last login on this device (history list), or null.
     */
    public static SdkUser getHistoryLatestLoginSdkUser(Context context) {
        List<SdkUser> users = CommonUtils.getHistoryUserList(context);
        if (users == null || users.isEmpty()) {
            return null;
        }
        // A record flagged isLatestLoginUser wins at once. Otherwise the highest lastLoginTime
        // wins, and the earlier entry is kept on equal times. Null entries are skipped.
        SdkUser latest = null;
        for (SdkUser user : users) {
            if (user == null) {
                continue;
            }
            if (user.isLatestLoginUser) {
                return user;
            }
            if (latest == null || user.lastLoginTime > latest.lastLoginTime) {
                latest = user;
            }
        }
        return latest;
    }

    /**
     * The most recently used account of a login channel, or null.
     */
    public static SdkUser getHistoryLoginSdkUserByChannel(Context context, int loginType) {
        List<SdkUser> users = CommonUtils.getHistoryUserList(context);
        if (users == null) {
            return null;
        }
        SdkUser found = null;
        for (SdkUser user : users) {
            // Null entries are skipped. On equal lastLoginTime the earlier entry is kept, and no
            // match gives null.
            if (user != null && user.loginType == loginType
                    && (found == null || user.lastLoginTime > found.lastLoginTime)) {
                found = user;
            }
        }
        return found;
    }

    /**
     * Keeps the logged-in suid, its display name and the login type for this game.
     */
    public static void saveLoginMessage(Context context, LoginResult loginResult) {
        if (context == null || loginResult == null) {
            return;
        }
        String gameId = Global.getInstance().getGameId();
        // Without a suid, neither the suid nor a display name is saved, but the login type still
        // is.
        if (!TextUtils.isEmpty(loginResult.getSuid())) {
            ConfigUtil.saveLoginSuid(context, gameId, loginResult.getSuid());
            // The nickname comes first and the username is the fallback. If both are empty, no
            // name is saved.
            String name = TextUtils.isEmpty(loginResult.getNickName()) ? loginResult.getUsername() : loginResult.getNickName();
            if (!TextUtils.isEmpty(name)) {
                ConfigUtil.saveThirdDisplayName(context, loginResult.getSuid(), name);
            }
        }
        ConfigUtil.writeConfig2SharedPreferences(context, KEY_LAST_LOGIN_TYPE, loginResult.getLoginType());
        // The token is stored, per game id, only for LINE logins that return a non-empty access
        // token.
        if (loginResult.getLoginType() == ThirdChannel.LINE.getValueInt() && loginResult.getThirdLoginRet() != null
                && !TextUtils.isEmpty(loginResult.getThirdLoginRet().getAccessToken())) {
            ConfigUtil.saveLineToken(context, gameId, loginResult.getThirdLoginRet().getAccessToken());
        }
    }

    /**
     * Registers the device with the server (DEVICE_REGISTER), once per process; the request
     * carries the common device parameters.
     */
    public static void registerDevice(Context context) {
        if (context == null || sDeviceRegistered) {
            return;
        }
        sDeviceRegistered = true;
        // The map stays empty. The request carries only its common device parameters.
        HashMap<String, Object> params = new HashMap<>();
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.DEVICE_REGISTER.url(), params,
                new ResponseHandlerAdapter<Result>(Result.class) {
                    @Override
                    public void onFailure(int code, String msg) {
                        Logger.d(TAG, "registerDevice failed: " + msg);
                        // Clearing the flag lets a later call try again. A success keeps it set
                        // whatever the result code.
                        sDeviceRegistered = false;
                    }

                    @Override
                    public void onSuccess(Result result, boolean fromCache) {
                        Logger.d(TAG, "registerDevice code=" + result.getCode());
                    }
                });
    }

    /**
     * Tags of the login channels the login page offers, comma separated (analytics).
     */
    public static String getLoginModeString() {
        List<String> tags = new ArrayList<>();
        // Tags follow the order of availableLoginPlat. An empty list gives an empty string.
        for (ThirdChannel channel : ThirdChannel.availableLoginPlat(Global.getInstance().getApplicationContext())) {
            tags.add(channel.getTag());
        }
        return TextUtils.join(",", tags);
    }

    public static boolean isNotLogin() {
        return !Global.getInstance().isLogin();
    }
}

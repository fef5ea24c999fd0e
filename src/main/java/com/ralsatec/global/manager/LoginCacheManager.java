package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;

import java.util.HashMap;

/**
 * Login with a kept account (auto login of the login flow) and the common handling of the results
 * of the own-account login pages. A successful login goes on through LoginUIManager.onLoginSuccess
 * (agreements, fix-order page, bind prompts); a failed auto login opens the login page.
 */
public class LoginCacheManager {
    /**
     * Tag of this class's log lines.
     */
    private static final String TAG = "hgsdk." + LoginCacheManager.class.getSimpleName();

    /**
     * Logs the account in again with what the history keeps: the account/SUID access token, the
     * email token or password, the tourist suid, or the third-party token (without one, the
     * third-party login runs again).
     */
    public static void cacheAutoLogin(final Activity activity, final SdkUser sdkUser) {
        // Without an activity or a kept account nothing happens, not even the login page.
        if (activity == null || sdkUser == null) {
            return;
        }
        final ThirdChannel channel = ThirdChannel.findLoginPlat(activity, sdkUser.loginType);
        Logger.d(TAG, "cacheAutoLogin loginType=" + sdkUser.loginType);
        // The login type has no channel, or its channel cannot run here, so the user picks a login
        // on the login page instead.
        if (channel == null || !channel.isSupport()) {
            CommonUtils.startLoginPage(activity, false, true);
            return;
        }
        DataAnalyzeUtils.chooseLoginType(activity, "0", channel.getTag(), "0");
        // One callback for the own-account branches. It passes toLoginPage true, so a failed auto
        // login shows the message and opens the login page.
        OnResultListener back = new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                onAutoLoginBack(activity, data, channel.getTag(), true);
            }
        };
        // Own-account and tourist types return inside the switch. Every other channel falls
        // through to the third-party handling below.
        switch (channel) {
            case ACCOUNT_PSD_LOGIN:
                LoginOwnManager.accountCacheLogin(activity, sdkUser.loginName, sdkUser.accessToken, back, true);
                return;
            case SUID_PSD_LOGIN:
                LoginOwnManager.suidCacheLogin(activity, sdkUser.sdkUserId, sdkUser.accessToken, back, true);
                return;
            case EMAIL_LOGIN:
                // Login type 2 signs in with the kept email token, type 1 with the password.
                boolean byToken = TextUtils.isEmpty(sdkUser.password);
                LoginOwnManager.startLoginWithEmail(activity, null, byToken ? 2 : 1, sdkUser.loginName,
                        byToken ? sdkUser.emailToken : sdkUser.password, back, true);
                return;
            // A tourist logs in again with only the kept suid. The result goes through the same
            // listener as a third-party login.
            case TOURIST: {
                HashMap<String, Object> params = new HashMap<>();
                params.put("suid", sdkUser.sdkUserId);
                HttpApi.getInstance().goTouristLogin(activity, params, thirdLoginListener(activity));
                return;
            }
            default:
                break;
        }
        // With no kept token, or always for OPPO, the channel's own login runs again instead of
        // sending a token to the server.
        if (TextUtils.isEmpty(sdkUser.thirdToken) || channel == ThirdChannel.OPPO_LOGIN) {
            ThirdController.loginThird(activity, channel, thirdLoginListener(activity));
            return;
        }
        // Built from the kept data and handed to the response handler as its result object.
        final LoginResult prebuilt = LoginUIManager.getAutoLoginResult(channel.getValueInt(), sdkUser.thirdToken,
                sdkUser.openid, sdkUser.extra, sdkUser.loginName);
        ConnectionUtils.doAsyncPostRequest(activity, URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(channel.getValueInt(), sdkUser.thirdToken, sdkUser.openid, sdkUser.extra),
                new ResponseHandler<LoginResult>() {
                    @Override
                    public LoginResult getResponseResultObject() {
                        return prebuilt;
                    }

                    @Override
                    public void onSuccess(LoginResult result, boolean fromCache) {
                        // The login type is set before onLoginSuccess so the following steps see
                        // the channel that logged in.
                        result.setLoginType(channel.getValueInt());
                        LoginUIManager.onLoginSuccess(activity, channel.getTag(), result, false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The kept token no longer works: log in on the channel again.
                        Logger.d(TAG, "cacheAutoLogin third token failed: " + msg);
                        ThirdController.loginThird(activity, channel, thirdLoginListener(activity));
                    }
                });
    }

    /**
     * Shared by the tourist login and the channel logins. Success goes on to checkThirdData. A
     * cancel or failure opens the login page, and a failure first shows its message if there is
     * one.
     */
    private static OnLoginListener thirdLoginListener(final Activity activity) {
        return new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult loginResult) {
                LoginUIManager.checkThirdData(activity, channel, loginResult, null, true);
            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {
                CommonUtils.startLoginPage(activity, false, true);
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    CommonUtils.showToast(activity, msg, 1);
                }
                CommonUtils.startLoginPage(activity, false, true);
            }
        };
    }

    /**
     * Result of an own-account login page (AccountPsdLogin, SuidPsdLogin, email): state 0, or 3
     * for an account in deletion, continues the login; a failure stays on the page, which shows
     * it.
     */
    public static void onLoginBack(Activity activity, Intent data, String tag) {
        // A missing intent or status counts as -2, which is a failure.
        int state = data == null ? -2 : data.getIntExtra(OnResultListener.K_STATUS, -2);
        LoginResult result = Global.getInstance().getLoginResult();
        // A good state without a LoginResult in Global is still treated as a failure.
        if ((state == 0 || state == 3) && result != null) {
            LoginUIManager.onLoginSuccess(activity, tag, result, false);
        } else {
            Logger.d(TAG, "onLoginBack state=" + state + ", tag=" + tag);
        }
    }

    /**
     * Result of an automatic login with a kept account.
     *
     * @param toLoginPage on failure, tell the user and open the login page
     */
    public static void onAutoLoginBack(Activity activity, Intent data, String tag, boolean toLoginPage) {
        // A missing intent or status counts as -2, as in onLoginBack.
        int state = data == null ? -2 : data.getIntExtra(OnResultListener.K_STATUS, -2);
        LoginResult result = Global.getInstance().getLoginResult();
        if ((state == 0 || state == 3) && result != null) {
            LoginUIManager.onLoginSuccess(activity, tag, result, false);
            return;
        }
        // No toast when the result carries no message. The login page still opens.
        String msg = data == null ? null : data.getStringExtra(OnResultListener.K_MSG);
        Logger.d(TAG, "onAutoLoginBack failed state=" + state + ", msg=" + msg);
        if (toLoginPage) {
            if (!TextUtils.isEmpty(msg)) {
                CommonUtils.showToast(activity, msg, 1);
            }
            CommonUtils.startLoginPage(activity, false, true);
        }
    }
}

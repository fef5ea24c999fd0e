/*
 * Performs a background login based on the most recent history user. With no such user, or when
 * its loginType is 0, it does a tourist login; otherwise it replays a third-party login from
 * stored tokens. On success, and only if ActionRecord has no START_LOGIN entry, both paths store
 * the access token as the pre-token, save the result in Global and through LoginUtils, and call
 * noticeOnPreTokenListener. The third-party path skips that last call for cancelled accounts.
 * Failures and cancels are ignored. preGetToken is the only public entry.
 */
package com.ralsatec.global.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.status.ActionName;
import com.ralsatec.global.status.ActionRecord;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.LoginUtils;

public class LoginPreManager {

    private static final String TAG = "hgsdk." + LoginPreManager.class.getName();

    /**
     * Type 0 means tourist, and types 9 and 11 send nothing. Any other type must map to a channel
     * through ThirdChannel.create; if it does not, only a debug line is written.
     */
    private static void doLogin(Context context, SdkUser sdkUser) {
        int loginType = sdkUser.loginType;
        Logger.d("UserManager...doLogin loginType:" + loginType);
        if (loginType == 0) {
            touristLogin(context);
        } else if (loginType != 9 && loginType != 11) {
            // login types 9 and 11 get no pre-login
            ThirdChannel thirdChannel = ThirdChannel.create(loginType);
            if (thirdChannel != null) {
                thirdLogin(context, sdkUser, thirdChannel);
            } else {
                Logger.d("UserManager...doLogin thirdChannel is null");
            }
        }

    }

    /**
     * The context must be an Activity whenever the tourist path is taken, because touristLogin
     * casts it.
     */
    public static void preGetToken(Context context) {
        Logger.d("preGetToken");

        SdkUser sdkUser = LoginUtils.getHistoryLatestLoginSdkUser(context);
        if (sdkUser == null) {
            touristLogin(context);
        } else {
            doLogin(context, sdkUser);
        }

    }

    private static void thirdLogin(
            final Context context,
            final SdkUser sdkUser,
            final ThirdChannel thirdChannel) {

        // Replays the history user's stored thirdToken, openid and extra.
        ConnectionUtils.doAsyncPostRequest(context, URLConstants.URL.THIRD_LOGIN.url(),
                LoginUIManager.getParams(thirdChannel.getValueInt(), sdkUser.thirdToken, sdkUser.openid, sdkUser.extra),
                new ResponseHandler<LoginResult>() {

                    @Override
                    public LoginResult getResponseResultObject() {
                        return LoginUIManager.getAutoLoginResult(thirdChannel.getValueInt(), sdkUser.thirdToken, sdkUser.openid, sdkUser.extra, sdkUser.loginName);
                    }

                    @Override
                    public void onFailure(int code, String msg) {


                    }

                    @Override
                    public void onSuccess(LoginResult result, boolean isLocal) {
                        // Skipped once START_LOGIN is recorded, so a late pre-login response
                        // cannot overwrite a session from a login the user started explicitly.
                        if (!ActionRecord.getInstance().containActionName(ActionName.START_LOGIN)) {
                            DataAnalyzeUtils.loginCallBack(context, "0", thirdChannel.getTag(), "0", "1", "success");
                            Global.getInstance().setPreToken(result.getAccessToken());
                            DataAnalyzeUtils.track(context, "g_l_callcheck");
                            Global.getInstance().setLoginResult(result);
                            LoginUtils.saveLoginMessage(context, result);
                            // A cancelled account is still stored in Global and on disk, but the
                            // pre-token listener is not notified.
                            if (!result.isAccountCancellation()) {
                                Log.d(TAG, "pre token notice cp");
                                Global.getInstance().noticeOnPreTokenListener();
                            } else {
                                Log.d(TAG, "pre token, this account is cancelation not notice cp");
                            }
                            DataAnalyzeUtils.loginCheckCallBack(context, "0", thirdChannel.getTag(), "0", "1", "success");
                        }
                    }
                });

    }

    private static void touristLogin(final Context mContext) {
        // The cast throws ClassCastException for a context that is not an Activity.
        ThirdController.loginThird(((Activity) mContext), ThirdChannel.TOURIST, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel channel, com.ralsatec.global.third.domain.LoginResult result) {
                if (!ActionRecord.getInstance().containActionName(ActionName.START_LOGIN)) {
                    DataAnalyzeUtils.loginCallBack(mContext, "0", channel.getTag(), "0", "1", "success");
                    // Expects the result to carry a LoginResult under "login_result"; if it is
                    // missing, getAccessToken throws NullPointerException.
                    LoginResult loginResult = (LoginResult) result.getExtra("login_result");
                    Global.getInstance().setPreToken(loginResult.getAccessToken());
                    // Unlike thirdLogin, this path records the tourist suid for the game through
                    // ConfigUtil, sets the login type to the tourist channel, and notifies without
                    // a cancellation check.
                    ConfigUtil.saveConfigInfo(mContext, Global.getInstance().getGameId(), loginResult.getSuid());
                    loginResult.setLoginType(channel.getValueInt());
                    DataAnalyzeUtils.track(mContext, "g_l_callcheck");
                    Global.getInstance().setLoginResult(loginResult);
                    LoginUtils.saveLoginMessage(mContext, loginResult);

                    Global.getInstance().noticeOnPreTokenListener();
                    DataAnalyzeUtils.loginCheckCallBack(mContext, "0", channel.getTag(), "0", "1", "success");

                }
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String msg) {

            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {

            }


        });
    }
}

/*
 * Facebook login channel built on BaseThird. init configures the Facebook SDK from the channel
 * config and creates a CallbackManager. login registers a callback on the shared LoginManager and
 * starts a read-permission login, and onActivityResult feeds the activity result back so that the
 * callback fires. init must run with a non-empty app id before login; otherwise login fails at
 * once. A successful login becomes the SDK-independent LoginResult, and after success or error the
 * Facebook session is logged out.
 */
package com.ralsatec.global.third.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.Logger;

import java.util.Arrays;
import java.util.Map;

/**
 * Desc: Facebook
 */
public class ThirdFB extends BaseThird {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "hgsdk.plugin." + ThirdFB.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    /**
     * 回调管理者
     */
    private CallbackManager mCallbackManager;

    private String mAppId;
    private String mClientToken;

    public ThirdFB(final Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.FB;
    }

    /**
     * A null map does nothing. An empty app id stops setup before the SDK is touched, which leaves
     * mCallbackManager null. An empty client token is only logged, and setup continues. The
     * current access token is cleared at the end, so a token the SDK kept from an earlier run does
     * not count as logged in.
     */
    @Override
    public void init(Map<String, Object> data) {
        if (data != null) {
            mAppId = (String) data.get("FB_APP_ID");
            if (TextUtils.isEmpty(mAppId)) {
                Logger.e("未配置[FB_APP_ID]");
                return;
            }
            mClientToken = (String) data.get("FB_CLIENT_TOKEN");
            if (TextUtils.isEmpty(mClientToken)) {
                Logger.e("未配置[FB_CLIENT_TOKEN]");
            }

            FacebookSdk.setApplicationId(mAppId);
            FacebookSdk.setClientToken(mClientToken);
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
            mCallbackManager = CallbackManager.Factory.create();
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * Registers a fresh callback on each call and then decides. With a current token that has not
     * expired, it only logs out and starts no login in this call. With no token, or an expired
     * one, it requests public_profile and email.
     */
    @Override
    public void login(final OnLoginListener loginListener) {
        Logger.d(TAG, "login");
        if (TextUtils.isEmpty(mAppId)) {
            if (loginListener != null) {
                loginListener.onLoginFailed(ThirdChannel.FB, "Not set Facebook ApplicationId");
            }
            return;
        }
        // 注册Fb登录回调
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The uid comes from the SDK's current access token and the name from the current
                // Profile. The Profile may be null, in which case username stays unset.
                final String token = loginResult.getAccessToken().getToken();
                if (loginListener != null) {
                    Logger.d(ThirdFB.getTag(), "fb..login..onSuccess");
                    com.ralsatec.global.third.domain.LoginResult result = new com.ralsatec.global.third.domain.LoginResult(getChannel());
                    result.setAccessToken(token);
                    result.setUid(AccessToken.getCurrentAccessToken().getUserId());
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        result.setUsername(profile.getName());
                    }
                    loginListener.onLoginSucceed(getChannel(), result);
                }
                // Runs whether or not a listener was given; the cancel path skips this logout.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onCancel() {
                Logger.d(ThirdFB.getTag(), "onCancel");
                if (loginListener != null) {
                    loginListener.onLoginCancel(ThirdChannel.FB);
                }
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Logger.d(ThirdFB.getTag(), "onError, e=" + e.getMessage());
                if (loginListener != null) {
                    loginListener.onLoginFailed(ThirdChannel.FB, e.getMessage());
                }
                LoginManager.getInstance().logOut();
            }
        });
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (currentToken != null);

        if (isLoggedIn && !currentToken.isExpired()) {
            Logger.d(TAG, "Already logined logout!");
            LoginManager.getInstance().logOut();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The SDK login result reaches the callback registered in login only through this call. Before
     * a successful init the manager is null, and the result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("ThirdFB onActivityResult...");
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

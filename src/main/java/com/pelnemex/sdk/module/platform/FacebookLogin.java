/*
 * Runs Facebook sign-in through the Facebook SDK: login registers a callback on this object's
 * CallbackManager and starts the login, and the result reaches that callback only when the host
 * passes the activity result to onActivityResult.
 */
package com.pelnemex.sdk.module.platform;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginListener;

import java.util.Collections;

/**
 * Facebook login: reports the Facebook user id and access token.
 */
public class FacebookLogin implements PlatformLogin {

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public void login(Activity activity, final PlatformLoginListener listener) {
        // Registered before the login starts so the result finds a callback; a success reports the
        // access token's user id as the id and its token string as the token.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.loginSuccess(result.getAccessToken().getUserId(), result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                listener.loginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.loginError(error, error.getMessage());
            }
        });
        listener.statisticsLoginEvent("facebook_login_start");
        // Asks only for the public profile permission.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

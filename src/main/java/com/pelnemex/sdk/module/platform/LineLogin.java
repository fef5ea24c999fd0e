/*
 * Runs LINE login: login keeps the listener and starts LINE's login screen with the channel id
 * from PlatformConfig and LINE_LOGIN_REQUEST_CODE, and onActivityResult reads the result code to
 * report success, cancel or error. Results arrive only if the host passes activity results on
 * after login.
 */
package com.pelnemex.sdk.module.platform;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.pelnemex.sdk.module.PlatformConfig;
import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginListener;

/**
 * LINE login: starts the LINE login screen for a result with the configured channel id; the
 * activity result gives the LINE user id and access token.
 */
public class LineLogin implements PlatformLogin {

    private PlatformLoginListener listener;

    @Override
    public void login(Activity activity, PlatformLoginListener listener) {
        this.listener = listener;
        listener.statisticsLoginEvent("line_login_start");
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity,
                PlatformConfig.loadPlatformConfig().loadLineLoginChannelId()), PlatformConfig.LINE_LOGIN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips other request codes, and results that come before login set a listener.
        if (requestCode != PlatformConfig.LINE_LOGIN_REQUEST_CODE || listener == null) {
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            listener.loginSuccess(result.getLineProfile().getUserId(),
                    result.getLineCredential().getAccessToken().getTokenString());
        } else if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
            listener.loginCancel();
        } else {
            // Any other code is an error named by its code, e.g. "LINE login failed:
            // NETWORK_ERROR", wrapped in an Exception for loginError.
            String cause = "LINE login failed: " + result.getResponseCode();
            listener.loginError(new Exception(cause), cause);
        }
    }
}

/*
 * Runs Google sign-in: login keeps the listener and starts the sign-in screen with
 * GOOGLE_LOGIN_REQUEST_CODE, and onActivityResult turns the returned intent into a success, cancel
 * or error report. The host must pass activity results on, and login must come first, since a null
 * listener makes results be ignored.
 */
package com.pelnemex.sdk.module.platform;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.pelnemex.sdk.module.PlatformConfig;
import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginListener;

/**
 * Google sign-in: starts the sign-in screen for a result; the activity result gives the account,
 * reported by its id token (its e-mail when there is no token).
 */
public class GoogleLogin implements PlatformLogin {

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private PlatformLoginListener listener;

    @Override
    public void login(Activity activity, PlatformLoginListener listener) {
        this.listener = listener;
        // The options ask for the default sign-in plus the e-mail.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        listener.statisticsLoginEvent("google_login_start");
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
                PlatformConfig.GOOGLE_LOGIN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other logins and are skipped.
        if (requestCode != PlatformConfig.GOOGLE_LOGIN_REQUEST_CODE || listener == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed, sending control to the catch
            // below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The id token when the account has one, otherwise the e-mail; the token argument may
            // then be null.
            String id = account.getIdToken() != null ? account.getIdToken() : account.getEmail();
            listener.loginSuccess(id, account.getIdToken());
        } catch (ApiException e) {
            if (e.getStatusCode() == SIGN_IN_CANCELLED || e.getStatusCode() == CommonStatusCodes.CANCELED) {
                listener.loginCancel();
            } else {
                listener.loginError(e, "Google sign-in failed: " + e.getStatusCode());
            }
        }
    }
}

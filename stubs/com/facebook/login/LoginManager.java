// Stand-in for the Facebook Android SDK's login (com.facebook.login.LoginManager), which no registry here serves:
// a login at once signs in an account the stand-in makes (generated user id, one token per process that tells the
// user), sets it as the current AccessToken/Profile and calls FacebookCallback.onSuccess. A test can make the next login cancel or fail.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** One account per process, so repeated logins sign in the same user. */
    private static final String USER_ID = String.valueOf(100000000000000L + (long) (new SecureRandom().nextDouble() * 900000000000000L));
    private static final String USER_NAME = "Facebook User " + USER_ID.substring(USER_ID.length() - 4);
    /** The user's access token, the same at each login in a process; like an id token it tells its user (sub, name). */
    private static final String TOKEN = "EAA." + Base64.getUrlEncoder().withoutPadding().encodeToString(
            ("{\"sub\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\"}").getBytes(StandardCharsets.UTF_8));

    private static boolean cancelNext;
    private static String failNext;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Makes the next login call onCancel. */
    public static synchronized void cancelNextLogin() {
        cancelNext = true;
    }

    /** Makes the next login call onError with this message. */
    public static synchronized void failNextLogin(String message) {
        failNext = message;
    }

    public static String getUserId() {
        return USER_ID;
    }

    /**
     * The callbackManager is ignored: the SDK delivers the login result through it, but here logIn
     * calls this callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Collection<String> permissions) {
        boolean cancel;
        String error;
        synchronized (LoginManager.class) {
            cancel = cancelNext;
            error = failNext;
            cancelNext = false;
            failNext = null;
        }
        FacebookCallback<LoginResult> cb = callback;
        if (cancel) {
            if (cb != null) cb.onCancel();
            return;
        }
        if (error != null) {
            if (cb != null) cb.onError(new FacebookException(error));
            return;
        }
        AccessToken accessToken = new AccessToken(TOKEN, FacebookSdk.getApplicationId(), USER_ID,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(USER_ID, USER_NAME));
        if (cb != null) {
            // Every requested permission is reported as granted; the SDK reports only those the
            // user accepted.
            cb.onSuccess(new LoginResult(accessToken, permissions == null ? new HashSet<>() : new HashSet<>(permissions)));
        }
    }
}

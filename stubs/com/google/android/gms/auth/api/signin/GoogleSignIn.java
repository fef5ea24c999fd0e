// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin), which no
// registry here serves. Signing in succeeds with an account the stand-in makes (an e-mail id and an
// unsigned JWT-shaped id token for the requested client id); a test's own call to
// failNextSignInForTest makes the next sign-in fail with an ApiException of that status code
// (12501 is "cancelled"). Tasks are the real play-services-tasks ones.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    static final String EXTRA_SERVER_CLIENT_ID = "standin.serverClientId";
    private static final String USER = UUID.randomUUID().toString().replace("-", "").substring(0, 12);

    static volatile GoogleSignInAccount lastAccount;
    private static volatile Integer nextFailure;

    private GoogleSignIn() {
    }

    /** Test hook (src/main never calls it): the next sign-in fails with this status code. */
    public static void failNextSignInForTest(int statusCode) {
        nextFailure = statusCode;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * In memory only, so null after a restart; the real account is kept on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * Only the client-id extra is read from data; the real call reads the sign-in result it
     * carries.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Integer failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            return Tasks.forException(new ApiException(new Status(failure)));
        }
        String audience = data == null ? null : data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String email = "user." + USER + "@example.com";
        String claims = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + audience + "\",\"sub\":\"" + USER
                + "\",\"email\":\"" + email + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims) + ".";
        lastAccount = new GoogleSignInAccount(token, "Stand-in User", email);
        return Tasks.forResult(lastAccount);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

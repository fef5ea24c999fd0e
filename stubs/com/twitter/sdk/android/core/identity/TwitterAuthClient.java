// Stand-in for the X (Twitter) sign-in kit's authorization (com.twitter.sdk.android.core.identity.TwitterAuthClient),
// which no registry here serves: authorize at once signs in an account the stand-in makes (one user id per process,
// a new access token each time) and calls Callback.success. A test's call makes the next authorization cancel or
// fail; both reach Callback.failure, as the kit reports a cancel.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;
import java.util.UUID;

public class TwitterAuthClient {
    /** One account per process, so repeated sign-ins sign in the same user. */
    private static final long USER_ID = 1000000000000000000L + (long) (new SecureRandom().nextDouble() * 1000000000000000000L);

    private static String failNext;

    /** Makes the next authorization fail as a cancelled one does. */
    public static synchronized void cancelNextAuthorize() {
        failNext = "Authorization failed, request was canceled.";
    }

    /** Makes the next authorization fail with this message. */
    public static synchronized void failNextAuthorize(String message) {
        failNext = message;
    }

    public static long getUserId() {
        return USER_ID;
    }

    /**
     * A null activity or callback is not checked here; the kit's authorize throws
     * IllegalArgumentException.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String error;
        synchronized (TwitterAuthClient.class) {
            error = failNext;
            failNext = null;
        }
        if (error != null) {
            callback.failure(new TwitterException(error));
            return;
        }
        String token = USER_ID + "-" + UUID.randomUUID().toString().replace("-", "");
        callback.success(new Result<>(new TwitterSession(USER_ID, new TwitterAuthToken(token))));
    }

    /** The stand-in answers authorize at once, so there is never an activity result of its own to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

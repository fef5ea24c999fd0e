/*
 * Signs the user in with Twitter through the Twitter SDK's auth client and passes the outcome to
 * the platform login listener. It first records a start statistic. On success it reports the user
 * id as text and the access token; on failure it reports the exception and its message. The host
 * must forward its activity results to onActivityResult, because the auth client finishes the
 * authorization there.
 */
package com.pelnemex.sdk.module.platform;

import android.app.Activity;
import android.content.Intent;

import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter login: reports the Twitter user id and access token.
 */
public class TwitterLogin implements PlatformLogin {

    /**
     * One client per instance, so the same object must receive both the login call and the later
     * activity result.
     */
    private final TwitterAuthClient authClient = new TwitterAuthClient();

    @Override
    public void login(Activity activity, final PlatformLoginListener listener) {
        listener.statisticsLoginEvent("twitter_login_start");
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The numeric user id is turned into text, and only the token itself is passed on,
                // not its secret.
                listener.loginSuccess(String.valueOf(result.data.getUserId()), result.data.getAuthToken().token);
            }

            @Override
            public void failure(TwitterException exception) {
                listener.loginError(exception, exception.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}

// Stand-in for the X (Twitter) sign-in kit's com.twitter.sdk.android.core.TwitterSession (not served by any
// registry here): a signed-in account, which the stand-in TwitterAuthClient makes.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final TwitterAuthToken authToken;

    public TwitterSession(long userId, TwitterAuthToken authToken) {
        this.userId = userId;
        this.authToken = authToken;
    }

    public long getUserId() {
        return userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}

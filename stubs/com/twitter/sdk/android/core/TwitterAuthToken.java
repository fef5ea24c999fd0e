// Stand-in for the X (Twitter) sign-in kit's com.twitter.sdk.android.core.TwitterAuthToken (not served by any
// registry here): the access token of a session.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    /**
     * The kit's token also holds a secret; this one does not.
     */
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}

// Stand-in for the X (Twitter) sign-in kit's com.twitter.sdk.android.core.TwitterException (not served by any
// registry here).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}

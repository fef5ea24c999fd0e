// Stand-in for the X (Twitter) sign-in kit's com.twitter.sdk.android.core.Callback (not served by any registry
// here): what an authorization reports to. The kit reports a cancelled sign-in through failure too.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

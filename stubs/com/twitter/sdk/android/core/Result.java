// Stand-in for the X (Twitter) sign-in kit's com.twitter.sdk.android.core.Result (not served by any registry
// here): what a successful call answers.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

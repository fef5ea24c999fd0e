package com.pelnemex.sdk.module.platform;

import android.app.Activity;
import android.content.Intent;

import com.pelnemex.sdk.module.PlatformLogin;
import com.pelnemex.sdk.module.PlatformLoginListener;

/**
 * Twitter login. The Twitter kit is not part of this build, so a login reports an error at once.
 */
public class TwitterLogin implements PlatformLogin {

    @Override
    public void login(Activity activity, PlatformLoginListener listener) {
        listener.loginError(new UnsupportedOperationException("Twitter login"), "Twitter login is not available");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

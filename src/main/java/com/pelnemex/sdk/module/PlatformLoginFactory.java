package com.pelnemex.sdk.module;

import android.app.Activity;

import com.pelnemex.sdk.module.platform.FacebookLogin;
import com.pelnemex.sdk.module.platform.GoogleLogin;
import com.pelnemex.sdk.module.platform.LineLogin;
import com.pelnemex.sdk.module.platform.TwitterLogin;

/**
 * Makes the login platform named by its class's simple name (the id the login list uses), or by
 * its login type code.
 */
public class PlatformLoginFactory {

    /**
     * Null for an unknown platform.
     */
    public static PlatformLogin create(Activity activity, String platform) {
        // A null name counts as an unknown platform.
        if (platform == null) {
            return null;
        }
        // Compared with the simple class names, so renaming a platform class changes the id it
        // accepts.
        if (platform.equals(FacebookLogin.class.getSimpleName())) {
            return new FacebookLogin();
        } else if (platform.equals(GoogleLogin.class.getSimpleName())) {
            return new GoogleLogin();
        } else if (platform.equals(TwitterLogin.class.getSimpleName())) {
            return new TwitterLogin();
        } else if (platform.equals(LineLogin.class.getSimpleName())) {
            return new LineLogin();
        }
        return null;
    }

    /**
     * Null for a type that is not a third-party platform.
     */
    public static PlatformLogin create(Activity activity, int loginType) {
        // Each call makes a new instance, so no platform state is shared between sign-ins. Codes
        // other than these four give null.
        switch (loginType) {
            case PlatformConfig.FACEBOOK_LOGIN_TYPE:
                return new FacebookLogin();
            case PlatformConfig.GOOGLEPLAY_LOGIN_TYPE:
                return new GoogleLogin();
            case PlatformConfig.TWITTER_LOGIN_TYPE:
                return new TwitterLogin();
            case PlatformConfig.LINE_LOGIN_TYPE:
                return new LineLogin();
            default:
                return null;
        }
    }
}

package com.ralsatec.global.third.line;

import android.app.Activity;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdX;

/**
 * LINE login plug-in (loaded by name through ThirdChannel.LINE and reflect.LineUtil). The LINE SDK
 * is not part of this build, so LINE Login runs in the browser as X's does: the authorization page
 * set in thirdConfig under LINE_LOGIN_URL ends by redirecting to
 * "&lt;packageName&gt;://hgsdk?access_token=...", which ThirdOAuthLoginActivity hands back.
 */
public class ThirdLine extends ThirdX {

    /**
     * Hides ThirdX.KEY_LOGIN_URL. ThirdX reads the key only through getLoginUrlKey, so the
     * override below, not this field, picks the config key.
     */
    public static final String KEY_LOGIN_URL = "LINE_LOGIN_URL";

    public ThirdLine(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.LINE;
    }

    @Override
    protected String getLoginUrlKey() {
        return KEY_LOGIN_URL;
    }
}

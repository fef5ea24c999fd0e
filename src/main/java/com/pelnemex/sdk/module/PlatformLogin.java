package com.pelnemex.sdk.module;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party login platform: starts its sign-in and reports to the listener; results that come
 * back as activity results must be passed to onActivityResult.
 */
public interface PlatformLogin {

    void login(Activity activity, PlatformLoginListener listener);

    /**
     * Must be called from the hosting activity's onActivityResult, or a platform that answers
     * through it never reports.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

package com.ralsatec.global.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;

import java.util.Map;

/**
 * Base of a login/pay channel (ThirdFB, ThirdGoogle, ThirdVKID, ThirdX and the plug-ins the
 * reflect/*Util classes load). ThirdController makes one per channel and activity with the
 * (Activity) constructor, calls init with the game's thirdConfig and onCreate, then forwards the
 * activity lifecycle. A channel overrides only what it supports.
 */
public abstract class BaseThird {

    /**
     * ThirdController matches channel objects to their activity by the identity of this field.
     */
    protected Activity mActivity;

    public BaseThird(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Used in the default failure callbacks and in ThirdController's log lines.
     */
    public abstract ThirdChannel getChannel();

    /**
     * @param params the game's thirdConfig (Config.putThirdExtra), e.g. FB_APP_ID
     */
    public void init(Map<String, Object> params) {
    }

    /**
     * False unless a channel overrides it.
     */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * By default the call fails at once through the listener. A null listener is ignored.
     */
    public void login(OnLoginListener loginListener) {
        if (loginListener != null) {
            loginListener.onLoginFailed(getChannel(), "login not support");
        }
    }

    /**
     * ThirdController also reaches this on login-only channels, so this default is their pay
     * answer.
     */
    public void pay(OrderResult orderResult, OnPayListener payListener) {
        if (payListener != null) {
            payListener.onPayFailed(getChannel(), "pay not support");
        }
    }

    /**
     * ThirdController calls this with null right after init, not with the activity's saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

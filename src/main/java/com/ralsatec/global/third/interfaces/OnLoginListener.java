package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;

/**
 * Result of a login with a third-party channel.
 */
public interface OnLoginListener {
    /**
     * In ThirdX each login ends in at most one of these three calls.
     */
    void onLoginSucceed(ThirdChannel channel, LoginResult loginResult);

    void onLoginFailed(ThirdChannel channel, String msg);

    void onLoginCancel(ThirdChannel channel);
}

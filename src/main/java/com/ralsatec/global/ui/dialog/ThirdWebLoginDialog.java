/*
 * Runs a third-party web login inside a web dialog and reports the outcome to an OnLoginListener.
 * initData supplies the start URL, the listener and the channel. When the page reaches the success
 * URL, callUrlSuccess builds a LoginResult from that URL's access_token query parameter, reports
 * success and pops the dialog. If the dialog is destroyed before any success was reported,
 * onDestroy reports a cancel for the same channel.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.net.Uri;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class ThirdWebLoginDialog extends BaseWebDialog {

    private OnLoginListener loginListener;
    /**
     * Set after a reported success so that onDestroy does not also send a cancel.
     */
    private boolean mLoginFinished;
    /**
     * initData replaces this default with the "login_plat" param.
     */
    private ThirdChannel mLoginThirdChannel = ThirdChannel.GAMEWITH;

    public ThirdWebLoginDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        url = getDataParam("loginUrl");
        loginListener = getDataParam("login_listener");
        mLoginThirdChannel = getDataParam("login_plat");
        Logger.d("ThirdWebLoginDialog  loginUrl:" + url);
    }

    @Override
    protected void callOrderNumber(String parameter) {

    }

    @Override
    protected void callCustomizeMethod(String parameter) {

    }

    @Override
    protected void callUrlSuccess(final String url) {
        // Moves to the main thread before calling the listener and touching the dialog stack.
        CommonUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    if (loginListener != null) {
                        Logger.d("ThirdWebLoginDialog call url success  ...");
                        Uri uri = Uri.parse(url);
                        // For example, a URL ending in "?access_token=abc" gives "abc"; if the
                        // parameter is absent, Uri returns null and the result carries a null
                        // token.
                        String access_token = uri.getQueryParameter("access_token");
                        LoginResult result = new LoginResult(mLoginThirdChannel);
                        result.setAccessToken(access_token);
                        // Twitter results get an extra "version" entry set to "v3"; other channels
                        // get no extras.
                        if(mLoginThirdChannel == ThirdChannel.TWITTER) {
                            result.putExtra("version","v3");
                        }
                        loginListener.onLoginSucceed(mLoginThirdChannel, result);
                        // The flag is set before DialogStack.onBack, so the destroy that follows
                        // sees the login as finished; if there is no listener, the dialog just
                        // closes.
                        mLoginFinished = true;
                    }
                    DialogStack.onBack(mContext);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("ThirdWebLoginDialog onDestroy ...");
        if(loginListener != null && !mLoginFinished) {
            loginListener.onLoginCancel(mLoginThirdChannel);
        }
    }
}

/*
 * An abstract base that starts each login path and receives third-party login results.
 * doLoginByPlat sends the account-password and SUID-password channels to their own dialogs through
 * DialogStack and every other channel to ThirdController with this dialog as listener;
 * doLoginWithEmail opens the email login dialog. Each entry point first passes a shared 1.5-second
 * click throttle, then records the chosen channel in ConstantUtils.sClickedLoginType and in
 * analytics. isThirdLogin marks a login in flight: onResume uses it to close the progress view one
 * second later, and each result callback clears it and cancels that pending close.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.manager.LoginCacheManager;
import com.ralsatec.global.manager.LoginUIManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.AccountPsdLogin;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.SuidPsdLogin;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.ConstantUtils;

public abstract class BaseLoginDialog extends BaseFullscreenDialog implements OnLoginListener {
    /**
     * Minimum gap in milliseconds between two accepted login clicks.
     */
    private static final long CLICK_INTERNAL_TIME = 1500;

    /**
     * Starting at 0 lets the first click through, since the current time is far more than 1500 ms
     * after the epoch.
     */
    private long lastClickTimeStamp = 0;

    private boolean isThirdLogin = false;

    /**
     * Posted from onResume and removed by every login callback, so it only closes progress when no
     * result arrived first.
     */
    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            closeProgress();
        }
    };

    public BaseLoginDialog(Activity context) {
        super(context);
    }

    private void doLoginByAccount() {
        long clickTimeStamp = System.currentTimeMillis();
        if (isInvalidClick(clickTimeStamp)) {
            return;
        }
        ConstantUtils.sClickedLoginType = ThirdChannel.ACCOUNT_PSD_LOGIN.getValueInt();
        DataAnalyzeUtils.chooseLoginType(mContext, "1", "account", "0");
        isThirdLogin = true;
        ConstantUtils.sdkAutoCallLogin = true;
        // The opened dialog reports back through this listener, which hands the result to
        // LoginCacheManager under the account-password tag.
        DialogStack.startDialog(mContext, AccountPsdLogin.class, DialogStack.createParams().putNew("from_page", 1)
                .putNew("login_listener", new OnResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        LoginCacheManager.onLoginBack(mContext, data, ThirdChannel.ACCOUNT_PSD_LOGIN.getTag());
                    }
                }), false);
    }

    private void doLoginBySuid() {
        long clickTimeStamp = System.currentTimeMillis();
        if (isInvalidClick(clickTimeStamp)) {
            return;
        }
        ConstantUtils.sClickedLoginType = ThirdChannel.SUID_PSD_LOGIN.getValueInt();
        DataAnalyzeUtils.chooseLoginType(mContext, "1", "SUID", "0");
        isThirdLogin = true;
        ConstantUtils.sdkAutoCallLogin = true;
        // Same flow as the account path, but it opens the SUID dialog and reports under the SUID
        // tag.
        DialogStack.startDialog(mContext, SuidPsdLogin.class, DialogStack.createParams().putNew("from_page", 1)
                .putNew("login_listener", new OnResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        LoginCacheManager.onLoginBack(mContext, data, ThirdChannel.SUID_PSD_LOGIN.getTag());
                    }
                }), false);
    }

    /**
     * The progress view shows only when show is true; VKID does not set isThirdLogin, so onResume
     * will not schedule a progress close for it.
     */
    private void doLoginV2(ThirdChannel mode, boolean show) {
        long clickTimeStamp = System.currentTimeMillis();
        if (isInvalidClick(clickTimeStamp)) {
            return;
        }
        ConstantUtils.sClickedLoginType = mode.getValueInt();
        if (show) {
            showProgress();
        }
        if (mode != ThirdChannel.VKID) {
            isThirdLogin = true;
        }
        DataAnalyzeUtils.chooseLoginType(mContext, "1", mode.getTag(), "0");
        ThirdController.loginThird(mContext, mode, this);
    }

    /**
     * The stored time changes only on accepted clicks, so the gap counts from the last accepted
     * one: after an accepted click at 10000, a click at 11000 is rejected and one at 11600 is
     * accepted. Every login entry point shares this timestamp.
     */
    private boolean isInvalidClick(long clickTimeStamp) {
        if (clickTimeStamp - lastClickTimeStamp < CLICK_INTERNAL_TIME) {
            return true;
        } else {
            lastClickTimeStamp = clickTimeStamp;
            return false;
        }
    }

    protected void doLoginByPlat(ThirdChannel mode) {
        if (mode == ThirdChannel.ACCOUNT_PSD_LOGIN) {
            doLoginByAccount();
        } else if (mode == ThirdChannel.SUID_PSD_LOGIN) {
            doLoginBySuid();
        } else {
            doLoginV2(mode, true);
        }
    }

    protected void doLoginWithEmail(String email) {
        long clickTimeStamp = System.currentTimeMillis();
        if (isInvalidClick(clickTimeStamp)) {
            return;
        }
        ConstantUtils.sClickedLoginType = ThirdChannel.EMAIL_LOGIN.getValueInt();
        DataAnalyzeUtils.chooseLoginType(mContext, "1", ThirdChannel.EMAIL_LOGIN.getTag(), "0");
        isThirdLogin = true;
        ConstantUtils.sdkAutoCallLogin = true;
        // The email is passed under "key_email" with "isEmailPassWordLogin" set to true, and no
        // result listener is attached here.
        DialogStack.startDialog(mContext, EmailLoginNewDialog.class,
                DialogStack.createParams().putNew("key_email", email).putNew("isEmailPassWordLogin", true)
                , false);
    }

    @Override
    public void onLoginCancel(ThirdChannel type) {
        DataAnalyzeUtils.loginCallBack(mContext, "1", type.getTag(), "0", "0", "cancel");
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(getString(R.string.hg_str_login_cancle));
        closeProgress();
    }

    @Override
    public void onLoginFailed(ThirdChannel type, String msg) {
        DataAnalyzeUtils.loginCallBack(mContext, "1", type.getTag(), "0", "0", msg);
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        showToast(msg);
        closeProgress();
    }

    @Override
    public void onLoginSucceed(ThirdChannel type, LoginResult loginResult) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        LoginUIManager.checkThirdData(mContext, type, loginResult, this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so the delayed close is scheduled at most once per
        // login attempt.
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000);
        }
    }
}

/*
 * Signs in with an account ID and password typed by the user. The confirm handler throttles
 * repeated taps, checks that both fields are filled, and passes them to LoginOwnManager. The
 * callback reads a state code from the returned Intent and turns it into an error toast or a
 * success. On success the result goes to the caller's listener when the dialog was opened from the
 * login page; otherwise it is reported through LoginNoUIManager. In both success cases the dialog
 * then closes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.manager.LoginNoUIManager;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.ui.dialog.newui.LoginConstants;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * @description: 账号密码登录，若不是从登录页进入，通知登录结果
 */

public class SuidPsdLogin extends BaseFullscreenDialog {


    /**
     * Supplied by the caller under "login_listener"; it is called only when mFromPage marks a
     * login-page origin.
     */
    private OnResultListener loginListener;
    private EditTextWithDel etSuid;
    private EditTextWithDel etPsd;
    private FancyButton btnConfirm;
    /**
     * Origin page code from the "from_page" param, -1 if not given, checked with
     * LoginConstants.isLoginPage.
     */
    private int mFromPage;
    /**
     * Kept as an Activity because LoginOwnManager.startLoginWithSuid needs one rather than a plain
     * context.
     */
    private Activity mActivity;

    public SuidPsdLogin(Activity context) {
        super(context);
        this.mActivity = context;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_suid_psd_login;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        mFromPage = getDataParam("from_page", -1);
        loginListener = getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        etSuid = findViewById(R.id.et_id);
        etPsd = findViewById(R.id.et_psd);
        etPsd.setTypeface(Typeface.DEFAULT);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnConfirm) {
            // Throttle guard: a tap that FreqUtil rejects is dropped silently, before any field is
            // checked.
            if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.Login)) {
                return;
            }
            String suid = etSuid.getText().toString();
            if (TextUtils.isEmpty(suid)) {
                CommonUtils.showCustomToast(mContext, ErrorCode.SUID_ENTER_ID.getCodeAndTip(mContext));
                return;
            }
            String psd = etPsd.getText().toString();
            if (TextUtils.isEmpty(psd)) {
                CommonUtils.showCustomToast(mContext, ErrorCode.SUID_ENTER_PASSWORD.getCodeAndTip(mContext));
                return;
            }
            // The login flag is set before the request starts, so it is in place by the time the
            // callback runs.
            ConstantUtils.sdkAutoCallLogin = true;
            showProgress();
            LoginOwnManager.startLoginWithSuid(mActivity, suid, psd, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    try {
                        closeProgress();
                        // A null result is reported as a general login failure.
                        if (data == null) {
                            showDialogToast(ErrorCode.LOGIN_FAILED.getCodeAndTip(mContext));
                            return;
                        }
                        int state = data.getIntExtra("state", -1);
                        // Only states 0 and 3 count as success. State -2 shows the server message,
                        // and any other value, for example 1 or -1, shows the account/password
                        // error.
                        if (!(state == 3 || state == 0)) {
                            if (state == -2) {
                                String msg = data.getStringExtra("msg");
                                showDialogToast(msg);
                            } else {
                                showDialogToast(ErrorCode.LOGIN_PASSWORD_ACCOUNT_ERROR.getCodeAndTip(mContext));
                            }
                            return;
                        }
                        // The isLoginPage result here matches the flag passed as the last argument
                        // of startLoginWithSuid.
                        if (LoginConstants.isLoginPage(mFromPage)) {
                            if (loginListener != null) {
                                loginListener.onResult(data);
                            }
                        } else {
                            String msg = data.getStringExtra("msg");
                            LoginNoUIManager.noticeLoginResult(mContext, state, msg, false);
                        }
                        // The dialog closes only after a successful result; on each error path
                        // above it stays open for another try.
                        onClickBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the progress here keeps the spinner from sticking if handling
                        // the result throws.
                        closeProgress();
                    }
                }
            }, LoginConstants.isLoginPage(mFromPage));
        }
    }
}

/*
 * Shows a fullscreen step where the user types an emailed verification code, with title, hint
 * text, step indicator, request and next screen all chosen from the function type given in the
 * data map. initData copies the caller's parameters into fields, initView and initViewAfter build
 * the screen and start the resend countdown, and a completion listener on the code view sends the
 * finished code down one of three request paths. A successful check either reports to a callback
 * and closes, or opens the next dialog on the stack with the server's verify token. Back
 * navigation also branches on the same function type.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.ChangeEmailBindResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.manager.LoginUIManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.email.domain.VerifyCodeResult;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.HgBottomIndicatorView;
import com.ralsatec.global.widget.SecurityCodeViewNew;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Every branching decision reads mFunctionType through EmailConstants predicates, so a new flow
 * needs matching branches in initView, initViewAfter, onClickBack and verifyEmailAndVerifyCode.
 */
public class InputEmailCodeDialog extends BaseFullscreenDialog {
    private static final String TAG = "hgsdk.AccountCenterBindEmailCodeDialog";
    protected FancyButton button;
    protected SecurityCodeViewNew codeView;
    protected HgBottomIndicatorView indicatorView;
    protected TextView txtEmail;
    protected TextView hg_email_security_content;
    protected TextView hg_email_normal_content;
    protected TextView hg_email_verify_content;
    protected String emailString; //要发送邮件验证码的邮箱
    protected String emailLoginMsg; //邮箱登录原始返回信息
    /**
     * Kept as a string and treated as set only when it equals "true" exactly, so null, empty or
     * any other text count as no security error.
     */
    protected String emailSecurityError; //是否安全异常(true:安全异常)
    protected int mFunctionType; //功能类型
    /**
     * Defaults to 1 when the caller gives no value and is only passed on to
     * LoginOwnManager.startLoginWithEmail.
     */
    protected int emailWithPwd; //邮箱登录的时候是否有密码
    protected String emailPwd; //邮箱登录的时候密码内容
    /**
     * Null-checked before each use, so the unbind, long-verify and no-UI-bind branches that need
     * it do nothing when it is absent.
     */
    private OnLoginListener mCallBackListener;
    protected String newEmailString; //要发送邮件验证码的新邮箱
    /**
     * Verify token from the earlier step, sent when a code for the new address is requested.
     */
    protected String user_token;
    /**
     * Receives a joined "old&&&new&&&nickname" string once a change-bind-again finishes.
     */
    private IResultListener mResultListener;

    public InputEmailCodeDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        this.emailString = getDataParam("key_email", "");
        this.newEmailString = getDataParam("key_email_new", "");
        // Has no default, so "func_type" must be present; a missing value cannot be cast to int
        // and throws.
        this.mFunctionType = (int) getDataParam("func_type");
        this.mCallBackListener = getDataParam("call_back_listener", null);
        this.emailWithPwd = (int) getDataParam("key_emailWithPwd", 1);
        this.emailPwd = (String) getDataParam("key_emailPwd");
        this.emailLoginMsg = (String) getDataParam("key_email_msg");
        this.emailSecurityError = (String) getDataParam("key_security_error");
        this.user_token = (String) getDataParam("email_verify_token");
        this.mResultListener = getDataParam("change_bind_listener", null);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_sendcode;
    }


    @Override
    protected void initView(Map<String, Object> savedInstanceState) {
        super.initView(savedInstanceState);
        this.txtEmail = (TextView) findView(R.id.hg_ac_sendcode_account);
        this.codeView = (SecurityCodeViewNew) findView(R.id.code_view);
        this.button = (FancyButton) findView(R.id.btnGetCode);
        this.button.setOnClickListener(this);
        this.indicatorView = (HgBottomIndicatorView) findView(R.id.hg_code_indicator);
        this.txtEmail.setText(emailString);
        // Change-bind-again sends the code to the new address, so that address replaces the old
        // one just shown.
        if (EmailConstants.isChangeBindAgain(mFunctionType)) {
            txtEmail.setText(newEmailString);
        }
        hg_email_security_content = (TextView) findView(R.id.hg_email_security_content);
        hg_email_normal_content = (TextView) findView(R.id.hg_email_normal_content);
        hg_email_verify_content = (TextView) findView(R.id.hg_email_verify_content);

        TextView txtWelcome = (TextView) findView(R.id.txt_welcome);
        // The first matching predicate picks the title; function types that match none keep the
        // layout's own title.
        if (EmailConstants.isUnbind(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_str_email_unbind));
        } else if (EmailConstants.isBind(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_str_account_center_email_bind));
        } else if (EmailConstants.isChangeBind(mFunctionType) || EmailConstants.isChangeBindAgain(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_str_account_center_email_change_title));
        } else if (EmailConstants.isEmailUpdatePwd(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_sdk_account_center_change_pwd));
        } else if (EmailConstants.isEmailSetPwd(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_sdk_account_center_set_pwd));
        }
        // Long verification hides the normal hint and shows the security hint in its place.
        if (EmailConstants.isEmailLongVerify(mFunctionType)) {
            hg_email_security_content.setVisibility(View.VISIBLE);
            hg_email_normal_content.setVisibility(View.GONE);
            hg_email_verify_content.setTextColor(getColor(R.color.hg_sdk_dialog_text_normal_color));
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> savedInstanceState) {
        super.initViewAfter(savedInstanceState);
        // Fires when the code view is full, so each branch reads codeView.getCode() at that
        // moment.
        this.codeView.setInputCompleteListener(new SecurityCodeViewNew.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The first matching branch wins: long-verify is tested before every other type,
                // and change-bind-again before bind.
                if (EmailConstants.isEmailLongVerify(mFunctionType)) {
                    //长状态本地验证码登录
                    emailLoginAgain(codeView.getCode());
                } else if (EmailConstants.isChangeBindAgain(mFunctionType)) {
                    // The number is the analytics flow id: 22 for a new email, 20 bind, 23
                    // password update or set, 19 forgotten password, 21 change bind; the final
                    // else verifies without recording an event.
                    DataAnalyzeUtils.smsCodeEnter(mContext, 22, newEmailString, codeView.getCode(), true, "");
                    verifyNewEmailAndVerifyCode(codeView.getCode(), emailString, newEmailString);
                } else if (EmailConstants.isBind(mFunctionType)) {
                    //账号中心绑定邮箱验证码输入，并校验
                    DataAnalyzeUtils.smsCodeEnter(mContext, 20, emailString, codeView.getCode(), true, "");
                    verifyEmailAndVerifyCode(codeView.getCode(), emailString);
                } else if (EmailConstants.isEmailUpdatePwd(mFunctionType) || EmailConstants.isEmailSetPwd(mFunctionType)) {
                    DataAnalyzeUtils.smsCodeEnter(mContext, 23, emailString, codeView.getCode(), true, "");
                    verifyEmailAndVerifyCode(codeView.getCode(), emailString);
                } else if (EmailConstants.isForgetPwd(mFunctionType)) {
                    DataAnalyzeUtils.smsCodeEnter(mContext, 19, emailString, codeView.getCode(), true, "");
                    verifyEmailAndVerifyCode(codeView.getCode(), emailString);
                } else if (EmailConstants.isChangeBind(mFunctionType)) {
                    DataAnalyzeUtils.smsCodeEnter(mContext, 21, emailString, codeView.getCode(), true, "");
                    verifyEmailAndVerifyCode(codeView.getCode(), emailString);
                } else {
                    verifyEmailAndVerifyCode(codeView.getCode(), emailString);
                }
            }

            @Override
            public void deleteContent(boolean isDelete) {
            }
        });

        // Indices start at zero; for example, forgotten password shows index 1 of 3, the second
        // step, while change-bind-again shows 2 of 3, the last step.
        if (EmailConstants.isForgetPwd(mFunctionType) || EmailConstants.isBind(mFunctionType) || EmailConstants.isNoUiBind(mFunctionType)) {
            setIndicatorSelectIndexAndTotalCount(1, 3);
        } else if (EmailConstants.isUnbind(mFunctionType) || EmailConstants.isEmailLongVerify(mFunctionType)) {
            indicatorView.setVisibility(View.INVISIBLE);
        } else if (EmailConstants.isEmailUpdatePwd(mFunctionType) || EmailConstants.isEmailSetPwd(mFunctionType)) {
            setIndicatorSelectIndexAndTotalCount(0, 2);
        } else if (EmailConstants.isChangeBindAgain(mFunctionType)) {
            //重新绑定输入验证码-发送邮件的步骤
            setIndicatorSelectIndexAndTotalCount(2, 3);
        } else if (EmailConstants.isChangeBind(mFunctionType)) {
            //（更换绑定）-安全认证-的步骤
            setIndicatorSelectIndexAndTotalCount(0, 3);
        }

        //处理第一步邮箱之后安全异常的情况
        if (!TextUtils.isEmpty(emailSecurityError) && emailSecurityError.equals("true")) {
            button.setText(getString(R.string.hg_sdk_email_edit_verify_again));
            button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
            button.setEnabled(true);
            showDialogToast(emailLoginMsg);
        } else {
            // Otherwise a code is taken as already sent, so the button starts counting down with
            // the resend label and the code format appended.
            startTimer(button, codeView.getEditText(), getString(R.string.hg_sdk_email_edit_verify_again) + " (" + getString(R.string.hg_sdk_login_code_format) + ")");
        }
    }

    /**
     * Only forwards to the indicator view; initViewAfter uses it to set the step for each flow.
     */
    public void setIndicatorSelectIndexAndTotalCount(int selectIndex, int totalCount) {
        indicatorView.setSelectIndexAndTotalCount(selectIndex, totalCount);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Posts to the main looper with a 200 ms delay so the soft keyboard is asked for after the
        // dialog has been shown, focused on the code field.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringUtils.showSoftInputMethod(mContext, codeView.getEditText());
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button is the resend action: change-bind-again needs the old address, new address
        // and token, while all other types resend to emailString.
        if (v == button) {
            if (EmailConstants.isChangeBindAgain(mFunctionType)) {
                getBindEmailCode();
            } else {
                getEmailCode();
            }
        }
    }


    private void getEmailCode() {
        showProgress();
        final String emailString = this.emailString;
        // Success restarts the same countdown as initViewAfter; failure only shows the message, so
        // no countdown is started.
        HttpApi.getInstance().sendEmailVerifyCode(mContext, emailString, this.mFunctionType, new IStatusListener() {
            @Override
            public void onSuccess() {
                closeProgress();
                startTimer(button, codeView.getEditText(), getString(R.string.hg_sdk_email_edit_verify_again) + " (" + getString(R.string.hg_sdk_login_code_format) + ")");
            }

            @Override
            public void onFailed(String msg) {
                closeProgress();
                showToast(msg);
            }
        });
    }


    /**
     * 邮箱重新绑定获取验证码
     */
    private void getBindEmailCode() {
        showProgress();
        // Uses user_token from initData to ask for a code to newEmailString; failures appear in a
        // dialog toast rather than a plain toast.
        HttpApi.getInstance().getBindNewEmailCode(mContext, emailString, newEmailString, user_token, this.mFunctionType, new IStatusListener() {
            @Override
            public void onSuccess() {
                closeProgress();
                startTimer(button, codeView.getEditText(), getString(R.string.hg_sdk_email_edit_verify_again) + " (" + getString(R.string.hg_sdk_login_code_format) + ")");
            }

            @Override
            public void onFailed(String msg) {
                closeProgress();
                showDialogToast(msg);
            }
        });
    }

    @Override
    protected void onClickBack() {
        // Forgotten password returns to the email login dialog and the account-center flows return
        // to the account center; the branches for the other types follow.
        if (EmailConstants.isForgetPwd(mFunctionType)) {
            DialogStack.backToDialog(mContext, EmailLoginNewDialog.class, createParams(), true);
        } else if (EmailConstants.isBind(mFunctionType) || EmailConstants.isUnbind(mFunctionType) || EmailConstants.isChangeBind(mFunctionType) || EmailConstants.isChangeBindAgain(mFunctionType)) {
            DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, createParams(), true);
        } else if (EmailConstants.isNoUiBind(mFunctionType)) {
            // Without a callback listener, these two branches do nothing, so back leaves the
            // dialog open.
            if (mCallBackListener != null) {
                // All dialogs close first, so the cancel callback runs with the dialog stack
                // already cleared.
                DialogStack.exitAllDialog(mContext, false);
                mCallBackListener.onLoginCancel(null);
            }
        } else if (EmailConstants.isEmailLongVerify(mFunctionType)) {
            if (mCallBackListener != null) {
                // Long verification closes only this dialog before reporting the cancel.
                this.finish();
                mCallBackListener.onLoginCancel(null);
            }
        } else {
            super.onClickBack();
        }
    }

    /**
     * 本地验证码登录
     *
     * @param code 验证码
     */
    private void emailLoginAgain(String code) {
        Logger.d(TAG, "email...login...emailLoginAgain");
        showProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);    //验证码
        // The code is sent with riskFlag 1 together with the stored address, password and password
        // flag from initData.
        params.put("riskFlag", 1);
        OnResultListener onResultListener = new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                doNext(intent);
            }
        };
        // The result comes back as an Intent to the listener, which passes it to doNext.
        LoginOwnManager.startLoginWithEmail(mContext, params, emailWithPwd, emailString, emailPwd, onResultListener, true);
    }

    private void doNext(Intent intent) {
        closeProgress();
        // A missing "state" becomes -1 and takes the failure branch; only 0 and 3 count as
        // success.
        int state = intent.getIntExtra("state", -1);
        if (state == 0 || state == 3) {
            Logger.d(TAG, "email...login...emailLoginAgain..onSuccess");
            ThirdChannel thirdChannel = ThirdChannel.EMAIL_LOGIN;
            LoginResult loginResult = new LoginResult(thirdChannel);
            // Reads the login result the login stored globally; if it is null only a log line is
            // written, and with progress already closed the dialog stays open.
            com.ralsatec.global.domain.LoginResult result = Global.getInstance().getOurLoginResult();
            if (result != null) {
                loginResult.putExtra("login_result", result);
                // This dialog is passed on, so the third-party data check can act on it after the
                // login.
                LoginUIManager.checkThirdData(mContext, thirdChannel, loginResult, this, false);
            } else {
                Logger.d(TAG, "email...login...onSuccess...loginResult...is...null");
            }
        } else {
            String msg = intent.getStringExtra("msg");
            Logger.d(TAG, "email...login...emailLoginAgain..failed...msg:" + msg);
            showDialogToast(msg);
        }
    }

    /**
     * Posts the address and code; a result code of 0 means the check passed, and any other code
     * shows the server's message as a toast.
     */
    private void verifyEmailAndVerifyCode(String code, String account) {
        showProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", account);//邮箱
        params.put("code", code); //验证码

        ConnectionUtils.doAsyncPostRequest(this.mContext, URLConstants.URL.EMAIL_VERIFY_CODE.url(), params, new ResponseHandlerAdapter<VerifyCodeResult>(VerifyCodeResult.class) {
            @Override
            public void onSuccess(VerifyCodeResult result, boolean isFromCache) {
                closeProgress();
                Logger.d(TAG, "verifyEmail..onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                if (result.getCode() == 0) {
                    //验证成功
                    if (EmailConstants.isUnbind(mFunctionType)) {
                        //关闭弹窗，回调解绑成功
                        if (mCallBackListener != null) {
                            com.ralsatec.global.third.domain.LoginResult loginResult = new com.ralsatec.global.third.domain.LoginResult();
                            loginResult.setOpenId(account);
                            loginResult.setAccessToken(result.getVerifyToken());
                            mCallBackListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, loginResult);
                            //close
                            onClickBack();
                        }
                    } else if (EmailConstants.isEmailLongVerify(mFunctionType)) {
                        // Long verification reports success with null channel and result, then
                        // onClickBack finishes this dialog and reports a cancel to the same
                        // listener.
                        if (mCallBackListener != null) {
                            mCallBackListener.onLoginSucceed(null, null);
                            //close
                            onClickBack();
                        }
                    } else if (EmailConstants.isForgetPwd(mFunctionType) || EmailConstants.isBind(mFunctionType) || EmailConstants.isNoUiBind(mFunctionType) || EmailConstants.isEmailUpdatePwd(mFunctionType) || EmailConstants.isEmailSetPwd(mFunctionType)) {
                        // Password and bind flows continue to the password dialog, carrying the
                        // same function type, the address and the verify token as proof of this
                        // step.
                        DialogStack.startDialog(mContext, EmailSetPwdDialog.class, createParams()
                                .putNew("key_overlay", Boolean.TRUE)
                                .putNew("func_type", Integer.valueOf(mFunctionType))
                                .putNew("key_email", account)
                                .putNew("email_verify_token", result.getVerifyToken())
                                .putNew("call_back_listener", mCallBackListener));
                    } else if (EmailConstants.isChangeBind(mFunctionType)) {
                        //进入绑定邮箱
                        DialogStack.startDialog(mContext, InputEmailDialog.class, createParams()
                                .putNew("key_overlay", Boolean.TRUE)
                                .putNew("func_type", Integer.valueOf(mFunctionType))
                                .putNew("key_email", account)
                                .putNew("change_bind_listener", mResultListener)
                                .putNew("email_verify_token", result.getVerifyToken()));
                    }
                } else {
                    CommonUtils.showToast(mContext, result.getMsg(), 0);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                closeProgress();
                Logger.d(TAG, "verifyEmail..onFailure...statusCode:" + statusCode + "..err:" + error_msg);
                CommonUtils.showToast(mContext, error_msg, 0);
            }
        });
    }

    /**
     * 验证新邮箱的验证码请求
     */
    private void verifyNewEmailAndVerifyCode(String code, String account, String newEmailStr) {
        // Sends the old address, new address, code and the current access token.
        showProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oldEmail", account);//旧邮箱
        params.put("newEmail", newEmailStr);//新邮箱
        params.put("code", code); //验证码
        // With no stored login result, an empty access token is sent.
        com.ralsatec.global.domain.LoginResult mLoginResult = Global.getInstance().getLoginResult();
        if (mLoginResult != null) {
            params.put("accessToken", mLoginResult.getAccessToken());
        } else {
            params.put("accessToken", "");
        }
        DataAnalyzeUtils.smsCodeEnter(mContext, 22, newEmailStr, code, true, "");
        ConnectionUtils.doAsyncPostRequest(this.mContext, URLConstants.URL.EMAIL_NEW_VERIFY_CODE.url(), params, new ResponseHandlerAdapter<ChangeEmailBindResult>(ChangeEmailBindResult.class) {
            @Override
            public void onSuccess(ChangeEmailBindResult result, boolean isFromCache) {
                closeProgress();
                Logger.d(TAG, "verifyNewEmailAndVerifyCode..onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                // The tip is shown first; navigation and the callback wait until its result
                // listener runs.
                showDialogToast(getString(R.string.hg_str_email_reset_password_success_tip), new OnResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        // Runs the navigation and callback on the main thread, since the toast's
                        // listener gives no guarantee of which thread it uses.
                        CommonUtils.runOnMainThread(mContext, new Runnable() {
                            @Override
                            public void run() {
                                //回到账号中心
                                DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, createParams(), true);
                                if (mResultListener != null) {
                                    String nickName=result.getNickName();
                                    Logger.d("nick name ="+nickName);
                                    String callbackString = account + "&&&" + newEmailStr+"&&&"+nickName;
                                    Logger.d("callbackString="+callbackString);
                                    mResultListener.onRet(callbackString);

                                }


                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On failure only a toast appears; the dialog stays and the code can be entered
                // again.
                closeProgress();
                Logger.d(TAG, "verifyNewEmailAndVerifyCode..onFailure...statusCode:" + statusCode + "..err:" + error_msg);
                CommonUtils.showToast(mContext, error_msg, 0);
            }
        });
    }
}

/*
 * A fullscreen dialog where the user types and confirms a new password for an email account, in a
 * flow chosen by a function type passed in the parameter map. initData reads the email, function
 * type, verify token and an optional listener; initView binds the widgets; initViewAfter wires
 * listeners, disables the complete button and sets the title and step indicator for the flow. Each
 * edit re-checks three rule rows, and the button is enabled only while all three report OK. On
 * click, bind flows hand the email and password to the listener with no request, while other flows
 * post to the reset-password endpoint and navigate back after a success toast.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.HgBottomIndicatorView;
import com.ralsatec.global.widget.InputPwdView;
import com.ralsatec.global.widget.PwdRegView;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

public class EmailSetPwdDialog extends BaseFullscreenDialog {
    private final static String TAG = "hgsdk.EmailSetPwdDialog";
    private TextView txtTitle;
    private String emailString;
    private String passwordStr1;
    private String passwordStr2;
    /**
     * Verify token from the previous step; bind flows pass it as the result's access token, other
     * flows send it as verifyToken in the request.
     */
    private String user_token;
    private InputPwdView inputView1;
    private InputPwdView inputView2;
    private PwdRegView regView1;
    private PwdRegView regView2;
    private PwdRegView regView3;
    private FancyButton button;
    private HgBottomIndicatorView indicatorView;

    /**
     * Selects the flow; initViewAfter, setNewPwd and onClickBack each branch on it through
     * EmailConstants predicates.
     */
    private int mFunctionType;

    /**
     * Optional; every use of it is guarded by a null check.
     */
    private OnLoginListener mCallBackListener;

    public EmailSetPwdDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_input_pwd;
    }

    @Override
    public void initData(Map<String, Object> paramMap) {
        super.initData(paramMap);
        emailString = (String) getDataParam("key_email");
        // The cast unboxes an Integer, so the map entry must hold one.
        mFunctionType = (int) getDataParam("func_type");
        user_token = (String) getDataParam("email_verify_token");
        // Uses the overload with a default of null, so callers may omit the listener.
        mCallBackListener = (OnLoginListener) getDataParam("call_back_listener", null);
    }

    @Override
    protected void initView(Map<String, Object> paramMap) {
        super.initView(paramMap);

        txtTitle = (TextView) findView(R.id.txt_hg_ac_pwd_title);
        inputView1 = (InputPwdView) findView(R.id.hg_ac_ipv1);
        inputView2 = (InputPwdView) findView(R.id.hg_ac_ipv2);
        regView1 = (PwdRegView) findView(R.id.hg_ac_prv1);
        regView2 = (PwdRegView) findView(R.id.hg_ac_prv2);
        regView3 = (PwdRegView) findView(R.id.hg_ac_prv3);

        button = (FancyButton) findView(R.id.btnComplete);
        indicatorView = (HgBottomIndicatorView) findView(R.id.hg_pwd_indicator);
    }

    @Override
    protected void initViewAfter(Map<String, Object> paramMap) {
        super.initViewAfter(paramMap);
        setListener();
        setButtonProp();
        setInputViewData();

        regView1.setText(getString(R.string.hg_sdk_email_pwd_reg_one));
        regView2.setText(getString(R.string.hg_sdk_email_pwd_reg_two));
        regView3.setText(getString(R.string.hg_sdk_email_pwd_reg_three));

        // Forget-password and both bind types show step 2 of 3; update and set show step 1 of 2.
        // If no predicate matches, the title and indicator keep their layout defaults.
        if (EmailConstants.isForgetPwd(mFunctionType)) {
            //使用邮箱登录 点击了 忘记密码 操作
            setIndicatorSelectIndexAndTotalCount(2, 3);
            setTitleText(getString(R.string.hg_sdk_account_center_change_pwd));
        } else if (EmailConstants.isNoUiBind(mFunctionType) || EmailConstants.isBind(mFunctionType)) {
            //绑定邮箱 -> 走设置密码逻辑
            setIndicatorSelectIndexAndTotalCount(2, 3);
            setTitleText(getString(R.string.hg_sdk_account_center_set_pwd));
        } else if (EmailConstants.isEmailUpdatePwd(mFunctionType)) {
            //邮箱修改密码 操作
            setIndicatorSelectIndexAndTotalCount(1, 2);
            setTitleText(getString(R.string.hg_sdk_account_center_change_pwd));
        } else if (EmailConstants.isEmailSetPwd(mFunctionType)) {
            //邮箱设置密码 操作
            setIndicatorSelectIndexAndTotalCount(1, 2);
            setTitleText(getString(R.string.hg_sdk_account_center_set_pwd));
        }
    }

    /**
     * @param currentIndex current position
     * @param totalCount   Pages to show in total
     */
    public void setIndicatorSelectIndexAndTotalCount(int currentIndex, int totalCount) {
        indicatorView.setSelectIndexAndTotalCount(currentIndex, totalCount);
    }

    public void setTitleText(String title) {
        txtTitle.setText(title);
    }

    /**
     * 密码规则正常及错误
     */
    private void passwordRegRuleLogic() {
        // With the first field empty, both rule rows return to the neutral state rather than
        // showing an error.
        if (TextUtils.isEmpty(passwordStr1)) {
            regView1.setStatNormal();
            regView2.setStatNormal();
        } else {
            // regView2 follows the "more than two types" check and regView1 the full rule check,
            // each re-evaluated on every edit of the first field.
            if (StringUtils.emailPwdRegGreatThan2Type(passwordStr1)) {
                regView2.setStatOK();
            } else {
                regView2.setStateError();
            }
            if (StringUtils.emailPwdRegFull(passwordStr1)) {
                regView1.setStatOK();
            } else {
                regView1.setStateError();
            }
        }
    }

    //判断两次密码输入是否相同
    private void passwordSameLogic() {
        // The match row stays neutral until both fields hold text, so a half-filled form shows no
        // mismatch error.
        if (TextUtils.isEmpty(passwordStr1) || TextUtils.isEmpty(passwordStr2)) {
            regView3.setStatNormal();
        } else {
            if (TextUtils.equals(passwordStr1, passwordStr2)) {
                regView3.setStatOK();
            } else {
                regView3.setStateError();
            }
        }
    }

    private void setButtonProp() {
        button.setTypefaceBold();
        // The disabled colours are applied up front because the button starts disabled until the
        // rule checks pass.
        button.setDisableBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        button.setEnabled(false);
        button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
    }

    private void setInputViewData() {
        inputView1.setHintTxt(getString(R.string.hg_str_input_password_hint));
        inputView2.setHintTxt(getString(R.string.hg_sdk_email_pwd_input_again_hint));
        inputView1.setInputListener(new InputPwdView.IInputAfterListener() {
            @Override
            public void afterTextChanged(String inputText) {
                // Edits to the first field re-run both the match check and the rule checks, since
                // either may change.
                passwordStr1 = inputText;
                passwordSameLogic();
                passwordRegRuleLogic();
                updateButtonState(regView1.isRegOK() && regView2.isRegOK() && regView3.isRegOK());
            }
        });
        inputView2.setInputListener(new InputPwdView.IInputAfterListener() {
            @Override
            public void afterTextChanged(String inputText) {
                // Only the match check runs here; the rule rows depend solely on the first field,
                // so their last state is reused.
                passwordStr2 = inputText;
                passwordSameLogic();
                updateButtonState(regView1.isRegOK() && regView2.isRegOK() && regView3.isRegOK());
            }
        });
    }

    private void setListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewPwd();
            }
        });
    }

    /**
     * Bind flows finish locally through the listener; every other function type goes to the
     * server.
     */
    private void setNewPwd() {
        if (EmailConstants.isBind(mFunctionType) || EmailConstants.isNoUiBind(mFunctionType)) {
            //绑定邮箱：通过回调交出 LoginResult<邮箱，密码>
            if (mCallBackListener != null) {
                // Fully qualified because the imported LoginResult is the other domain type used
                // for the global session.
                com.ralsatec.global.third.domain.LoginResult result = new com.ralsatec.global.third.domain.LoginResult(ThirdChannel.EMAIL_LOGIN);
                result.setAccessToken(user_token);
                result.putExtra("email", emailString);
                result.putExtra("password", passwordStr1);
                mCallBackListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, result);
                // After handing off the credentials, the stack unwinds back to the account center.
                DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, DialogStack.createParams(), true);
            }
        } else {
            showProgress();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("email", emailString);
            params.put("password", passwordStr1);
            params.put("verifyToken", user_token);
            // Forget-password and update send 0; every other type that reaches here sends 1. For
            // example, the email set-password flow sends 1.
            params.put("pwdAddOrUpdate", (EmailConstants.isForgetPwd(mFunctionType) || EmailConstants.isEmailUpdatePwd(mFunctionType)) ? 0 : 1);
            LoginResult result = Global.getInstance().getLoginResult();
            // accessToken is added only when a session login result is held; otherwise the request
            // carries just the email, password and verify token.
            if (result != null) {
                params.put("accessToken", result.getAccessToken());
            }
            ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_RESET_PWD.url(), params, new ResponseHandlerAdapter<Result>(Result.class) {
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The progress indicator is closed on both the failure and success paths
                    // before any toast.
                    closeProgress();
                    // The failure is tracked with its message and status code, then the server
                    // message is shown to the user.
                    TrackEvent.T(mContext, "g_email_bind_code_failed", "msg", error_msg, "code", statusCode);
                    Logger.d(TAG, "bindEmail...onFailure..." + "statusCode:" + statusCode + ".." + "err:" + error_msg);
                    showDialogToast(error_msg);
                }

                @Override
                public void onSuccess(Result result, boolean backGround) {
                    Logger.d(TAG, "bindEmail...onSuccess..." + "result.code:" + result.getCode() + ".." + "result.msg:" + result.getMsg());
                    closeProgress();
                    // 成功时固定显示成功提示
                    showDialogToast(getString(R.string.hg_str_email_reset_password_success_tip), new OnResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            //更新密码存储
                            LoginOwnManager.updatePassWord(mContext, passwordStr1);
                            // Forget-password returns a result holding the email and password,
                            // then goes back to the email login dialog.
                            if (EmailConstants.isForgetPwd(mFunctionType)) {
                                if (mCallBackListener != null) {
                                    com.ralsatec.global.third.domain.LoginResult result = new com.ralsatec.global.third.domain.LoginResult();
                                    result.setEmail(emailString);
                                    result.setPassword(passwordStr1);
                                    mCallBackListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, result);
                                }
                                //返回邮箱登录界面
                                DialogStack.backToDialog(mContext, EmailLoginNewDialog.class, DialogStack.createParams(), true);
                            } else if (EmailConstants.isEmailSetPwd(mFunctionType) || EmailConstants.isEmailUpdatePwd(mFunctionType)) {
                                if (mCallBackListener != null) {
                                    mCallBackListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, null);
                                }
                                //设置密码 修改密码 都返回账中心
                                DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, DialogStack.createParams(), true);
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    protected void onClickBack() {
        // Forget-password goes back to email login. Bind, unbind, update and set go back to the
        // account center. No-UI bind closes every dialog and reports a cancel. Any other type does
        // nothing.
        if (EmailConstants.isForgetPwd(mFunctionType)) {
            DialogStack.backToDialog(mContext, EmailLoginNewDialog.class, createParams(), true);
        } else if (EmailConstants.isBind(mFunctionType) || EmailConstants.isUnbind(mFunctionType)
                || EmailConstants.isEmailUpdatePwd(mFunctionType) || EmailConstants.isEmailSetPwd(mFunctionType)) {
            DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, createParams(), true);
        } else if (EmailConstants.isNoUiBind(mFunctionType)) {
            // In the no-UI bind flow, back is ignored entirely when no listener was supplied.
            if (mCallBackListener != null) {
                DialogStack.exitAllDialog(mContext, false);
                mCallBackListener.onLoginCancel(null);
            }
        }
    }

    /**
     * The disabled colour pair matches the one applied in setButtonProp, so toggling returns the
     * button to its initial look.
     */
    private void updateButtonState(boolean isEnable) {
        Logger.d("hgsdk", "updateButtonState isEnable:" + isEnable);
        button.setEnabled(isEnable);
        if (isEnable) {
            button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
            button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_txt_color_v2)));
        } else {
            button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
            button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
        }
    }
}

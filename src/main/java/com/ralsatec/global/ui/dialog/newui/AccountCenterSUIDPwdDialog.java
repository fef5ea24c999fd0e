/*
 * A full-screen dialog that lets the logged-in user set or change the password of their SUID
 * account. When shown, it reads the password status from the global login result and picks the
 * title and button text from it, then shows the stored login SUID for the current game. As the
 * user types, the trimmed text is checked against two password rules, each shown by its own
 * indicator, and the confirm button turns on only when both pass. Confirming re-checks the full
 * rule, calls LoginOwnManager.setAccountPassword behind a progress view, and on success notifies
 * the global status listener and the caller's listener before leaving the dialog.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.EditTextWithEye;
import com.ralsatec.global.widget.PwdRegView;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class AccountCenterSUIDPwdDialog extends BaseFullscreenDialog {
    /**
     * Trimmed text from the most recent input change; it stays null until the user first types,
     * and the confirm click submits whatever it holds.
     */
    private String mPasswordString;

    private TextView txtTitle;

    private TextView txtSUID;

    private EditTextWithEye editText;

    private PwdRegView regView1, regView2;

    private FancyButton button;

    /**
     * Optional listener passed in by the opener under "call_back_listener"; it may be null and is
     * called with a null Intent only after a successful password update.
     */
    private OnResultListener mCallBackListener;

    public AccountCenterSUIDPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_suid_pwd;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);

        mCallBackListener = getDataParam("call_back_listener", null);

    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        txtTitle = findView(R.id.txt_welcome);
        txtSUID = findView(R.id.txt_suid);
        editText = findView(R.id.editTextPassword);
        regView1 = findView(R.id.hg_ac_prv1);
        regView2 = findView(R.id.hg_ac_prv2);
        button = findView(R.id.btnComplete);
        // Listeners and the disabled button style are set before the rule labels, so the button
        // starts disabled until input satisfies both rules.
        setClickEventAndListener();
        setButtonProp();

        regView1.setText(getString(R.string.hg_sdk_email_pwd_reg_one));
        regView2.setText(getString(R.string.hg_sdk_email_pwd_reg_two));
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);

    }

    @Override
    public void showAfter() {
        super.showAfter();
        // A status of 1 selects the change-password wording; any other value, such as 0, selects
        // the set-password wording.
        int pwdStatus = Global.getInstance().getLoginResult().getPwdStatus();
        boolean change = pwdStatus == 1;
        txtTitle.setText(change ? getString(R.string.hg_sdk_account_center_change_pwd) : getString(R.string.hg_sdk_account_center_set_pwd));
        button.setText(change ? getString(R.string.hg_sdk_suid_set_pwd_confirm_change) : getString(R.string.hg_sdk_email_verify_finish));
        // The SUID is read from stored config keyed by the current game id, not from the login
        // result.
        String loginSuid = ConfigUtil.getLoginSuid(mContext, Global.getInstance().getGameId());
        txtSUID.setText(loginSuid);
    }

    private void setClickEventAndListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword(mPasswordString);
            }
        });
        editText.setInputChangeListener(new EditTextWithEye.IInputChangeListener() {
            @Override
            public void text(String text) {
                // Leading and trailing spaces are not part of the password, so " abc1 " is checked
                // and submitted as "abc1".
                mPasswordString = text.trim();
                passwordRegRuleLogic(mPasswordString);
                // Both indicators must report OK; regView1 follows the full rule and regView2 the
                // two-type rule, as set in passwordRegRuleLogic.
                boolean enable = regView1.isRegOK() && regView2.isRegOK();
                updateButtonState(enable);
            }
        });
    }

    private void setButtonProp() {
        button.setTypefaceBold();
        // The disabled background colour is set on the button itself, and the same colours are
        // applied directly so the initial look matches the disabled state.
        button.setDisableBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        button.setEnabled(false);
        button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
    }

    /**
     * Keeps the enabled flag and colours in step; every input change calls this with the combined
     * result of both rules.
     */
    private void updateButtonState(boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
            button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_txt_color_v2)));
        } else {
            button.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
            button.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
        }
    }

    /**
     * Empty input resets both indicators to their neutral state instead of showing errors, so
     * clearing the field does not flag a mistake.
     */
    private void passwordRegRuleLogic(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            regView1.setStatNormal();
            regView2.setStatNormal();
            return;
        }

        if (StringUtils.emailPwdRegGreatThan2Type(pwd)) {
            regView2.setStatOK();
        } else {
            regView2.setStateError();
        }

        if (StringUtils.emailPwdRegFull(pwd)) {
            regView1.setStatOK();
        } else {
            regView1.setStateError();
        }
    }

    private void updatePassword(String password) {
        // The full rule is checked again at submit time, so a password that fails it shows an
        // error toast and no request is sent.
        if (!StringUtils.emailPwdRegFull(password)) {
            showDialogToast(ErrorCode.LOGIN_ENTER_PASSWORD.getCodeAndTip(mContext));
            return;
        }
        showProgress();
        // The result Intent carries "state" and "msg"; a missing state reads as -2 and is handled
        // like any non-zero failure by showing the returned message.
        LoginOwnManager.setAccountPassword(mContext, password, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                closeProgress();
                if (intent.getIntExtra("state", -2) == 0) {
                    Logger.d("hgsdk", "account bind success");
                    // Input is locked on success so the password cannot be edited while the
                    // success toast is shown.
                    editText.setEnabled(false);

                    // The follow-up runs in the toast's callback, in order: global status
                    // listener, saved bind result, caller's listener, then the back action that
                    // leaves the dialog.
                    showDialogToast(getString(R.string.hg_str_suid_set_psd_success), new OnResultListener() {
                        @Override
                        public void onResult(Intent intent) {
                            if (Global.getInstance().getStatusListener() != null) {
                                Global.getInstance().getStatusListener().onSuccess();
                            }
                            Global.getInstance().saveBindResult(0, null, 22);
                            if (mCallBackListener != null) {
                                mCallBackListener.onResult(null);
                            }
                            onClickBack();
                        }
                    });
                } else {
                    String msg = intent.getStringExtra("msg");
                    Logger.d("hgsdk", "setAccountPassword:" + msg);
                    showDialogToast(msg);
                }
            }
        });
    }

}

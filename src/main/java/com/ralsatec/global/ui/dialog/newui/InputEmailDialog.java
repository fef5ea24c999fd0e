/*
 * Lets the user type an email, asks the server to send a verify code to it, then opens
 * InputEmailCodeDialog with the values that dialog needs. initView relies on the fields that
 * initData reads: the title, hint, prefill and step indicator all branch on mFunctionType. A
 * TextWatcher keeps the next button enabled only while the trimmed text is a valid address, and
 * onClick checks the same rule again before any request. On success the next dialog is pushed onto
 * DialogStack; on failure the server message is shown and this dialog stays open for a retry.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.email.EmailConstants;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.HgBottomIndicatorView;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * First step of the email flows (layout hg_sdk_dialog_account_center_bind_input_email): the user
 * enters an email, a verify code is sent to it, and InputEmailCodeDialog takes the code.
 * "func_type" is an EmailConstants type: FORGET_PWD and BIND send to the entered email; CHANGE_BIND
 * (reached after the old email "key_email" was verified, with "email_verify_token") sends to the
 * new email and goes on as CHANGE_BIND_AGAIN.
 */
public class InputEmailDialog extends BaseFullscreenDialog {
    private static final String TAG = "hgsdk.InputEmailDialog";
    /**
     * The EmailConstants type read from "func_type". It picks the texts, which request onClick
     * sends, and where back leads.
     */
    private int mFunctionType;
    /**
     * In forgot-password this is the email to prefill. In change-bind it is the old email, sent
     * together with the new one.
     */
    private String emailString;
    /**
     * Proof that the old email was verified. Only the change-bind request and the next change-bind
     * dialog use it.
     */
    private String verifyToken;
    /**
     * Not used here. It is handed on unchanged to InputEmailCodeDialog in the bind and
     * forgot-password flows.
     */
    private OnLoginListener mCallBackListener;
    /**
     * Not used here. It is handed on unchanged in the change-bind flow only.
     */
    private IResultListener mChangeBindListener;
    private EditTextWithDel editTextEmail;
    private FancyButton btnNext;

    public InputEmailDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_center_bind_input_email;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        // A missing "func_type" makes this a plain bind.
        mFunctionType = getDataParam("func_type", EmailConstants.BIND);
        emailString = getDataParam("key_email", "");
        verifyToken = getDataParam("email_verify_token", "");
        mCallBackListener = getDataParam("call_back_listener", null);
        mChangeBindListener = getDataParam("change_bind_listener", null);
    }

    @Override
    protected void initView(Map<String, Object> data) {
        super.initView(data);
        TextView txtWelcome = findView(R.id.txt_welcome);
        if (EmailConstants.isForgetPwd(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_sdk_email_forgot_pwd_title));
        } else if (EmailConstants.isChangeBind(mFunctionType)) {
            txtWelcome.setText(getString(R.string.hg_sdk_account_center_bind_new_email));
        } else {
            txtWelcome.setText(getString(R.string.hg_str_account_center_email_bind));
        }
        editTextEmail = findView(R.id.editTextEmail);
        editTextEmail.setHint(getString(EmailConstants.isChangeBind(mFunctionType)
                ? R.string.hg_sdk_account_center_input_new_email : R.string.hg_sdk_email_edit_hint));
        // Forgot password starts from the email typed on the login page; a new email starts empty.
        if (EmailConstants.isForgetPwd(mFunctionType) && !TextUtils.isEmpty(emailString)) {
            editTextEmail.setText(emailString);
            editTextEmail.setSelection(emailString.length());
        }
        btnNext = findView(R.id.btnNext);
        btnNext.setText(getString(R.string.hg_sdk_email_bind_next));
        btnNext.setOnClickListener(this);
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtils.setFancyButtonEnable(mContext, btnNext, isEmail(s.toString().trim()));
            }
        });
        // The first state is set after the prefill, so a valid prefilled email starts enabled and
        // an empty field starts disabled.
        CommonUtils.setFancyButtonEnable(mContext, btnNext, isEmail(getInputEmail()));
        HgBottomIndicatorView indicatorView = findView(R.id.hg_code_indicator);
        // Step 0 of 3 when binding or resetting; step 1 of 3 for the new email of a change.
        indicatorView.setSelectIndexAndTotalCount(EmailConstants.isChangeBind(mFunctionType) ? 1 : 0, 3);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // The keyboard request is posted to the main looper 200 ms after the dialog is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                StringUtils.showSoftInputMethod(mContext, editTextEmail);
            }
        }, 200);
    }

    private String getInputEmail() {
        // A null text becomes "", which isEmail rejects.
        return editTextEmail.getText() == null ? "" : editTextEmail.getText().toString().trim();
    }

    private static boolean isEmail(String email) {
        // The watcher, the first button state and the click guard all use this one rule, so the
        // enabled state and the click check agree.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnNext) {
            String email = getInputEmail();
            // An invalid email makes the click do nothing, with no message.
            if (!isEmail(email)) {
                return;
            }
            StringUtils.hideSoftInputMethod(mContext, editTextEmail);
            if (EmailConstants.isChangeBind(mFunctionType)) {
                sendNewEmailCode(email);
            } else {
                sendEmailCode(email);
            }
        }
    }

    private void sendEmailCode(final String email) {
        showProgress();
        // mFunctionType is sent as the code's purpose, so here it is the forgot-password or bind
        // type.
        HttpApi.getInstance().sendEmailVerifyCode(mContext, email, mFunctionType, new IStatusListener() {
            @Override
            public void onSuccess() {
                closeProgress();
                // The next dialog keeps the same func_type and gets the email exactly as typed,
                // after trimming.
                DialogStack.startDialog(mContext, InputEmailCodeDialog.class, createParams()
                        .putNew("key_overlay", Boolean.TRUE)
                        .putNew("func_type", Integer.valueOf(mFunctionType))
                        .putNew("key_email", email)
                        .putNew("call_back_listener", mCallBackListener));
            }

            @Override
            public void onFailed(String msg) {
                closeProgress();
                Logger.d(TAG, "sendEmailVerifyCode failed: " + msg);
                // The server message is shown and the dialog stays, so the user can correct the
                // email and tap next again.
                showDialogToast(msg);
            }
        });
    }

    /**
     * The old email was verified before; the code now goes to the new email.
     */
    private void sendNewEmailCode(final String newEmail) {
        showProgress();
        // The old email, the new email and the token are sent together, with CHANGE_BIND_AGAIN as
        // the purpose instead of mFunctionType.
        HttpApi.getInstance().getBindNewEmailCode(mContext, emailString, newEmail, verifyToken,
                EmailConstants.CHANGE_BIND_AGAIN, new IStatusListener() {
                    @Override
                    public void onSuccess() {
                        closeProgress();
                        // Here "key_email" stays the old email and the typed one goes under
                        // "key_email_new". The next step runs as CHANGE_BIND_AGAIN.
                        DialogStack.startDialog(mContext, InputEmailCodeDialog.class, createParams()
                                .putNew("key_overlay", Boolean.TRUE)
                                .putNew("func_type", Integer.valueOf(EmailConstants.CHANGE_BIND_AGAIN))
                                .putNew("key_email", emailString)
                                .putNew("key_email_new", newEmail)
                                .putNew("email_verify_token", verifyToken)
                                .putNew("change_bind_listener", mChangeBindListener));
                    }

                    @Override
                    public void onFailed(String msg) {
                        closeProgress();
                        Logger.d(TAG, "getBindNewEmailCode failed: " + msg);
                        showDialogToast(msg);
                    }
                });
    }

    @Override
    protected void onClickBack() {
        // Account-center flows go back to the account center; the others to the dialog below.
        if (EmailConstants.isBind(mFunctionType) || EmailConstants.isChangeBind(mFunctionType)) {
            DialogStack.backToDialog(mContext, AccountCenterNewDialog.class, createParams(), true);
        } else {
            // Forgot-password and any other type use the default back of the base dialog.
            super.onClickBack();
        }
    }
}

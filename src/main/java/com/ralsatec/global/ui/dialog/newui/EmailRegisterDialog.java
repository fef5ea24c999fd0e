/*
 * Verification-code step of email registration: it shows the email passed in under "email" and
 * starts a countdown on the code button as soon as the dialog appears. From there the user can
 * request a new code or submit the typed one. Submitting calls
 * LoginOwnManager.startRegisterWithEmail; on success it unwinds the dialog stack to a login page
 * and then hands the result to the supplied OnLoginListener, and otherwise it shows the "msg"
 * extra as a toast. When no listener was passed, submitting does nothing.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.BaseFullscreenDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class EmailRegisterDialog extends BaseFullscreenDialog {

    private static final String TAG = "hgsdk.EmailRegisterDialog";

    private TextView txt_email;
    private EditTextWithDel editTextCode;

    private FancyButton btnGetCode;
    private FancyButton btnEnter;

    /**
     * This is read from the "email" key, not "key_email" as in the password dialog.
     */
    private String email;
    /**
     * enterGame returns without any request or message when this is null.
     */
    private OnLoginListener loginListener;

    public EmailRegisterDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_register_new;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        email = getDataParam("email", "");
        loginListener = (OnLoginListener) getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> data) {
        super.initView(data);

        txt_email = findViewById(R.id.txt_email);

        editTextCode = findViewById(R.id.editTextCode);
        btnGetCode = findViewById(R.id.btnGetCode);
        btnEnter = findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        btnGetCode.setTypefaceBold();
        btnEnter.setTypefaceBold();

        // The button starts disabled and stays so until the code field holds non-blank text.
        btnEnter.setDisableBackgroundColor(mContext.getResources().getColor(
                ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        btnEnter.setEnabled(false);
        btnEnter.setBackgroundColor(mContext.getResources().getColor(
                ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));

        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank code enables the button, with no length check; "12" enables it,
                // while the Done action below ignores "12".
                if (TextUtils.isEmpty(editTextCode.getText().toString().trim())) {
                    btnEnter.setEnabled(false);
                    btnEnter.setBackgroundColor(mContext.getResources().getColor(
                            ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
                } else {
                    btnEnter.setEnabled(true);
                    btnEnter.setBackgroundColor(mContext.getResources().getColor(
                            ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every call returns false, so the editor action is never reported as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String inputCode = editTextCode.getText().toString().trim();
                    // The trimmed code needs at least four characters; " 123 " trims to "123" and
                    // is ignored.
                    if (!TextUtils.isEmpty(inputCode) && inputCode.length() >= 4) {
                        StringUtils.hideSoftInputMethod(mContext, editTextCode);
                        enterGame();
                    }
                }
                return false;
            }
        });

        txt_email.setText(email);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnGetCode) {
            getEmailCode();
        } else if (v == btnEnter) {
            enterGame();
        }
    }

    @Override
    public void showAfter() {
        super.showAfter();

        // When the dialog is shown, the keyboard opens on the code field and the countdown starts
        // without any code request from this dialog.
        StringUtils.showSoftInputMethod(mContext, editTextCode);

        startTimer(btnGetCode, editTextCode);
    }

    private void getEmailCode() {
        showProgress();
        // Progress closes on both outcomes, but the countdown restarts only when the send
        // succeeds.
        HttpApi.getInstance().sendEmailVerifyCode(mContext, email, 0, new IStatusListener() {
            @Override
            public void onSuccess() {
                closeProgress();
                startTimer(btnGetCode, editTextCode);
            }

            @Override
            public void onFailed(String messge) {
                closeProgress();
                showToast(messge);
            }
        });
    }

    /**
     * Through the button the code is non-blank, and through Done it has at least four characters;
     * no further check is made here.
     */
    private void enterGame() {
        if (loginListener != null) {
            showProgress();
            LoginOwnManager.startRegisterWithEmail(
                    mContext, email, editTextCode.getText().toString().trim(),
                    new OnResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            closeProgress();
                            // A missing "state" extra yields -1, which is treated as a failure.
                            int state = data.getIntExtra("state", -1);
                            // states 0 and 3 both mean the registration went through
                            if (state == 0 || state == 3) {
                                Logger.d(TAG, "email...login...onSuccess...");
                                LoginResult thirdLoginResult = new LoginResult(ThirdChannel.EMAIL_LOGIN);
                                com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getOurLoginResult();
                                // When the global result is null, the method only logs, and the
                                // listener is not called.
                                if (loginResult != null) {
                                    thirdLoginResult.putExtra("login_result", loginResult);

                                    // The stack is unwound to the login page chosen by
                                    // CommonUtils.loginPageModelOne before the listener hears of
                                    // the success.
                                    DialogStack.backToDialog(mContext, CommonUtils.loginPageModelOne() ? LoginModelOneDialog.class : EmailLoginNewDialog.class, DialogStack.createParams(), true);

                                    loginListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, thirdLoginResult);
                                } else {
                                    Logger.d(TAG, "email...login...onSuccess...loginResult...is...null");
                                }
                            } else {
                                String msg = data.getStringExtra("msg");
                                Logger.d(TAG, "email...login..." + msg);
                                // Failures are shown through CommonUtils.showToast with a short
                                // duration, using the "msg" text as delivered.
                                CommonUtils.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }
}

/*
 * Email-and-password sign-in dialog: it reads a prefilled email and an OnLoginListener from its
 * launch parameters, keeps the login button enabled only while both fields hold non-blank text,
 * and on submit calls LoginOwnManager.startLoginWithEmail, whose result Intent is handled by
 * doNext. A success goes to the supplied listener, or to the dialog's own onLoginSucceed when none
 * was passed, and a failure shows the "msg" extra as a toast. The dialog also links to the
 * code-login dialog and to a forgot-password flow whose callback logs in with the credentials it
 * returns. An EmailSuffixKeyboardHelper is attached in initView, detached on dismiss, and told
 * about host resume and pause.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.EmailSuffixKeyboardHelper;
import com.ralsatec.global.utils.FreqUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.EditTextWithEye;
import com.ralsatec.global.widget.EmailSuffixQuickFillView;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * The dialog is its own TextWatcher, so the email and password fields share one watcher and either
 * edit reruns changeBtnColor.
 */
public class EmailPasswordLoginNewDialog extends BaseEmailLoginDialog implements TextWatcher {

    private static final String TAG = "hgsdk.EmailPasswordLoginNewDialog";

    /**
     * passwordLayout is made visible, and passwordAnimateLayout is faded in from alpha 0 once the
     * views are bound.
     */
    private LinearLayout passwordLayout;
    private LinearLayout passwordAnimateLayout;

    private EditTextWithDel etPassEmail;
    private EditTextWithEye editTextPassword;

    private FancyButton btnCodeLogin;
    private FancyButton btnForgotPassword;
    private FancyButton btnLogin;

    /**
     * This may be null; doNext then falls back to the dialog's inherited onLoginSucceed.
     */
    private OnLoginListener loginListener;
    private EmailSuffixQuickFillView mQuickFillView;
    /**
     * Created in initView and detached in dismiss; it is null until initView runs, which is why
     * every use is null-checked.
     */
    private EmailSuffixKeyboardHelper mKeyboardHelper;
    private String email;

    public EmailPasswordLoginNewDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_login_new_dialog_password;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        // This defaults to an empty string, so the TextUtils.isEmpty checks in initView skip the
        // prefill when no email was passed.
        email = getDataParam("key_email", "");
        loginListener = (OnLoginListener) getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> data) {
        super.initView(data);
        // This must run before the attach call at the end of initView, which receives
        // mQuickFillView.
        initQuickFillView();

        DataAnalyzeUtils.track(mContext, "g_l_email_password_show");

        passwordLayout = findViewById(R.id.linear_input_email_password);
        passwordAnimateLayout = findViewById(R.id.linear_animate_email_password);
        etPassEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPassword.setTypeface(Typeface.DEFAULT);
        btnCodeLogin = findViewById(R.id.btnCodeLogin);
        btnForgotPassword = findViewById(R.id.btnForgotPassword);

        btnCodeLogin.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        // This is the initial disabled look; changeBtnColor below re-evaluates it straight away
        // from the actual field contents.
        btnLogin.setDisableBackgroundColor(mContext.getResources().getColor(
                ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        btnLogin.setEnabled(false);
        btnLogin.setBackgroundColor(mContext.getResources().getColor(
                ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        btnLogin.setTextColor(mContext.getResources()
                .getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));

        // The watchers are added before the prefill, so the setText calls below also fire
        // afterTextChanged and refresh the button.
        etPassEmail.addTextChangedListener(this);
        editTextPassword.addTextChangedListener(this);
        EmailSuffixKeyboardHelper.applyEnglishImeOptions(etPassEmail);

        changeBtnColor();

        if (!TextUtils.isEmpty(email)) {
            etPassEmail.setText(email);
            // The caret is placed after the prefilled address so typing continues at its end.
            etPassEmail.setSelection(email.length());
        }

        passwordLayout.setVisibility(View.VISIBLE);
        btnLogin.setText(getString(R.string.hg_str_login));
        fadeIn(passwordAnimateLayout);

        // The prefill is applied a second time after the fade-in starts; because the watcher is
        // attached, this reruns changeBtnColor.
        if (!TextUtils.isEmpty(email)) {
            etPassEmail.setText(email);
        }

        // Any helper from an earlier initView is detached first, so that two helpers are never
        // attached to the same field.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.detach();
        }
        mKeyboardHelper = EmailSuffixKeyboardHelper.attach(this, etPassEmail, mQuickFillView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // When FreqUtil rejects the click under the EmailLogin key, the click is dropped for all
        // three buttons; super.onClick has already run by then.
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.EmailLogin)) {
            Logger.d("invalid email_login onclick time");
            return;
        }

        if (v == btnForgotPassword) {
            goForgotPasswordPage();
        } else if (v == btnLogin) {
            // The login type is set here and again in enterGameWithPassword; the second assignment
            // also covers the forgot-password path, which never passes through this click.
            ConstantUtils.sClickedLoginType = ThirdChannel.EMAIL_LOGIN.getValueInt();
            // Both values are trimmed, so a password of only spaces is treated as empty.
            enterGameWithPassword(etPassEmail.getText().toString().trim(),
                    editTextPassword.getText().toString().trim());
        } else if (v == btnCodeLogin) {
            // The untrimmed email text and the same listener are passed on, so a code login
            // started from here reports to the original caller.
            DialogStack.startDialog(mContext, EmailLoginNewDialog.class,
                    DialogStack.createParams()
                            .putNew("key_email", etPassEmail.getText().toString())
                            .putNew("login_listener", loginListener)
                            .putNew("key_overlay", Boolean.TRUE)
                            .putNew("key_show_back", Boolean.TRUE)
                            .putNew("key_show_close", Boolean.FALSE),
                    true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * afterTextChanged is the only TextWatcher callback that does anything.
     */
    @Override
    public void afterTextChanged(Editable s) {
        changeBtnColor();
    }

    private void changeBtnColor() {
        String email = etPassEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundColor(mContext.getResources().getColor(
                    ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)
            ));
            btnLogin.setTextColor(mContext.getResources()
                    .getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
        } else {
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundColor(mContext.getResources().getColor(
                    ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)
            ));
            btnLogin.setTextColor(mContext.getResources()
                    .getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_txt_color_v2)));
        }
    }

    /**
     * The view starts at alpha 0 and rises to 1 over 500 ms; setListener(null) clears any listener
     * left on the view's shared animator by an earlier animation.
     */
    private void fadeIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(500).setListener(null).start();
    }

    private void fadeOut(final View view, Animator.AnimatorListener listener) {
        view.animate().alpha(0f).setDuration(300).setListener(listener).start();
    }

    private void enterGameWithPassword(String email, String password) {
        // The check is repeated here because the forgot-password callback calls this method
        // directly, bypassing the button's enabled state.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showDialogToast(getString(R.string.hg_str_login_email_edit_hint));
            return;
        }
        ConstantUtils.sClickedLoginType = ThirdChannel.EMAIL_LOGIN.getValueInt();
        // The progress shown here is closed in doNext, on every result state.
        showProgress();
        LoginOwnManager.startLoginWithEmail(
                mContext, null, 1, email, password,
                new OnResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        doNext(data);
                    }
                }, true);
    }

    /**
     * Progress is closed first so that the spinner clears on success and on failure alike.
     */
    private void doNext(Intent data) {
        closeProgress();
        // A missing "state" extra yields -1, which falls into the failure branch.
        int state = data.getIntExtra("state", -1);
        // states 0 and 3 both mean the login went through
        if (state == 0 || state == 3) {
            Logger.d(TAG, "email...login...onSuccess...");
            LoginResult thirdLoginResult = new LoginResult(ThirdChannel.EMAIL_LOGIN);
            com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getOurLoginResult();
            // When the global result is null, the method only logs: no listener is called and no
            // toast is shown.
            if (loginResult != null) {
                thirdLoginResult.putExtra("login_result", loginResult);
                if (loginListener != null) {
                    loginListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, thirdLoginResult);
                } else {
                    onLoginSucceed(ThirdChannel.EMAIL_LOGIN, thirdLoginResult);
                }
            } else {
                Logger.d(TAG, "email...login...onSuccess...loginResult...is...null");
            }
        } else {
            // The "msg" extra is shown exactly as it was delivered in the result Intent.
            String msg = data.getStringExtra("msg");
            Logger.d(TAG, "email...login..." + msg);
            showDialogToast(msg);
        }
    }

    /**
     * This opens InputEmailDialog with the trimmed email; when that dialog reports success, the
     * credentials it returns are used for an immediate login.
     */
    private void goForgotPasswordPage() {
        DialogStack.startDialog(mContext, InputEmailDialog.class,
                createParams().putNew("key_overlay", Boolean.TRUE)
                        .putNew("func_type", Integer.valueOf(1))
                        .putNew("key_email", etPassEmail.getText().toString().trim())
                        .putNew("call_back_listener", new OnLoginListener() {
                            @Override
                            public void onLoginSucceed(ThirdChannel thirdChannel, final LoginResult thirdLoginResult) {
                                if (thirdLoginResult != null) {
                                    // The call is posted to the UI thread because
                                    // enterGameWithPassword shows progress and toasts.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            enterGameWithPassword(thirdLoginResult.getEmail(), thirdLoginResult.getPassword());
                                        }
                                    });
                                }
                            }

                            // Failure and cancel from the forgot-password flow are ignored, so
                            // this dialog stays unchanged.
                            @Override
                            public void onLoginFailed(ThirdChannel thirdChannel, String msg) {
                            }

                            @Override
                            public void onLoginCancel(ThirdChannel thirdChannel) {
                            }
                        })
        );
    }

    /**
     * The quick-fill "next" action moves focus to the password field while it is empty; otherwise
     * it submits, but only when the login button is enabled.
     */
    private void initQuickFillView() {
        mQuickFillView = new EmailSuffixQuickFillView(mContext);
        mQuickFillView.setOnNextClickListener(new EmailSuffixQuickFillView.OnNextClickListener() {
            @Override
            public void onNextClick(String insertText) {
                // The password is not trimmed here, so "  " counts as filled and focus stays put,
                // while the button stays disabled and nothing happens.
                if (editTextPassword != null && TextUtils.isEmpty(editTextPassword.getText().toString())) {
                    editTextPassword.requestFocus();
                } else if (btnLogin != null && btnLogin.isEnabled()) {
                    // performClick goes through onClick, so the FreqUtil throttle applies to this
                    // path as well.
                    btnLogin.performClick();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The helper is detached before the base dismiss runs.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.detach();
        }
        super.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mKeyboardHelper != null) {
            mKeyboardHelper.onHostResume();
        }
    }

    @Override
    public void onPause() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.onHostPause();
        }
        super.onPause();
    }
}

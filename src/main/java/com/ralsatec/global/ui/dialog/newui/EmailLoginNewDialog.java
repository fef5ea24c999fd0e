/*
 * A dialog for logging in with an email address and a one-time code. The user types an email, asks
 * the server for a code, then enters it; the login runs through LoginOwnManager, and doNext turns
 * the returned Intent into a LoginResult. That result goes to the listener passed in the params,
 * or to the dialog's own onLoginSucceed. The dialog is the TextWatcher for both input fields, so
 * each edit re-checks both buttons and can start the login on its own. The suffix keyboard helper
 * follows the host's resume, pause and dismiss calls.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.listener.IStatusListener;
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
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.EmailSuffixQuickFillView;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Acts as the TextWatcher for both input fields, so one afterTextChanged handles edits to either
 * of them.
 */
public class EmailLoginNewDialog extends BaseEmailLoginDialog implements TextWatcher {
    private final static String TAG = "hgsdk.EmailLoginNewDialog";

    private EditTextWithDel editTextEmailTwo, editTextCode;
    private EmailSuffixQuickFillView mQuickFillView;
    private EmailSuffixKeyboardHelper mKeyboardHelper;
    private FancyButton btnGetCode, btnPassWordLogin, btnLogin;

    private LinearLayout emailCodeAnimateLayout, emailCodeLayout;
    /**
     * Taken from the "login_listener" param; when it is null, doNext falls back to this dialog's
     * own onLoginSucceed.
     */
    private OnLoginListener loginListener;

    public EmailLoginNewDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_login_new_dialog;
    }

    /**
     * The email passed in through "key_email", defaulting to "", which initView uses to pre-fill
     * the email field.
     */
    private String email;

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        email = getDataParam("key_email", "");
        loginListener = (OnLoginListener) getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);

        // The quick-fill view must exist before EmailSuffixKeyboardHelper.attach further down
        // receives it.
        initQuickFillView();
        {
            DataAnalyzeUtils.track(mContext, "g_l_email_code_show");

            emailCodeLayout = (LinearLayout) this.findViewById(R.id.linear_input_email_code);
            emailCodeAnimateLayout = (LinearLayout) this.findViewById(R.id.linear_animate_email_code);
            editTextEmailTwo = (EditTextWithDel) this.findViewById(R.id.editTextEmailTwo);
            editTextCode = (EditTextWithDel) this.findViewById(R.id.editTextCode);
            btnGetCode = (FancyButton) this.findViewById(R.id.btnGetCode);

            btnPassWordLogin = (FancyButton) this.findViewById(R.id.btnPassWordLogin);
            btnPassWordLogin.setOnClickListener(this);
            btnGetCode.setOnClickListener(this);

            btnLogin = (FancyButton) this.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);

            // The login button starts disabled with the greyed colours; changeBtnColor switches it
            // once both fields hold text.
            btnLogin.setDisableBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
            btnLogin.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));

            editTextEmailTwo.addTextChangedListener(this);
            editTextCode.addTextChangedListener(this);
            // Sets the email field's IME options through the helper.
            EmailSuffixKeyboardHelper.applyEnglishImeOptions(editTextEmailTwo);
            {
                // The get-code button starts disabled; changeGetCodeColor enables it once the
                // email field has text and no countdown is running.
                btnGetCode.setEnabled(false);
                changeBtnColor();
            }
            // setText fires the watcher registered above, so a pre-filled email enables the
            // get-code button at once.
            if (!TextUtils.isEmpty(email)) {
                editTextEmailTwo.setText(email);
                editTextEmailTwo.setSelection(email.length());
            }

            emailCodeLayout.setVisibility(View.VISIBLE);
            btnLogin.setText(getString(R.string.hg_sdk_email_login_register));

            fadeIn(emailCodeAnimateLayout);

            // Detaches any earlier helper so that a second initView does not leave two helpers
            // attached to the same field.
            if (mKeyboardHelper != null) {
                mKeyboardHelper.detach();
            }
            mKeyboardHelper = EmailSuffixKeyboardHelper.attach(this, editTextEmailTwo, mQuickFillView);
        }
    }

    private void initQuickFillView() {
        mQuickFillView = new EmailSuffixQuickFillView(mContext);
        mQuickFillView.setOnNextClickListener(new EmailSuffixQuickFillView.OnNextClickListener() {
            @Override
            public void onNextClick(String suffix) {
                // When the code is still empty, the next key requests a code if the button allows
                // it, and otherwise moves focus to the code field; once a code is present it
                // triggers the login, but only if that button is enabled.
                if (editTextCode != null && TextUtils.isEmpty(editTextCode.getText().toString())) {
                    if (btnGetCode != null && btnGetCode.isEnabled()) {
                        btnGetCode.performClick();
                    } else {
                        editTextCode.requestFocus();
                    }
                } else if (btnLogin != null && btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
            }
        });
    }

    /**
     * Checks the trimmed email, shows a progress view, and asks HttpApi to send the code; both
     * callbacks close the progress view and record the outcome with the same arguments as the
     * request tracking.
     */
    private void getEmailCode() {
        String email = editTextEmailTwo.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showDialogToast(getString(R.string.hg_str_login_email_edit_hint));
            return;
        }
        DataAnalyzeUtils.sendSmsCodeAction(mContext, 24, email);
        showProgress();
        HttpApi.getInstance().sendEmailVerifyCode(mContext, email, 5, new IStatusListener() {
            @Override
            public void onFailed(String message) {
                DataAnalyzeUtils.sendSmsCodeResult(mContext, 24, email, false, "");
                closeProgress();
                showDialogToast(message);
            }

            @Override
            public void onSuccess() {
                closeProgress();
                DataAnalyzeUtils.sendSmsCodeResult(mContext, 24, email, true, "");
                // Starts the base countdown on the get-code button; while it runs,
                // changeGetCodeColor leaves the button alone.
                startTimer(btnGetCode, editTextCode);
                // Waits 200 ms on the main looper before showing the keyboard for the code field.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StringUtils.showSoftInputMethod(mContext, editTextCode);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first passes through FreqUtil, so clicks that come too close together are
        // dropped after super.onClick has already run.
        if (FreqUtil.isInvalidAndMark(FreqUtil.SimpleFreq.EmailLogin)) {
            Logger.d("invalid email_login onclick time");
            return;
        }
        if (v == btnGetCode) {
            getEmailCode();
        } else if (v == btnPassWordLogin) {
            // Opens the password dialog with the email text as typed, untrimmed, and hands on the
            // same login listener.
            DialogStack.startDialog(mContext, EmailPasswordLoginNewDialog.class, DialogStack.createParams()
                    .putNew("key_email", editTextEmailTwo.getText().toString())
                    .putNew("login_listener", loginListener)
                    .putNew("key_overlay", true).putNew("key_show_back", true).putNew("key_show_close", false), true);
        } else if (v == btnLogin) {
            ConstantUtils.sClickedLoginType = ThirdChannel.EMAIL_LOGIN.getValueInt();
            enterGameWithCode();
        }
    }

    private void enterGameWithCode() {
        String email = editTextEmailTwo.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showDialogToast(getString(R.string.hg_str_login_email_edit_hint));
            DataAnalyzeUtils.smsCodeEnter(mContext, 24, "", editTextCode.getText().toString().trim(), false, "email is empty or invalid");
            return;
        }
        DataAnalyzeUtils.smsCodeEnter(mContext, 24, email, editTextCode.getText().toString().trim(), true, "");
        ThirdChannel channel = ThirdChannel.EMAIL_LOGIN;
        ConstantUtils.sClickedLoginType = channel.getValueInt();
        showProgress();
        // 0 is Code login
        LoginOwnManager.startLoginWithEmail(mContext, null, 0, email, editTextCode.getText().toString().trim(), new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                doNext(data);
            }
        }, true);
    }

    /**
     * Sends mode 1 with the password in place of the code; when either value is empty it only
     * shows the email hint toast.
     */
    private void enterGameWithPassword(String email, String password) {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            ThirdChannel channel = ThirdChannel.EMAIL_LOGIN;
            ConstantUtils.sClickedLoginType = channel.getValueInt();
            showProgress();
            // 1 is Password login
            LoginOwnManager.startLoginWithEmail(mContext, null, 1, email, password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    doNext(data);
                }
            }, true);
            return;
        }
        showDialogToast(getString(R.string.hg_str_login_email_edit_hint));
    }

    /**
     * The progress view is closed before anything else, so every outcome clears it.
     */
    private void doNext(Intent data) {
        closeProgress();
        // A missing "state" extra reads as -1 and falls into the failure branch, which shows the
        // Intent's "msg".
        int stateCode = data.getIntExtra("state", -1);
        // states 0 and 3 both count as a successful login
        if (stateCode == 0 || stateCode == 3) {
            Logger.d(TAG, "email...login...onSuccess...");
            ThirdChannel channel = ThirdChannel.EMAIL_LOGIN;
            LoginResult loginResult = new LoginResult(channel);
            com.ralsatec.global.domain.LoginResult authResult = Global.getInstance().getOurLoginResult();
            // With no stored login result, the success is only logged: no listener is called and
            // no toast is shown.
            if (authResult != null) {
                loginResult.putExtra("login_result", authResult);
                if (loginListener != null) {
                    loginListener.onLoginSucceed(channel, loginResult);
                } else {
                    onLoginSucceed(channel, loginResult);
                }
            } else {
                Logger.d(TAG, "email...login...onSuccess...loginResult...is...null");
            }
        } else {
            String msg = data.getStringExtra("msg");
            Logger.d(TAG, "email...login..." + msg);
            showDialogToast(msg);
        }
    }

    private void changeBtnColor() {
        String email = editTextEmailTwo.getText().toString().trim();
        String code = editTextCode.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)) {
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
            btnLogin.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_txt_color_v2)));
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
            btnLogin.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_login_txt__dis_color_v2)));
        }
    }

    /**
     * Does nothing while the countdown runs, so typing cannot re-enable the button before the
     * timer ends.
     */
    private void changeGetCodeColor() {
        String phone = editTextEmailTwo.getText().toString().trim();
        if (!isTimerRunning()) {
            if (TextUtils.isEmpty(phone)) {
                btnGetCode.setEnabled(false);
                btnGetCode.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_get_code_default_color_v2)));
            } else {
                btnGetCode.setEnabled(true);
                btnGetCode.setTextColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after each edit to either field: it refreshes both buttons, then may start the login
     * itself.
     */
    @Override
    public void afterTextChanged(Editable s) {
        changeBtnColor();
        changeGetCodeColor();


        // The focus check means edits to the email field, such as the pre-fill in initView, never
        // start a login.
        if (editTextCode.isFocused()) {
            String email = editTextEmailTwo.getText().toString().trim();
            String code = editTextCode.getText().toString().trim();
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
            } else {
                // Log in automatically once the code has at least 4 characters

                if (code.length() >= 4) {
                    StringUtils.hideSoftInputMethod(mContext, editTextCode);
                    enterGameWithCode();
                }
            }
        }
    }

    /**
     * Fades the view out over 300 ms and reports the end through the given listener.
     */
    private void fadeOut(View v, Animator.AnimatorListener animatorListener) {
        ViewPropertyAnimator animator = v.animate().alpha(0)
                .setDuration(300L)
                .setListener(animatorListener);
        animator.start();
    }

    /**
     * Resets alpha to 0 so the 500 ms fade always starts from invisible; setListener(null) clears
     * any listener that fadeOut set on the view's shared animator.
     */
    private void fadeIn(View v) {
        v.setAlpha(0f);
        ViewPropertyAnimator animator = v.animate().alpha(1)
                .setDuration(500L)
                .setListener(null);
        animator.start();
    }

    /**
     * The helper is resumed after the base dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mKeyboardHelper != null) {
            mKeyboardHelper.onHostResume();
        }
    }

    /**
     * The helper is paused before the base dialog, the reverse of onResume.
     */
    @Override
    public void onPause() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.onHostPause();
        }
        super.onPause();
    }

    /**
     * Detaches the helper so it stops acting on the email field once the dialog is gone.
     */
    @Override
    public void dismiss() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.detach();
        }
        super.dismiss();
    }
}

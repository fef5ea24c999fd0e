/*
 * Runs an email-first login step: Next is enabled only for non-blank input, and clicking it asks
 * the server whether the email is registered and has a password. From the answer, nextDialog opens
 * the password login dialog directly, or sends a verification code first and then opens the code
 * login or the registration dialog. The listener read in initData is forwarded to each next
 * dialog, with this dialog passed instead when it is null. The progress shown in next is closed on
 * every result path.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.httplibrary.HttpApi;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.domain.EmailExistResult;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.EditTextWithDel;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

public class LoginModelTwoDialog extends BaseEmailLoginDialog {

    private static final String TAG = "hgsdk.LoginModelTwoDialog";
    private FancyButton btnNext;
    private EditTextWithDel etEmail;
    /**
     * Listener handed in by the opener under "login_listener"; it may be null.
     */
    private OnLoginListener loginListener;
    private LinearLayout linear_input_email_bg;

    public LoginModelTwoDialog(Activity context) {
        super(context);
    }

    /**
     * Posts the trimmed email to the email-registered endpoint. The email is captured once, so the
     * callbacks act on exactly the address that was checked even if the field changes meanwhile.
     */
    private void next() {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        final String email = etEmail.getText().toString().trim();
        params.put("email", email);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_IS_REGISTER.url(), params, new ResponseHandlerAdapter<EmailExistResult>(EmailExistResult.class) {
            @Override
            public void onFailure(int id, String err) {
                Logger.d(TAG, "email.exist..onFailure...statusCode:" + id + "..err:" + err);
                closeProgress();
                // The toast joins the status id and the error text with a colon, for example 500
                // and "timeout" give "500:timeout".
                showToast(id + ":" + err);
            }

            @Override
            public void onSuccess(final EmailExistResult result, boolean needProcess) {
                Logger.d(TAG, "email.exist.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                // Progress stays visible at this point, and nextDialog closes it once its branch
                // settles.
                nextDialog(result, email);
            }
        });
    }

    /**
     * Has three cases. Registered with a password opens the password login at once. Registered
     * without a password sends a code of type 0 and then opens EmailLoginNewDialog with
     * isEmailPassWordLogin false. An unregistered email sends a code and then opens
     * EmailRegisterDialog. If sending the code fails, a toast shows the message and this dialog
     * stays open.
     */
    private void nextDialog(EmailExistResult result, final String email) {
        if (result.isEmailExist() && result.isHasPwd()) {
            closeProgress();
            DialogStack.startDialog(mContext, EmailLoginNewDialog.class, DialogStack.createParams().putNew("isEmailPassWordLogin", result.isHasPwd()).putNew("email", email)
                    .putNew("login_listener", loginListener!=null?loginListener:LoginModelTwoDialog.this), false);
        }else if (result.isEmailExist() && !result.isHasPwd()) {
            HttpApi.getInstance().sendEmailVerifyCode(mContext, email, 0, new IStatusListener() {
                @Override
                public void onSuccess() {
                    closeProgress();
                    DialogStack.startDialog(mContext, EmailLoginNewDialog.class,
                            DialogStack.createParams().putNew("isEmailPassWordLogin", result.isHasPwd()).putNew("email", email)
                                    .putNew("login_listener", loginListener!=null?loginListener:LoginModelTwoDialog.this), false);
                }

                @Override
                public void onFailed(String msg) {
                    closeProgress();
                    showToast(msg);
                }
            });

        } else {
            HttpApi.getInstance().sendEmailVerifyCode(mContext, email, 0, new IStatusListener() {
                @Override
                public void onSuccess() {
                    closeProgress();
                    DialogStack.startDialog(mContext, EmailRegisterDialog.class, DialogStack.createParams().putNew("email", email).putNew("login_listener", loginListener!=null?loginListener:LoginModelTwoDialog.this), false);
                }

                @Override
                public void onFailed(String msg) {
                    closeProgress();
                    showToast(msg);
                }
            });
        }

    }

    @Override
    public void createLoginList() {
        super.createLoginList();
        linear_input_email_bg = findViewById(R.id.linear_input_email_bg);
        // In the model-one page layout, the email input is pushed down by a 66dp top margin, and
        // its other margins are set to zero.
        if (CommonUtils.loginPageModelOne()) {
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) linear_input_email_bg.getLayoutParams();
            rlp.setMargins(0, dp2px(66), 0, 0);
            linear_input_email_bg.setLayoutParams(rlp);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_login_model_two;
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        // Plain cast: whatever is stored under "login_listener" must be an OnLoginListener or
        // null.
        loginListener = (OnLoginListener) getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> map) {
        super.initView(map);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnNext.setTypefaceBold();
        // Next starts disabled with the unclickable colour, and the watcher below always changes
        // the enabled state and the colour together.
        btnNext.setDisableBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
        btnNext.setEnabled(false);
        btnNext.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));

        etEmail = findViewById(R.id.editTextEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the text is trimmed, whitespace-only input such as "  " counts as empty
                // and keeps Next disabled.
                String email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)){
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_login_button_unclick_color_v2)));
                }else {
                    btnNext.setEnabled(true);
                    btnNext.setBackgroundColor(mContext.getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_button_normal_color_v2)));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only a click on Next starts the email check here.
        super.onClick(v);
        if (v == btnNext) {
            next();
        }
    }


}

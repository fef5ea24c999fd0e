/*
 * A dialog step where the user types a new email-account password twice, then either hands it to a
 * bind listener or posts it to a register or reset-password endpoint. initData reads the mode, the
 * email, the token and one mode-specific listener from the dialog's param map, and setNewPwd reads
 * them later. initView wires the fields, the eye toggles and the buttons. A shared text watcher
 * enables the next button only when both trimmed entries pass the password check and match.
 * setNewPwd branches on the mode: bind mode calls its listener directly, while the other modes
 * send an async POST and, on code 0, notify their listener and return to the login dialog.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmailResetPwdDialog extends BaseDialog {
    private static final String TAG = "hgsdk.email.reset.pwd";

    private FrameLayout img_back;
    private FrameLayout img_close;
    private FancyButton btn_next;
    private EditText et_pwd1;
    private EditText et_pwd2;
    private TextView tv_pwd_tip1;
    private TextView tv_pwd_tip2;

    /**
     * Both come from the param map. The token is sent as verifyToken in the request, or set as the
     * access token of the bind result.
     */
    private String user_email;
    private String user_token;
    public static final String TAG_EMAIL = "email";
    public static final String TAG_TOKEN = "token";

    public EmailResetPwdDialog(Activity context) {
        super(context);
    }

    /**
     * initData overwrites this. The cast there unboxes an Integer, so a missing "func_type" entry
     * throws instead of keeping 1.
     */
    public int mType = 1;
    private OnLoginListener bindLoginListener = null;
    private IResultListener registerResultListener = null;
    private IResultListener forgotPwdListener = null;

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_reset_pwd;
    }

    @Override
    public void initData(Map<String, Object> param) {
        super.initData(param);
        mType = (Integer) getDataParam("func_type");
        // Only the listener for the first matching mode is read. The others stay null, and
        // setNewPwd guards against that with null checks.
        if (EmailConstants.isBind(mType)) {
            bindLoginListener = (OnLoginListener) getDataParam("bind_listener");
        } else if (EmailConstants.isRegister(mType)) {
            registerResultListener = (IResultListener) getDataParam("register_listener");
        } else if (EmailConstants.isForgetPwd(mType)) {
            forgotPwdListener = (IResultListener) getDataParam("forgot_pwd_listener");
        }
        user_email = (String) getDataParam("email");
        user_token = (String) getDataParam("token");
    }

    @Override
    protected void initView(Map<String, Object> param) {
        TrackEvent.T(mContext, "g_email_bind_show");

        img_back = (FrameLayout) findView(R.id.img_back);
        img_back.setOnClickListener(this);
        img_close = (FrameLayout) findView(R.id.img_close);
        img_close.setOnClickListener(this);

        btn_next = (FancyButton) findView(R.id.btn_next);
        // The button starts disabled, and only the text watcher enables it.
        CommonUtils.setFancyButtonEnable(mContext, btn_next, false);
        btn_next.setOnClickListener(EmailResetPwdDialog.this);

        et_pwd1 = (EditText) findView(R.id.et_pwd1);
        et_pwd1.addTextChangedListener(textWatcher);
        et_pwd2 = (EditText) findView(R.id.et_pwd2);
        et_pwd2.addTextChangedListener(textWatcher);
        tv_pwd_tip1 = (TextView) findView(R.id.pwd_tip1);
        tv_pwd_tip2 = (TextView) findView(R.id.pwd_tip2);
        // The mismatch tip stays hidden until the second field has text that differs from the
        // first.
        tv_pwd_tip2.setVisibility(View.GONE);

        iv_psd_display1 = (ImageView) findView(R.id.iv_psd_display1);
        iv_psd_display1.setOnClickListener(this);
        iv_psd_display1.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        // Both fields start masked, which matches the closed-eye icons and the false display
        // flags.
        et_pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        iv_psd_display2 = (ImageView) findView(R.id.iv_psd_display2);
        iv_psd_display2.setOnClickListener(this);
        iv_psd_display2.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        et_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    }

    @Override
    protected void initViewAfter(Map<String, Object> param) {
        super.initViewAfter(param);
        // The root view gets the base dialog's layout size and is centred inside the full-screen
        // window set up in setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    /**
     * Each flag records whether its field shows plain text. The flags are mutable holders passed
     * into changePsdDisplay, so one method can flip either field's flag.
     */
    private AtomicBoolean isDisplayPsd1 = new AtomicBoolean(false);
    private ImageView iv_psd_display1;
    private AtomicBoolean isDisplayPsd2 = new AtomicBoolean(false);
    private ImageView iv_psd_display2;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In bind mode, close behaves like back. In other modes it unwinds the dialog stack to
        // EmailLoginDialog with fresh params.
        if (v == img_close) {
            if (EmailConstants.isBind(mType)) {
                onClickBack();
            } else {
                DialogStack.backToDialog(
                        mContext,
                        EmailLoginDialog.class,
                        DialogStack.createParams(),
                        true
                );
            }
        } else if (v == img_back) {
            Logger.d(TAG, "call...back");
            onClickBack();
        } else if (v == btn_next) {
            Logger.d(TAG, "call...next");
            setNewPwd();
        } else if (v == iv_psd_display1) {
            changePsdDisplay(iv_psd_display1, et_pwd1, isDisplayPsd1);
        } else if (v == iv_psd_display2) {
            changePsdDisplay(iv_psd_display2, et_pwd2, isDisplayPsd2);
        }
    }

    @Override
    public void onBackPressed() {
        onClickBack();
        super.onBackPressed();
    }

    /**
     * Runs the back action and then removes EmailSendVerifyCodeDialog from the stack. The caller
     * notifies the bind listener only after this, so those dialogs are gone before the bind result
     * is handled.
     */
    private void backToBindDialog() {
        onClickBack();
        DialogStack.exitDialog(mContext, EmailSendVerifyCodeDialog.class);
    }
    private void setNewPwd() {
        // Bind mode reuses this text. It is trimmed as in the watcher checks, so the value sent is
        // the one that was validated and confirmed.
        final String pwd = et_pwd1.getText().toString().trim();

        if (EmailConstants.isBind(mType)) {
            if (bindLoginListener != null) {
                ThirdChannel channel = ThirdChannel.EMAIL_LOGIN;
                LoginResult loginResult = new LoginResult(channel);
                loginResult.setAccessToken(user_token);
                loginResult.putExtra(TAG_EMAIL, user_email);
                loginResult.putExtra("password",pwd);
                backToBindDialog();
                bindLoginListener.onLoginSucceed(
                        channel,
                        loginResult
                );
            }
            // Bind mode never sends a request. If its listener is null, pressing next does
            // nothing.
            return;
        }

        // The progress indicator is closed again in both the failure and the success callback.
        showProgress();
        HashMap<String, Object> paramMap = new HashMap<>();
        // In register mode, the request starts from the global protocol map when one exists, so
        // its entries are sent along with the three fields below.
        if (EmailConstants.isRegister(mType) && Global.getInstance().getProtocolMap() != null) {
            paramMap = Global.getInstance().getProtocolMap();
        }
        paramMap.put("email", user_email);
        paramMap.put("password", pwd);
        paramMap.put("verifyToken", user_token);
        // Register mode posts to the register URL, and every other mode that reaches this point
        // posts to the reset-password URL.
        ConnectionUtils.doAsyncPostRequest(mContext, (EmailConstants.isRegister(mType) ? URLConstants.URL.EMAIL_REGISTER : URLConstants.URL.EMAIL_RESET_PWD).url(), paramMap,
                new ResponseHandlerAdapter<Result>(Result.class) {
                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                        // On a transport or HTTP failure, the progress indicator is closed, the
                        // status and message are tracked and logged, and the error text is shown
                        // as a toast. The dialog stays open, so the user can press next again.
                        closeProgress();
                        TrackEvent.T(mContext, "g_email_bind_code_failed", "msg", errMsg, "code", statusCode);
                        Logger.d(TAG, "bindEmail...onFailure...statusCode:" + statusCode + "..err:" + errMsg);
                        CommonUtils.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(Result result, boolean isCache) {
                        Logger.d(TAG, "bindEmail...onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                        closeProgress();
                        // Code 0 means success. Any other code shows the server's message and
                        // leaves this dialog open.
                        if (result.getCode() == 0) {
                            CommonUtils.showToast(mContext, mContext.getString(ResUtils.id(mContext,
                                    EmailConstants.isRegister(mType) ? R.string.hg_str_email_register_success_tip : R.string.hg_str_email_reset_password_success_tip
                            )), Toast.LENGTH_SHORT);
                            String emailPwd = user_email + "split_string" + pwd;
                            if (EmailConstants.isRegister(mType) && registerResultListener != null) {
                                registerResultListener.onRet(emailPwd);
                            } else if (EmailConstants.isForgetPwd(mType) && forgotPwdListener != null) {
                                forgotPwdListener.onRet(emailPwd);
                            }
                            // Only forget-password mode updates the email password kept by Global.
                            if (EmailConstants.isForgetPwd(mType)) {
                                Global.getInstance().updateEmailPassWord(mContext, user_email, pwd);
                            }
                            // After a successful register or reset, the stack returns to
                            // EmailLoginDialog.
                            DialogStack.backToDialog(
                                    mContext,
                                    EmailLoginDialog.class,
                                    DialogStack.createParams(),
                                    true
                            );
                        } else {
                            CommonUtils.showToast(mContext, result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Flips one field between masked and visible input, together with its eye icon and flag. After
     * the input type changes, the cursor is moved to the end of the text; this step is skipped
     * when the field is empty.
     */
    private void changePsdDisplay(ImageView iv_psd_display, EditText editText_input, AtomicBoolean isDisplayPsd) {
        if (isDisplayPsd.get()) {
            iv_psd_display.setImageResource(R.drawable.hg_sdk_icon_eye_close);
            editText_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isDisplayPsd.set(false);
        } else {
            iv_psd_display.setImageResource(R.drawable.hg_sdk_icon_eye_open);
            editText_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            isDisplayPsd.set(true);
        }
        if (!TextUtils.isEmpty(editText_input.getText())) {
            editText_input.setSelection(editText_input.getText().length());
        }
    }

    /**
     * One watcher is attached to both fields, so an edit in either field re-checks both entries.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means leading and trailing spaces don't count. setNewPwd trims the same
            // way, so the checked value is the one that gets sent.
            String strPwd1 = et_pwd1.getText().toString().trim();
            String strPwd2 = et_pwd2.getText().toString().trim();

            // Check the email password
            if (StringUtils.isEmailPwd(strPwd1)) {
                // The first tip is dark when the first entry passes the password check and red
                // when it fails.
                tv_pwd_tip1.setTextColor(Color.parseColor("#212121"));
            } else {
                tv_pwd_tip1.setTextColor(Color.parseColor("#F44336"));
            }

            if (TextUtils.isEmpty(strPwd2)) {
                tv_pwd_tip2.setVisibility(View.GONE);
            } else {
                // For example, "abc12345" against "abc1234" shows the tip, while an empty second
                // field hides it.
                if (!strPwd2.equals(strPwd1)) {
                    tv_pwd_tip2.setVisibility(View.VISIBLE);
                } else {
                    tv_pwd_tip2.setVisibility(View.GONE);
                }
            }

            // The button is enabled only when both entries pass the check and are equal. For
            // example, two identical valid entries enable it, and deleting one character from
            // either disables it.
            CommonUtils.setFancyButtonEnable(
                    mContext,
                    btn_next,
                    StringUtils.isEmailPwd(strPwd1)
                            && StringUtils.isEmailPwd(strPwd2)
                            && strPwd1.equals(strPwd2)
            );
        }
    };

    /**
     * Makes both the content and the window fill the screen, centred. The visible size of
     * layout_root is then set in initViewAfter.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}

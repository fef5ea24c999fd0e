/*
 * Runs the email code step shared by registration, binding, unbinding and password recovery, with
 * mType choosing the title, the visible controls, the request type and which caller listener is
 * kept. Tapping the countdown first fetches an image code and opens ImgVerityCodeDialog. Once the
 * user passes that dialog, its callback asks the server to email a code, and the countdown starts
 * only on a zero result. The next button checks the email and the emailed code, then either hands
 * the verify token to the unbind listener or opens EmailResetPwdDialog. Back and the system back
 * key report a cancel to the bind or unbind listener.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.domain.ImageVerifyCodeResult;
import com.ralsatec.global.ui.dialog.email.domain.VerifyCodeResult;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.textview.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

public class EmailSendVerifyCodeDialog extends BaseDialog {

    private static final String TAG = "hgsdk.email.send.verify.code";


    /**
     * Selects the flow and is only ever tested through EmailConstants checks. initData overwrites
     * it with the func_type parameter, which must be present as an Integer because the cast
     * unboxes it.
     */
    public int mType = 1;

    public EmailSendVerifyCodeDialog(Activity context) {
        super(context);
    }

    private FrameLayout img_back;
    private FrameLayout img_close;

    private EditText et_email;
    private EditText et_verify_code;
    private CountDownTextView count_down;
    private FancyButton btn_next;
    private CheckBox cb_agree_protocol;
    private TextView textView;

    // 解绑邮箱回调
    private OnLoginListener unbindLoginListener = null;
    // 绑定邮箱回调
    private OnLoginListener bindLoginListener = null;
    // 注册邮箱回调
    private IResultListener registerResultListener = null;
    // 忘记密码回调
    private IResultListener forgotPwdListener = null;

    /**
     * Every enable change goes through CommonUtils, so the button's look is updated together with
     * its state; all three input listeners and the initial setup use it.
     */
    private void setNextBtnEnable(boolean status) {
        CommonUtils.setFancyButtonEnable(mContext, btn_next, status);
    }

    /**
     * 发送验证码
     */
    private void sendEmailVerifyCode(String imageVerifyCode) {
        // Its only caller is the image-code dialog callback, which passes the code the user typed
        // there. The email is read from the field as typed, at the moment of the call.
        this.showProgress();

        HashMap<String, Object> mapParams = new HashMap<>();
        String emailString = et_email.getText().toString();
        mapParams.put("code", imageVerifyCode);
        mapParams.put("email", emailString);

        // Maps the flow to the server's emailType. Bind gives bindCode and unbind gives
        // unbindCode, both with the current accessToken when a login result exists. Register gives
        // verifyCode, and forgot password or any other value falls through to updateCode. For
        // example, a register flow sends email, code and emailType=verifyCode with no token.
        String emailType;
        if (EmailConstants.isBind(mType)) {
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                mapParams.put("accessToken", loginResult.getAccessToken());
            }
            emailType = "bindCode";
        } else if (EmailConstants.isUnbind(mType)) {
            LoginResult loginResult = Global.getInstance().getLoginResult();
            if (loginResult != null) {
                mapParams.put("accessToken", loginResult.getAccessToken());
            }
            emailType = "unbindCode";
        } else if (EmailConstants.isRegister(mType)) {
            emailType = "verifyCode";
        } else {
            emailType = "updateCode";
        }
        mapParams.put("emailType", emailType);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_SEND_VERIFY_CODE.url(), mapParams, new ResponseHandlerAdapter<Result>(Result.class) {
            @Override
            public void onSuccess(Result result, boolean cache) {
                // The progress indicator is closed before anything else on both success and
                // failure, so it is gone whatever the response.
                closeProgress();
                Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                // A zero code means the server accepted the request. Only then does the resend
                // countdown start; otherwise the server message is shown and the countdown is not
                // started.
                if (result.getCode() == 0) {
                    count_down.startCountDownTimer();
                } else {
                    CommonUtils.showToast(mContext, result.getMsg(), 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String err) {
                closeProgress();
                Logger.d(TAG, "sendEmailVerifyCode.onFailure...statusCode:" + errorCode + "..err:" + err);
                CommonUtils.showToast(mContext, err, 0);
            }

        });
    }

    /**
     * Fetches a fresh image code with an empty request body. The code the server returns is handed
     * to ImgVerityCodeDialog as the expected answer.
     */
    private void sendImageVerifyCode() {
        this.showProgress();

        HashMap<String, Object> mapParams = new HashMap<>();
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_SEND_IMAGE_VERIFY_CODE.url(), mapParams, new ResponseHandlerAdapter<ImageVerifyCodeResult>(ImageVerifyCodeResult.class) {
            @Override
            public void onSuccess(ImageVerifyCodeResult result, boolean cache) {
                closeProgress();
                Logger.d(TAG, "sendEmailVerifyCode.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                if (result.getCode() == 0) {
                    // This lambda is the only caller of sendEmailVerifyCode, so an emailed code is
                    // requested only after the image check in the other dialog has passed. It
                    // passes along the text the user confirmed there.
                    DialogStack.startDialog(mContext, ImgVerityCodeDialog.class, DialogStack.createParams()
                            .putNew(ImgVerityCodeDialog.TAG_IMAGE_VERIFY_CODE, result.getVerifyCode())
                            .putNew("key_overlay", true)
                            .putNew(ImgVerityCodeDialog.TAG_LISTENER, (IResultListener) result1 -> sendEmailVerifyCode(result1)), false);
                } else {
                    CommonUtils.showToast(mContext, result.getMsg(), 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String err) {
                closeProgress();
                Logger.d(TAG, "sendEmailVerifyCode.onFailure...statusCode:" + errorCode + "..err:" + err);
                CommonUtils.showToast(mContext, err, 0);
            }

        });
    }

    /**
     * Sends the email and the emailed code as typed. emailString is final because the response
     * handler reuses it, either as the unbind openId or as the email passed to the next dialog.
     */
    private void verifyEmailAndVerifyCode() {
        this.showProgress();

        HashMap<String, Object> mapParams = new HashMap<>();
        final String emailString = et_email.getText().toString();
        String verifyCode = et_verify_code.getText().toString();
        mapParams.put("email", emailString);
        mapParams.put("code", verifyCode);

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_VERIFY_CODE.url(), mapParams, new ResponseHandlerAdapter<VerifyCodeResult>(VerifyCodeResult.class) {
            @Override
            public void onSuccess(VerifyCodeResult result, boolean cache) {
                closeProgress();
                Logger.d(TAG, "verifyEmail..onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                if (result.getCode() == 0) {
                    // Unbind ends here. The email becomes the openId and the server verifyToken
                    // becomes the accessToken of a plugin LoginResult, the listener is told of
                    // success, and the dialog steps back. With no unbind listener nothing happens
                    // and the dialog stays open.
                    if (EmailConstants.isUnbind(mType)) {
                        if (unbindLoginListener != null) {
                            com.ralsatec.global.third.domain.LoginResult pluginLoginResult = new com.ralsatec.global.third.domain.LoginResult();
                            pluginLoginResult.setOpenId(emailString);
                            pluginLoginResult.setAccessToken(result.getVerifyToken());
                            unbindLoginListener.onLoginSucceed(ThirdChannel.EMAIL_LOGIN, pluginLoginResult);
                            onClickBack();
                        }
                    } else {
                        // Every other flow continues in EmailResetPwdDialog, which receives the
                        // type, the verify token, the email and all three non-unbind listeners;
                        // only the one set in initData is non-null.
                        DialogStack.startDialog(mContext, EmailResetPwdDialog.class, DialogStack.createParams()
                                .putNew("key_overlay", true)
                                .putNew("func_type", mType)
                                .putNew("bind_listener", bindLoginListener)
                                .putNew("register_listener", registerResultListener)
                                .putNew("forgot_pwd_listener", forgotPwdListener)
                                .putNew("email", emailString)
                                .putNew("token", result.getVerifyToken()));
                    }
                } else {
                    CommonUtils.showToast(mContext, result.getMsg(), 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String err) {
                closeProgress();
                Logger.d(TAG, "verifyEmail..onFailure...statusCode:" + errorCode + "..err:" + err);
                CommonUtils.showToast(mContext, err, 0);
            }

        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_verify_code;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);

        // Exactly one listener is read, the one matching the type. The others stay null, and the
        // back and cancel checks below depend on that.
        mType = (int) this.getDataParam("func_type");

        if (EmailConstants.isBind(mType)) {
            bindLoginListener = (OnLoginListener) this.getDataParam("bind_listener");
        } else if (EmailConstants.isRegister(mType)) {
            registerResultListener = (IResultListener) this.getDataParam("register_listener");
        } else if (EmailConstants.isForgetPwd(mType)) {
            forgotPwdListener = (IResultListener) this.getDataParam("forgot_pwd_listener");
        } else if (EmailConstants.isUnbind(mType)) {
            // 解绑
            unbindLoginListener = (OnLoginListener) this.getDataParam("unbind_listener");
        }
    }

    @Override
    protected void initView(Map<String, Object> data) {
        textView = (TextView) findView(R.id.tv_protocol);
        img_back = (FrameLayout) findView(R.id.img_back);
        img_back.setOnClickListener(this);
        img_close = (FrameLayout) findView(R.id.img_close);
        img_close.setOnClickListener(this);

        //邮箱
        et_email = (EditText) findView(R.id.et_email);
        // Besides the next button, this watcher alone drives the resend control: it is enabled
        // whenever the trimmed email is non-empty, whatever the code field holds. It reads
        // count_down, et_verify_code and cb_agree_protocol, which are assigned further down, so
        // the field must not change before they exist.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailString = et_email.getText().toString().trim();
                count_down.setEnabled(!TextUtils.isEmpty(emailString));
                String verifyCode = et_verify_code.getText().toString().trim();
                if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(verifyCode)) {
                    if (EmailConstants.isRegister(mType)) {
                        setNextBtnEnable(cb_agree_protocol.isChecked());
                    } else {
                        setNextBtnEnable(true);
                    }
                } else {
                    setNextBtnEnable(false);
                }
            }
        });

        // 验证码
        et_verify_code = (EditText) findView(R.id.et_verify_code);
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailString = et_email.getText().toString().trim();
                String verifyCode = et_verify_code.getText().toString().trim();
                // Applies the same rule as the email watcher but leaves the resend control alone.
                boolean filled = !TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(verifyCode);
                // 注册时还需勾选协议
                if (filled && EmailConstants.isRegister(mType)) {
                    filled = cb_agree_protocol.isChecked();
                }
                setNextBtnEnable(filled);
            }
        });

        count_down = (CountDownTextView) findView(R.id.count_down);
        // Stays disabled until the email watcher sees a non-empty email.
        count_down.setEnabled(false);
        count_down.setOnClickListener(this);

        // 下一步
        btn_next = (FancyButton) findView(R.id.btn_next);
        CommonUtils.setFancyButtonEnable(mContext, btn_next, false);
        btn_next.setOnClickListener(this);

        cb_agree_protocol = (CheckBox) findView(R.id.cb_agree_protocol);
        // Ticking the box re-checks the two fields; unticking always disables next. The box is
        // shown only in register mode, which is set below.
        cb_agree_protocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                String emailString = et_email.getText().toString().trim();
                String verifyCode = et_verify_code.getText().toString().trim();
                setNextBtnEnable(!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(verifyCode));
            } else {
                setNextBtnEnable(false);
            }
        });

        StringUtils.setEmailLinkClick(mContext, textView);

        TextView tv_title = (TextView) findView(R.id.tv_title);
        // Sets the title and controls per type. Only registration shows the protocol box. Bind and
        // unbind hide the close button, so leaving goes through back, which reports a cancel to
        // the caller.
        if (EmailConstants.isRegister(mType)) {
            tv_title.setText(mContext.getResources().getString(ResUtils.id(mContext, R.string.hg_str_email_register_text)));
            cb_agree_protocol.setVisibility(View.VISIBLE);
        } else if (EmailConstants.isBind(mType)) {
            tv_title.setText(mContext.getResources().getString(ResUtils.id(mContext, R.string.hg_str_email_bind)));
            cb_agree_protocol.setVisibility(View.GONE);
            img_close.setVisibility(View.GONE);
        } else if (EmailConstants.isUnbind(mType)) {
            // 解绑
            tv_title.setText(mContext.getResources().getString(ResUtils.id(mContext, R.string.hg_str_email_unbind)));
            cb_agree_protocol.setVisibility(View.GONE);
            img_close.setVisibility(View.GONE);
        } else {
            tv_title.setText(mContext.getResources().getString(ResUtils.id(mContext, R.string.hg_str_email_forgot_password)));
            cb_agree_protocol.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> data) {
        super.initViewAfter(data);

        // Sizes the content root to the BaseDialog layout size and centres it inside the
        // full-window content that setContentView sets up.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == img_close) {
            Logger.d(TAG, "call...close");
            // Close skips the dialogs in between and returns to EmailLoginDialog, without any
            // cancel callback.
            DialogStack.backToDialog(mContext, EmailLoginDialog.class, DialogStack.createParams(), true);
        } else if (v == img_back) {
            Logger.d(TAG, "call...back");
            // Steps one dialog back, then reports a cancel only to the listener that matches the
            // current type.
            onClickBack();
            if (bindLoginListener != null && EmailConstants.isBind(mType)) {
                // 绑定
                bindLoginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
            if (unbindLoginListener != null && EmailConstants.isUnbind(mType)) {
                // 解绑
                unbindLoginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
        } else if (v == count_down) {
            Logger.d(TAG, "call...verify..email..again");
            // Tracking events fire only for register and forgot password; every type then starts
            // with the image code.
            if (EmailConstants.isRegister(mType)) {
                TrackEvent.T(mContext, "g_register_verification_code");
            } else if (EmailConstants.isForgetPwd(mType)) {
                TrackEvent.T(mContext, "g_forgot_password_verification_code");
            }
            sendImageVerifyCode();
        } else if (v == btn_next) {
            Logger.d(TAG, "call...btn..finish");
            verifyEmailAndVerifyCode();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: it steps back, reports the cancel for the current type, then
        // lets the base class handle the key.
        onClickBack();
        if (bindLoginListener != null && EmailConstants.isBind(mType)) {
            // 绑定
            bindLoginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
        }
        if (unbindLoginListener != null && EmailConstants.isUnbind(mType)) {
            // 解绑
            unbindLoginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
        }
        super.onBackPressed();
    }

    @Override
    public void setContentView(View view) {
        // Makes the window fill the screen in both directions; the visible card size comes from
        // initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}

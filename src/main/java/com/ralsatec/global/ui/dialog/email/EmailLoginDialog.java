/*
 * Runs the email and password login dialog, and also starts registration and password reset. A
 * shared text watcher enables the confirm button only while both trimmed fields are non-empty.
 * When the dialog is shown it fetches the registration agreement into protocolResult, so that
 * registration can later skip the fetch. Confirm calls LoginOwnManager, reads the login result
 * from the Global singleton and reports it to the login listener. The registration and
 * forgot-password dialogs get this dialog as their IResultListener, and onRet fills the fields
 * from their reply and logs in.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.ProtocolResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.manager.LoginOwnManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmailLoginDialog extends BaseDialog implements IResultListener {
    private static final String TAG = "EmailLoginDialog";
    protected LinearLayout back;
    protected LinearLayout img_close;
    private TextView email_forgot_psd;
    private TextView email_register;
    private EditText et_email_address;
    private EditText et_email_psd;
    private FancyButton btn_account_confirm;
    private OnLoginListener loginListener;
    private ProtocolResult protocolResult;
    private ImageView iv_psd_display;
    /**
     * This tracks whether the password is visible. It starts false to match the closed-eye icon
     * and the password input type set in initView.
     */
    private AtomicBoolean isDisplayPsd = new AtomicBoolean(false);

    public EmailLoginDialog(Activity context) {
        super(context);
    }

    @Override
    public void initData(Map<String, Object> paramMap) {
        super.initData(paramMap);
        loginListener = (OnLoginListener) getDataParam("login_listener");
    }

    @Override
    protected void initView(Map<String, Object> paramMap) {
        back = (LinearLayout) findView(R.id.img_email_login_back);
        back.setOnClickListener(this);
        img_close = (LinearLayout) findView(R.id.img_email_login_close);
        img_close.setOnClickListener(this);
        btn_account_confirm = (FancyButton) findView(R.id.btn_account_confirm);
        btn_account_confirm.setOnClickListener(this);
        // The button starts disabled, and only the watcher turns it on once both fields hold text.
        setNextBtnEnable(false);
        et_email_psd = (EditText) findView(R.id.et_email_login_psd);
        // Both fields share one watcher, so an edit to either field re-checks the pair.
        et_email_psd.addTextChangedListener(textWatcher);
        et_email_address = (EditText) findView(R.id.et_email_login_address);
        et_email_address.addTextChangedListener(textWatcher);
        email_forgot_psd = (TextView) findView(R.id.t_email_login_forget_psd);
        email_forgot_psd.setOnClickListener(this);
        email_register = (TextView) findView(R.id.t_email_login_register);
        email_register.setOnClickListener(this);
        iv_psd_display = (ImageView) findView(R.id.iv_psd_display);
        iv_psd_display.setOnClickListener(this);
        iv_psd_display.setImageResource(R.drawable.hg_sdk_icon_eye_close);
        et_email_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Android switches password fields to a monospace typeface, so the default typeface is set
        // again after the input type changes.
        et_email_psd.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_login;
    }

    @Override
    protected void initViewAfter(Map<String, Object> paramMap) {
        super.initViewAfter(paramMap);
        // The root layout takes the width and height computed by the base class and is centered in
        // the full-screen window.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        mLayoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(mLayoutParams);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Passing null only fills the protocolResult cache in the background, and a failure here
        // is logged without being shown to the user.
        startToGetEmailAgreement(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both close and back tell the listener the email login was cancelled before the dialog
        // goes away.
        if (v == img_close || v == back) {
            if (loginListener != null) {
                loginListener.onLoginCancel(ThirdChannel.EMAIL_LOGIN);
            }
            onClickBack();
        } else if (v == email_register) {
            // The global protocol map is cleared before the registration flow begins.
            Global.getInstance().setProtocolMap(null);
            startEmailRegister();
        } else if (v == email_forgot_psd) {
            DialogStack.startDialog(mContext, EmailSendVerifyCodeDialog.class, DialogStack
                    .createParams()
                    .putNew(EmailConstants.FORGOT_PWD_LISTENER, this)
                    .putNew("key_overlay", true)
                    .putNew(EmailConstants.FUNC_TYPE, EmailConstants.FORGET_PWD), false);
        } else if (v == btn_account_confirm) {
            startEmailLogin();
        } else if (v == iv_psd_display) {
            changePsdDisplay(iv_psd_display, et_email_psd, isDisplayPsd);
        }
    }

    private void changePsdDisplay(ImageView iv_psd_display, EditText et_email_psd, AtomicBoolean isDisplayPsd) {
        // The same control toggles both ways: a visible password becomes hidden with a closed-eye
        // icon, and a hidden one becomes visible.
        if (isDisplayPsd.get()) {
            iv_psd_display.setImageResource(R.drawable.hg_sdk_icon_eye_close);
            et_email_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_PASSWORD);
            isDisplayPsd.set(false);
        } else {
            iv_psd_display.setImageResource(R.drawable.hg_sdk_icon_eye_open);
            et_email_psd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType
                    .TYPE_CLASS_TEXT);
            isDisplayPsd.set(true);
        }
        // The cursor is put back at the end of any existing text after the input type is switched.
        if(!TextUtils.isEmpty(et_email_psd.getText())){
            et_email_psd.setSelection(et_email_psd.getText().length());
        }
        et_email_psd.setTypeface(Typeface.DEFAULT);
    }

    private void startEmailLogin() {
        String email = et_email_address.getText().toString().trim();
        String password = et_email_psd.getText().toString().trim();
        // With no login listener, confirm does nothing at all, and no progress is shown.
        if (loginListener != null) {
            showProgress();
            LoginOwnManager.startLoginWithEmail(mContext, email, password, new OnResultListener() {
                @Override
                public void onResult(Intent data) {
                    closeProgress();
                    // A missing "state" extra reads as -1 and takes the error branch, while both 0
                    // and 3 count as success.
                    int state = data.getIntExtra("state", -1);
                    if (state == 0 || state == 3) {
                        Logger.d(TAG, "email...login...onSuccess...");
                        ThirdChannel channel = ThirdChannel.EMAIL_LOGIN;
                        LoginResult loginResult = new LoginResult(channel);
                        com.ralsatec.global.domain.LoginResult result = Global.getInstance().getOurLoginResult();
                        // Success depends on a login result stored in the Global singleton. If it
                        // is null, the event is only logged: the dialog stays open and the
                        // listener is not called.
                        if (result != null) {
                            // The order of steps is: show the consent toasts, attach the result,
                            // close this dialog, then notify the listener.
                            showProtocolToast();
                            loginResult.putExtra("login_result", result);
                            onClickBack();
                            loginListener.onLoginSucceed(channel, loginResult);
                        } else {
                            Logger.d(TAG, "email...login...onSuccess...loginResult...is...null");
                        }
                    } else {
                        final String msg = data.getStringExtra("msg");
                        Logger.d(TAG, "email...login..." + msg);
                        // The server message is shown as it is, and it may be null if the reply
                        // carried no "msg" extra.
                        CommonUtils.showToast(mContext, msg, 0);
                    }
                }
            });
        }
    }

    private void showProtocolToast() {
        CommonUtils.runOnMainThread(mContext, () -> {
            try {
                HashMap<String, Boolean> stateMap = Global.getInstance().getProtocolStateMap();
                // The map is cleared before it is read, so each stored set of consent states
                // produces its toasts at most once.
                Global.getInstance().setProtocolStateMap(null);
                if (stateMap == null) return;
                String language = Utils.getLanguage(mContext);
                // Toasts are shown only when the language starts with "KO" in any case; "ko-KR"
                // passes and "en-US" returns early.
                if (TextUtils.isEmpty(language) || !language.toUpperCase().startsWith("KO")) return;
                String appName = Utils.getAppName(mContext);
                // Today's date, formatted as yyyy-MM-dd in the default locale, and the app name
                // fill the placeholders of the chosen string resource.
                String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).
                        format(new Date());
                for (String key : stateMap.keySet()){
                    String msg = null;
                    boolean b = stateMap.get(key);
                    // Only "pushAgr" and "pushDvAgr" produce a message, chosen by agree or refuse.
                    // Any other key leaves msg null and is skipped.
                    if ("pushAgr".equals(key)){
                        if (b){
                            msg = ResUtil.getString(mContext, "hg_str_protocol_email_agree", appName, time);
                        } else {
                            msg = ResUtil.getString(mContext, "hg_str_protocol_email_refuse", appName, time);
                        }
                    } else if ("pushDvAgr".equals(key)){
                        if (b){
                            msg = ResUtil.getString(mContext, "hg_str_protocol_push_agree", appName, time);
                        } else {
                            msg = ResUtil.getString(mContext, "hg_str_protocol_push_refuse", appName, time);
                        }
                    }

                    if (!TextUtils.isEmpty(msg)){
                        showToast(msg);
                    }
                }

            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        });
    }

    private void startEmailRegister() {
        // The agreement fetched when the dialog was shown is reused here. Otherwise it is fetched
        // now behind a progress indicator, and a failure is shown as a toast.
        if (protocolResult != null) {
            goToEmailRegister();
        } else {
            showProgress();
            startToGetEmailAgreement(new IStatusListener() {

                @Override
                public void onFailed(String msg) {
                    closeProgress();
                    CommonUtils.showToast(mContext, msg, 0);
                }

                @Override
                public void onSuccess() {
                    closeProgress();
                    goToEmailRegister();
                }
            });
        }
    }

    private void goToEmailRegister() {
        // protocolResult is non-null on both paths into this method, because onSuccess fires only
        // after the fetch has stored it.
        if (protocolResult.showRegisterProtocol()) {
            DialogStack.startDialog(mContext, ProtocolNewDialog.class,
                    DialogStack.createParams()
                            .putNew("key_overlay", true)
                            .putNew("protocol_items", protocolResult)
                            .putNew("func_type", 0)
                            .putNew("k_callback", new IStatusListener() {
                                @Override
                                public void onSuccess() {
                                    goToEmailVerifyCode();
                                }

                                // If the agreement is declined, nothing happens and the user stays
                                // on the login dialog.
                                @Override
                                public void onFailed(String msg) {
                                }
                            }));
        } else {
            goToEmailVerifyCode();
        }
    }

    private void goToEmailVerifyCode() {
        DialogStack.startDialog(mContext, EmailSendVerifyCodeDialog.class,
                DialogStack.createParams()
                        .putNew(EmailConstants.REGISTER_LISTENER, this)
                        .putNew("key_overlay", true)
                        .putNew(EmailConstants.FUNC_TYPE, EmailConstants.REGISTER_ACCOUNT), false);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String address = et_email_address.getText().toString().trim();
            String psd = et_email_psd.getText().toString().trim();
            boolean isEnable = true;
            // Whitespace-only input counts as empty after trim; an address of "  " keeps the
            // button disabled.
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(psd)) {
                isEnable = false;
            }
            setNextBtnEnable(isEnable);
        }
    };

    private void setNextBtnEnable(boolean isShow) {
        CommonUtils.setFancyButtonEnable(mContext, btn_account_confirm, isShow);
    }

    @Override
    public void onRet(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                // If the reply splits into exactly two parts, the fields are overwritten.
                // Otherwise they keep their current text, and login is still attempted with it.
                String[] split = data.split(EmailConstants.SPLIT_STRING);
                if (split.length == 2) {
                    et_email_address.setText(split[0]);
                    et_email_psd.setText(split[1]);
                }
                startEmailLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startToGetEmailAgreement(final IStatusListener statusListener) {
        HashMap<String, Object> params = new HashMap<>();
        String url = URLConstants.URL.EMAIL_REGISTER_AGREEMENT.url();
        // The agreement is requested with an empty parameter map.
        ConnectionUtils.doAsyncPostRequest(mContext, url, params, new ResponseHandlerAdapter<ProtocolResult>(ProtocolResult.class) {

            @Override
            public void onFailure(int statusCode, String err) {
                Logger.d(TAG, "EMAIL_REGISTER_AGREEMENT.onFailure...statusCode:" + statusCode
                        + "..err:" + err);
                if (statusListener != null){
                    statusListener.onFailed(err);
                }
            }

            @Override
            public void onSuccess(ProtocolResult result, boolean str) {
                Logger.d(TAG, "EMAIL_REGISTER_AGREEMENT.onSuccess...result.code:" + result.getCode() + "..result.msg:" + result.getMsg());
                // Only code 0 is cached and reported as success; any other code passes the server
                // message to onFailed.
                if (result.getCode() == 0) {
                    protocolResult = result;
                    if (statusListener != null){
                        statusListener.onSuccess();
                    }
                } else {
                    if (statusListener != null){
                        statusListener.onFailed(result.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void setContentView(View view) {
        // -1 is MATCH_PARENT. This calls the two-argument overload rather than this method, and
        // the window itself is also stretched to full screen and centered.
        setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}

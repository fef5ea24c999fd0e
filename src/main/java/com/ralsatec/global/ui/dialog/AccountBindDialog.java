/*
 * Lets the logged-in user set a password on the current account, or link it to a Google, Facebook,
 * Twitter or LINE login. initView builds the screen from global settings. showAfter asks the
 * server which channels are already linked and disables those rows. Tapping a channel row starts a
 * third-party login through ThirdController, with this dialog as the listener, and a successful
 * login then posts a bind request from tryBindThird. Every outcome is recorded through
 * Global.saveBindResult. The isThirdLogin flag and the hideProgress runnable close the spinner
 * when the user comes back from an outside login screen and no callback arrives.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.BindStatus;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings(value = {"unused", "unchecked"})
public class AccountBindDialog extends BaseDialog implements OnLoginListener {

    private LinearLayout imgBack;

    private EditText tvSuid;

    private EditText etPsd;

    private FancyButton btnConfirm;

    private FancyButton btnModifyPsd;

    private TextView tvLine;

    private TextView tvFacebook;

    private TextView tvGoogle;

    private TextView tvTwitter;

    private LinearLayout llytDivider;

    private LinearLayout llytBind;

    // Becomes true when at least one third-party channel is both enabled in the global settings
    // and supported. If it is still false at the end of initView, the divider and the whole bind
    // section are hidden.
    private boolean isShowDivider = false;

    // Set when a third-party login starts. Cleared by any login callback or by the next onResume,
    // which uses it to schedule closing the progress indicator.
    private boolean isThirdLogin = false;

    public AccountBindDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_account_bind;
    }

    @Override
    protected void initView(Map<String, Object> cacheData) {
        imgBack = findView(R.id.img_back);
        tvSuid = findView(R.id.tv_suid);
        etPsd = findView(R.id.et_psd);
        etPsd.setTypeface(Typeface.DEFAULT);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnModifyPsd = findViewById(R.id.btn_modify_psd);
        imgBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnModifyPsd.setOnClickListener(this);
        // The suid shown comes from stored config keyed by the game id, not from the login result.
        String loginSuid = ConfigUtil.getLoginSuid(mContext, Global.getInstance().getGameId());
        tvSuid.setText(loginSuid);
        // A current login result must exist here because it is dereferenced directly. pwdStatus 1
        // gives the same button state as a successful password set: Modify is shown and Confirm is
        // hidden.
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        boolean pwdStatus = loginResult.getPwdStatus() == 1;
        if (pwdStatus) {
            // INVISIBLE rather than GONE, so the hidden button still holds its place in the
            // layout.
            btnConfirm.setVisibility(View.INVISIBLE);
            btnModifyPsd.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.VISIBLE);
            btnModifyPsd.setVisibility(View.INVISIBLE);
        }
        tvGoogle = (TextView) findViewById(R.id.txt_bind_google);
        // Each channel row gets a click listener only when the global flag and channel support
        // both hold. Otherwise it is GONE and never reaches onClick. The same pattern repeats for
        // the other three channels.
        if (Global.getInstance().isShowGp() && ThirdChannel.GOOGLE.isSupport()) {
            isShowDivider = true;
            tvGoogle.setOnClickListener(this);
        } else {
            tvGoogle.setVisibility(View.GONE);
        }
        tvFacebook = (TextView) findViewById(R.id.txt_bind_facebook);
        if (Global.getInstance().isShowFb() && ThirdChannel.FB.isSupport()) {
            isShowDivider = true;
            tvFacebook.setOnClickListener(this);
        } else {
            tvFacebook.setVisibility(View.GONE);
        }
        tvTwitter = (TextView) findViewById(R.id.txt_bind_twitter);
        if (Global.getInstance().isShowTwitter() && ThirdChannel.TWITTER.isSupport()) {
            isShowDivider = true;
            tvTwitter.setOnClickListener(this);
        } else {
            tvTwitter.setVisibility(View.GONE);
        }
        tvLine = (TextView) findViewById(R.id.txt_bind_line);
        if (Global.getInstance().isShowLine() && ThirdChannel.LINE.isSupport()) {
            isShowDivider = true;
            tvLine.setOnClickListener(this);
        } else {
            tvLine.setVisibility(View.GONE);
        }
        llytDivider = (LinearLayout) findViewById(R.id.llyt_divider);
        llytBind = findView(R.id.llyt_bind);

        if (!isShowDivider) {
            llytDivider.setVisibility(View.GONE);
            llytBind.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> cacheData) {
        super.initViewAfter(cacheData);
        // The root is the base layout width and 1.2 times the base height, centered. For example,
        // a base height of 500 px gives 600 px.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                getLayoutWidth(), (int) (getLayoutHeight() * 1.2));
        rootParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(rootParams);
    }

    // Posted from onResume with a 1000 ms delay. Any login callback removes it, so it only closes
    // the spinner if no callback has arrived by then.
    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            closeProgress();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgBack) {
            onClickBack();
        } else if (v == btnConfirm || v == btnModifyPsd) {
            String pwd = etPsd.getText().toString();
            // Both Confirm and Modify send the password typed here. It must pass
            // StringUtils.isEmailPwd, or a toast shows the enter-password error and no request is
            // made.
            if (StringUtils.isEmailPwd(pwd)) {
                showProgress();
                SDKManager.setAccountPassword(mContext, pwd, new OnResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        closeProgress();
                        // A missing state extra defaults to -2, so it counts as a failure. Only 0
                        // is treated as success.
                        int state = intent.getIntExtra("state", -2);
                        if (state == 0) {
                            Logger.d("hgsdk", "account bind success");
                            // The field is masked and locked, and the buttons switch to Modify,
                            // matching the pwdStatus 1 layout in initView.
                            etPsd.setText("********");
                            etPsd.setEnabled(false);
                            btnConfirm.setVisibility(View.INVISIBLE);
                            btnModifyPsd.setVisibility(View.VISIBLE);
                            CommonUtils.showCustomToast(mContext, getString(R.string.hg_str_suid_set_psd_success));
                            if (Global.getInstance().getStatusListener() != null) {
                                Global.getInstance().getStatusListener().onSuccess();
                            }
                            // All dialogs are closed before the result is saved. Type 22 is the
                            // value this password path passes to saveBindResult, where the channel
                            // paths pass the channel's value.
                            DialogStack.exitAllDialog(mContext);
                            Global.getInstance().saveBindResult(0, null, 22);
                        } else {
                            String msg = intent.getStringExtra("msg");
                            if (Global.getInstance().getStatusListener() != null) {
                                Global.getInstance().getStatusListener().onFailed(msg);
                            }
                            Logger.d("hgsdk", "setAccountPassword:" + msg);
                            // Result codes used across this class: 0 for success, -1 for a
                            // cancelled third-party login, -2 for a failure.
                            Global.getInstance().saveBindResult(-2, msg, 22);
                        }
                    }
                });
            } else {
                CommonUtils.showCustomToast(mContext, ErrorCode.LOGIN_ENTER_PASSWORD.getCodeAndTip(mContext));
            }
        } else if (v == tvGoogle) {
            // The flag is set before the login starts, so onResume can tell it is returning from
            // the outside login screen.
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.GOOGLE, this);
        } else if (v == tvFacebook) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.FB, this);
        } else if (v == tvTwitter) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.TWITTER, this);
        } else if (v == tvLine) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.LINE, this);
        }
    }

    @Override
    public void setContentView(View view) {
        // Both the content and the window fill the screen. The visible card is sized separately in
        // initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // onClickBack runs before the base back handling.
        onClickBack();
        super.onBackPressed();
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // The bind status is refreshed every time the dialog is shown, but only while a login
        // result exists.
        if (Global.getInstance().getLoginResult() != null) {
            checkBindStatus(Global.getInstance().getLoginResult().getAccessToken());
        }
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult res) {
        isThirdLogin = false;
        // The pending auto-close is cancelled, and the spinner stays up through the bind request,
        // whose handlers close it.
        mHandler.removeCallbacks(hideProgress);
        // The bind pairs the game account's access token with the third-party token and openId,
        // using the channel's integer value as userType.
        tryBindThird(channel.getValueInt(), Global.getInstance().getLoginResult().getAccessToken(), res);
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String msg) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        showToast(msg);
        Global.getInstance().saveBindResult(-2, msg, channel.getValueInt());
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        showToast(getString(R.string.hg_str_login_cancle));
        Global.getInstance().saveBindResult(-1, null, channel.getValueInt());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isThirdLogin) {
            isThirdLogin = false;
            // If no login callback arrives within 1000 ms of coming back, hideProgress closes the
            // spinner. The flag is cleared so later resumes don't schedule it again.
            mHandler.postDelayed(hideProgress, 1000);
        }
    }

    // Each channel whose flag equals 1 switches to the already-linked text and is disabled. Any
    // other value leaves the row as it is. A failed request only closes the spinner.
    private void checkBindStatus(String token) {
        showProgress();
        HashMap<String, Object> map = new HashMap<>();
        map.put("accessToken", token);
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.QUERY_BIND.url(), map,
                new ResponseHandler<BindStatus>() {
                    @Override
                    public BindStatus getResponseResultObject() {
                        return new BindStatus();
                    }

                    @Override
                    public void onSuccess(BindStatus result, boolean fromCache) {
                        closeProgress();
                        if (result.getGoogleBind() == 1) {
                            tvGoogle.setText(getString(R.string.hg_str_already_rela));
                            tvGoogle.setEnabled(false);
                        }
                        if (result.getFbBind() == 1) {
                            tvFacebook.setText(getString(R.string.hg_str_already_rela));
                            tvFacebook.setEnabled(false);
                        }
                        if (result.getTwitterBind() == 1) {
                            tvTwitter.setText(getString(R.string.hg_str_already_rela));
                            tvTwitter.setEnabled(false);
                        }
                        if (result.getLineBind() == 1) {
                            tvLine.setText(getString(R.string.hg_str_already_rela));
                            tvLine.setEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        closeProgress();
                    }
                });
    }

    private void tryBindThird(final int userType, String token, final LoginResult res) {
        // The third-party extras are copied into JSON. An entry that put rejects is skipped and
        // its stack trace printed, and the rest are still sent.
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> item : res.getExtra().entrySet()) {
            try {
                extraObj.put(item.getKey(), item.getValue());
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("userType", userType);
        map.put("accessToken", token);
        map.put("cToken", res.getAccessToken());
        map.put("cUid", res.getOpenId());
        map.put("extra", extraObj.toString());
        map.put("bindApiVersion", "v2");
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.THIRD_BIND.url(), map,
                new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
                    @Override
                    public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                        return new com.ralsatec.global.domain.LoginResult();
                    }

                    @Override
                    public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean fromCache) {
                        // The third-party result is attached before the global login result is
                        // replaced, together with the same extras JSON sent to the server.
                        result.setThirdLoginRet(res);
                        Global.getInstance().updateLoginResult(result, extraObj.toString());
                        closeProgress();
                        // Stored config for this game id is cleared after the global login result
                        // is updated.
                        ConfigUtil.clear(mContext, Global.getInstance().getGameId());
                        DialogStack.startDialog(mContext, RelationTipDialog.class,
                                createParams().putNew("key_overlay", true), true);
                        // The bind status is queried again so the newly linked channel shows as
                        // linked. This shows the spinner again until that query ends.
                        checkBindStatus(Global.getInstance().getLoginResult().getAccessToken());
                        Global.getInstance().saveBindResult(0, result.getMsg(), userType);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        closeProgress();
                        // The server's error message goes to RelationFailedDialog. This dialog
                        // stays open underneath, since no exitAll is called.
                        DialogStack.startDialog(mContext, RelationFailedDialog.class,
                                createParams().putNew("key_overlay", true).putNew("error_msg", errorMsg));
                        Global.getInstance().saveBindResult(-2, errorMsg, userType);
                    }
                });
    }
}

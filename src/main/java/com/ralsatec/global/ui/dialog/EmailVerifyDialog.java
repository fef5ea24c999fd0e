/*
 * Second step of email binding: the user enters the code sent to the address chosen in
 * EmailBindDialog, and the dialog submits it to bind the account. A 60-second CountDownTimer keeps
 * the resend link disabled after each send. It starts when the view is built, because the previous
 * step has just sent a code. Tapping resend calls verifyEmailAgain, which posts to the same
 * endpoint and restarts the timer on success. Pressing finish cancels the timer and calls
 * emailBind. On success it marks the login result as bound, reports 0 to Global, possibly
 * refreshes the login state, and exits the dialog stack. On failure stateRecovery re-enables
 * resend.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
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
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.domain.Result;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.HashMap;
import java.util.Map;

public class EmailVerifyDialog extends BaseDialog {
    private static String TAG = "hgsdk.email.verify";
    /**
     * Resend link that also shows the remaining seconds; it is clickable only while enabled,
     * meaning after the timer finishes or after stateRecovery.
     */
    private TextView count_down;
    private EditText et_verify_code;
    private ImageView img_close, img_back;
    private FancyButton btn_finish;
    /**
     * Holds at most one running timer. startCountDownTimer and cancelCountDownTimer replace it or
     * clear it to null.
     */
    private CountDownTimer mCountDownTimer;
    private String email;
    private boolean force_bind;
    /**
     * The "1" or "0" string built from EmailBindDialog's checkbox, forwarded unchanged as
     * EMAIL_AGREE in the bind request.
     */
    private String is_agree;
    private String nextDialogName;

    public EmailVerifyDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_verify;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        email = getDataParam("email");
        Logger.d(TAG, "initData...email:" + email);
        force_bind = getDataParam(Constants.FORCE_BIND);
        Logger.d(TAG, "initData...force_bind:" + force_bind);
        is_agree = getDataParam(Constants.EMAIL_AGREE);
        nextDialogName = getDataParam(Constants.DIALOG_PARAM_NEXT_DIALOG, "");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TrackEvent.T(mContext, "g_email_verify_show");
        img_close = findView(R.id.img_close);
        img_close.setOnClickListener(this);
        // With a forced bind the only exits are back, which returns to EmailBindDialog, or a
        // successful bind.
        if (force_bind) {
            img_close.setVisibility(View.GONE);
        }
        img_back = findView(R.id.img_back);
        img_back.setOnClickListener(this);
        TextView email_account = findView(R.id.t_verify_detail);
        email_account.setText(email);
        count_down = findView(R.id.count_down);
        count_down.setOnClickListener(this);
        // Called only after count_down has been found, because the timer writes to that view on
        // every tick.
        startCountDownTimer();
        btn_finish = findView(R.id.btn_finish);
        // Disabled until the watcher below sees a non-blank code, mirroring the next button in
        // EmailBindDialog.
        CommonUtils.setFancyButtonEnable(mContext, btn_finish, false);
        btn_finish.setOnClickListener(this);
        et_verify_code = findView(R.id.et_verify_code);
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = et_verify_code.getText().toString().trim();
                CommonUtils.setFancyButtonEnable(mContext, btn_finish, !TextUtils.isEmpty(code));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == img_close) {
            Logger.d(TAG, "email...verify..call...close");
            DialogStack.exitAllDialog(mContext);
        } else if (view == img_back) {
            Logger.d(TAG, "email...verify..call...back");
            // Steps back to the email entry dialog instead of closing everything, so the user can
            // correct the address.
            DialogStack.onBack(mContext);
        } else if (view == count_down) {

            Logger.d(TAG, "email...verify..call...verify..email..again");
            verifyEmailAgain();

        } else if (view == btn_finish) {

            Logger.d(TAG, "email...verify..call...btn..finish");
            // Stops the timer before submitting. If the bind fails, onFinish will therefore never
            // fire, and stateRecovery must re-enable resend instead.
            cancelCountDownTimer();
            emailBind();

        }
    }

    @Override
    public void onBackPressed() {
        onClickBack();
        super.onBackPressed();
    }

    /**
     * Puts the resend link into the same state the timer's onFinish leaves it in: label without
     * seconds, normal color, clickable. It is used when a bind attempt fails after the timer was
     * cancelled.
     */
    private void stateRecovery() {
        count_down.setText(getString(R.string.hg_sdk_email_edit_verify_again));
        count_down.setTextColor(mContext.getResources()
                .getColor(ResUtils.id(mContext, R.color.hg_sdk_not_bind_text_color_v2)));
        count_down.setEnabled(true);
    }

    /**
     * 重新发送验证码
     */
    private void verifyEmailAgain(){
        TrackEvent.T(mContext, "g_email_verify_call_code");
        showProgress();
        // Sends the same address, app name and access token as EmailBindDialog.verifyEmail, to the
        // same EMAIL_VERIFY endpoint, so the server sends a fresh code.
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.MAIL_ADDRESS, email);//邮件地址
        map.put(Constants.GAME_NAME, Utils.getAppName(mContext));//游戏名称

        LoginResult login = Global.getInstance().getLoginResult();
        map.put(Constants.ACCESS_TOKEN, login.getAccessToken());//用户凭证

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_VERIFY.url(), map, new ResponseHandlerAdapter<Result>(Result.class) {
            @Override
            public void onFailure(int statusCode, String err) {
                closeProgress();
                TrackEvent.T(mContext, "g_email_verify_code_failed", "msg", err, "code", statusCode);
                Logger.d(TAG, "verifyEmail.again.onFailure...statusCode:" + statusCode + "..err:" + err);
                CommonUtils.showToast(mContext, err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Result result, boolean fromCache) {
                closeProgress();
                Logger.d(TAG, "bindEmail.again.onSuccess...result.code:" + result.getCode()
                        + "..result.msg:" + result.getMsg());
                if (result.getCode() == 0) {

                    TrackEvent.T(mContext, "g_email_verify_code_succ");
                    // A fresh code restarts the full 60-second wait. On failure the link is left
                    // enabled, since it could only be tapped while enabled, so the user can try
                    // again at once.
                    startCountDownTimer();
                } else {

                    TrackEvent.T(mContext, "g_email_verify_code_failed", "msg", result.getMsg(), "code", result.getCode());
                    CommonUtils.showToast(mContext, result.getMsg(), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * 邮箱绑定第2步.
     * 提交验证码进行绑定
     */
    private void emailBind(){
        TrackEvent.T(mContext, "g_email_verify_call_bind");
        showProgress();
        HashMap<String, Object> map = new HashMap<>();
        // The code is trimmed so stray spaces typed around it are not sent.
        map.put(Constants.MAIL_ADDRESS, email);//邮件地址
        map.put(Constants.EMAIL_AGREE, is_agree);//是否同意订阅邮件地址
        map.put(Constants.EMAIL_VERIFY_CODE, et_verify_code.getText().toString().trim());//验证码
        // Kept final so the success callback can update this same login result object.
        final LoginResult loginResult = Global.getInstance().getLoginResult();
        map.put(Constants.ACCESS_TOKEN, loginResult.getAccessToken());//用户凭证

        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_BIND.url(), map, new ResponseHandlerAdapter<Result>(Result.class) {
            @Override
            public void onFailure(int statusCode, String err) {
                closeProgress();
                TrackEvent.T(mContext, "g_email_verify_bind_failed", "msg", err, "code", statusCode);
                Logger.d(TAG, "verifyEmail..onFailure...statusCode:" + statusCode + "..err:" + err);
                // Transport failures and non-zero result codes both restore the resend link,
                // because the timer was cancelled when finish was pressed.
                stateRecovery();
                CommonUtils.showToast(mContext, err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Result result, boolean fromCache) {
                closeProgress();
                Logger.d(TAG, "verifyEmail..onSuccess...result.code:" + result.getCode()
                        + "..result.msg:" + result.getMsg());
                if (result.getCode() == 0) {

                    TrackEvent.T(mContext, "g_email_verify_bind_succ");

                    CommonUtils.showToast(mContext, mContext.getString(ResUtils.id(mContext, R.string.hg_sdk_email_bind_success)), Toast.LENGTH_SHORT);
                    // Records on the cached login result that an email is now bound, before Global
                    // is notified with code 0.
                    loginResult.setMailBind(1);
                    Global.getInstance().noticeBindEmailResult(0, "");
                    // When this bind was part of a login flow that should end on the login-success
                    // step, the cached user is updated and the login result is reported here.
                    // Otherwise only the bind result is reported.
                    if (nextDialogName.equals(Constants.DIALOG_NAME_LOGIN_SUCCESS)) {
                        Global.getInstance().updateLoginUserCache();
                        Global.getInstance().noticeLoginResult();
                    }
                    DialogStack.exitAllDialog(mContext);
                } else {

                    TrackEvent.T(mContext, "g_email_verify_bind_failed", "msg", result.getMsg(), "code", result.getCode());
                    stateRecovery();
                    CommonUtils.showToast(mContext, result.getMsg(), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * 开始重发验证码倒计时
     */
    private void startCountDownTimer() {
        // Cancelling first ensures no older timer keeps writing to count_down alongside the new
        // one.
        cancelCountDownTimer();
        // The link stays disabled for the whole countdown, so resend cannot be tapped twice within
        // 60 seconds.
        count_down.setEnabled(false);
        count_down.setTextColor(Color.parseColor("#999999"));
        // Runs for 60,000 ms and ticks every 1,000 ms. The text shows whole seconds by integer
        // division, so 45,300 ms remaining shows "(45s)".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                count_down.setText(getString(R.string.hg_sdk_email_edit_verify_again));
                count_down.setTextColor(mContext.getResources()
                        .getColor(ResUtils.id(mContext, R.color.hg_sdk_not_bind_text_color_v2)));
                count_down.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                count_down.setText(getString(R.string.hg_sdk_email_edit_verify_again)
                        + " (" + millisUntilFinished / 1000 + "s)");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 终止倒计时
     */
    private void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Fills the screen with the window, as in the other dialogs; initViewAfter then centers the
     * actual card.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        View view = findView(R.id.layout_root);
        view.setLayoutParams(layoutParams);
    }
}

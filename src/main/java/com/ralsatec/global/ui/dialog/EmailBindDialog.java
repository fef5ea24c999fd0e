/*
 * First step of binding an email to the logged-in account: the user types an address, and the
 * dialog asks the server to send a verification code to it. initData reads the flags passed in by
 * whoever started the dialog, and initView wires the close icon, agreement checkbox, next button
 * and email field. Pressing next runs verifyEmail, which posts the address with the access token
 * from Global's login result. On a zero result code it opens EmailVerifyDialog and hands over the
 * email, the force-bind flag, the agreement choice and the next-dialog name. Closing reports -1
 * through Global.noticeBindEmailResult and exits the dialog stack.
 */
package com.ralsatec.global.ui.dialog;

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
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.common.ErrorCode;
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
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.Utils;

import java.util.HashMap;
import java.util.Map;

public class EmailBindDialog extends BaseDialog {
    private static String TAG = "hgsdk.email.bind";
    private EditText et_email;
    private ImageView img_close;
    private CheckBox cb_agree;
    private FancyButton btn_next;
    /**
     * When true the user may not skip binding, so the close icon is hidden and back does not
     * report a cancelled result.
     */
    private boolean force_bind;
    /**
     * Passed through unchanged to EmailVerifyDialog, which compares it with
     * DIALOG_NAME_LOGIN_SUCCESS after a successful bind.
     */
    private String nextDialogName;

    public EmailBindDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_bind;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        force_bind = getDataParam(Constants.FORCE_BIND);
        // The empty-string fallback keeps the later equals check in EmailVerifyDialog from running
        // on a missing value.
        nextDialogName = getDataParam(Constants.DIALOG_PARAM_NEXT_DIALOG, "");
        Logger.d(TAG, "initData...force_bind:" + force_bind);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TrackEvent.T(mContext, "g_email_bind_show");
        cb_agree = findView(R.id.cb_agree);
        img_close = findView(R.id.img_close);
        img_close.setOnClickListener(this);
        // A forced bind leaves back and next as the only controls; back skips onClose when
        // force_bind is set.
        if (force_bind) {
            img_close.setVisibility(View.GONE);
        }
        btn_next = findView(R.id.btn_next);
        // The button starts disabled and only the text watcher below turns it on, so verifyEmail
        // never runs with an empty field.
        CommonUtils.setFancyButtonEnable(mContext, btn_next, false);
        btn_next.setOnClickListener(this);
        et_email = findView(R.id.et_email);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input_email = et_email.getText().toString().trim();
                CommonUtils.setFancyButtonEnable(mContext, btn_next, !TextUtils.isEmpty(input_email));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == img_close) {
            onClose();
        } else if (view == btn_next) {
            Logger.d(TAG, "email...bind..call...next");
            verifyEmail();
        }
    }

    @Override
    public void onBackPressed() {
        if (!force_bind) {
            onClose();
        }
        super.onBackPressed();
    }

    private void onClose() {
        // -1 tells Global the bind was abandoned; EmailVerifyDialog reports 0 on success.
        Global.getInstance().noticeBindEmailResult(-1, "");
        Logger.d(TAG, "email...bind..call...close");
        DialogStack.exitAllDialog(mContext);
    }

    /**
     * 邮箱绑定第1步.
     * 向用户输入的邮箱发送验证码,
     * 发送成功后进入到输入验证码界面.
     */
    private void verifyEmail(){
        // The progress indicator is shown before the login check, so the early-return path below
        // has to close it too.
        showProgress();

        TrackEvent.T(mContext, "g_email_bind_call_code");
        // Captured as final when next is pressed, so the anonymous callback forwards this exact
        // address even if the field is edited while the request is in flight.
        final String email = et_email.getText().toString().trim();

        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.MAIL_ADDRESS, email);//邮件地址
        map.put(Constants.GAME_NAME, Utils.getAppName(mContext));//游戏名称

        LoginResult login = Global.getInstance().getLoginResult();
        // Without a login there is no access token to send, so the user sees the LOGIN_FIRST tip
        // and the whole dialog stack is closed instead of posting.
        if (login == null) {
            closeProgress();
            Logger.d(TAG, "bindEmail...loginResult...is..null");
            CommonUtils.showToast(mContext, ErrorCode.LOGIN_FIRST.getCodeAndTip(mContext),
                    Toast.LENGTH_SHORT);
            DialogStack.exitAllDialog(mContext);
            return;
        }
        map.put(Constants.ACCESS_TOKEN, login.getAccessToken());//用户凭证

        // Both callbacks close the progress indicator first. Transport errors arrive in onFailure,
        // and server rejections arrive in onSuccess with a non-zero code.
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.EMAIL_VERIFY.url(), map, new ResponseHandlerAdapter<Result>(Result.class) {

            @Override
            public void onFailure(int statusCode, String err) {
                closeProgress();
                TrackEvent.T(mContext, "g_email_bind_code_failed", "msg", err, "code", statusCode);
                Logger.d(TAG, "bindEmail...onFailure...statusCode:" + statusCode + "..err:" + err);
                CommonUtils.showToast(mContext, err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Result result, boolean fromCache) {
                Logger.d(TAG, "bindEmail...onSuccess...result.code:" + result.getCode()
                        + "..result.msg:" + result.getMsg());
                closeProgress();
                // Only code 0 moves on to the verify step; any other code shows the server's
                // message and leaves this dialog open so the user can retry.
                if (result.getCode() == 0) {

                    TrackEvent.T(mContext, "g_email_bind_code_succ");

                    // The checkbox state travels as the string "1" or "0" and is sent as-is with
                    // the final bind request, not with this code request.
                    DialogStack.startDialog(mContext, EmailVerifyDialog.class,
                            DialogStack.createParams().putNew("key_overlay", true)
                                    .putNew(Constants.FORCE_BIND, force_bind)
                                    .putNew(Constants.EMAIL_AGREE, cb_agree.isChecked() ? "1" : "0")
                                    .putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, nextDialogName)
                                    .putNew("email", email));
                } else {

                    TrackEvent.T(mContext, "g_email_bind_code_failed", "msg", result.getMsg(), "code", result.getCode());
                    CommonUtils.showToast(mContext, result.getMsg(), 0);
                }

            }
        });
    }

    @Override
    public void setContentView(View view) {
        // Stretches the dialog window to the full screen. The visible card size is set separately
        // in initViewAfter.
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
        // Centers layout_root at the size returned by getLayoutWidth and getLayoutHeight inside
        // the full-screen window; FrameLayout params are used, so layout_root is expected to sit
        // in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        View view = findView(R.id.layout_root);
        view.setLayoutParams(layoutParams);
    }
}

/*
 * Shows an image code and checks the user's entry on the device against the expected code held in
 * real_verify_code. The expected code comes either from the launch parameters or from a refresh.
 * Tapping the image posts to the image-code endpoint and replaces both the stored code and the
 * picture. Confirm is enabled only for exactly four characters. On a match the caller's listener
 * gets the entered text and the dialog steps back; otherwise an error toast is shown.
 */
package com.ralsatec.global.ui.dialog.email;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.ui.dialog.email.domain.ImageVerifyCodeResult;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

public class ImgVerityCodeDialog extends BaseDialog {

    private static final String TAG = "hgsdk.email.img.verify";

    public ImgVerityCodeDialog(Activity activity) {
        super(activity);
    }

    //图片验证码
    private VerificationCodeView codeView;
    //返回键
    protected LinearLayout back;
    //用户输入的验证码
    private EditText user_verify_code;
    private FancyButton button;
    private Handler handler = new Handler();
    private IResultListener resultListener;

    /**
     * Holds the expected answer. initData sets it, and each successful refresh overwrites it, so
     * the code from an earlier image stops matching.
     */
    private String real_verify_code;

    /**
     * Parameter keys shared with the dialogs that start this one.
     */
    public static final String TAG_IMAGE_VERIFY_CODE = "image_verify_code";
    public static final String TAG_LISTENER = "listener";

    /**
     * On a zero result the new code is stored before the picture is redrawn, which keeps the image
     * and the comparison in step. Other results show the server message and keep the previous
     * code.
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
                    real_verify_code = result.getVerifyCode();
                    codeView.setvCode(real_verify_code);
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

    private void setNextBtnEnable(boolean status) {
        CommonUtils.setFancyButtonEnable(mContext, button, status);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_email_img_verify_code;
    }

    @Override
    public void initData(Map<String, Object> data) {
        super.initData(data);
        this.real_verify_code = (String) this.getDataParam(TAG_IMAGE_VERIFY_CODE);
        this.resultListener = (IResultListener) this.getDataParam(TAG_LISTENER);
    }

    @Override
    protected void initView(Map<String, Object> data) {
        codeView = (VerificationCodeView) findView(R.id.email_img_verify_code);
        // 参数中已带验证码时直接显示
        if (!TextUtils.isEmpty(real_verify_code)) {
            codeView.setNetCode(true);
            codeView.setvCode(real_verify_code);
        }
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendImageVerifyCode();
            }
        });

        user_verify_code = (EditText) findView(R.id.et_img_verCode);
        user_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String str = edit.toString();
                // Checks the raw, untrimmed length. For example, "ab12" enables confirm, while
                // "ab1" and "ab123" do not.
                setNextBtnEnable(!TextUtils.isEmpty(str) && str.length() == 4);
            }
        });
        button = (FancyButton) findView(R.id.btn_confirm);
        button.setOnClickListener(this);
        setNextBtnEnable(false);

        back = (LinearLayout) findView(R.id.img_email_verify_back);
        back.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter(Map<String, Object> data) {
        super.initViewAfter(data);

        // The card is 100 pixels narrower than the BaseDialog layout width and is centred in the
        // full window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth() - 100, getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        this.findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == back) {
            Logger.d(TAG, "call...back");
            onClickBack();
        } else if (v == button) {
            // The keyboard is hidden on both outcomes. The entry is trimmed and then compared
            // exactly, including case. So " ab1" passes the four-character enable check but trims
            // to "ab1" and fails.
            final String userCode = user_verify_code.getText().toString().trim();
            StringUtils.hideSoftInputMethod(mContext, user_verify_code.findFocus());
            if (userCode.equals(real_verify_code)) {
                // With no listener, a correct entry does nothing and the dialog stays open.
                if (resultListener != null) {
                    resultListener.onRet(userCode);
                    onClickBack();
                }
            } else {
                CommonUtils.showToast(mContext, mContext.getString(ResUtils.id(mContext, R.string.hg_str_email_imgcode_verify_error)), 0);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        // Fills the whole window; the visible size is set in initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}

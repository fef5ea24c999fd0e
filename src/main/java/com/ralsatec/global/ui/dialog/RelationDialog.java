/*
 * Binds the account that is currently logged in to a third-party or email login. initView shows
 * one row for each channel that Global enables and ThirdChannel supports, then counts the visible
 * rows to decide whether a scroll indicator is shown. Tapping a row starts
 * ThirdController.loginThird with this dialog as the listener, or opens the email verify-code
 * dialog. A successful login runs tryBind, which posts the new credentials with the current
 * account token and then opens RelationTipDialog or RelationFailedDialog. The click handler, the
 * login callbacks and onResume all share the isThirdLogin flag and the hideProgress runnable to
 * decide when the progress indicator closes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandler;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailSendVerifyCodeDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.widget.CustomHorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationDialog extends BaseDialog implements OnLoginListener {

    /**
     * Key under which the server's failure text is passed to RelationFailedDialog, which reads the
     * same "error_msg" key.
     */
    public static final String ERROR_MSG = "error_msg";

    private ImageView imgClose;//关闭按钮

    private LinearLayout layoutGoogle; // Google账号login

    private LinearLayout layoutPlayGame;

    private LinearLayout layoutVKID;

    private LinearLayout layoutFaceBook;//FaceBook账号login

    private LinearLayout layoutTwitter;//Twitter账号login

    private LinearLayout layoutLine; // Line账号login

    private LinearLayout layoutHms;

    private LinearLayout layoutOppo;

    private LinearLayout layoutGameWith;

    private LinearLayout layoutEmailLogin; // Email账号login

    /**
     * Set in initData with an empty-string default and passed on to the tip and failure dialogs;
     * the value "pay_layout" makes closing pop only this dialog instead of every dialog.
     */
    private String type;

    /**
     * Incremented once for each visible row in initView and never reset; more than 4 makes the
     * scroll indicator visible.
     */
    private int visibleLoginMethodCount;

    /**
     * When this equals DIALOG_NAME_BIND_EMAIL, the close button is hidden and back does not close;
     * it is also forwarded to RelationTipDialog, which may open email binding.
     */
    private String nextDialogName;

    public RelationDialog(Activity context) {
        super(context);
    }

    /**
     * Relies on initData having set type to a non-null value, which its "" default ensures.
     */
    private void onClose() {
        if (type.equals("pay_layout")) {
            DialogStack.finishCurDialog(mContext);
        } else {
            DialogStack.exitAllDialog(mContext);
        }
    }

    /**
     * virtualUserToken is the access token of the account being bound to, and loginRet holds the
     * credentials the third-party channel returned.
     */
    private void tryBind(final ThirdChannel thirdChannel, final String virtualUserToken, final LoginResult loginRet) {
        Map<String, Object> params = new HashMap<>();
        JSONObject extraMap = new JSONObject();
        // Copies each extra entry into JSON; an entry that put rejects is logged and skipped, and
        // the others are still sent.
        for (Map.Entry<String, Object> entry : loginRet.getExtra().entrySet()) {
            try {
                extraMap.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // userType is the channel's integer value, accessToken identifies the current account, and
        // cToken/cUid carry the third-party token and open id.
        params.put("userType", thirdChannel.getValueInt());
        params.put("accessToken", virtualUserToken);
        params.put("cToken", loginRet.getAccessToken());
        params.put("cUid", loginRet.getOpenId());
        params.put("extra", extraMap.toString());
        params.put("bindApiVersion", "v2");
        String url = URLConstants.URL.THIRD_BIND.url();
        ConnectionUtils.doAsyncPostRequest(mContext, url, params, new ResponseHandler<com.ralsatec.global.domain.LoginResult>() {
            @Override
            public void onSuccess(com.ralsatec.global.domain.LoginResult result, boolean cached) {
                // The order matters: the new result gets the third-party login attached before
                // Global stores it, and the progress closes before the success dialog opens.
                CommonUtils.emailSpecial(mContext, thirdChannel, result, loginRet);
                result.setThirdLoginRet(loginRet);
                // The same extra JSON string that was sent to the server is stored with the
                // updated login result.
                Global.getInstance().updateLoginResult(result, extraMap.toString());
                closeProgress();
                ConfigUtil.clear(mContext, Global.getInstance().getGameId());
                // 设置成功
                DialogStack.startDialog(mContext, RelationTipDialog.class, createParams().putNew("key_overlay", true)
                        .putNew("type", type).putNew(Constants.DIALOG_PARAM_NEXT_DIALOG, nextDialogName), true);

                // Runs after the tip dialog is started; it clears guest state and the cached guest
                // entry for the suid the server returned.
                CommonUtils.setHideTourist();
                CommonUtils.removeTouristCacheAfterBind(mContext, result.getSuid());
            }

            @Override
            public com.ralsatec.global.domain.LoginResult getResponseResultObject() {
                return new com.ralsatec.global.domain.LoginResult();
            }

            @Override
            public void onFailure(int rc, String result) {
                // The server text goes to the failure dialog as ERROR_MSG together with type, but
                // nextDialogName is not passed on.
                closeProgress();
                // 失败
                DialogStack.startDialog(mContext, RelationFailedDialog.class, createParams().putNew("key_overlay", true).putNew(ERROR_MSG, result).putNew("type", type));
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_relate;
    }

    @Override
    public void initData(Map<String, Object> args) {
        super.initData(args);
        type = getDataParam("type", "");
        nextDialogName = getDataParam(Constants.DIALOG_PARAM_NEXT_DIALOG, "");
    }

    @Override
    protected void initView(Map<String, Object> data) {
        imgClose = (ImageView) findView(R.id.img_close);
        imgClose.setOnClickListener(this);

        // Forced email binding hides the close button, so the user must bind before leaving;
        // onBackPressed applies the same check.
        if (Constants.DIALOG_NAME_BIND_EMAIL.equals(nextDialogName)) {
            imgClose.setVisibility(View.GONE);
        }

        TextView txtUID = (TextView) findView(R.id.txt_uid);
        com.ralsatec.global.domain.LoginResult loginResult = Global.getInstance().getLoginResult();
        // Reads the current login result from Global, so one must already exist when this dialog
        // opens.
        txtUID.setText("UID: " + loginResult.getBlurrySuid() + ", " + getString(R.string.hg_sdk_select_mode_to_save));

        layoutGoogle = (LinearLayout) findView(R.id.layout_google);
        layoutGoogle.setOnClickListener(this);
        // Each row stays visible only if both the Global show flag and the channel's isSupport are
        // true; the click listener is attached either way.
        if (!Global.getInstance().isShowGp() || !ThirdChannel.GOOGLE.isSupport()) {
            layoutGoogle.setVisibility(View.GONE);
        }

        layoutPlayGame = (LinearLayout) findView(R.id.layout_play_game);
        layoutPlayGame.setOnClickListener(this);
        if (!Global.getInstance().isShowPlayGame() || !ThirdChannel.PLAY_GAME.isSupport()) {
            layoutPlayGame.setVisibility(View.GONE);
        }

        layoutVKID = (LinearLayout) findView(R.id.layout_vk_id);
        layoutVKID.setOnClickListener(this);
        if (!Global.getInstance().isShowVKID() || !ThirdChannel.VKID.isSupport()) {
            layoutVKID.setVisibility(View.GONE);
        }

        layoutFaceBook = (LinearLayout) findView(R.id.layout_facebook);
        layoutFaceBook.setOnClickListener(this);
        if (!Global.getInstance().isShowFb() || !ThirdChannel.FB.isSupport()) {
            layoutFaceBook.setVisibility(View.GONE);
        }

        layoutTwitter = (LinearLayout) findView(R.id.layout_twitter);
        layoutTwitter.setOnClickListener(this);
        if (!Global.getInstance().isShowTwitter() || !ThirdChannel.TWITTER.isSupport()) {
            layoutTwitter.setVisibility(View.GONE);
        }

        layoutLine = (LinearLayout) findView(R.id.layout_line);
        layoutLine.setOnClickListener(this);
        if (!Global.getInstance().isShowLine() || !ThirdChannel.LINE.isSupport()) {
            layoutLine.setVisibility(View.GONE);
        }

        layoutHms = (LinearLayout) findView(R.id.layout_hms);
        layoutHms.setOnClickListener(this);
        if (!Global.getInstance().isShowHmsLogin() || !ThirdChannel.HMS_LOGIN.isSupport()) {
            layoutHms.setVisibility(View.GONE);
        }

        layoutOppo = (LinearLayout) findView(R.id.layout_oppo);
        layoutOppo.setOnClickListener(this);
        if (!Global.getInstance().isShowOPPOLogin() || !ThirdChannel.OPPO_LOGIN.isSupport()) {
            layoutOppo.setVisibility(View.GONE);
        }

        layoutGameWith = (LinearLayout) findView(R.id.layout_gamewith);
        layoutGameWith.setOnClickListener(this);
        if (!Global.getInstance().isShowGameWith() || !ThirdChannel.GAMEWITH.isSupport()) {
            layoutGameWith.setVisibility(View.GONE);
        }

        layoutEmailLogin = (LinearLayout) findView(R.id.layout_email_login);
        layoutEmailLogin.setOnClickListener(this);
        if (!Global.getInstance().isShowEmailLogin() || !ThirdChannel.EMAIL_LOGIN.isSupport()) {
            layoutEmailLogin.setVisibility(View.GONE);
        }

        LinearLayout mLlLoginWay = findViewById(R.id.ll_login_way);
        // Counts only the direct children of ll_login_way that are VISIBLE. For example, if
        // Google, Facebook, Line, Twitter and Email show, the count is 5 and the scroll bar
        // appears.
        for (int i = 0; i < mLlLoginWay.getChildCount(); i++) {
            if (mLlLoginWay.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleLoginMethodCount++;
            }
        }
        final FrameLayout flScrollBar = findViewById(R.id.fl_scroll_bar);
        if (visibleLoginMethodCount > 4) {
            flScrollBar.setVisibility(View.VISIBLE);
        } else {
            flScrollBar.setVisibility(View.GONE);
        }
        final ImageView imgScrollBar = findViewById(R.id.img_scroll_bar);
        final ImageView backView = findViewById(R.id.backView);
        final CustomHorizontalScrollView horizontalScrollLoginWay = findViewById(R.id.horizontal_scroll_login_way);
        // Move the scroll indicator in proportion to the scroll position
        horizontalScrollLoginWay.setOnScrollListener((l, scrollXMax) -> {
            if (flScrollBar.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgScrollBar.getLayoutParams();
                // The thumb margin is (trackWidth - thumbWidth) * l / scrollXMax in integer math,
                // with the multiplication first. For example, track 200, thumb 50, l 100 and max
                // 400 give 150 * 100 / 400 = 37.
                lp.setMarginStart((((FrameLayout.LayoutParams) backView.getLayoutParams()).width - lp.width) * l / scrollXMax);
                imgScrollBar.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void initViewAfter(Map<String, Object> data) {
        super.initViewAfter(data);
        // Sizes the root view to the dimensions BaseDialog reports and centres it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        params.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With forced email binding, back runs only the base handling and the dialog stays open.
        if (!Constants.DIALOG_NAME_BIND_EMAIL.equals(nextDialogName)) {
            onClose();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgClose) {
            onClose();
        } else if (v == layoutFaceBook) {
            // Marks that a login is in progress, so onResume can schedule hideProgress if the user
            // returns without any callback.
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.FB, this);
        } else if (v == layoutGoogle) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.GOOGLE, this);
        } else if (v == layoutPlayGame) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.PLAY_GAME, this);
        } else if (v == layoutVKID) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.VKID, this);
        } else if (v == layoutTwitter) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.TWITTER, this);
        } else if (v == layoutLine) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.LINE, this);
        } else if (v == layoutHms) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.HMS_LOGIN, this);
        } else if (v == layoutOppo) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.OPPO_LOGIN, this);
        } else if (v == layoutGameWith) {
            isThirdLogin = true;
            showProgress();
            ThirdController.loginThird(mContext, ThirdChannel.GAMEWITH, this);
        } else if (v == layoutEmailLogin) {
            isThirdLogin = true;
            showProgress();
            // Opens the email flow with this dialog as "bind_listener" and func_type 2, so the
            // OnLoginListener callbacks below also serve email.
            DialogStack.startDialog(mContext, EmailSendVerifyCodeDialog.class, DialogStack.createParams().putNew("key_overlay", true).putNew("bind_listener", this).putNew("func_type", Integer.valueOf(2)), false);
        }
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannel) {
        // Clears the in-progress flag and cancels any pending delayed hide, then closes the
        // progress at once and shows the cancel toast.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        showToast(getString(R.string.hg_str_login_cancle));
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannel, String error) {
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        closeProgress();
        showToast(error);
    }

    @Override
    public void onLoginSucceed(ThirdChannel thirdChannel, LoginResult loginResult) {
        // The progress stays open here; the pending hide is cancelled so it cannot close during
        // binding, and tryBind closes it in both response branches.
        isThirdLogin = false;
        mHandler.removeCallbacks(hideProgress);
        // 尝试绑定用户
        tryBind(thirdChannel, Global.getInstance().getLoginResult().getAccessToken(), loginResult);
    }

    /**
     * Set by row taps and cleared by every login callback and by onResume.
     */
    private boolean isThirdLogin = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isThirdLogin) {
            isThirdLogin = false;
            mHandler.postDelayed(hideProgress, 1000L);
        }
    }

    /**
     * Posted on BaseDialog's mHandler so it can be removed by reference from the login callbacks.
     */
    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            closeProgress();
        }
    };
}

/*
 * Shows one button per login channel that Global enables, throttles taps, and hands the chosen
 * channel to ThirdController.loginThird with this dialog as the listener. A progress view covers
 * the dialog while a login runs. loginPending and the delayed dismissRunnable close that view when
 * the user returns from the channel's own screen without a result, and each of the three callbacks
 * clears both. Help and the user agreement open other dialogs through DialogStack and skip the
 * throttle. The dialog tells Global it is showing when its content is set, and that it is gone in
 * onDestroy.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.manager.LoginUIManager;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;

import java.util.Map;

/**
 * Login chooser of the older login UI (layout hg_sdk_dialog_login), opened by IndexDialog and
 * LoginHistoryDialog. Each channel button sets ConstantUtils.sClickedLoginType (1 fb, 2 google,
 * 3 line, 4 twitter, 7 hms, 8 oppo) and starts that channel's login; the result goes through
 * LoginUIManager.checkThirdData like the other login dialogs. The back key only works when the
 * dialog was opened with "dialog_back".
 */
public class LoginDialog extends BaseDialog implements OnLoginListener {

    /**
     * Time in ms of the last accepted channel tap; 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    private boolean canBack;
    private View helpButton;
    private View userAgreementText;
    private View googleButton;
    private View facebookButton;
    private View twitterButton;
    private View lineButton;
    private View hmsButton;
    private View oppoButton;

    /**
     * Set when a channel login starts and cleared by every result callback; onResume reads it to
     * spot a return from the channel's screen.
     */
    private boolean loginPending = false;

    /**
     * Only closes the progress view and does not cancel the login, so a late result still reaches
     * the callbacks below.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            closeProgress();
        }
    };

    public LoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_login;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Read once here; onBackPressed checks it to decide whether onClickBack runs.
        canBack = getDataParam("dialog_back", false);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        userAgreementText = findView(R.id.txt_user_agreement);
        userAgreementText.setOnClickListener(this);
        // A disabled channel's button is hidden with GONE rather than left out, so every field is
        // set and the comparisons in onClick stay valid.
        helpButton = initButton(R.id.img_help, Global.getInstance().isShowHelpDialog());
        googleButton = initButton(R.id.layout_google, Global.getInstance().isShowGp());
        facebookButton = initButton(R.id.layout_facebook, Global.getInstance().isShowFb());
        twitterButton = initButton(R.id.layout_twitter, Global.getInstance().isShowTwitter());
        lineButton = initButton(R.id.layout_line, Global.getInstance().isShowLine());
        hmsButton = initButton(R.id.layout_hms, Global.getInstance().isShowHmsLogin());
        oppoButton = initButton(R.id.layout_oppo, Global.getInstance().isShowOPPOLogin());
        ImageView imgLogo = findView(R.id.img_logo);
        CommonUtils.setImageLogo(mContext, imgLogo);
        DataAnalyzeUtils.showLoginWindow(mContext);
    }

    /**
     * Every button gets this dialog as its click listener whether it is shown or not; GONE buttons
     * simply cannot be tapped.
     */
    private View initButton(int id, boolean show) {
        View button = findView(id);
        button.setOnClickListener(this);
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        return button;
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        lp.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(lp);
    }

    @Override
    public void setContentView(View view) {
        // -1 is MATCH_PARENT, so the window and content fill the screen and initViewAfter centres
        // the sized layout_root inside it.
        setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = -1;
        lp.height = -1;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Paired with the false call in onDestroy.
        Global.getInstance().noticeLoginDialogShow(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (canBack) {
            onClickBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back with a login still pending means the channel's screen has closed. The
        // progress view then closes after 1000 ms unless a callback removes the runnable first.
        if (loginPending) {
            loginPending = false;
            mHandler.postDelayed(dismissRunnable, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == helpButton) {
            //显示帮助与支持页面
            DialogStack.startDialog(mContext, HelpSupportDialog.class, createParams().putNew("key_overlay", true));
            return;
        }
        if (v == userAgreementText) {
            //隐私政策协议
            DialogStack.startDialog(mContext, ProtocolDialog.class,
                    createParams().putNew("key_overlay", true).putNew("protocol_type", 0));
            return;
        }
        // Only channel buttons reach the throttle; help and agreement taps have already returned
        // above.
        if (isThrottled(System.currentTimeMillis())) {
            return;
        }
        if (v == googleButton) {
            login(2, ThirdChannel.GOOGLE);
        } else if (v == facebookButton) {
            login(1, ThirdChannel.FB);
        } else if (v == twitterButton) {
            login(4, ThirdChannel.TWITTER);
        } else if (v == lineButton) {
            login(3, ThirdChannel.LINE);
        } else if (v == hmsButton) {
            login(7, ThirdChannel.HMS_LOGIN);
        } else if (v == oppoButton) {
            login(8, ThirdChannel.OPPO_LOGIN);
        }
    }

    private void login(int clickedLoginType, ThirdChannel channel) {
        // Stored before the login starts, so code that reads it while handling the result sees
        // this channel.
        ConstantUtils.sClickedLoginType = clickedLoginType;
        DataAnalyzeUtils.chooseLoginType(mContext, "1", channel.getTag(), "0");
        showProgress();
        // Set before loginThird, so a result delivered synchronously inside that call clears the
        // flag instead of having it set again afterwards.
        loginPending = true;
        ThirdController.loginThird(mContext, channel, this);
    }

    /**
     * 登录防抖
     */
    private boolean isThrottled(long now) {
        // Example: taps at 10000 and 12000 ms are 2000 ms apart, below 3500, so the second is
        // dropped and lastClickTime stays 10000; a tap at 13500 passes.
        if (now - lastClickTime < 3500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending dismiss so it cannot run after the dialog is gone.
        mHandler.removeCallbacks(dismissRunnable);
        Global.getInstance().noticeLoginDialogShow(false);
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannel) {
        loginPending = false;
        mHandler.removeCallbacks(dismissRunnable);
        // Cancel and failure close the progress view themselves and remove the delayed dismiss,
        // which would otherwise call closeProgress a second time.
        DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", "cancel");
        showToast(getString(R.string.hg_str_login_cancle));
        closeProgress();
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannel, String msg) {
        loginPending = false;
        mHandler.removeCallbacks(dismissRunnable);
        DataAnalyzeUtils.loginCallBack(mContext, "1", thirdChannel.getTag(), "0", "0", msg);
        showToast(msg);
        closeProgress();
    }

    /**
     * The server check, the guest limit (MoreTouristDialog), the protocol and the dialogs after a
     * login all follow from LoginUIManager.checkThirdData.
     */
    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult loginResult) {
        loginPending = false;
        mHandler.removeCallbacks(dismissRunnable);
        // Unlike cancel and failure, this does not close the progress view; only the pending state
        // and the delayed dismiss are cleared.
        LoginUIManager.checkThirdData(mContext, channel, loginResult, this, false);
    }
}

/*
 * Base for full-screen dialogs, using the HgThemeFullScreenDialog style by default. It reads
 * whether the back and close controls show and picks a slide or fade window animation from that.
 * It also paints the base layout background and makes close exit every dialog on the stack.
 * Subclasses call startTimer to run a verification-code countdown on a button: a java.util.Timer
 * ticks each second off the UI thread and posts label updates through mHandler until the count
 * reaches zero.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.IActivity;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description: 全屏 dialog 基类，带验证码倒计时
 */
public abstract class BaseFullscreenDialog extends BaseDialog {

    /**
     * Non-null exactly while a countdown is running; isTimerRunning reports this.
     */
    private Timer timer = null;
    /**
     * Seconds left. The timer task writes it, and it is reset to 60 when a countdown starts and
     * when one ends.
     */
    private int timerLength = 60;

    public BaseFullscreenDialog(Activity context) {
        this(context, ResUtils.id(context, R.style.HgThemeFullScreenDialog));
    }

    public BaseFullscreenDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    private void doTimerNext(final FancyButton btnGetCode, final EditText editPhoneNum, final String format) {

        // Cancels any earlier countdown first, so pressing the button twice never leaves two
        // timers updating it.
        stopTimer();
        timerLength = 60;
        btnGetCode.setTextColor(mContext.getResources()
                                        .getColor(ResUtils.id(mContext, R.color.hg_sdk_dialog_get_code_default_color_v2)));
        // The button stays disabled until the count reaches zero.
        btnGetCode.setEnabled(false);
        // Clearing and then requesting focus moves focus back onto the number field.
        editPhoneNum.clearFocus();
        editPhoneNum.requestFocus();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once, so the label starts at 59 and reaches 0 after 59
                // more seconds.
                timerLength--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a format, the default string resource is used. A caller's format
                        // must take one integer, so "%ds" gives "59s".
                        if (TextUtils.isEmpty(format)) {
                            btnGetCode.setText(mContext.getString(ResUtils.id(mContext, R.string.hg_sdk_login_code_format),
                                    String.valueOf(timerLength)));
                        } else {
                            btnGetCode.setText(String.format(format, timerLength));
                        }

                        // At zero the timer stops, and the button gets back its retry text, normal
                        // colour and enabled state.
                        if (timerLength == 0) {
                            stopTimer();
                            btnGetCode.setText(getString(R.string.hg_sdk_email_edit_verify_again));
                            btnGetCode.setTextColor(mContext.getResources()
                                                            .getColor(ResUtils.id(mContext,
                                                                    R.color.hg_sdk_dialog_button_normal_color_v2)));
                            btnGetCode.setEnabled(true);
                            timerLength = 60;
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            // purge drops cancelled tasks and cancel ends the timer; setting the field to null
            // marks the countdown stopped.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Back shows by default and close does not, unless the params override them.
        isShowBack = getDataParam("key_show_back", Boolean.TRUE).booleanValue();
        isShowClose = getDataParam("key_show_close", Boolean.FALSE).booleanValue();
    }

    @Override
    protected void initView(Map<String, Object> params) {
        setLayoutBaseBackground();
    }

    public boolean isForceAlphaAnimation() {
        return false;
    }

    protected boolean isTimerRunning() {
        return timer != null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back is handled as a back click only while the back control is visible.
        if (isBackUIVisible()) {
            onClickBack();
        }
    }

    @Override
    protected void onClickClose() {
        // Closing removes every dialog on the stack, not just this one. The flag passed is whether
        // the host context is an IActivity.
        DialogStack.exitAllDialog(mContext, mContext instanceof IActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() == null) return;
        // Uses the slide animation when back is visible, unless a subclass forces alpha; otherwise
        // it fades.
        if (isBackUIVisible() && !isForceAlphaAnimation()) {
            getWindow().setWindowAnimations(ResUtils.id(mContext, R.style.ZZSlideDialogAnimation));
        } else {
            getWindow().setWindowAnimations(ResUtils.id(mContext, R.style.ZZFadeDialogAnimation));
        }
    }

    protected void setLayoutBaseBackground() {
        FrameLayout mTitleView = (FrameLayout) findViewById(R.id.layout_base);
        mTitleView.setBackgroundColor(getColor(R.color.hg_sdk_login_bg_color_v2));
    }

    @Override
    public void show() {
        super.show();
    }

    protected void startTimer(final FancyButton btnGetCode, final EditText editPhoneNum) {
        doTimerNext(btnGetCode, editPhoneNum, null);
    }

    protected void startTimer(final FancyButton btnGetCode, final EditText editPhoneNum, final String format) {
        doTimerNext(btnGetCode, editPhoneNum, format);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}

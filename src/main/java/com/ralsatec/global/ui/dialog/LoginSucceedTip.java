/*
 * Builds a non-modal tip window pinned to the top centre and fills it once, in the constructor,
 * from Global's current LoginResult. Showing it schedules dismissTip after SHOW_TIME. dismissTip
 * closes the window when that is still possible and finishes the activity passed in, so the tip
 * also ends that activity.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.domain.LoginResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

/**
 * The welcome tip at the top of the screen after a login (layout hg_sdk_dialog_public): the
 * login type's icon, the welcome text and the account name. It closes itself after
 * SHOW_TIME ms and then finishes the host activity, whose onDestroy reports the login result.
 */
public class LoginSucceedTip extends BaseViewDialog {
    private static final long SHOW_TIME = 2000L;
    private final Activity mActivity;
    /**
     * Posts to the main looper, so dismissRunnable runs on the UI thread after SHOW_TIME.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTip();
        }
    };

    public LoginSucceedTip(Activity activity) {
        // The theme, the layout and every view id in initView are resolved through ResUtils.id
        // with the activity.
        super(activity, ResUtils.id(activity, R.style.HgThemeCustomAppDialog));
        mActivity = activity;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.id(activity, R.layout.hg_sdk_dialog_public));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The tip does not take touches, so the game under it stays usable.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        ImageView imgHead = (ImageView) findViewById(ResUtils.id(mActivity, R.id.imgHead));
        TextView txtName = (TextView) findViewById(ResUtils.id(mActivity, R.id.txt_account_name));
        TextView txtContent = (TextView) findViewById(ResUtils.id(mActivity, R.id.txt_content));
        LoginResult loginResult = Global.getInstance().getLoginResult();
        // A missing login result counts as a guest: the guest welcome text is shown, and the icon
        // and name keep what the layout has.
        boolean isTourist = loginResult == null || loginResult.getLoginType() == ThirdChannel.TOURIST.getValueInt();
        txtContent.setText(mActivity.getString(ResUtils.id(mActivity,
                isTourist ? R.string.hg_str_welcome_tourist : R.string.hg_str_welcome_hero)));
        if (loginResult != null) {
            CommonUtils.setUserTypeDrawable(imgHead, loginResult.getLoginType());
            // The name falls back from nick name to user name to the blurred suid, and the first
            // non-empty one is shown.
            String name = loginResult.getNickName();
            if (TextUtils.isEmpty(name)) {
                name = loginResult.getUsername();
            }
            if (TextUtils.isEmpty(name)) {
                name = loginResult.getBlurrySuid();
            }
            txtName.setText(name);
        }
    }

    @Override
    public void show() {
        // Nothing is shown on a finishing activity, and no dismiss is scheduled either.
        if (mActivity.isFinishing()) {
            return;
        }
        super.show();
        mHandler.postDelayed(dismissRunnable, SHOW_TIME);
    }

    private void dismissTip() {
        mHandler.removeCallbacks(dismissRunnable);
        // dismiss is skipped when the window is not showing or the activity is finishing or
        // destroyed.
        if (isShowing() && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            dismiss();
        }
        // finish runs whether or not the window was dismissed, as long as the activity is not
        // already finishing.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}

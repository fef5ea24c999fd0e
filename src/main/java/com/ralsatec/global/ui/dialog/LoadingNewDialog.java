/*
 * A loading dialog with a rotating icon, plus static helpers that manage one shared instance.
 * showLoading(Context, title) drops a shared dialog built for another context, dismissing it first
 * only if its window is still attached; a same-context instance only gets the new title. Before
 * showing, it clears the listeners and makes the dialog non-cancelable. show starts the rotation
 * 300 ms later, and dismiss stops the animation and the pending start. dismissLoading dismisses
 * the shared instance and forgets it. A missing title falls back to the "hg_text_new_loading"
 * string resource.
 */
package com.ralsatec.global.ui.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.HgDialog;
import com.ralsatec.global.utils.ResUtil;
import com.ralsatec.global.utils.ResUtils;

/**
 * 自定义的对话框
 */

public class LoadingNewDialog extends HgDialog {

    private Context mContext;
    private final Handler mHandler = new Handler();
    private TextView txtContent;
    private ImageView imgIcon;

    /**
     * The one dialog the static helpers manage. Calling dismiss on it directly does not clear this
     * field; only dismissLoading or a change of context replaces it.
     */
    private static LoadingNewDialog loadingDialog;

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * An existing instance built for the same context is reused; only the title changes.
     */
    public static void showLoading(Context context, CharSequence title) {
        // Contexts are compared by identity. The window-token check limits dismiss to a dialog
        // whose window is still attached.
        if (loadingDialog != null && loadingDialog.mContext != context) {
            if (loadingDialog.getWindow().getDecorView().getWindowToken() != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingNewDialog(context, title);
        } else {
            loadingDialog.setTitle(title);
        }
        // A caller may have set listeners on the reused instance earlier; clearing them keeps
        // those callbacks out of this use.
        loadingDialog.setOnCancelListener(null);
        loadingDialog.setOnDismissListener(null);
        loadingDialog.setOnKeyListener(null);
        // Neither the back key nor a touch outside can close it; only dismiss or dismissLoading
        // can.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }


    /**
     * Posted by show, this calls the instance method showLoading(), not the static overload.
     */
    private final Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    public LoadingNewDialog(Context context) {
        this(context, null);
    }

    public LoadingNewDialog(Context context, CharSequence title) {
        super(context, ResUtils.id(context, R.style.HgThemeCustomAppDialog));
        this.mContext = context;
        init(context, title);
    }

    private void init(Context context, CharSequence title) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(ResUtils.id(context, R.layout.hg_sdk_dialog_loading_new));
        setCanceledOnTouchOutside(false);
        txtContent = findViewById(ResUtils.id(context, R.id.txtContent));
        imgIcon = findViewById(ResUtils.id(context, R.id.imgIcon));
        if (!TextUtils.isEmpty(title)) {
            txtContent.setVisibility(View.VISIBLE);
            txtContent.setText(title);
        } else {
            // An empty title uses the default loading text and leaves visibility as the layout
            // sets it.
            txtContent.setText(ResUtil.getString(context, "hg_text_new_loading"));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the rotation on the icon, then drops a rotation start that has not run yet.
        clearLoading();
        mHandler.removeCallbacks(changeRunnable);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            txtContent.setVisibility(View.VISIBLE);
            txtContent.setText(title);
        } else {
            txtContent.setText(ResUtil.getString(mContext, "hg_text_new_loading"));
        }
    }

    @Override
    public void show() {
        super.show();
        // If the dialog is dismissed within 300 ms, removeCallbacks in dismiss cancels this, and
        // the icon never spins.
        mHandler.postDelayed(changeRunnable, 300L);
    }

    public void showLoading() {

        // Rotates 0 to 360 degrees around the icon's own center, one turn every 2000 ms, repeating
        // without end at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置动画持续时间
        rotateAnimation.setDuration(2000);
        // 设置是否重复
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        //无限次循环：一直旋转
        rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        //使用匀速
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // This guards against the R.id.imgIcon lookup returning null.
        if (imgIcon != null) {
            imgIcon.startAnimation(rotateAnimation);
        }
    }

    private void clearLoading() {
        if (imgIcon != null) {
            imgIcon.clearAnimation();
        }
    }
}

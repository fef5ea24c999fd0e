/*
 * Confirms a successful bind. initView starts a 3-second timer that refreshes the cached login
 * user and then closes this dialog alone when type is "pay_layout", or every dialog otherwise. The
 * close button cancels the timer and does the same at once, calling onClickClose only on the
 * close-all path. When nextDialogName is either email-bind name, showAfter refreshes the cache,
 * cancels the timer and opens EmailBindDialog instead, with FORCE_BIND true only for
 * DIALOG_NAME_BIND_EMAIL.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;

import java.util.Map;

public class RelationTipDialog extends BaseDialog {

    private ImageView imgClose;//关闭按钮

    private String type;

    private String nextDialogName;

    /**
     * Its pending posts are what removeCallbacksAndMessages(null) clears, which cancels the
     * auto-close timer.
     */
    private Handler handler = new Handler();

    public RelationTipDialog(Activity context) {
        super(context);
    }

    private void updateCacheSdkUser() {
        Global.getInstance().updateLoginUserCache();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_relate_tip;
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
        // 3s后关闭界面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refreshes the user cache before any dialog closes, the same as in the
                // close-button path.
                updateCacheSdkUser();
                if (type.equals("pay_layout")) {
                    DialogStack.finishCurDialog(mContext);
                } else {
                    DialogStack.exitAllDialog(mContext);
                }
            }
        }, 3000);

    }

    @Override
    protected void initViewAfter(Map<String, Object> data) {
        super.initViewAfter(data);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        params.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgClose) {
            // Cancels the timer first so the refresh and close do not run a second time.
            handler.removeCallbacksAndMessages(null);
            updateCacheSdkUser();
            if (type.equals("pay_layout")) {
                DialogStack.finishCurDialog(mContext);
            } else {
                onClickClose();
                DialogStack.exitAllDialog(mContext);
            }
        }
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // Only DIALOG_NAME_BIND_EMAIL counts as forced; DIALOG_NAME_BIND_EMAIL_INTERFACE also
        // opens email binding, but with FORCE_BIND false.
        boolean isForceBind = Constants.DIALOG_NAME_BIND_EMAIL.equals(nextDialogName);
        if (isForceBind || Constants.DIALOG_NAME_BIND_EMAIL_INTERFACE.equals(nextDialogName)) {
            updateCacheSdkUser();
            // Cancelling the timer keeps the 3-second close from dismissing the email binding
            // dialog about to open.
            handler.removeCallbacksAndMessages(null);
            DialogStack.startDialog(getActivity(), EmailBindDialog.class,
                    DialogStack.createParams()
                            .putNew("key_overlay", true)
                            .putNew(Constants.FORCE_BIND, isForceBind));
        }
    }
}

/*
 * Shows a help screen after a failed payment and reports once, when it closes, to a listener taken
 * from the dialog params. initData reads the listener before initView fills in the title, the
 * message, four bulleted tips and the two close controls; initViewAfter then sizes the root
 * layout. The confirm button, the close image and the back key all lead to close(), and the
 * notified flag lets close() run only once.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Shown when a store payment fails (layout hg_sdk_dialog_pay_failed_tip): what may have gone
 * wrong and what to try. Closing it calls "iResultListener", which then reports the failure.
 */
public class PayFailedHelpDialog extends BaseDialog {
    private IResultListener resultListener;
    private FancyButton btnBack;
    private View imgClose;
    /**
     * Set by the first close(), so a later click or back press neither finishes another dialog nor
     * calls the listener again.
     */
    private boolean notified;

    public PayFailedHelpDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_pay_failed_tip;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // May stay null; close() then only finishes the dialog.
        resultListener = getDataParam("iResultListener");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TextView txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_pay_failed_tip_title));
        TextView txtMsg = findView(R.id.txt_content);
        txtMsg.setText(getString(R.string.hg_str_pay_failed_tip_msg));
        TextView txtTips = findView(R.id.txt_content_gravity_left_default);
        // Each tip gets a bullet and a line of its own; no newline follows the fourth.
        txtTips.setText("\u2022 " + getString(R.string.hg_str_pay_failed_tip_text_one) + "\n"
                + "\u2022 " + getString(R.string.hg_str_pay_failed_tip_text_two) + "\n"
                + "\u2022 " + getString(R.string.hg_str_pay_failed_tip_text_three) + "\n"
                + "\u2022 " + getString(R.string.hg_str_pay_failed_tip_text_four));
        btnBack = findView(R.id.btn_confirm);
        btnBack.setText(getString(R.string.hg_sdk_pay_failed_help_back_to_game));
        btnBack.setOnClickListener(this);
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Width as given; height scaled by 1.077 and cut to an int, so a layout height of 600
        // gives 646.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (getLayoutHeight() * 1.077));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // The content, then the window, are set to fill the screen, so the root layout sized in
        // initViewAfter sits centred inside it.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnBack || v == imgClose) {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    /**
     * Finishes the top live dialog on this activity's DialogStack (finish, onPause, onDestroy)
     * without resuming the one below, then passes "dismiss" to the listener.
     */
    private void close() {
        if (notified) {
            return;
        }
        notified = true;
        DialogStack.finishCurDialog(mContext);
        if (resultListener != null) {
            resultListener.onRet("dismiss");
        }
    }
}

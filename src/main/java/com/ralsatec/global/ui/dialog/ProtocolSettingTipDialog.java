/*
 * Shows a two-button tip when an agreement item is unchecked. Confirm calls the listener's
 * onSuccess and cancel calls onFailed("cancel"), and both then close the dialog through
 * onClickBack.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class ProtocolSettingTipDialog extends BaseDialog {
    private FancyButton btnCancel;
    private FancyButton btnConfirm;

    private IStatusListener statusListener;

    public ProtocolSettingTipDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public ProtocolSettingTipDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_protocol_setting_tip;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // The caller supplies the listener under "k_callback". Without it, both buttons just close
        // the dialog.
        statusListener = (IStatusListener) params.get("k_callback");
    }

    @Override
    protected void initView(Map<String, Object> params) {

        btnConfirm = findView(R.id.btn_confirm);
        btnCancel = findView(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // The card size comes from the base dialog's layout width and height, centered within the
        // full-screen window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is notified before onClickBack, so its reaction, such as re-checking a box,
        // runs while this tip is still on the stack.
        if (v == btnConfirm) {
            if (null != statusListener) {
                statusListener.onSuccess();
            }
            onClickBack();
        } else if (v == btnCancel) {
            if (statusListener != null) {
                statusListener.onFailed("cancel");
            }
            onClickBack();
        }
    }

    @Override
    public void setContentView(View view) {
        // The window is stretched to fill the screen, while initViewAfter sizes the visible card.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

}

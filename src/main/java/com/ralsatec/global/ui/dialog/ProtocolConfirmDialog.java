/*
 * A two-button confirmation dialog that reports the user's choice to a listener passed in under
 * "k_callback". Confirm calls onSuccess, cancel calls onFailed("cancel"), and either one then
 * calls finish(). The window is stretched to fill the screen, while the root layout is sized to
 * 337 by 146 dp and centred.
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

public class ProtocolConfirmDialog extends BaseDialog {

    private FancyButton btnConfirm;
    private FancyButton btnCancel;
    private IStatusListener statusListener;

    public ProtocolConfirmDialog(Activity activity) {
        super(activity);
    }

    public ProtocolConfirmDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_protocal_confirm;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // The listener is optional: if the key is absent it stays null, and both buttons still
        // call finish() without reporting anything.
        statusListener = (IStatusListener) params.get("k_callback");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        btnConfirm = (FancyButton) findView(R.id.btn_confirm);
        btnCancel = (FancyButton) findView(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2px(337), dp2px(146));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The clicked view is matched by identity against the two buttons bound in initView, so
        // any other view that forwards its click here is ignored.
        if (v == btnConfirm) {
            if (statusListener != null) {
                statusListener.onSuccess();
            }
            finish();
        } else if (v == btnCancel) {
            if (statusListener != null) {
                statusListener.onFailed("cancel");
            }
            finish();
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A value of -1 is MATCH_PARENT, so the window covers the whole screen in both directions.
        params.width = -1;
        params.height = -1;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}

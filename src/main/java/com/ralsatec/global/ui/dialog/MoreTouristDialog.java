/*
 * Reuses the public tips layout as a one-button notice. The title is the reminder string, and the
 * body is the "more_tourist" param, or the login-failed string when that is empty. The cancel
 * button and the agreement text are hidden. The close icon, the confirm button and the back key
 * all lead to backToLogin, which finishes this dialog on DialogStack and opens the login page
 * again through CommonUtils.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * Shown instead of a guest login when the device has reached its guest account limit (server code
 * 1). It shows the server message ("more_tourist"); confirming or closing goes back to the login
 * page to pick another way to log in.
 */
public class MoreTouristDialog extends BaseDialog {
    private String message;
    private View imgClose;
    private FancyButton btnConfirm;

    public MoreTouristDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // A missing param reads as "", which initView replaces with the generic login-failed text.
        message = getDataParam("more_tourist", "");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TextView txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_reminder));
        TextView txtContent = findView(R.id.txt_content_gravity_left_default);
        // The view id says left-aligned, but it is centred here for this notice.
        txtContent.setGravity(Gravity.CENTER);
        txtContent.setText(TextUtils.isEmpty(message) ? getString(R.string.hg_str_login_failed) : message);
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        FancyButton btnCancel = findView(R.id.btn_cancel);
        // Only one choice is offered, so the cancel button is hidden and confirm stands alone.
        btnCancel.setVisibility(View.GONE);
        btnConfirm = findView(R.id.btn_confirm);
        btnConfirm.setText(getString(R.string.hg_str_confirm));
        btnConfirm.setOnClickListener(this);
        findView(R.id.txt_user_agreement).setVisibility(View.GONE);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // The panel is 80% of the base height; for example, 600 px becomes 480 px, cast down to an
        // int.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (getLayoutHeight() * 0.8));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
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
        // Both close paths lead back to the login page; nothing here dismisses the dialog and
        // leaves the user without it.
        if (v == imgClose || v == btnConfirm) {
            backToLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // backToLogin runs before super.onBackPressed, so the login page is started before the
        // base back handling runs.
        backToLogin();
        super.onBackPressed();
    }

    /**
     * The login dialog was replaced by this one, so it is opened again.
     */
    private void backToLogin() {
        DialogStack.finishCurDialog(mContext);
        CommonUtils.startLoginPage(mContext, false, true);
    }
}

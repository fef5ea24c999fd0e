/*
 * Shows a two-button tip dialog on the shared tips layout. Cancelling (button or back press)
 * stores two preference flags and closes, confirming opens AccountCenterNewDialog carrying the
 * origin page, and the close icon closes without storing anything. Whether closing finishes only
 * this dialog or exits the whole stack depends on LoginConstants.isPayPage for the from_page
 * parameter. When key_not_show is 0 the dialog closes itself right after being shown.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.Constants;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.newui.AccountCenterNewDialog;
import com.ralsatec.global.ui.dialog.newui.LoginConstants;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class BindDialog extends BaseDialog {
    /**
     * Preference key set to 1 each time the tip is cancelled.
     */
    public static final String IS_POINT = "isPoint";
    private int mFromPage;
    private int bind;
    private LinearLayout imgClose;
    private FancyButton btnCancel;
    private FancyButton btnConfirm;

    public BindDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // Defaults to 1, so the dialog stays up unless a caller passes 0 (see showAfter);
        // from_page defaults to -1 when absent.
        bind = getDataParam("key_not_show", 1);
        Logger.d("BindDialog", "bind:"+bind);
        mFromPage = getDataParam("from_page",-1);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TextView txtTitle = (TextView) findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_reminder));

        TextView txt_content_gravity_left_default = (TextView) findView(R.id.txt_content_gravity_left_default);
        txt_content_gravity_left_default.setText(getString(R.string.hg_sdk_tourist_tips));
        imgClose = (LinearLayout) findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        btnCancel = (FancyButton) findView(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.hg_str_no_more_tips));
        btnCancel.setOnClickListener(this);
        btnConfirm = (FancyButton) findView(R.id.btn_confirm);
        btnConfirm.setText(getString(R.string.hg_str_save_account));
        btnConfirm.setOnClickListener(this);

        TextView txtUserAgreement = (TextView) findView(R.id.txt_user_agreement);
        txtUserAgreement.setVisibility(View.GONE);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Root card fixed at 389 by 195 dp and centred, whatever the screen size.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(dp2px(389), dp2px(195));
        rootParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(rootParams);
    }

    @Override
    public void onBackPressed() {
        // A back press counts as cancelling, so it stores the flags before the base handling runs.
        onCancel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnCancel) {
            onCancel();
        } else if (v == btnConfirm) {
            // Passes the origin page on to the account center together with key_overlay set to
            // true.
            DialogStack.startDialog(mContext, AccountCenterNewDialog.class, createParams().putNew("key_overlay", true)
                    .putNew("from_page", mFromPage), true);
        }else if (v == imgClose) {
            // Closing from the icon writes no preferences, unlike the cancel button and back
            // press.
            if (LoginConstants.isPayPage(mFromPage)) {
                DialogStack.finishCurDialog(mContext);
            }else{
                DialogStack.exitAllDialog(mContext);
            }
        }
    }

    private void onCancel() {
        // Both flags are written before closing, so they persist although the dialog is torn down
        // right after.
        ConfigUtil.writeConfig2SharedPreferences(mContext, IS_POINT, 1);
        ConfigUtil.writeConfig2SharedPreferences(mContext, Constants.SDK_TOURIST_NO_LONGER_NOTICE, "1");
        // From a pay page only this dialog is finished, leaving what is under it; from anywhere
        // else every stacked dialog is exited.
        if (LoginConstants.isPayPage(mFromPage)) {
            DialogStack.finishCurDialog(mContext);
        }else{
            DialogStack.exitAllDialog(mContext);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wlp);
    }

    @Override
    public void showAfter() {
        super.showAfter();
        // With key_not_show set to 0 the dialog closes as soon as it has been shown, by the same
        // pay-page rule as onCancel.
        if (bind== 0) {
            if (LoginConstants.isPayPage(mFromPage)) {
                DialogStack.finishCurDialog(mContext);
            }else{
                DialogStack.exitAllDialog(mContext);
            }
        }
    }
}

/*
 * Help and support screen that shows customer-service contacts taken from Global and lets the user
 * copy them. Each contact row is filled from Global and hidden when its value is blank. Its copy
 * icon copies the text currently shown in the matching TextView. Links open ProtocolDialog, with
 * protocol type 0, or UploadLogcatDialog on top of this dialog with key_overlay set, while back
 * and close go through onClickBack and onClickClose.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.business.BusinessUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.StringUtils;

import java.util.Map;

public class HelpSupportDialog extends BaseDialog {

    /**
     * Declared as LinearLayout because the back and close targets are layout containers, not image
     * views, despite their names.
     */
    private LinearLayout imgBack;
    private LinearLayout imgClose;
    private TextView txtUserAgreement;

    private TextView txtPhone;
    private TextView txtEmail;
    private TextView txtFansPage;
    private ImageView imgPhoneCopy;
    private ImageView imgEmailCopy;
    private ImageView imgFansCopy;

    private LinearLayout layoutPhone;
    private LinearLayout layoutEmail;
    private LinearLayout layoutFans;
    private TextView txtUploadLogcat;

    public HelpSupportDialog(Activity context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == imgBack) {
            onClickBack();
        } else if (view == imgClose) {
            onClickClose();
        } else if (view == txtUserAgreement) {

            // key_overlay keeps this dialog underneath, so closing the agreement returns here;
            // protocol_type 0 selects which protocol ProtocolDialog shows.
            DialogStack.startDialog(mContext, ProtocolDialog.class,
                    createParams().putNew("key_overlay", true)
                    .putNew("protocol_type", 0));

        } else if (view == imgPhoneCopy) {

            // Copies the visible text, which initView set from Global.getHelpTell, so the copied
            // value always matches what is displayed.
            copy2Clipboard(txtPhone.getText().toString());

        } else if (view == imgEmailCopy) {

            copy2Clipboard(txtEmail.getText().toString());

        } else if (view == imgFansCopy) {

            copy2Clipboard(txtFansPage.getText().toString());
        } else if (view == txtUploadLogcat) {

            DialogStack.startDialog(mContext, UploadLogcatDialog.class,
                    createParams().putNew("key_overlay", true));
        }
    }

    @Override
    public void onBackPressed() {
        onClickBack();
        super.onBackPressed();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_help_support;
    }

    @Override
    protected void initView(Map<String, Object> params) {

        imgBack = findView(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        txtUserAgreement = findView(R.id.txt_user_agreement);
        // StringUtils.setLinkClick receives the agreement text view; this view is not given
        // setOnClickListener(this) here.
        StringUtils.setLinkClick(mContext, txtUserAgreement);

        txtPhone = findView(R.id.txt_custom_phone);
        txtPhone.setText(Global.getInstance().getHelpTell());
        txtEmail = findView(R.id.txt_custom_email);
        txtEmail.setText(Global.getInstance().getHelpEmail());
        txtFansPage = findView(R.id.txt_fb_page);
        txtFansPage.setText(Global.getInstance().getFbFansPage());

        layoutPhone = findView(R.id.layout_phone);
        layoutEmail = findView(R.id.layout_email);
        layoutFans = findView(R.id.layout_fans);
        // A blank phone, email or fan-page value hides its whole row, including its copy icon, so
        // no empty entry is shown.
        if (StringUtils.isBlank(Global.getInstance().getHelpTell())) {
            layoutPhone.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(Global.getInstance().getHelpEmail())) {
            layoutEmail.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(Global.getInstance().getFbFansPage())) {
            layoutFans.setVisibility(View.GONE);
        }

        imgPhoneCopy = findView(R.id.img_phone_copy);
        imgPhoneCopy.setOnClickListener(this);
        imgEmailCopy = findView(R.id.img_email_copy);
        imgEmailCopy.setOnClickListener(this);
        imgFansCopy = findView(R.id.img_fans_copy);
        imgFansCopy.setOnClickListener(this);
        txtUploadLogcat = findView(R.id.txt_upload_log);
        // Sets the paint flags to underline only, replacing any other paint flags on this text
        // view.
        txtUploadLogcat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        txtUploadLogcat.setOnClickListener(this);
        // BusinessUtils.showUploadLogcatUI receives the upload-log view after its click handler is
        // attached.
        BusinessUtils.getInstance().showUploadLogcatUI(txtUploadLogcat);
    }

    @Override
    public void setContentView(View view) {
        // Makes the dialog window cover the whole screen. The card size is applied to layout_root
        // in initViewAfter.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Centers layout_root at the size from getLayoutWidth and getLayoutHeight; FrameLayout
        // params are used, so layout_root is expected to sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        View view = findView(R.id.layout_root);
        view.setLayoutParams(layoutParams);
    }
}

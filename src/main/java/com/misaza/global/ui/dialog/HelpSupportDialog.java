/*
 * Shows a full-window help screen with the support phone number, email address and fan-page
 * address taken from the Global singleton, plus a version label, a logo and an agreement link.
 * initViews finds the views, sets this dialog as the click listener on the back button and the
 * three contact rows, and hides any row whose Global value is empty. onClick then matches the
 * tapped view and closes the dialog, opens the protocol dialog, copies the email, starts a call or
 * opens the page.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misaza.global.R;
import com.misaza.global.global.Global;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.utils.CommonUtils;
import com.misaza.global.utils.ResUtils;
import com.misaza.global.utils.StringUtils;

public class HelpSupportDialog extends BaseDialog implements View.OnClickListener {

    private ImageView backButton;

    private LinearLayout fansLayout;

    private LinearLayout emailLayout;

    private TextView userAgreementText;

    private LinearLayout phoneLayout;

    private TextView customPhoneText;

    private TextView fbPageText;

    private TextView customEmailText;
    public HelpSupportDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_help_support;
    }
    @Override
    public void onClick(View v) {

        // Clicks are matched by reference against the fields assigned in initViews, so a view that
        // is not one of them falls through every branch and does nothing.
        if (v == backButton) {

            close();

        }
        else if(v == userAgreementText){
            //隐私政策协议
            DialogManager.show(activity, ProtocolDialog.class,
                    newParams()
                            .put("key_overlay", true)
                            .put("protocol_type", 0));

        }
        else if(v == emailLayout){
            //复制邮箱地址
            try{
                // The copied text is what customEmailText shows, which initViews filled from
                // Global, so the clipboard gets exactly the displayed address. Any exception, such
                // as a null clipboard service, is only printed and no toast appears.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService("clipboard");
                ClipData clipData = ClipData.newPlainText("hgsdkTxtEmail", customEmailText.getText().toString());
                cmb.setPrimaryClip(clipData);
                CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_copy_success)), Toast.LENGTH_SHORT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(v == phoneLayout){
            //拨打电话
            try{
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                // Builds a tel: URI from the configured number, e.g. 123456 becomes tel:123456,
                // and asks the system to place the call; if starting it throws, the exception is
                // only printed.
                intent.setData(Uri.parse("tel:"+ Global.getInstance().getHelpTell()));
                activity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(v == fansLayout){
            //跳转至Facebook官方粉丝页面
            try{
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String url = Global.getInstance().getFbFansPage();
                if(!url.startsWith("http")){//补全协议头
                    url = "https://"+url;
                }
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                activity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        TextView txt_version_code = (TextView) findView(R.id.txt_version_code);
        // The version label is a fixed string set here, not read from the package info.
        txt_version_code.setText("v4.3.0");
        backButton = (ImageView) findView(R.id.img_back);
        userAgreementText = (TextView) findView(R.id.txt_user_agreement);
        StringUtils.setAgreementLink(activity,userAgreementText);
        backButton.setOnClickListener(this);

        customPhoneText = (TextView) findView(R.id.txt_custom_phone);
        customEmailText = (TextView) findView(R.id.txt_custom_email);
        fbPageText = (TextView) findView(R.id.txt_fb_page);

        phoneLayout = (LinearLayout) findView(R.id.layout_phone);
        phoneLayout.setOnClickListener(this);

        emailLayout = (LinearLayout) findView(R.id.layout_email);
        emailLayout.setOnClickListener(this);

        fansLayout = (LinearLayout) findView(R.id.layout_fans);
        fansLayout.setOnClickListener(this);

        // A row is GONE when its Global value is empty, so it cannot be tapped and its click
        // branch needs no empty check; the texts below are set either way.
        if(StringUtils.isEmpty(Global.getInstance().getHelpTell())){
            phoneLayout.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(Global.getInstance().getHelpEmail())){
            emailLayout.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(Global.getInstance().getFbFansPage())){
            fansLayout.setVisibility(View.GONE);
        }

        customPhoneText.setText(Global.getInstance().getHelpTell());
        customEmailText.setText(Global.getInstance().getHelpEmail());
        fbPageText.setText(Global.getInstance().getFbFansPage());

        ImageView img_logo = (ImageView) findViewById(R.id.img_logo);
        CommonUtils.setImageLogo(activity,img_logo);
    }

    @Override
    protected void applyLayoutParams() {
        super.applyLayoutParams();
        // Sizes the root to the dialog's width and height and centres it inside the window that
        // setContentView stretches to the full screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDialogWidth(),getDialogHeight());
        lp.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(lp);
    }



    @Override
    public void setContentView(View view) {
        // Both the content and the window attributes are MATCH_PARENT, giving the full-screen
        // frame in which applyLayoutParams centres the panel.
        super.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}

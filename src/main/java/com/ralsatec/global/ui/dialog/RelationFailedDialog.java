/*
 * Shows the result of a failed bind in the shared public-tips layout. The title is always
 * ErrorCode.BIND_ERROR's code and tip, and the body shows the "error_msg" text when it is not
 * blank and otherwise that same tip. The cancel button and agreement text are hidden, so the
 * confirm button and the close view both end in onClickBack. setContentView stretches the window
 * to full screen, and the root layout is centred inside it.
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
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * 绑定账号失败界面
 */
public class RelationFailedDialog extends BaseDialog {

    private TextView txtContent;

    private LinearLayout imgClose;

    private TextView txtUserAgreement;

    private FancyButton btnLeft, btnRight;
    private String errorMsg;

    private String type;

    public RelationFailedDialog(Activity context) {
        super(context);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void initData(Map<String, Object> args) {
        super.initData(args);
        // Read straight from args rather than through getDataParam, so it can be null;
        // initViewAfter falls back when it is blank.
        errorMsg = (String) args.get("error_msg");
        type = getDataParam("type", "");
    }

    @Override
    protected void initView(Map<String, Object> data) {
        TextView txtTitle = (TextView) findView(R.id.txt_title);
        txtTitle.setText(ErrorCode.BIND_ERROR.getCodeAndTip(mContext));
        // The title colour's resource id is resolved through ResUtils before it is looked up.
        txtTitle.setTextColor(getActivity().getResources().getColor(ResUtils.id(mContext, R.color.hg_sdk_font_color_10)));
        imgClose = (LinearLayout) findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        btnLeft = (FancyButton) findView(R.id.btn_cancel);
        // The cancel button is hidden, leaving a single confirm button.
        btnLeft.setVisibility(View.GONE);
        btnRight = (FancyButton) findView(R.id.btn_confirm);
        btnRight.setText(getString(R.string.hg_str_confirm));
        btnRight.setOnClickListener(this);
        txtContent = (TextView) findView(R.id.txt_content_gravity_left_default);
        txtContent.setGravity(Gravity.CENTER);
        txtUserAgreement = (TextView) findView(R.id.txt_user_agreement);
        txtUserAgreement.setVisibility(View.GONE);
    }

    @Override
    protected void initViewAfter(Map<String, Object> data) {
        super.initViewAfter(data);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        params.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(params);
        // Covers null, empty and whitespace-only messages, replacing them with the generic
        // bind-error tip.
        if (!StringUtils.isBlank(errorMsg)) {
            txtContent.setText(errorMsg);
        } else {
            txtContent.setText(ErrorCode.BIND_ERROR.getCodeAndTip(mContext));
        }
    }

    @Override
    public void onBackPressed() {
        // onClickBack runs before the base back handling.
        onClickBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == txtUserAgreement) {
            DialogStack.startDialog(mContext, ProtocolDialog.class,
                    createParams()
                            .putNew("key_overlay", true)
                            .putNew("protocol_type", Integer.valueOf(0)));
        } else if (v == imgClose || v == btnRight) {
            onClickBack();
        }
    }

    @Override
    public void setContentView(View view) {
        // Calls the two-argument overload, so this override does not recurse; the window is then
        // set to match its parent in both directions and centred.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}

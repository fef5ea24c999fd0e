/*
 * Shows a reminder about a purchase order, chosen by the "order_status" param. Status 0 shows the
 * PAY_TICKET_NULL code and tip, status 1 shows a success prompt, and any other value leaves the
 * centered text as the layout has it. Below the message, a customer-service box built in code
 * shows the help phone or email with a copy icon, and the box is hidden when neither is set. The
 * single "got it" button and the close icon both finish the current dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorCode;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class QueryTicketDialog extends BaseDialog {
    private int orderStatus;

    private LinearLayout imgClose;
    private FancyButton btnLeft;
    private FancyButton btnRight;

    public QueryTicketDialog(Activity context) {
        super(context);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        // The cast unboxes the value, so "order_status" must be present as an Integer, otherwise
        // this throws.
        orderStatus = (int) getDataParam("order_status");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        TextView txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_reminder));

        LinearLayout txtContent = findView(R.id.layout_content);
        // Swaps the default left-aligned text for the centered text view that the status message
        // goes into.
        findView(R.id.txt_content_gravity_left_default).setVisibility(View.GONE);
        TextView txtContentGravityCenter = findView(R.id.txt_content_gravity_center);
        txtContentGravityCenter.setVisibility(View.VISIBLE);

        if (orderStatus == 0) {
            String reminder = ErrorCode.PAY_TICKET_NULL.getCodeAndTip(mContext);
            txtContentGravityCenter.setText(reminder);
        } else if (orderStatus == 1) {
            txtContentGravityCenter.setText(getString(R.string.hg_sdk_order_success_whether_get_it));
        }

        // The service box is appended under the message inside the content layout.
        txtContent.addView(createServiceLayout());

        btnLeft = findView(R.id.btn_cancel);
        // Hides the left button so only the confirm button remains, relabelled "got it".
        btnLeft.setVisibility(View.GONE);

        btnRight = findView(R.id.btn_confirm);
        btnRight.setText(getString(R.string.hg_sdk_got_it));
        btnRight.setOnClickListener(this);
    }

    /**
     * 创建服务客服ui
     */
    private LinearLayout createServiceLayout() {
        LinearLayout containerLayout = new LinearLayout(mContext);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setBackground(CommonUtils.createRoundDrawable(mContext, "#EDEDED", "#F9F9F9", 10));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins and setPadding take raw pixels here, while the divider height below is
        // converted with dp2px.
        layoutParams.setMargins(10, 60, 10, 10);
        containerLayout.setLayoutParams(layoutParams);

        TextView reminderTv = new TextView(mContext);
        reminderTv.setText(getString(R.string.hg_sdk_order_fail_contact_cs));
        reminderTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        reminderTv.setTextColor(Color.parseColor("#999999"));
        reminderTv.setPadding(20, 20, 20, 20);
        containerLayout.addView(reminderTv);

        View divider = new View(mContext);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1)));
        divider.setBackgroundColor(Color.parseColor("#EDEDED"));
        containerLayout.addView(divider);

        LinearLayout tellLayout = new LinearLayout(mContext);
        tellLayout.setOrientation(LinearLayout.HORIZONTAL);
        tellLayout.setPadding(20, 20, 20, 20);
        LinearLayout.LayoutParams tellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tellLayoutParams.gravity = Gravity.CENTER;
        tellLayout.setLayoutParams(tellLayoutParams);
        containerLayout.addView(tellLayout);

        TextView tellTv = new TextView(mContext);
        // A non-blank help phone takes priority over a non-blank help email. If both are blank,
        // the whole box is hidden but is still built and added.
        if (!StringUtils.isBlank(Global.getInstance().getHelpTell())) {
            tellTv.setText(Global.getInstance().getHelpTell());
        } else if (!StringUtils.isBlank(Global.getInstance().getHelpEmail())) {
            tellTv.setText(Global.getInstance().getHelpEmail());
        } else {
            containerLayout.setVisibility(View.GONE);
        }

        tellTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tellTv.setTextColor(Color.parseColor("#666666"));
        // Zero width with weight 1 lets the text take the remaining row width, leaving the copy
        // icon at the end.
        tellTv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        tellLayout.addView(tellTv);

        ImageView copyIv = new ImageView(mContext);
        copyIv.setBackgroundResource(ResUtils.id(mContext, R.drawable.hg_sdk_icon_copy));
        copyIv.setOnClickListener(view -> {
            // Copies the shown phone or email, trimmed, using the base dialog's copy2Clipboard.
            copy2Clipboard(tellTv.getText().toString().trim());
        });

        tellLayout.addView(copyIv);
        return containerLayout;
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // The height is 1.077 times the base layout height, truncated to int. For example, a base
        // of 300 gives 323, truncated from 323.1. This leaves room for the added service box.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), (int) (getLayoutHeight() * 1.077));
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Close and "got it" both remove this dialog from the dialog stack and run no other
        // action.
        if (v == imgClose || v == btnRight) {
            //关闭
            DialogStack.finishCurDialog(mContext);
        }
    }
}

/*
 * Asks the user whether to upload the SDK's locally stored logs, using the shared tips layout with
 * upload and refuse buttons. Refuse and the close icon simply pop the dialog. Upload reads every
 * stored entry from LogTable through an asynchronous callback, packs them into one JSON payload
 * and sends it through FullBuryUtil.buryPoints. It then shows a success toast and closes the
 * dialog. The window fills the screen while the root card is sized from the base layout
 * dimensions.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.LogBean;
import com.ralsatec.global.oversea.LogTable;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.FullBuryUtil;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadLogcatDialog extends BaseDialog {
    private FancyButton btnRefuse;
    private FancyButton btnUpload;
    private LinearLayout imgClose;

    public UploadLogcatDialog(Activity context) {
        super(context);
    }


    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    protected void initView(Map<String, Object> params) {

        TextView txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_sdk_upload_issues_title));
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        TextView txtContent = findView(R.id.txt_content_gravity_left_default);
        // The left-aligned text holds the explanation in grey, and the centered text, moved 20 dp
        // down, holds the upload question.
        txtContent.setTextColor(Color.parseColor("#666666"));
        txtContent.setText(getString(R.string.hg_sdk_upload_issues_tips));
        TextView uploadLog = findView(R.id.txt_content_gravity_center);
        uploadLog.setVisibility(View.VISIBLE);
        uploadLog.setPadding(0, dp2px(20), 0, 0);
        uploadLog.setText(getString(R.string.hg_sdk_upload_issues_whether_upload_tips));

        btnRefuse = findView(R.id.btn_cancel);
        btnRefuse.setOnClickListener(this);
        btnRefuse.setText(getString(R.string.hg_str_protocol_refuse));
        btnUpload = findView(R.id.btn_confirm);
        btnUpload.setOnClickListener(this);
        btnUpload.setText(getString(R.string.hg_sdk_upload_issues_upload_btn));
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        int layoutWidth = getLayoutWidth();
        FrameLayout.LayoutParams layoutParams;
        // The card is made about 7.7% taller than the base height, with the result truncated; for
        // example, a base of 500 px gives (int) 538.5 = 538.
        int layoutHeight = (int) (getLayoutHeight() * 1.077);
        layoutParams = new FrameLayout.LayoutParams
                (layoutWidth, layoutHeight);
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // The window is stretched to match its parent and centered, so the card placed in
        // initViewAfter is centered on screen.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override

    public void onClick(View v) {
        super.onClick(v);
        try {
            // Refuse and close both pop the dialog; upload starts the fetch; any other clicked
            // view does nothing.
            if (v != btnRefuse && v != imgClose) {
                if (v == btnUpload) {
                    // Log entries arrive later through the callback, so the dialog stays open
                    // until the upload code calls DialogStack.onBack.
                    LogTable.getInstance(mContext).getAllLogs(mContext, new LogTable.LogsCallback() {
                        @Override
                        public void onLogsFetched(List<LogBean> logBeans) {
                            try {
                                JSONObject data = new JSONObject();
                                // Payload shape:
                                // {"action":"log","name":"global_log","data":[{"timestamp","tag","message","level"},...]};
                                // an empty log list still sends an empty "data" array.
                                data.put("action", "log");
                                data.put("name", "global_log");
                                JSONArray logs = new JSONArray();
                                for (LogBean item :
                                        logBeans) {
                                    JSONObject logItem = new JSONObject();
                                    logItem.put("timestamp", item.getTimeStamp());
                                    logItem.put("tag", item.getTag());
                                    logItem.put("message", item.getMessage());
                                    logItem.put("level",item.getLevel());
                                    logs.put(logItem);
                                }
                                data.put("data",logs);
                                FullBuryUtil.buryPoints(mContext,data);
                                CommonUtils.showToast(mContext,getString(R.string.hg_sdk_upload_issues_upload_success),Toast.LENGTH_SHORT);
                                // The toast and close run only if building and sending the payload
                                // did not throw; a failure is swallowed, so no toast appears and
                                // the dialog stays open.
                                DialogStack.onBack(mContext);
                            } catch (Throwable ignored) {

                            }
                        }
                    });

                }
            } else {
                DialogStack.onBack(mContext);
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onBackPressed() {
        // onClickBack runs before the base back handling.
        onClickBack();
        super.onBackPressed();
    }
}

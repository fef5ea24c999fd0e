/*
 * Offers a leave-or-stay choice when a payment is backed out of, either through goCancelDialog or
 * by pushing the dialog with an OnPayExitListener. While the five-day opt-out stored in
 * SharedPreferences is in force, goCancelDialog skips the tip and goes straight to exitPay.
 * exitPay reports a cancelled payment to Global and closes all pay layouts, or for fix-order
 * accounts only steps back one layout. In the tip, exit, continue, close and back each end in at
 * most one run of onExit or onContinue, guarded by handled. Both save the opt-out if it is ticked,
 * log analytics and finish this dialog before calling the listener.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.layout.manager.LayoutStack;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * The retention tip shown when a payment is being left (layout hg_sdk_dialog_pay_cancel_dialog).
 * "Exit" calls OnPayExitListener.onPayExit, "continue" onPayContinue; the tip closes itself first.
 * The help text of the pay list reply (helpInfo / helpType) is shown under the message. Ticking
 * "do not show for five days" turns the tip off for five days (notShowTipDialog).
 */
public class PayCancelTipDialog extends BaseDialog {
    private static final String TAG = "hgsdk.PayCancelTip";
    /**
     * SharedPreferences key holding the tick time in ms, stored as a decimal string.
     */
    private static final String SP_FIVE_DAY = "hg_pay_cancel_tip_five_day";
    /**
     * 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms.
     */
    private static final long FIVE_DAYS = 5L * 24 * 60 * 60 * 1000;

    /**
     * Help content and its kind, from the last pay list reply (PayIndexLayout).
     */
    public static String helpInfo;
    /**
     * Static, so both stay set across tips until they are assigned again; an empty or null
     * helpInfo hides the help line.
     */
    public static String helpType;

    private OnPayExitListener onPayExitListener;
    private boolean fromDialog;
    private OrderInfo orderInfo;
    private FancyButton btnExit;
    private FancyButton btnContinue;
    private View imgClose;
    private CheckBox cbFiveDay;
    private TextView txtHelp;
    /**
     * Set by the first of onExit or onContinue, so a double tap, or a back press after a click,
     * cannot report twice.
     */
    private boolean handled;

    public PayCancelTipDialog(Activity context) {
        super(context);
    }

    /**
     * true while the user's "not for five days" choice is in force.
     */
    public static boolean notShowTipDialog(Activity activity) {
        try {
            String time = ConfigUtil.readConfigFromSharedPreferences(activity, SP_FIVE_DAY);
            if (TextUtils.isEmpty(time)) {
                return false;
            }
            // Example: ticked at 1,000,000 and read at 433,000,000 gives an elapsed time equal to
            // FIVE_DAYS, so the tip shows again. A negative elapsed time, from a clock set back,
            // also shows it.
            long elapsed = System.currentTimeMillis() - Long.parseLong(time);
            return elapsed >= 0 && elapsed < FIVE_DAYS;
        } catch (Exception e) {
            // An unparsable stored value is treated as no opt-out.
            return false;
        }
    }

    public static void goCancelDialog(Activity activity) {
        goCancelDialog(activity, null);
    }

    /**
     * Used by the pay layouts on back: exiting reports the payment as cancelled (-1) and closes
     * the pay layouts; when the tip is turned off that happens at once.
     */
    public static void goCancelDialog(final Activity activity, final OrderInfo orderInfo) {
        if (notShowTipDialog(activity)) {
            exitPay(activity, orderInfo);
            return;
        }
        // The order is passed twice: as "order_info" for the tip's own analytics, and captured by
        // the listener for exitPay.
        DialogStack.startDialog(activity, PayCancelTipDialog.class, DialogStack.createParams()
                .putNew("key_overlay", true)
                .putNew("order_info", orderInfo)
                .putNew("onPayExitListener", new OnPayExitListener() {
                    @Override
                    public void onPayExit() {
                        exitPay(activity, orderInfo);
                    }

                    @Override
                    public void onPayContinue() {
                    }
                }), true);
    }

    private static void exitPay(Activity activity, OrderInfo orderInfo) {
        if (orderInfo != null) {
            // The retain-exit event is logged only when an order is known.
            DataAnalyzeUtils.webPay(activity, "g_p_retain_exit", orderInfo);
        }
        if (Global.getInstance().getLoginResult() != null && Global.getInstance().getLoginResult().isFixOrderAccount()) {
            // Fix-order accounts get no pay callback, as in BaseLayout.notifyPayResult.
            LayoutStack.onBack(activity);
            return;
        }
        // Global hears the cancel before the layouts are closed.
        Global.getInstance().noticePayResult(-1, null);
        LayoutStack.exitAllLayout(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_pay_cancel_dialog;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        onPayExitListener = getDataParam("onPayExitListener");
        // Defaults to false; only when it is true does onContinue resume the dialog below.
        fromDialog = getDataParam("call_source_from_dialog", false);
        orderInfo = getDataParam("order_info");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        TextView txtTitle = findView(R.id.txt_title);
        txtTitle.setText(getString(R.string.hg_str_pay_cancel_tip_title));
        TextView txtContent = findView(R.id.txt_content);
        txtContent.setText(getString(R.string.hg_str_pay_cancel_tip_content));
        txtHelp = findView(R.id.pay_cancel_tip_help_content);
        if (TextUtils.isEmpty(helpInfo)) {
            txtHelp.setVisibility(View.GONE);
        } else {
            txtHelp.setVisibility(View.VISIBLE);
            txtHelp.setText(helpInfo);
            // The help line is clickable only when it has text, and openHelp acts only when that
            // text is a link.
            txtHelp.setOnClickListener(this);
        }
        cbFiveDay = findView(R.id.cb_agree_five_day);
        cbFiveDay.setText(getString(R.string.hg_str_pay_cancel_tip_five_day));
        cbFiveDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sends "0","1" and unchecking sends "1","0", so the two flags are always
                // opposite. The preference itself is written only on exit or continue.
                DataAnalyzeUtils.payCancelDialogRetainSwitch(mContext, helpType, helpInfo,
                        isChecked ? "0" : "1", isChecked ? "1" : "0");
            }
        });
        // The layout's cancel button is the exit action and its confirm button is continue; the
        // close icon counts as staying.
        btnExit = findView(R.id.btn_cancel);
        btnExit.setText(getString(R.string.hg_str_pay_cancel_tip_btn_cancel));
        btnExit.setOnClickListener(this);
        btnContinue = findView(R.id.btn_confirm);
        btnContinue.setText(getString(R.string.hg_str_pay_cancel_tip_btn_continue));
        btnContinue.setOnClickListener(this);
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        DataAnalyzeUtils.payCancelDialogInfo(mContext, "g_p_retain_show", helpType, helpInfo);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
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
        if (v == btnExit) {
            onExit();
        } else if (v == btnContinue || v == imgClose) {
            onContinue();
        } else if (v == txtHelp) {
            openHelp();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as continue; handled stops it from reporting again if a button was already
        // used.
        onContinue();
        super.onBackPressed();
    }

    private void saveFiveDay() {
        // The tick is saved only when the tip is left, with the time of leaving, so ticking and
        // then unticking before that saves nothing.
        if (cbFiveDay != null && cbFiveDay.isChecked()) {
            ConfigUtil.writeConfig2SharedPreferences(mContext, SP_FIVE_DAY, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * The tip is closed before the listener runs, so a listener that pops the dialog below (the
     * Xsolla page) acts on that one.
     */
    private void onExit() {
        if (handled) {
            return;
        }
        handled = true;
        saveFiveDay();
        DataAnalyzeUtils.payCancelDialogInfo(mContext, "g_p_retain_exit", helpType, helpInfo);
        DialogStack.finishCurDialog(mContext);
        if (onPayExitListener != null) {
            onPayExitListener.onPayExit();
        }
    }

    private void onContinue() {
        if (handled) {
            return;
        }
        handled = true;
        saveFiveDay();
        DataAnalyzeUtils.payCancelDialogInfo(mContext, "g_p_retain_continue", helpType, helpInfo);
        // The order-level continue event is logged only when an order was passed in.
        if (orderInfo != null) {
            DataAnalyzeUtils.webPay(mContext, "g_p_retain_continue", orderInfo);
        }
        DialogStack.finishCurDialog(mContext);
        if (onPayExitListener != null) {
            onPayExitListener.onPayContinue();
        }
        if (fromDialog) {
            // The dialog below was kept showing; it is resumed as the top one again.
            DialogStack.onResume(mContext);
        }
    }

    /**
     * A help value that is a link opens in the browser.
     */
    private void openHelp() {
        DataAnalyzeUtils.payCancelDialogInfo(mContext, "g_p_retain_help", helpType, helpInfo);
        // Only http and https values open; other help text is shown, but a tap on it only logs the
        // event.
        if (helpInfo != null && (helpInfo.startsWith("http://") || helpInfo.startsWith("https://"))) {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpInfo)));
            } catch (Exception e) {
                Logger.d(TAG, "open help failed: " + e.getMessage());
            }
        }
    }
}

/*
 * Dialog that asks the user for a birth date and submits it to the server. Tapping the date row
 * opens AgeDateSelectDialog, seeded with the current year, month and day fields. The selector's
 * callback stores the picked date and repaints the three labels. Confirm refuses until all three
 * parts are positive, then posts the date with the current access token. On success it fires
 * OnAgeConfirmListener and closes; on failure it shows the server message and stays open. Cancel
 * notifies the listener and closes without sending a request.
 */
package com.ralsatec.global.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.domain.PayListResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.httplibrary.ResponseHandlerAdapter;
import com.ralsatec.global.ui.dialog.manger.DialogStack;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 年龄确认弹框
 *
 */

public class AgeConfirmDialog extends NormalBaseDialog {

    /**
     * Year, month and day start at 0, which means not yet picked. They change only through the
     * date selector callback.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private FancyButton btnCancel;
    private FancyButton btnConfirm;
    private LinearLayout llDatePicker;
    private TextView tvYear, tvMonth, tvDay, tvContent, tvTipOne, tvTipTwo;// 年月日按钮、弹框提醒信息

    /**
     * Optional. It is taken from params under K_LISTENER and null-checked before each call.
     */
    private OnAgeConfirmListener mOnAgeConfirmListener;// 年龄确认回调接口
    /**
     * Params key under which callers pass the OnAgeConfirmListener.
     */
    public static final String K_LISTENER = "k_listener";// 年龄确认回调接口缓存key

    public AgeConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_age_confirm_dialog;
    }

    @Override
    public int getLayoutWidth() {
        // Fixed size in dp, converted to pixels for the window layout.
        return dp2px(552);// 弹框宽度
    }

    @Override
    public int getLayoutHeight() {
        return dp2px(322);// 弹框高度
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        mOnAgeConfirmListener = (OnAgeConfirmListener) getDataParam(K_LISTENER);// 年龄确认回调接口
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(Map<String, Object> params) {
        // Tracked each time the view is built, before any user action.
        DataAnalyzeUtils.track(mContext, "g_p_jpaopen");//打开年龄确认弹框

        llDatePicker = (LinearLayout) findView(R.id.ll_date_picker);
        tvYear = (TextView) findView(R.id.tv_year);
        tvMonth = (TextView) findView(R.id.tv_month);
        tvDay = (TextView) findView(R.id.tv_day);
        btnCancel = (FancyButton) findView(R.id.btnCancel);
        btnConfirm = (FancyButton) findView(R.id.btnSure);
        tvContent = (TextView) findView(R.id.tv_content);
        tvTipOne = (TextView) findView(R.id.tv_tip_one);
        tvTipTwo = (TextView) findView(R.id.tv_tip_two);

        // Each block joins its string resources with newlines, so each resource shows on its own
        // line.
        tvContent.setText(getString(R.string.hg_sdk_age_confirm_content_one) + "\n"
                + getString(R.string.hg_sdk_age_confirm_content_two) + "\n"
                + getString(R.string.hg_sdk_age_confirm_content_three) + "\n"
                + getString(R.string.hg_sdk_age_confirm_content_four));
        tvTipOne.setText(getString(R.string.hg_sdk_age_confirm_tip_age_one) + "\n"
                + getString(R.string.hg_sdk_age_confirm_tip_age_two) + "\n"
                + getString(R.string.hg_sdk_age_confirm_tip_age_three));
        tvTipTwo.setText(getString(R.string.hg_sdk_age_confirm_tip_money_one) + "\n"
                + getString(R.string.hg_sdk_age_confirm_tip_money_two) + "\n"
                + getString(R.string.hg_sdk_age_confirm_tip_money_three));

        // 点击打开日期选择弹框
        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the selector opens and cleared in onDateSelected when a date comes
                // back.
                mIsForceShowing.set(true);// 弹框显示状态
                // 日期选择弹框初始化
                DialogStack.startDialog(mContext, AgeDateSelectDialog.class,
                        DialogStack.createParams()
                                .putNew("key_overlay", true)
                                .putNew(AgeDateSelectDialog.K_YEAR, mYear)
                                .putNew(AgeDateSelectDialog.K_MONTH, mMonth)
                                .putNew(AgeDateSelectDialog.K_DAY, mDay)
                                // 弹框接口初始化
                                .putNew(AgeDateSelectDialog.K_LISTENER, new AgeDateSelectDialog.OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(int year, int month, int day) {
                                        Logger.d("AgeConfirmDialog...onDateSelected..year: " + year + " month: "
                                                + month + " day: " + day);
                                        mIsForceShowing.set(false);// 弹框隐藏状态
                                        // These fields feed both the next selector launch and the
                                        // confirm check, so reopening the picker starts from the
                                        // last chosen date.
                                        mYear = year;// 记录选中的日期
                                        mMonth = month;
                                        mDay = day;
                                        // 年月日显示更新
                                        updateDate(year, month, day);
                                    }
                                }));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no request and does not look at the date.
                if (mOnAgeConfirmListener != null) {
                    mOnAgeConfirmListener.onAgeCancel();
                }
                DialogStack.finishCurDialog(mContext);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no date picked the fields are still 0, so the toast appears and nothing is
                // sent.
                if (!checkAge(mYear, mMonth, mDay)) {// 日期有效性检查
                    showToast(getString(R.string.hg_sdk_age_confirm_date_check));
                    return;
                }
                setAge(mYear, mMonth, mDay); // 提交生日，成功后关闭弹框
            }
        });
    }

    /**
     * 检查年月日是否都已选择
     *
     */
    private boolean checkAge(int year, int month, int day) {
        // True only when all three parts are positive. Because 0 is the unpicked state, year 2000,
        // month 0, day 5 fails.
        return !(year <= 0 || month <= 0 || day <= 0);
    }

    /**
     * 设置年龄
     */
    private void setAge(final int year, final int month, final int day) {
        // Progress stays up until one of the response callbacks closes it.
        showProgress();
        Map<String, String> map = new HashMap<>();
        // Parts are joined without padding, so 2000, 1, 5 becomes "2000-1-5".
        map.put("birthDay", year + "-" + month + "-" + day);
        // Needs a stored login result in Global, because getAccessToken is called on it directly.
        map.put("accessToken", Global.getInstance()
                                     .getLoginResult()
                                     .getAccessToken());
        ConnectionUtils.doAsyncPostRequest(mContext, URLConstants.URL.PAY_AGE_REAL_NAME.url(), map,
                new ResponseHandlerAdapter<PayListResult>(PayListResult.class) {
                    @Override
                    public void onFailure(int statusCode, String s) {
                        closeProgress();
                        // The dialog stays open on failure, so the user can submit again.
                        showToast(s);
                    }

                    @Override
                    public void onSuccess(PayListResult response, boolean isEmpty) {
                        // The response body is not read; any success closes the dialog.
                        DataAnalyzeUtils.track(mContext, "g_p_jpasuccess");//年龄确认成功
                        closeProgress();
                        if (mOnAgeConfirmListener != null) {
                            // Reports the fields rather than setAge's parameters. Both hold the
                            // same values unless a new date is picked while the request runs.
                            mOnAgeConfirmListener.onAgeConfirm(mYear, mMonth, mDay);// 年龄确认回调
                        }
                        DialogStack.finishCurDialog(mContext);
                    }
                });
    }

    /**
     * 更新日期
     */
    private void updateDate(int year, int month, int day) {
        // Shows plain numbers, so month 1 appears as "1". All three labels then switch to the
        // selected colour, which marks the date as chosen.
        tvYear.setText(String.valueOf(year));
        tvMonth.setText(String.valueOf(month));
        tvDay.setText(String.valueOf(day));

        tvYear.setTextColor(mContext.getResources()
                                    .getColor(ResUtils.id(mContext, R.color.hg_sdk_real_name_date_picker_selected_color)));
        tvMonth.setTextColor(mContext.getResources()
                                     .getColor(ResUtils.id(mContext, R.color.hg_sdk_real_name_date_picker_selected_color)));
        tvDay.setTextColor(mContext.getResources()
                                   .getColor(ResUtils.id(mContext, R.color.hg_sdk_real_name_date_picker_selected_color)));
    }

    // 年龄确认回调接口
    public interface OnAgeConfirmListener {

        /**
         * 年龄确认回调
         *
         * @param year  年
         * @param month 月
         * @param day   日
         */
        void onAgeConfirm(int year, int month, int day);

        /**
         * 取消回调
         */
        void onAgeCancel();
    }
}

/*
 * Dialog that wraps a DatePicker for choosing a birth date. initData reads the listener and the
 * starting year, month and day from params. initView replaces any zero part with a default, giving
 * 2000-1-1 when nothing is set, and caps the picker at the current time. It also keeps the fields
 * in step with each scroll. Confirm hands the last picked date to the listener and goes back; the
 * close area goes back without calling the listener.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.NormalBaseDialog;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.datapicker.date.DatePicker;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

/**
 * 年龄选择弹框
 */

public class AgeDateSelectDialog extends NormalBaseDialog {

    private OnDateSelectedListener mOnDateSelectedListener;// 年龄选择回调
    public static final String K_LISTENER = "k_listener";// 年龄选择回调

    public AgeDateSelectDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_age_date_select_dialog;
    }

    @Override
    public int getLayoutWidth() {
        return dp2px(422);// 弹框宽度
    }

    @Override
    public int getLayoutHeight() {
        return dp2px(259);// 弹框高度
    }

    private int mYear;//年
    private int mMonth;//月
    private int mDay;//日
    /**
     * Keys for the starting date. All three must be present as Integers, because initData unboxes
     * them directly.
     */
    public static final String K_YEAR = "k_year";//年
    public static final String K_MONTH = "k_month";//月
    public static final String K_DAY = "k_day";//日

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        mOnDateSelectedListener = (OnDateSelectedListener) getDataParam(K_LISTENER);// 年龄选择回调
        mYear = (Integer) getDataParam(K_YEAR);
        mMonth = (Integer) getDataParam(K_MONTH);
        mDay = (Integer) getDataParam(K_DAY);
    }

    @Override
    protected void initView(Map<String, Object> params) {
        // 时间选择初始化
        final DatePicker datePicker = (DatePicker) findView(R.id.date_picker);// 滚动部分
        FancyButton btnConfirm = (FancyButton) findView(R.id.hg_sdk_btn_confirm);// 确定按钮

        // Zero is the caller's unpicked value, and each part falls back on its own, so 1995, 0, 0
        // opens at 1995-1-1.
        if (mYear == 0) {//未选择时的默认值
            mYear = 2000;
        }
        if (mMonth == 0) {//未选择时的默认值
            mMonth = 1;
        }
        if (mDay == 0) {//未选择时的默认值
            mDay = 1;
        }
        datePicker.setDate(mYear, mMonth, mDay);//设置初始日期
        // The maximum is the current time, so future dates cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());//设置最大日期

        datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {//记录选中的年，月，日
                Logger.d("AgeDateSelectDialog...onDateSelected..year: " + year + " month: " + month + " day: "
                        + day);
                mYear = year;
                mMonth = month;
                mDay = day;
            }
        });
        findView(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back without calling the listener, so the caller's date stays as it was.
                onClickBack();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 回传选中的日期
                if (mOnDateSelectedListener != null) {
                    // If the user confirms without scrolling, the listener receives the starting
                    // or default date set above.
                    mOnDateSelectedListener.onDateSelected(mYear, mMonth, mDay);
                }
                onClickBack();
            }
        });
    }

    // 年龄选择回调接口
    public interface OnDateSelectedListener {
        /**
         * 选择日期回调
         *
         * @param year  年
         * @param month 月
         * @param day   日
         */
        void onDateSelected(int year, int month, int day);
    }
}
